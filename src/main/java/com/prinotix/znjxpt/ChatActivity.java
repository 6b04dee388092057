/*
 * A chat screen between the current user and a partner named by the "receiver" intent extra,
 * titled with the "realname" extra. On create, one loadMsg task fetches the history with
 * "loadMsgList". After that, a Timer starts a "loadNewMsg" task every 20 seconds. Sending packs
 * the sender, receiver and text into JSON and posts it through a sendMsg task. Each task's
 * onPostExecute appends rows to listItems and refreshes ListViewAdapter, which renders from that
 * list. onDestroy cancels the Timer.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends LftBaseActivity {
	EditText edittext;
	String receiver;
	String realname;
	ListView listview;
	ImageView btn_send;
	public static final int EDITDIALOG = 1;	
	Handler handler = new Handler();  
	ListViewAdapter listViewAdapter;
	/* 新消息广播动作 */
	public static final String MSG_ACTION = "com.prinotix.action.newmsg";
	/**
	 * The adapter's backing list. Both tasks append to it on the UI thread and nothing here clears
	 * it, so every row a response returns goes after the rows already shown.
	 */
	private List<ChatModel> listItems = new ArrayList<ChatModel>();
	public void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(MSG_ACTION);
	}
	UserConfig save;
	User user;
	/**
	 * A Timer runs its tasks on its own background thread, not the UI thread.
	 */
	Timer timer = new Timer();
	private SharedPreferences mSharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		// Keeps the screen on while the chat window is showing.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mSharedPreferences = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
		initView();
		receiver = getIntent().getStringExtra("receiver");
		realname = getIntent().getStringExtra("realname");
		save = new UserConfig(this);
		// The adapter uses this user to choose the row layout, and the loading tasks use it as the
		// sender.
		user = save.getCurrentUser();
		
		init();
		TextView top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText(realname);
		listViewAdapter = new ListViewAdapter(this);
		listview.setAdapter(listViewAdapter);
		loadMsg p = new loadMsg(this);
		// The array order is action, sender, receiver, which matches params[0..2] in
		// doInBackground.
		p.execute(new String[]{"loadMsgList", user.getUserName(), receiver});
		// The first poll runs after a 20000 ms delay, then again every 20000 ms until onDestroy
		// cancels the timer.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				loadMsg p = new loadMsg(ChatActivity.this);
				p.execute(new String[]{"loadNewMsg", user.getUserName(), receiver});
			}
		}, 20000, 20000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops future polls. Tasks already running still finish and update the list.
		if(timer != null)
			timer.cancel();
	}

	public void init() {

	}

	@SuppressLint("NewApi")
	private void initView() {
		edittext = (EditText)findViewById(R.id.edittext);
		btn_send = (ImageView) findViewById(R.id.btn_send);
		btn_send.setTag("camera");
		listview =(ListView)findViewById(R.id.listview);
	}
	
	public void onclick(View v) {
		User user = new UserConfig(this).getCurrentUser();	//获取用户信息
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send:
			try {
				// The text is sent exactly as typed, including an empty string.
				String msg = edittext.getText().toString();
				edittext.setText("");
				// sendMsg posts the whole object as a single "msg" parameter and later re-parses
				// it to show the row locally.
				JSONObject obj = new JSONObject();
				obj.put("sender",user.getUserName());
				obj.put("receiver",receiver);
				obj.put("msg",msg);
				sendMsg send = new sendMsg(this);
				send.execute(new String[]{obj.toString()});
			} catch (Exception e) {
				e.printStackTrace();  
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 从sharedpreferences中读取系统参数
	 * @param key	参数键
	 * @return
	 * 		  参数值
	 */
	public String getProperties(String key){
		return new UserConfig(this).getString(key);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		this.finish();
	}
	class loadMsg extends AsyncTask<String, Integer, String> {

		private Context context;
		String imagePath;
		int verCode;

		public loadMsg(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			String serverResponse = null;
			// The action is appended to the base URL: "loadNewMsg" gives PAPER_SERVER_URL +
			// "loadNewMsg".
			String action = params[0];
			//进行网络通讯，返回为json格式数据
			String sender = params[1];
			String receiver = params[2];
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				//查询参数的要求，可以按照这种格式进行存储，然后传递进com.fdw.net.HttpUtil方法中进行连接，返回数据为json格式
				try {
					nvps.add(new BasicNameValuePair("sender", sender));
					nvps.add(new BasicNameValuePair("receiver", receiver));
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println(SystemConfig.PAPER_SERVER_URL + action);
				// serverResponse stays null if the request throws, and onPostExecute then adds
				// nothing.
				serverResponse = HttpUtil.submitPost(SystemConfig.PAPER_SERVER_URL + action, nvps);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return serverResponse;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			// 处理任务完成后操作
			if(result!=null){
				try {
					// Expects a JSON array of objects with "sender", "sendDate" and "msg". If an
					// element fails to parse midway, the rows added before it stay in the list.
					JSONArray json = new JSONArray(result);
					for (int i = 0; i < json.length(); ++i) {
						JSONObject obj = json.getJSONObject(i);
						ChatModel chat = new ChatModel();
						chat.sender = obj.getString("sender");
						chat.sendDate = obj.getString("sendDate");
						chat.msg = obj.getString("msg");
						listItems.add(chat);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs even when result is null, so the list refreshes and scrolls in every case.
			listViewAdapter.notifyDataSetChanged();
			//			ListView显示最后一条
			listview.setSelection(listview.getBottom());
		}
	}
	
	
	class sendMsg extends AsyncTask<String, Integer, String> {

		private Context context;
		String msg;
		int verCode;

		public sendMsg(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			String serverResponse = null;
			// Stores the JSON text in a field so onPostExecute can rebuild the row from it.
			msg = params[0];
			//进行网络通讯，返回为json格式数据

			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				//查询参数的要求，可以按照这种格式进行存储，然后传递进com.fdw.net.HttpUtil方法中进行连接，返回数据为json格式
				try {
					nvps.add(new BasicNameValuePair("msg", msg));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				serverResponse = HttpUtil.submitPost(SystemConfig.PAPER_SERVER_URL + "sendMsg", nvps);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return serverResponse;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			// 处理任务完成后操作
			if(result!=null){
				try {
					JSONObject obj = new JSONObject(msg);
					ChatModel chat = new ChatModel();
					chat.msg = obj.getString("msg");
					chat.sender = obj.getString("sender");
					// The row shows the device's local clock in yyyy-MM-dd HH:mm:ss format, not a
					// server time.
					chat.sendDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
					listItems.add(chat);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			listViewAdapter.notifyDataSetChanged();
			//			ListView显示最后一条
			listview.setSelection(listview.getBottom());
		}
	}
	
	/**
	 * One chat row. Server replies and local sends fill all three fields as strings.
	 */
	class ChatModel{
		public String sender;
		public String sendDate;
		public String msg;
	}
	
	
	class ListViewAdapter extends BaseAdapter {

		Context context;
		private LayoutInflater listContainer;

		public ListViewAdapter(Context context) {
			this.context =context;
			this.listContainer = LayoutInflater.from(context);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listItems.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Log.e("method", "getView");

			ChatModel item = listItems.get(position);
			ListItemView listItemView = new ListItemView();

			// 获取list_item布局文件的视图
			View v;
			// The current user's own messages use listitems_chat, and everyone else's use
			// listitems_chat_right. This throws if a row's sender is null.
			if(item.sender.equals(user.getUserName())){
				 // A new view is inflated on every call, and convertView is not reused.
				 v = listContainer.inflate(R.layout.listitems_chat,
						null);
			}else{
				 v = listContainer.inflate(R.layout.listitems_chat_right,
						null);
			}
			// 获取控件对象
			listItemView.text_context = (TextView) v
					.findViewById(R.id.text_context);
			listItemView.text_date = (TextView) v
					.findViewById(R.id.text_date);

			// 设置控件集到view
			listItemView.text_context.setText(item.msg);
			listItemView.text_date.setText(item.sendDate);
			// Stores the holder on the view as its tag.
			v.setTag(listItemView);
			return v;
		}

		public final class ListItemView { // 自定义控件集合
			public  TextView text_context;
			public  TextView text_date;
		}

	}
}
