/*
 * An Android screen that loads a textbook's chapter tree from the paper server, lets the user
 * browse it one level at a time and tick chapters, then hands the ticked chapter names to paper
 * creation. On start it reads the saved book id and, if there is one, runs downFile, which fetches
 * JSON off the main thread, builds a Node tree with analy, and then makes the root the current
 * node. The list adapter shows the children of currectNode: tapping a row that has children goes
 * down a level, and back goes up a level. Ticking a box copies its state to every descendant
 * through selectNode. The create button walks the whole tree from the root and joins the selected
 * leaf names into selectKnows.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.HttpJson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class Paper_CreateTBPaper_Activity extends LftBaseActivity {

	ProgressDialog progressDialog;// 加载进度视图
	TextView top_title;// 顶部标题
	ListView newlist;// 课本章节视图
	Button btn_createPaper;// 生成同步试卷视图
	ListViewAdapter listViewAdapter;

	String rootTitle;// 顶部标题栏文字（课本名称）

	String title = null;
	String currectKey = "";
	/**
	 * Placeholder with no children, so the list is empty until a tree loads, and it stays empty if
	 * the first load fails.
	 */
	Node currectNode = new Node("");
	/**
	 * Each selected leaf name is followed by a comma, trailing one included, e.g. "S1,S2,".
	 */
	String selectKnows = "";//章节名称字合，使用“，”分割

	private final int num1 = 0;
	private final int num2 = 1;
	private final int num3 = 2;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookcreatepaper_activity);//章节视图
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		title = this.getIntent().getStringExtra("title");//获取用户选择的知识点标题

		top_title = (TextView) this.findViewById(R.id.new_top_title);
		newlist = (ListView) this.findViewById(R.id.new_listView);

		listViewAdapter = new ListViewAdapter(this);
		newlist.setAdapter(listViewAdapter);

		newlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Node node = (Node) listViewAdapter.getItem(position);
				// Tapping a leaf does nothing; only rows with children can be entered.
				if (node.getNodes().size() != 0) {
					currectNode = (Node) listViewAdapter.getItem(position);
					listViewAdapter.notifyDataSetChanged();
				}
			}
		});

		TextView btn_books = (TextView) this.findViewById(R.id.btn_books);
		btn_books.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 显示目录
				Intent intent = new Intent(Paper_CreateTBPaper_Activity.this, Paper_SelectTBBook_Activity.class);
				// Request code 12 is matched in onActivityResult, together with result code 20.
				startActivityForResult(intent, 12);
			}
		});

		iniBook();
		btn_createPaper = (Button) this.findViewById(R.id.btn_createPaper);
		btn_createPaper.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectKnows = "";//重置选择的章节内容
				// Starts from the root rather than the shown level, so ticks in branches the user
				// has left still count.
				getSelectKnow(getRootNode(currectNode));
				if(selectKnows==null || selectKnows.equals("")){
					Toast.makeText(Paper_CreateTBPaper_Activity.this, "没有选择章节，不能组卷!", 2000).show();
				}else{
					TrainOnlineActivity.GoToCreatePager(Paper_CreateTBPaper_Activity.this, "zbtj", selectKnows);
					//转到生成规则
					finish();
				}
			}
			
		});
		TrainOnlineActivity.modifyBtnText(this, btn_createPaper);
	}

	/**
	 * 获得根结点
	 * @param node
	 * @return
	 */
	public Node getRootNode(Node node) {
		// Climbs parent links until it reaches a node whose parent is null, which is the loaded
		// root or the placeholder.
		if (node.getParentNode() != null)
			return getRootNode(node.getParentNode());
		else
			return node;
	}
	
	/**
	 * 获取选择的知识点
	 * @param node
	 */
	public void getSelectKnow(Node node)
	{
		// Only leaves add names; a ticked chapter counts through its leaves, which selectNode
		// ticked too. Example: Ch1 with leaves S1 and S2, Ch1 ticked, gives "S1,S2,".
		if(node.getNodes().size()>0)
		{
			for(int i=0;i<node.getNodes().size();i++)
			{
				getSelectKnow(node.getNodes().get(i));
			}
		}
		else
		{
			if(node.isSelect()){
				selectKnows += node.getName() + ",";
				System.out.println(selectKnows);
			}
		}
	}

	/**
	 * 保存课本
	 * @param bookid
	 */
	public void saveBook(String bookid) {
		// Stored in the current user's preferences under the same key that iniBook reads on the
		// next start.
		UserConfig user = new UserConfig(this);
		SharedPreferences pre = user.getCurrectUserSharedPreferences();
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("selectBookId", bookid);
		editor.commit();
	}

	/**
	 * 初始化章节
	 */
	public void iniBook() {
		String selectBookId = new UserConfig(this).getString("selectBookId");
		// With no saved book no request is made, and the list stays empty until a book is picked.
		if (selectBookId != null && !selectBookId.equals("")) {
			downFile downF = new downFile();
			downF.execute(selectBookId);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 12 && resultCode == 20) {
			String id = data.getStringExtra("id");
			String name = data.getStringExtra("name");
			// The picked name shows at once; onPostExecute later overwrites it with the current
			// node's name.
			top_title.setText(name);
			saveBook(id);
			downFile downF = new downFile();
			downF.execute(id);
		}
	}

	public void onclick(View v) {
		int id = v.getId();
		switch (id) {
		// Routes the on-screen back button into the same one-level climb as onBackPressed.
		case R.id.new_btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Goes up one level while below the root; only at the root does it leave the screen.
		if (currectNode.getParentNode() != null) {
			currectNode = currectNode.getParentNode();
			listViewAdapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key finishes the screen here, whatever level is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK)// 如果返回键按下
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	class myJavaScript {
		public myJavaScript() {
			super();
		}

		public void loadQuest() {
		}

		public void clickOneQuest(String id, String type, String know) {
			// Shows a fixed message and ignores all three arguments.
			Toast.makeText(Paper_CreateTBPaper_Activity.this, "选中了一道题", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns "ok" when a tree was built and null otherwise; the new tree is kept in root until
	 * onPostExecute.
	 */
	class downFile extends AsyncTask<String, Integer, String> {
		// The tree this load builds; onPostExecute puts it on screen, on the main thread that the
		// list reads it from.
		Node root;

		@Override
		protected String doInBackground(String... arg0) {
			String asyncTaskret = null;
			try {
				String id = arg0[0];
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("bookId", id));
				// Sends bookId as the only parameter of the loadBookTree call.
				String init = HttpJson.getJsonStr(SystemConfig.PAPER_SERVER_URL, "loadBookTree", nvps);
				// A null response leaves the result null, so the current tree stays on screen.
				if (init != null) {
					JSONObject obj = new JSONObject(init);

					String name = obj.getString("name");
					root = new Node();
					root.setParentNode(null);
					root.setName(name);

					// A missing top-level "name" throws before this point, is caught below, and
					// yields null.
					analy(root, obj);
					asyncTaskret = "ok";
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return asyncTaskret;
		}

		public  void  analy(Node node,JSONObject obj){
			try {
				// A node with no "nodes" array throws here and is caught, which is how leaves end.
				// If an error hits partway through the array, the children already added stay and
				// the rest are dropped. Example:
				// {"name":"Book","nodes":[{"name":"Ch1","nodes":[{"name":"S1"}]}]} builds
				// Book→Ch1→S1.
				JSONArray  knows = obj.getJSONArray("nodes");
				for(int i=0;i<knows.length();i++){
					JSONObject k = knows.getJSONObject(i);
					String name = k.getString("name");
					Node newnode = new Node();
					newnode.setParentNode(node);
					newnode.setName(name);
					node.getNodes().add(newnode);
					analy(newnode, k);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null)
				currectNode = root;
			top_title.setText(currectNode.getName());
			// The dialog was created in onPreExecute, which runs before this on the main thread.
			progressDialog.dismiss();
			listViewAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Paper_CreateTBPaper_Activity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("正在拼命的加载中...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Tree node with a name, a parent link (null at the root), a child list and a tick flag.
	 */
	class Node {
		String name;
		Node parentNode;
		List<Node> nodes = new ArrayList<Node>();

		public Node(String name) {
			this.name = name;
		}

		public Node() {}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<Node> getNodes() {
			return nodes;
		}

		public void setNodes(List<Node> nodes) {
			this.nodes = nodes;
		}

		public Node getParentNode() {
			return parentNode;
		}

		public void setParentNode(Node parentNode) {
			this.parentNode = parentNode;
		}

		boolean select = false;

		public boolean isSelect() {
			return select;
		}

		public void setSelect(boolean select) {
			this.select = select;
		}
	}

	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater listContainer; // 视图容器
		Context context;

		public ListViewAdapter(Context c) {
			context = c;
			listContainer = LayoutInflater.from(context);
		}
		
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		};

		@Override
		public int getCount() {
			// Row count and items come from the children of currectNode, so changing currectNode
			// and notifying redraws the list at the new level.
			return currectNode.getNodes().size();
		}

		@Override
		public Object getItem(int arg0) {
			return currectNode.getNodes().get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			Log.e("method", "getView");

			ListItemView listItemView = new ListItemView();
			// A new row is inflated on every call; the recycled view passed in is not reused.
			arg1 = listContainer.inflate(R.layout.listitems_know, null);
			listItemView.textView = (TextView) arg1.findViewById(R.id.textView);
			listItemView.checkbox = (CheckBox) arg1.findViewById(R.id.checkbox);
			listItemView.img_ico = (ImageView) arg1.findViewById(R.id.img_ico);
			arg1.setTag(listItemView);
			final Node node = (Node) getItem(arg0);
			// Rows with children get the folder icon, leaves get the question icon.
			if (node.getNodes().size() > 0) {
				listItemView.img_ico.setImageResource(R.drawable.dir);
			} else {
				listItemView.img_ico.setImageResource(R.drawable.quest);
			}

			// The checked state is restored before the listener is attached, so redrawing a checked
			// row does not push its state down to its descendants again; only a tap does.
			listItemView.checkbox.setChecked(node.isSelect());
			listItemView.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The tapped node and all of its descendants take the new state; ancestors are
					// left unchanged.
					node.setSelect(isChecked);
					selectNode(node);
				}
			});
			System.out.println(node.getName() + "  " + node.isSelect());
			listItemView.textView.setText(node.getName());
			return arg1;
		}

		public final class ListItemView { // 自定义控件集合
			public ImageView img_ico;
			public TextView textView;
			public CheckBox checkbox;
		}
	}

	// 迭代得到选中的项目
	public void selectNode(Node node) {
		// Depth-first, each child is given this node's flag and then passes it on to its own
		// children; the node's own flag is not changed.
		for (int i = 0; i < node.getNodes().size(); i++) {
			Node n = node.getNodes().get(i);
			n.setSelect(node.isSelect());
			System.out.println(node.getName() + ">>" + node.isSelect());
			selectNode(n);
		}
	}

}
