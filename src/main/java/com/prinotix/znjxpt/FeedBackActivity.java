/*
 * Loads the current user's feedback entries from the web server on a background thread and shows
 * them as a list; tapping one opens FeedBackInfoActivity with that entry's fields as extras. The
 * download thread touches no views: it sends MSG_SHOW_PROGRESS first, then either MSG_LOADED after
 * filling list or MSG_SHOW_MESSAGE with the server's or a fixed error text. handler, on the main
 * thread, owns progressDialog and the adapter, and confirming an error dialog closes the screen.
 * onDestroy dismisses a progress dialog still showing.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.MyBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**我的留言
 */
@SuppressLint("HandlerLeak")
public class FeedBackActivity extends LftBaseActivity{
	
	
	/**
	 * Codes the download thread sends to handler, in order: 0 once at the start, then 1 or 2.
	 */
	private static final int MSG_SHOW_PROGRESS=0;
	private static final int MSG_LOADED=1;
	private static final int MSG_SHOW_MESSAGE=2;
	private static final int MSG_DISMISS_PROGRESS=3; 
	
	Handler handler;
	
	/**
	 * Built once on MSG_LOADED from list, after the worker has finished filling it.
	 */
	MyBaseAdapter adapter;
	
	ListView listV;
	CustomAlertDialog alertDialog;

	/**
	 * Written by the download thread and read on the main thread after MSG_LOADED; the click
	 * listener indexes into it, so adapter positions equal list positions.
	 */
	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Scratch entry shared by the worker loop, which fills a fresh map for each row, and the click
	 * listener, which points it at the tapped row.
	 */
	HashMap<String, Object> map;
	ProgressDialog  progressDialog;
	
	protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState); 
	     setContentView(R.layout.feedback);
	     init();
	     
	     
	     handler  =new Handler(){
	    	 
	    	 // The dialog is created only on MSG_SHOW_PROGRESS. Every later code dismisses it, so MSG_SHOW_PROGRESS must
	    	 // arrive first, which run() guarantees.
	    	@Override
	    	public void handleMessage(Message msg) {
	    		// Messages the loading thread sends after the screen is left are dropped.
	    		if (isFinishing())
	    			return;
	    		switch (msg.what) {
	    		case MSG_SHOW_PROGRESS:
					progressDialog=new ProgressDialog(FeedBackActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在拼命加载中...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					break;		
				case MSG_LOADED:
					progressDialog.dismiss();
					adapter=new MyBaseAdapter(FeedBackActivity.this, list, R.layout.gridview_item, new String[]{"sendtime","content"},
							new int[] {R.id.feed_date,R.id.feed_context});
					listV.setAdapter(adapter);
					break;
					
		    	case MSG_SHOW_MESSAGE:
		    		showMsgDialog(msg.obj.toString());
		    		progressDialog.dismiss();
		    		break;
				case MSG_DISMISS_PROGRESS:
					progressDialog.dismiss();
					break;
				default:
					break;
				}
	    	}
	     };
	     
	     // Started after handler is assigned, because run() sends its first message straight away.
	     download loadinfo = new download();
	     loadinfo.start();
	     
	 }
	public void init(){
		listV=(ListView) findViewById(R.id.feed_list);
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				map = list.get(position);
				//信息详情
				 Intent intent=new Intent(FeedBackActivity.this,FeedBackInfoActivity.class);
				 // JSONObject.getString throws on a missing key, so every row in list holds all
				 // eight entries and these toString calls each find a value.
				 intent.putExtra("username", map.get("username").toString());
				 intent.putExtra("answer_id", map.get("answer_id").toString());
				 intent.putExtra("content", map.get("content").toString());
				 intent.putExtra("sendtime", map.get("sendtime").toString());
				 intent.putExtra("censortime", map.get("censortime").toString());
				 intent.putExtra("censoruser", map.get("censoruser").toString());
				 intent.putExtra("accept_reason", map.get("accept_reason").toString());
				 intent.putExtra("integration", map.get("integration").toString());
				 
				 startActivity(intent);
			}
		});
	}
	
	/**提醒对话框
	 * @param msg 
	 * */
	private void showMsgDialog(String msg){
		// Confirming also finishes the activity, so a load error or a refusal from the server ends
		// this screen.
		alertDialog = new CustomAlertDialog(this);
		alertDialog.setTitle(getString(R.string.app_name));	
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(true);
		alertDialog.setOnPositiveButton("确定",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							finish();
						}
					});
		
		alertDialog.show();	
	}
	
	/**下载信息*/
	class download extends Thread {
		/**
		 * Read when the thread object is constructed in onCreate, on the main thread, before run()
		 * starts.
		 */
		User user = new UserConfig(FeedBackActivity.this).getCurrentUser();
		Message msg = null;
		
		@Override
		public void run() {
			msg = new Message();
			msg.what = MSG_SHOW_PROGRESS;
			handler.sendMessage(msg);
			try {			
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("username",user.getUserName()));	
				nvps.add(new BasicNameValuePair("censortime","1"));	
				
				// Calls the selectFeedback method; a null reply or a missing success key throws
				// inside this try, so the fixed error text is shown.
				JSONObject json=HttpJson.getJson(SystemConfig.WEB_SERVER_URL, "selectFeedback", nvps);			
				// On success false the server's message is shown. Any exception shows a fixed text
				// instead; both go through MSG_SHOW_MESSAGE.
				if(json.getBoolean("success")){
					// item holds one object per entry, and all eight fields are copied as strings.
					JSONArray items=json.getJSONArray("item");
					for(int i=0;i<items.length();i++){
						JSONObject js=items.getJSONObject(i);
						map=new HashMap<String, Object>();
						map.put("username",js.getString("username"));
						map.put("answer_id",js.getString("answer_id"));
						map.put("content", js.getString("content"));
						map.put("sendtime",js.getString("sendtime"));
						map.put("censortime",js.getString("censortime"));
						map.put("censoruser",js.getString("censoruser"));
						map.put("accept_reason",js.getString("accept_reason"));
						map.put("integration",js.getString("integration"));
						// Rows are appended on the worker thread. The adapter is built from the
						// list only on MSG_LOADED, after the loop has finished.
						list.add(map);
					}					

					msg = new Message();
					msg.what = MSG_LOADED;
					handler.sendMessage(msg);
				}else{
					msg = new Message();
					msg.what = MSG_SHOW_MESSAGE;
					msg.obj=json.getString("message");
					handler.sendMessage(msg);
				}				
						 
			} catch (Exception e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_SHOW_MESSAGE;
				msg.obj = "信息加载出错,请稍候再试";
				handler.sendMessage(msg);		
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// progressDialog is still null if the screen closes before MSG_SHOW_PROGRESS is handled,
		// hence the check.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}
}
