/*
 * Shows the current user's teachers in a pull-to-refresh list and opens a chat screen for the
 * tapped teacher. onCreateView wires the PullDownView's list to ListViewAdapter and starts the
 * first load. refreshAnswerList runs loadTeachersOfStudent, which fetches and parses a JSON array
 * off the main thread into a list of its own. onPostExecute then swaps that list into listItems,
 * the field that both the adapter and the click listener read by position, and tells the adapter
 * and the pull view that loading has ended. Request code 0x14 in onActivityResult reloads the
 * list.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.Util.Util;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.Pepole;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.JcbAlertDialog;
import com.lorvaro.wedgit.PullDownView;
import com.lorvaro.wedgit.ScrollOverListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "NewApi" }) 
public class FragmentTeacherList extends  Fragment  {
	
	Util util = new Util();
	
	private int		Answer_num = 0;
	
	public final static int 	EDITDIALOG = 0x01;
	File file;
	JcbAlertDialog jd;
	
	PullDownView 				pullDownView;
	ScrollOverListView 			listview;
	ListViewAdapter 			listViewAdapter;
	// Page number passed to the task as a string; refreshAnswerList(0) always resets it to 1
	// before loading, and onLoadMore increments it first.
	private int 				pageIndex = 1;
	private int 				pageCount = 10;
	// Shared by the adapter and the item-click listener; it is replaced as a whole in
	// onPostExecute, not edited in place, so positions match what the adapter last reported.
	private List<Pepole> 		listItems = new ArrayList<Pepole>();
	
	public static final String BROADCAST_HANS = "has";
	
	private View parentView;
	
	// Created when the fragment object is built, so in normal use it posts to the main thread.
	Handler			hanlder= new Handler();
		
	public FragmentTeacherList() { }
	
	private void initView() {
		pullDownView = (PullDownView)parentView.findViewById(R.id.listView);
		// Load-more is turned off before onCreateView attaches the adapter and listeners.
		pullDownView.enableLoadMore(false);
	}

	public void onclick(View view) {
		int id = view.getId();
	}
	
	/**
	 * 
	 * @category 数据刷新
	 */
	public void refresh()
	{
		// pullDownView is assigned in initView, so this must only be called after onCreateView.
		pullDownView.refresh();
	}

	User user;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.paperlist, container, false);
		// The flag is set on the host activity's window, so it affects that whole activity and not
		// only this fragment.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		UserConfig userConfig= new UserConfig(getActivity());
		user=userConfig.getCurrentUser();
		
		 //初始化控件
		initView();
		
		// The directory path is read from UserConfig under the key camera_answer_dir through
		// getProperties.
		file = new File(getProperties("camera_answer_dir"));
		listViewAdapter = new ListViewAdapter(this.getActivity(),file);
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		// The adapter is attached while listItems is still empty; rows appear only after
		// onPostExecute swaps in loaded data.
		listview.setAdapter(listViewAdapter);
		listViewAdapter.notifyDataSetChanged();
		pullDownView.notifyDidDataLoad(true);
	   	listview.setLongClickable(true);
	   	
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),ChatActivity.class);
				// arg2 is the row position, and it indexes listItems directly because getItem and
				// getView use the same list; the username becomes the chat receiver.
				intent.putExtra("receiver", listItems.get(arg2).getUsername());
				intent.putExtra("realname", listItems.get(arg2).getRealname());
				startActivity(intent);
			}
		});
	   	
	   	pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				// The pull-view callbacks post to hanlder, so the reload runs as a later
				// main-thread message instead of inside the callback itself.
				hanlder.post(new Runnable() {
					@Override
					public void run() {
						refreshAnswerList(0);
					}
				});
			}
			@Override
			public void onLoadMore() {
				hanlder.post(new Runnable() {
					@Override
					public void run() {
						pageIndex++;
						refreshAnswerList(1);
					}
				});
			}
		});
		// This starts the first load; the list fills in asynchronously after onCreateView returns.
		refreshAnswerList(0);
		return parentView;
	}

	// Only what == 0 starts a load. It resets pageIndex to 1 and passes the user name and page to
	// the task. The current user is read again from UserConfig on every call instead of being
	// taken from the user field.
	public void refreshAnswerList(int what){
		User user = new UserConfig(this.getActivity()).getCurrentUser();
		if(what==0){
			loadTeachersOfStudent load=new loadTeachersOfStudent();
			//参数依次为userName,pageIndex
			this.pageIndex=1;
			// A new task is created on each call because an AsyncTask instance can be executed
			// only once, and execute must be called on the main thread.
			load.execute(user.getUserName(),this.pageIndex+"");
		}
	}
	
	// Holds no list of its own and reads the fragment's listItems on every call, so
	// notifyDataSetChanged after a swap makes the ListView fetch the count and rows again.
	class ListViewAdapter extends BaseAdapter {// listViewAdapter
		Context					context;                        //运行上下文
		private LayoutInflater 	listContainer;           //视图容器

		public ListViewAdapter(Context context,File file) { // 传入相关
			this.context = context;  
			listContainer = LayoutInflater.from(context);	//得到布局填充器
		}
		
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public int getCount() {
			return listItems.size();
		}

		public Object getItem(int arg0) {
			return listItems.get(arg0);
		}

		public long getItemId(int arg0) {
			return 0;
		}
		
		/**
		 * ListView Item设置
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.e("method", "getView");
			
			
			// 自定义视图
			ListItemView  listItemView = null;
			// Rows are recycled. A new row is inflated and its views are looked up once, then
			// cached in the tag as a ListItemView, and recycled rows reuse those cached views.
			if (convertView == null) {
				listItemView = new ListItemView();
				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(R.layout.listitems_pepole, null);
				
				// 获取控件对象
				listItemView.text_context=(TextView)convertView.findViewById(R.id.text_context);
				listItemView.text_date=(TextView)convertView.findViewById(R.id.text_date);
				listItemView.text_state=(TextView)convertView.findViewById(R.id.text_state);
				listItemView.text_browsecount=(TextView)convertView.findViewById(R.id.text_browsecount);
				listItemView.text_titleName=(TextView)convertView.findViewById(R.id.text_titleName);
				listItemView.edit_btn=(Button)convertView.findViewById(R.id.btn_edit);
				listItemView.linout=(RelativeLayout)convertView.findViewById(R.id.jcb_bgimage);
				convertView.setTag(listItemView);
			}else {
				listItemView = (ListItemView) convertView.getTag();
				}
				listItemView.text_state.setTextColor(Color.parseColor("#9393FF"));
				
				//设置文字
	            Pepole answerItem = listItems.get(position);
	            answerItem.getId();
	            // The row title takes the form realname(username).
	            listItemView.text_context.setText(answerItem.getRealname() + "(" + answerItem.getUsername() + ")");
	             // org.json's getString turns a JSON null into the text "null", so both Java null
	             // and that text show as an empty line. The else branch clears text left over from
	             // a recycled row.
	             if (answerItem.getMsg() != null && !answerItem.getMsg().equals("null")) {
	            	 listItemView.text_date.setText(answerItem.getMsg());
	             } else {
	            	 listItemView.text_date.setText("");
	            	}
	            return convertView;
		}
		
		
		/**
		 * Holder cached in each row's tag; getView writes only text_context, text_date and
		 * text_state.
		 */
		public final class ListItemView{ // 自定义控件集合
			public TextView		text_context;
			public	TextView 	text_state;
			public TextView 	text_date;
			public TextView 	text_titleName;
			public TextView		text_browsecount;
			public Button		edit_btn;
			public RelativeLayout linout;
			
		}
	}
	//异步加载教师列表
	class loadTeachersOfStudent extends AsyncTask<String, Integer, String>{
		/**
		 * Built on the background thread and read in onPostExecute. It stays null when the
		 * response is null or cannot be parsed as an array, and listItems then keeps its old
		 * contents.
		 */
		List<Pepole> items;

		@Override
		protected String doInBackground(String... params) {
			String userName = params[0];
			String pageIndex = params[1];
			String answerlist = null;
			try {
				List<NameValuePair> nvps=new ArrayList<NameValuePair>();
				// Only the user name is sent, as studentId; the page parameter is not added to the
				// request.
				nvps.add(new BasicNameValuePair("studentId", userName));
				 answerlist=HttpJson.getJsonStr(SystemConfig.PAPER_SERVER_URL,"loadTeachersOfStudent",nvps);
		        System.out.println("--->"+answerlist);
				 if(answerlist != null){
					 try {
						 // A missing key throws JSONException, which is caught below. items then
						 // keeps the entries parsed before the failure, and onPostExecute still
						 // shows them.
						 JSONArray jsonArray = new JSONArray(answerlist);
						 items = new ArrayList<Pepole>();
		                 Answer_num = 0;
		                 for (int i = 0; i < jsonArray.length(); i++) {
		                     JSONObject answerObj = jsonArray.getJSONObject(i);
		                     Pepole answerItem = new Pepole();
		                     answerItem.setRealname(answerObj.getString("realname"));
		                     answerItem.setSignname(answerObj.getString("signname"));
		                     answerItem.setUsername(answerObj.getString("username"));
		                     answerItem.setMsg(answerObj.getString("msg"));
		                     items.add(answerItem);
		            }
					 } catch (JSONException e) {
						 e.printStackTrace();
					}
				 }
			} catch (Exception e1) {
				e1.printStackTrace();
				// onPostExecute ignores this return value and decides only on whether items is
				// null.
				return null;
			}
			return answerlist;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);     
			// The list is swapped here, on the main thread, which the ListView reads.
			if (items != null)
				listItems = items;
			listViewAdapter.notifyDataSetChanged();
			// This runs after every load, whether or not any items were parsed.
			pullDownView.notifyDidRefresh(false);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
	}
	// Each call builds a new UserConfig from the host activity, so the fragment must be attached.
	public String getProperties(String key){
		return new UserConfig(this.getActivity()).getString(key);
	}
	
	CustomAlertDialog 	c;
	// The dialog is kept in c so the positive button can dismiss it; a second call replaces c with
	// a new dialog.
	public void showMessageDialog(final String message){
		c = new CustomAlertDialog(this.getActivity());
		c.setTitle(getString(R.string.app_name));
		c.setMessage(message);
		c.setCancelable(true);
		c.setOnPositiveButton("确定", new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				c.dismiss();
			}
		});
		c.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is checked; resultCode and data are ignored, and page 1 is
		// reloaded.
		if (requestCode == 0x14) {
			refreshAnswerList(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
