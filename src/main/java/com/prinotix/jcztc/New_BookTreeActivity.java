/*
 * Loads a book's table of contents from the server, turns it into a tree of `Node` objects and
 * shows one level of that tree at a time in a list. The `downFile` task fetches the text in the
 * background and posts loading, loaded or failed messages to `handler`, which shows or dismisses a
 * spinner dialog. Tapping a branch makes it the adapter's current node; the back button or back
 * key moves to its parent, or closes the screen at the root. Tapping a leaf opens its link in
 * `ArticeActivity` for `.htm`/`.html` links, and in `New_WebviewActivity` for any other link.
 */
package com.prinotix.jcztc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.NetServices;
import com.prinotix.jcztc.model.Node;
import com.prinotix.jcztc.tree.IniSourceFile;
import com.prinotix.znjxpt.R;

/**
 * 显示本书的目录列表
 * 
 */
@SuppressLint("ShowToast")
public class New_BookTreeActivity extends BookBusBasicActivity {

	/**
	 * Book id taken from the "title" extra; it is sent as the `bookid` query parameter.
	 */
	String title = null;
	//根结点
	Node root = null;
	//根结点标题
	String rootTitle;
	
	TextView top_title;
	ListView newlist;
	
	/**
	 * Assigned only in `onPostExecute`; the item listener, back button and back key all read the
	 * current level from it.
	 */
	ListViewAdapter listViewAdapter;
	
	/**
	 * Created when `MSG_LOADING` is handled and dismissed when `MSG_LOADED` is handled.
	 */
	ProgressDialog progressDialog;
	Handler handler;

