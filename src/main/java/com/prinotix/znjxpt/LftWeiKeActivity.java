/*
 * Shows a subject's knowledge nodes as a tree, one level at a time, and plays a short video for a
 * leaf node. Picking a subject in the spinner clears the lists and starts downFile, which fetches
 * every node (title, key, parent key) into knowList. It then shows the nodes whose parent key is
 * empty. Tapping a node that has children makes it cknow and lists its children, while back walks
 * up through the parent key. Tapping a leaf builds a video URL that check_load probes with a HEAD
 * request before the handler opens the player or shows a notice.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.NetServices;
import com.prinotix.znjxpt.util.StringCRCTransform;
import com.prinotix.znjxpt.view.SubjectSpinner;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class LftWeiKeActivity extends LftBaseActivity  {
	
	
	
	String title = null;
    ListView newlist;
	TextView top_title;
	ListViewAdapter listViewAdapter;
	Handler handler;
	/**
	 * Flat list of every node for the current subject, in server order; parent and child links
	 * exist only through key and parent key.
	 */
	List<Know> knowList = new ArrayList<Know>();
	String currectKey = "";
	String rootTitle;
	/**
	 * The nodes currently on screen, always the children of cknow; the adapter reads it directly.
	 */
	List<Know> currectList = new ArrayList<Know>();
	ProgressDialog progressDialog;
	private final int MSG_SHOW_PROGRESS=0,MSG_LOAD_DONE=1,MSG_LOAD_FAILED=2,MSG_NOT_READY=11,MSG_OPEN_WEIKE=12;	
	Know cknow = new Know("所有知识点", "", "-1");
	private String mSubject = "";
	/**
	 * Only getGradeId reads this table.
	 */
	private static String[] GRADES_ID = new String[] { "初中数学",
			"初中化学", "初中物理", "小学数学" };
	
	/**
	 * Scans all of knowList on each call and returns a new list in server order, empty when
	 * nothing matches. Example: with A(key 1, parent empty) and B(key 2, parent 1), passing an
	 * empty key gives [A] and passing 1 gives [B].
	 */
	public List<Know> getChildKnowList(String pkey) {
		List<Know> list = new ArrayList<Know>();
		for (int i = 0; i < knowList.size(); i++) {
			if (knowList.get(i).getParentKey().equals(pkey)) {
				list.add(knowList.get(i));
			}
		}
		return list;
	}

	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lftweike_tree_activity);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		title = this.getIntent().getStringExtra("title");		
		top_title = (TextView) findViewById(R.id.new_top_title);
		newlist = (ListView) findViewById(R.id.new_listView);
		
		listViewAdapter = new ListViewAdapter(LftWeiKeActivity.this);
		newlist.setAdapter(listViewAdapter);
		
		final SubjectSpinner ss = (SubjectSpinner) this
				.findViewById(R.id.spn_grade_subject);
		ss.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Persists the choice, then empties both lists (and tells the list view) before the
				// refetch so the new subject's nodes never mix with the old ones.
				mSubject = ss.getSubjectByPosition(pos);
				cknow.setTitle("所有知识点");
				
				UserConfig usr=new UserConfig(LftWeiKeActivity.this);
				usr.setChoseSubject(mSubject);
				
				knowList.clear();
				currectList.clear();
				listViewAdapter.notifyDataSetChanged();
				downFile dFile = new downFile();
				dFile.execute(new String[] {mSubject});
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		
		newlist.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// getItemAtPosition goes through the adapter's getItem, so this is the tapped
				// element of currectList.
				Know know = (Know) arg0.getItemAtPosition(arg2);
				List<Know> child = getChildKnowList(know.getKey());	
				// A node with children is treated as a folder, and only a childless node leads to
				// a video.
				if (child.size() != 0) {
					cknow = know;
					currectList = child;
					listViewAdapter.notifyDataSetChanged();
				} else {
					//播放微课视频
					String subject_item=know.getTitle();
					String weiKeServer="";
					try {
							// The folder is chosen by the subject's name, numeric code or code
							// string. For example, 201 gives weikeUrl plus PHYSICS/ plus the
							// checksum name and .mp4. A subject matching none of the branches gets
							// no folder segment.
							weiKeServer = SystemConfig.weikeUrl;
							if(mSubject.equals("初中数学")||mSubject.equals("200")||mSubject.equals("CZSHUXUE")){
								weiKeServer+="MATH/";
							}
							else if(mSubject.equals("初中化学")||mSubject.equals("202")||mSubject.equals("CZHUAXUE")){
								weiKeServer+="CHEMISTRY/";
							}else if(mSubject.equals("初中物理")||mSubject.equals("201")||mSubject.equals("CZWULI")){
								weiKeServer+="PHYSICS/";
							}
							else if(mSubject.equals("小学数学")||mSubject.equals("100")||mSubject.equals("XXSHUXUE")){//小学数学
								weiKeServer+="math-prim/";
							}else if(mSubject.equals("小学奥数")||mSubject.equals("110")){//小学奥数
								weiKeServer+="math-olym/";
							}
							
							weiKeServer += StringCRCTransform.getCRCfilename(subject_item) + ".mp4";
							Log.d("lftWeikeActivity",weiKeServer);
																			
						// The HEAD check runs on its own thread because network I/O is not allowed
						// on the main thread. The result comes back as MSG_NOT_READY or MSG_OPEN_WEIKE.
						check_load cl=new check_load(weiKeServer);
						cl.start();		
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				}
				
				
			
		});
		// Message codes: MSG_SHOW_PROGRESS shows the spinner, MSG_LOAD_DONE dismisses it and refreshes, MSG_LOAD_FAILED reports a
		// list failure, MSG_NOT_READY reports a missing video, MSG_OPEN_WEIKE opens the player with the URL in obj.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_PROGRESS:
					// A new dialog is built for each load, and MSG_LOAD_DONE dismisses the latest
					// one.
					progressDialog = new ProgressDialog(LftWeiKeActivity.this);
					progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在拼命的加载中...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					break;
					
				case MSG_LOAD_DONE:
					// This relies on MSG_SHOW_PROGRESS having created progressDialog. onPreExecute queues MSG_SHOW_PROGRESS
					// before onPostExecute queues MSG_LOAD_DONE, and the handler keeps that order.
					progressDialog.dismiss();
					listViewAdapter.notifyDataSetChanged();
					break;
					
				case MSG_LOAD_FAILED:
					Toast.makeText(LftWeiKeActivity.this, "列表加载失败，请稍后再试", 2000).show();
					break;
					
				case MSG_NOT_READY:
					Toast.makeText(LftWeiKeActivity.this, "微课正在制作中", Toast.LENGTH_LONG).show();
					break;
				case MSG_OPEN_WEIKE:
					Intent intent=new Intent(LftWeiKeActivity.this,WeikeActivity.class);
					intent.putExtra("url",msg.obj.toString());
					startActivity(intent);
					break;
					
				default:

					break;
				}
			}
		};
		String subject_saved=new UserConfig(this).getChoseSubject();
		if(subject_saved.length()>0)
			ss.setDefalut(subject_saved);

	}

	/**
	 * Returns the case-insensitive index of mSubject in GRADES_ID, or GRADES_ID.length (4) when it
	 * is absent. For example, the third entry gives 2.
	 */
	private int getGradeId() {
		int index = 0;
		while (index < GRADES_ID.length
				&& !mSubject.equalsIgnoreCase(GRADES_ID[index])) {
			index++;
		}
		return index;
	}
	/**
	 * The on-screen back button shares onBackPressed, so it climbs the tree just like the hardware
	 * back key.
	 */
	public void onclick(View v) {
		int id=v.getId();
	    switch(id){
	    case R.id.new_btn_back:
	    	this.onBackPressed();
	    	break;	    	
	    default:
	    	break;
	    }
	}
	
  
  /**
   * Takes the subject as its only argument and returns ok after a full parse. It returns null for
   * a null response or any error, and onPostExecute uses that result to decide whether to replace
   * currectList.
   */
  class downFile extends AsyncTask<String, Integer, String> {
	@Override
	protected String doInBackground(String... arg0) {
		try{
			// The single-argument URLEncoder.encode uses the platform default charset.
			String url = SystemConfig.PAPER_SERVER_URL+"loadKnowForWeiKe?subject=" +URLEncoder.encode(arg0[0]);
			String json = NetServices.executeHttpGet(url);
			// A null response skips the failure toast and falls through to return null. The
			// spinner is still dismissed by onPostExecute.
			if (json != null) {
				JSONObject o = new JSONObject(json);
				JSONArray kl = o.getJSONArray("knowList");			
				for (int i = 0; i < kl.length(); i++) {
					JSONObject k = kl.getJSONObject(i);
					Know know = new Know(k.getString("title"), k
							.getString("knowKey"), k
							.getString("parentKnowKey"));
					// Nodes are appended, so without the clear in onItemSelected a second load
					// would list every node twice.
					knowList.add(know);
				}
				return "ok";
			}
		}catch(Exception e){			
			// Only the error toast is sent here. onPostExecute still sends MSG_LOAD_DONE, so the spinner is
			// dismissed on failure too.
			Message msg=new Message();
			msg.what=MSG_LOAD_FAILED;
			handler.sendMessage(msg);
			e.printStackTrace();
			return null;
		}
		return null;
	}
	@Override 
    protected void onCancelled(){
       super.onCancelled();
    }  
	protected void onPostExecute(String result){   
		if (result != null) {
			try{
				// Shows the top-level nodes. The MSG_LOAD_DONE refresh below then sets the header to
				// cknow's title.
				List<Know> list = getChildKnowList("");
				currectList = list;			
				top_title.setText(rootTitle);
			}catch(Exception e){
				e.printStackTrace();
			}
		}  
		// Sent whatever the result, so the dialog opened by MSG_SHOW_PROGRESS is always closed.
		Message msg=new Message();
		msg.what=MSG_LOAD_DONE;
		handler.sendMessage(msg);
		super.onPostExecute(result);
    }
	protected  void onPreExecute(){        
		Message msg=new Message();
		msg.what=MSG_SHOW_PROGRESS;
		handler.sendMessage(msg);
        super.onPreExecute();  
    }  
  	protected void onProgressUpdate(Integer... values) {  
         super.onProgressUpdate(values);  
       
   }
}
  
  

  /**
   * Binds currectList rows, marking each one as a folder or a leaf by whether it has children.
   */
  class ListViewAdapter extends BaseAdapter {
	  	Context context;
		public ListViewAdapter(Context context) {
			this.context = context;
			listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		}
		/**
		 * The override also rewrites the header with cknow's title, so every refresh in this class
		 * keeps the header in step with the level shown.
		 */
		public void notifyDataSetChanged() {
			top_title.setText(cknow.getTitle());
			super.notifyDataSetChanged();
		}
		private LayoutInflater listContainer;			// 视图容器
		
		@Override
		public int getCount() {
			return currectList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return currectList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.e("method", "getView");
			ListItemView  listItemView = null;
			if (convertView == null) {
				listItemView = new ListItemView();	
				convertView = listContainer.inflate(R.layout.listitems_weike, null);
				listItemView.textView = (TextView) convertView.findViewById(R.id.textView);
				listItemView.img_ico = (ImageView) convertView.findViewById(R.id.img_ico);
				listItemView.btn_play = (ImageView) convertView.findViewById(R.id.btn_play);
				convertView.setTag(listItemView);
			} else {
			    listItemView = (ListItemView) convertView.getTag();
			}
			Know node = currectList.get(position);
			String name = node.getTitle();
			List<Know> child = getChildKnowList(node.getKey());
			if (child.size() > 0) {
				node.setLeaf(false);
				//是目录
				listItemView.img_ico.setImageResource(R.drawable.dir);
			} else {
				node.setLeaf(true);
				//是页面
				listItemView.img_ico.setImageResource(R.drawable.quest);
			}
			listItemView.textView.setText(name);
			return convertView;
		}
		
		/**
		 * View holder stored as the row's tag so recycled rows skip findViewById.
		 */
		public final class ListItemView{
			
			public TextView textView;
			public ImageView img_ico;
			public ImageView btn_play;
		}
	} 
  
  /**
   * One tree node: key identifies it, parentKey points to its parent (empty for top level), and
   * leaf is set only by getView.
   */
  class Know {
	  
	String title;
	String key;
	String parentKey;
	boolean leaf;
	
	public Know(String title, String key, String parentKey) {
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
  }
  public Know getKnowByKey(String key) {
		if (!key.equals("")) {
			for (int i = 0; i < knowList.size(); i++) {
				if (knowList.get(i).getKey().equals(key)) {
					return knowList.get(i);
				}
			}
			return null;
		} else {
			return new Know("所有知识点", "", "-1");
		}
	}
  public void onBackPressed() {
		Know pKnow = getKnowByKey(cknow.getParentKey());
		if (pKnow != null) {
			List<Know> list = getChildKnowList(pKnow.getKey());
			if (list.size() > 0) {
				currectList = list;
				cknow = pKnow;
				listViewAdapter.notifyDataSetChanged();
			} else {
				super.onBackPressed();
			}
		} else {
			finish();
			super.onBackPressed();
		}
	}
  /**
   * Only a 404 counts as not ready. Any other status opens the player with the URL, and a network
   * exception sends nothing, so the tap shows no response.
   */
  class check_load extends Thread{
		Message msg=null;
		String url=null;
		check_load(String url){
			this.url=url;
		}
		public void run(){
			HttpHead httpHead=new HttpHead(url);
			HttpClient httpClient=new DefaultHttpClient();
			HttpResponse httpResponse;
			int code=0;
			try {
				httpResponse=httpClient.execute(httpHead);				
				//get status line
				org.apache.http.StatusLine state=httpResponse.getStatusLine();
				code=state.getStatusCode();
				if(code==404){
					msg=new Message();
					msg.what=MSG_NOT_READY;
					handler.sendMessage(msg);
				}else{
					msg=new Message();
					msg.what=MSG_OPEN_WEIKE;
					msg.obj = url;
					handler.sendMessage(msg);
				}			
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
}
