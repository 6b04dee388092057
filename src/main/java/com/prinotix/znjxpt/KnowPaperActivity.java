/*
 * Shows a tree of knowledge points as a list you can drill into, and turns the ticked leaf points
 * into a request to build a test paper. A background task downloads a flat JSON list of nodes;
 * each node names its own key and its parent's key. The activity keeps the current parent node in
 * cknow and that node's children in currectList, and the adapter draws only that list. Tapping a
 * node moves down a level, Back moves up, and the button collects the selected titles. A Handler
 * on the UI thread shows and hides the progress dialog around the download.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.NetServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class KnowPaperActivity extends LftBaseActivity {

	String title = null;
	TextView top_title;
	ListView newlist;
	ListViewAdapter listViewAdapter;
	Button btn_createPaper;
	Handler handler;
	/** 进度提示 */
	ProgressDialog progressDialog;
	/**
	 * Holds every downloaded node in one flat list; tree structure exists only through parentKey
	 * links, so every child lookup is a linear scan of this list.
	 */
	List<Know> knowList = new ArrayList<Know>();

	String currectKey="";
	/**
	 * Holds the nodes shown on screen, always the children of cknow; replacing it and then calling
	 * notifyDataSetChanged is how navigation redraws the list.
	 */
	List<Know> currectList = new ArrayList<Know>();
	/** 最根目录的标题 */
	String rootTitle;
	/** handler 消息类型：显示进度、加载完成、加载失败 */
	private final int MSG_SHOW_PROGRESS = 0;
	private final int MSG_LOAD_DONE = 1;
	private final int MSG_LOAD_FAILED = 2;
	
	/**
	 * Compares parentKey with equals, so every node must have a non-null parent key. Top-level
	 * nodes use an empty parentKey, which is why getChildKnowList("") returns the root level.
	 */
	public List<Know> getChildKnowList(String key){
		List<Know> knows = new ArrayList<Know>();
		for(int i=0;i<knowList.size();i++){
			if(knowList.get(i).getParentKey().equals(key)){
				knows.add(knowList.get(i));
			}
		}
		return knows;
	}
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowpaper);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

		
		title = this.getIntent().getStringExtra("title");
		
		top_title = (TextView) findViewById(R.id.new_top_title);
		newlist = (ListView) findViewById(R.id.new_listView);
		listViewAdapter = new ListViewAdapter(this);
		newlist.setAdapter(listViewAdapter);
		newlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Know know = (Know) parent.getItemAtPosition(position);
				//判断是否有子节点
				List<Know> list = getChildKnowList(know.getKey());
				// Only nodes with children are entered; a tap on a leaf does nothing here, and
				// leaves are selected through their checkbox instead.
				if (list.size() != 0) {
					cknow = know;
					currectList = list;
					listViewAdapter.notifyDataSetChanged();
				}
			}
		});

		btn_createPaper = (Button) findViewById(R.id.btn_createPaper);
		btn_createPaper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The string ends with a trailing comma, for example "A,B,", and is empty when
				// nothing is ticked.
				String selectKnows = getSelectKnow();
				if (selectKnows == null || selectKnows.equals("")) {
					Toast.makeText(KnowPaperActivity.this, "没有选择章节，不能组卷!", 2000)
					.show();
				} else {
					TrainOnlineActivity.GoToCreatePager(KnowPaperActivity.this,"zbtj",selectKnows);
					finish();
				}
			}
		});
		TrainOnlineActivity.modifyBtnText(this, btn_createPaper);

		// Messages are queued in the order sent, so the progress dialog is always created before
		// the done message tries to dismiss it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_PROGRESS:
					progressDialog = new ProgressDialog(KnowPaperActivity.this);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在拼命的加载中...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					break;
				// Also reached after a failed load, because onPostExecute always sends this
				// message; the refresh rewrites the title from cknow.
				case MSG_LOAD_DONE:
					// 取消掉进度条
					progressDialog.dismiss();
					listViewAdapter.notifyDataSetChanged();
					break;
				case MSG_LOAD_FAILED:
					Toast.makeText(KnowPaperActivity.this, "列表加载失败，请稍后再试", 2000)
							.show();
					break;
				}
			}
		};
		downFile downF = new downFile();
		downF.execute(new String[] { title });

	}
	/** 获取所有已选择的章节，已","拼接成字符串 */
	public String getSelectKnow() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < knowList.size(); i++) {
			if (knowList.get(i).isSelect()) {
				// Clears each flag as it is read, so the selection is gone after one call even if
				// the caller then shows a toast and stays on screen.
				knowList.get(i).setSelect(false);
				sb.append(knowList.get(i).getTitle() + ",");
			}
		}
		return sb.toString();
	}
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.new_btn_back:
			onBackPressed();
			break;
		}
	}
	class Know{
		String title;
		String key;
		String parentKey;
		boolean leaf;
		boolean select;
		
		public Know(String title,String key,String parentKey) {
			this.title = title;
			this.key = key;
			this.parentKey = parentKey;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getParentKey() {
			return parentKey;
		}
		public void setParentKey(String parentKey) {
			this.parentKey = parentKey;
		}
		public boolean isLeaf() {
			return leaf;
		}
		public void setLeaf(boolean leaf) {
			this.leaf = leaf;
		}
		public boolean isSelect() {
			return select;
		}
		public void setSelect(boolean select) {
			this.select = select;
		}
	}
	
	/**
	 * Starts as a synthetic root whose key is "", so its children are the top-level nodes; its
	 * parent key "-1" marks the top of the tree for onBackPressed.
	 */
	Know cknow = new Know("所有知识点", "", "-1");
	@Override
	public void onBackPressed() {
		
		// Example: with A (key "1", parent "") shown as the parent, this looks up "", gets a new
		// synthetic root, and redisplays the top level. At the root it looks up "-1", finds
		// nothing unless some node has that key, and closes the screen.
		Know know = getKnowByKey(cknow.getParentKey());
		if(know!=null){
			List<Know> list = getChildKnowList(know.getKey());
			if (list.size() > 0) {
				currectList = list;
				cknow = know;
				listViewAdapter.notifyDataSetChanged();
			} else {
				super.onBackPressed();
			}
		}else{
			finish();
			super.onBackPressed();
		}
	}

	
	/** 根据key 获取 Know 实体  */
	public Know getKnowByKey(String key){
		// An empty key never matches a stored node here; it is answered with a fresh root object
		// instead, so going up from a top-level parent works.
		if(!key.equals("")){
			for (int i = 0; i < knowList.size(); i++) {
				if(knowList.get(i).getKey().equals(key)){
					return knowList.get(i);
				}
			}
			return null;
		}else{
			Know know = new Know("所有知识点", "", "-1");
			return know;
		}
	}
	/** listView的适配器 */
	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater listContainer;
		Context context;

		public ListViewAdapter(Context context) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
		}

		@Override
		public void notifyDataSetChanged() {
			// Keeps the header in step with the list: every refresh shows the title of the current
			// parent node.
			top_title.setText(cknow.getTitle());
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return currectList.size();
		}

		@Override
		public Object getItem(int position) {
			return currectList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0; the click listener reads the item by position, so ids are not
			// needed.
			return 0;
		}

		public final class ListItemView { // 自定义控件集合
			public TextView textView; // 标题
			public ImageView img_ico; // 目录或文件的图标
			public CheckBox checkbox;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;
			Log.e("method", "getView");
			if (convertView == null) {
				// 创建元素集合对象
				listItemView = new ListItemView();
				convertView = listContainer.inflate(
						R.layout.listitems_knowpaper, null);

				listItemView.textView = (TextView) convertView
						.findViewById(R.id.textView);
				listItemView.img_ico = (ImageView) convertView
						.findViewById(R.id.img_ico);
				listItemView.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
						
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			final Know  node = currectList.get(position);
			String name = node.getTitle();
			// Leaf status is computed on each draw rather than stored at load time, and only
			// leaves get a visible checkbox.
			List<Know> list = getChildKnowList(node.getKey());
			if(list.size()>0){
				node.setLeaf(false);
				listItemView.img_ico.setImageResource(R.drawable.dir);
				listItemView.checkbox.setVisibility(View.GONE);
			}else{
				node.setLeaf(true);
				listItemView.img_ico.setImageResource(R.drawable.quest);
				listItemView.checkbox.setVisibility(View.VISIBLE);
			}
			// The listener is replaced before setChecked below. A recycled row would otherwise
			// still hold the previous node's listener, and setChecked would write this row's state
			// into that other node.
			listItemView.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					node.setSelect(isChecked);
				}
			});
			listItemView.checkbox.setChecked(node.isSelect());
			listItemView.textView.setText(name);
			return convertView;
		}
	}

	/** * 访问网络的异步线程 处理连接网络获取数据的操作 */
	class downFile extends AsyncTask<String, Integer, String> {
		/** * 这里的String参数对应AsyncTask中的第一个参数 * 这里的String返回值对应AsyncTask的第三个参数 *
		 * 该方法并不运行在UI线程当中，主要用于异步操作，所有在该方法中不能对UI当中的控件进行设置和修改 *
		 * 如果想要进行更新UI操作，可以在onPostExecute方法中更新 */
		@Override
		protected String doInBackground(String... params) {
			try {
				// A null response skips parsing and returns null without sending the failure
				// message.
				String  book = NetServices.executeHttpGet(SystemConfig.PAPER_SERVER_URL + "loadKnowTree");
				if (book != null) {
					org.json.JSONObject json = new org.json.JSONObject(book);
					JSONArray array = json.getJSONArray("knowList");
					for (int i = 0; i < array.length(); i++) {
						 org.json.JSONObject j = array.getJSONObject(i);
						 // A missing "title", "knowKey" or "parentKnowKey" throws, which ends the
						 // loop. Nodes parsed before the error stay in knowList.
						 Know node = new Know(j.getString("title"), j.getString("knowKey"), j.getString("parentKnowKey"));
						knowList.add(node);
					}
					return "ok";
				}
			} catch (Exception e) {
				// Shows the failure toast from the background thread by posting to the UI Handler,
				// since widgets cannot be touched here.
				Message msg = new Message();
				msg.what = MSG_LOAD_FAILED;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			return null;
		}

		/** * 任务被取消时在UI线程中调用 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/** * 这里的Result对应AsyncTask的第三个参数（也就是上面方法的结果返回值） * 该方法运行在UI线程当中，可以对UI空间进行设置 */
		@Override
		protected void onPostExecute(String result) {
			// Only a successful load fills the top level; otherwise currectList stays empty and
			// the list shows nothing.
			if (result != null) {
				try {
					List<Know> list = getChildKnowList("");
					currectList = list;
					top_title.setText(rootTitle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Message msg = new Message();
			msg.what = MSG_LOAD_DONE;
			handler.sendMessage(msg);
			super.onPostExecute(result);
		}

		/** * 这个方法也是运行在UI线程当中，该方法会在执行该异步操作的最开始的时候调用 */
		@Override
		protected void onPreExecute() {
			// The dialog is not shown directly; a message is posted so its creation goes through
			// the same Handler that later dismisses it.
			Message msg = new Message();
			msg.what = MSG_SHOW_PROGRESS;
			handler.sendMessage(msg);
			super.onPreExecute();
		}

		/** * 方法也是运行在UI线程当中 * 当doInBackground方法调用publishProgress方法时，该方法会被调用 *
		 * 可以根据调用publishProgress时，传递的数据进行设置 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
}