	//消息标识
	private final int MSG_LOADING = 0;
	/**
	 * Codes sent to `handler` by `downFile`, which decide what the loading UI does.
	 */
	private final int MSG_LOADED = 1;
	private final int MSG_LOAD_FAILED = 2;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jcztc_new_book_tree_activity);
		
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		title = getIntent().getStringExtra("title");
		
		top_title=(TextView)findViewById(R.id.new_top_title);
		newlist=(ListView)findViewById(R.id.new_listView);		
		
		newlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Node n = (Node) parent.getItemAtPosition(position);
				
				// A branch replaces the adapter's current node, so the list now shows that node's
				// children and the header shows its path.
				if (! n.isLeaf()){		//非叶子节点
					listViewAdapter.setRoot(n);
					listViewAdapter.notifyDataSetChanged();
				}else{					//叶子节点
					if (n.getLink() != null) {
						// A link such as "a/b.html" opens in `ArticeActivity`, while "a/b.pdf"
						// opens in `New_WebviewActivity`; both read the link from the "path"
						// extra.
						if ( n.getLink().endsWith(".htm") || n.getLink().endsWith(".html")) {
							
							Intent intent = new Intent(New_BookTreeActivity.this, ArticeActivity.class);
							intent.putExtra("path", n.getLink());
							startActivity(intent);
						}
						else{
								String path = n.getLink();
								
							Intent intent =new Intent(New_BookTreeActivity.this,New_WebviewActivity.class);
							intent.putExtra("path", path);
							startActivity(intent);							
						}
						
					} else {
						Toast.makeText(New_BookTreeActivity.this,"链接不存在",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// Built on the main thread, so messages sent from the background fetch are handled here,
		// where the dialog and list can be changed.
		handler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_LOADED://获取数据成功
					progressDialog.dismiss();					
					listViewAdapter.notifyDataSetChanged();
					
					break;
				case MSG_LOADING://开始获取数据
					progressDialog=new ProgressDialog(New_BookTreeActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在拼命的加载中...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					break;
				case MSG_LOAD_FAILED://获取数据异常
					Toast.makeText(New_BookTreeActivity.this, "列表加载失败，请稍后再试", 2000).show();
					break;
				default:
					break;
				}
			}
		};
		// The fetch starts only after `handler` exists, because `onPreExecute` and
		// `doInBackground` both send messages to it.
		downFile downF=new downFile();
		downF.execute(title);
	}
	
	
	/**
	 * Only `new_btn_back` is handled: it goes up one level, or finishes the activity when the
	 * current node has no parent.
	 */
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.new_btn_back:
			if(listViewAdapter.getRoot().getParentNode() == null){//根节点
				New_BookTreeActivity.this.finish();
			}else{
				listViewAdapter.setRoot(listViewAdapter.getRoot().getParentNode());
				listViewAdapter.notifyDataSetChanged();
			}
			
			break;
		default:
			break;
		}	
	}
	
	
	
	class downFile extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			String titlepath=params[0];
			String str=null;
			try {
				// Requests books_url + "jcztc/bookExperss?bookid=" + id. On any exception it sends
				// `MSG_LOAD_FAILED` and returns null to `onPostExecute`.
				str=NetServices.executeHttpGet(SystemConfig.books_url+ "jcztc/bookExperss?bookid="+ titlepath);
			} catch (Exception e) {
				//列表加载失败
				Message msg=new Message();
				msg.what=MSG_LOAD_FAILED;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			return str;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
				// Parses the response with `IniSourceFile`. The tree's root becomes both the first
				// level shown and the header text.
				IniSourceFile iniFile = new IniSourceFile(result, "agent.add");
				root = iniFile.getRoot();
				rootTitle=root.getTitle();
				top_title.setText(rootTitle);
				listViewAdapter = new ListViewAdapter(New_BookTreeActivity.this, root);//root是结点
				newlist.setAdapter(listViewAdapter);
				// Clears the cache hint colour, scrollbar, fading edge and dividers so rows are
				// drawn only by their own layout.
				newlist.setCacheColorHint(0);
				newlist.setVerticalScrollBarEnabled(false);
				newlist.setFadingEdgeLength(0);
				newlist.setDividerHeight(0);
				
				//结束获取数据
				Message msg=new Message();
				// Sent after the adapter is installed, so the refresh in `handler` works on the
				// new tree.
				msg.what=MSG_LOADED;
				handler.sendMessage(msg);
				super.onPostExecute(result);
				
		}
		
		@Override
		protected void onPreExecute() {
			//开始获取数据
			Message msg=new Message();
			// `onPreExecute` runs before the fetch and `onPostExecute` runs after it, both on the
			// main thread, so this message is handled before `MSG_LOADED`.
			msg.what=MSG_LOADING;
			handler.sendMessage(msg);
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	//返回键回到上一级目录，已在根目录时关闭界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true so the system does not also close the screen; it only closes at the root.
		if((keyCode == KeyEvent.KEYCODE_BACK)){
			if(listViewAdapter.getRoot().getParentNode() == null){//根节点
				New_BookTreeActivity.this.finish();
			}else{
				listViewAdapter.setRoot(listViewAdapter.getRoot().getParentNode());
				listViewAdapter.notifyDataSetChanged();
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	class ListViewAdapter extends BaseAdapter {

		private LayoutInflater listContainer; // 视图容器

		Context context;// 上下文环境
		/**
		 * The node whose children are listed; `setRoot` changes it, and callers must call
		 * `notifyDataSetChanged` afterwards.
		 */
		private Node root; // 当前显示的结点

		public ListViewAdapter( Context context, Node root) {
			this.context = context;
			listContainer =  LayoutInflater.from(context);
			this.root = root;
			
			iniItems();
		}

		public Node getRoot() {
			return root;
		}

		public void setRoot(Node root) {
			this.root = root;
			
			// After navigation the header shows the node's path rather than the root title set on
			// load.
			top_title.setText(root.getNodePath());
		}

		@Override
		public void notifyDataSetChanged() {
			// `iniItems` is an empty hook; it runs before the list refresh.
			iniItems();
			super.notifyDataSetChanged();
		}
		
		public void iniItems(){

		}

		public int getCount() {
			// One row per child of the current node, so a node with 3 children gives 3 rows.
			return root.getChildCount();
		}

		public Object getItem(int arg0) {
			return root.getChildByIndex(arg0);
		}

		public long getItemId(int arg0) {
			// Every row returns id 0; clicks find their node through `getItemAtPosition`.
			return 0;
		}

		/**
		 * listItemView类
		 * 
		 */
		public  final class ListItemView { 
	
			public ImageView img_ico;
			public TextView textView;
		}

		/**
		 * 实现数据的填充
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			android.util.Log.e("method", "getView");
			// 自定义视图
			ListItemView listItemView = null;

			// A recycled row keeps its views in the tag, so `findViewById` runs only once per
			// inflated row.
			if (convertView == null) {
				listItemView = new ListItemView();
				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(R.layout.jcztc_booktree_listitems, null);
				
				
				// 获取控件的实例
				listItemView.textView = (TextView) 
						  convertView.findViewById(R.id.textView);
				listItemView.img_ico = (ImageView) 
						  convertView.findViewById(R.id.img_ico);

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			Node node = root.getChildByIndex(position);
			String name = node.getTitle();
			
			// Leaves get the `quest` icon and branches the `dir` icon, matching how a click on
			// them is handled.
			if (node.isLeaf()) {
				listItemView.img_ico.setImageResource(R.drawable.quest);
			}else{
				listItemView.img_ico.setImageResource(R.drawable.dir);
			}
			listItemView.textView.setText(name);
			
			return convertView;
		}

	}
	

	/**
	 * Empty override, so calling `setTitle` has no effect on this screen.
	 */
	@Override
	public void setTitle(String title) {

	}
}
