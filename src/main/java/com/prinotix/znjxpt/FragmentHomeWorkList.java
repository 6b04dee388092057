/*
 * Shows the signed-in user's homework in a pull-to-refresh list and opens a detail screen for the
 * row that is tapped. onCreateView inflates the layout and binds the PullDownView's list to
 * ListViewAdapter, which reads the outer listItems on every call. It then starts a first load
 * through refreshAnswerList. That method launches loadAnswerListFromCloud, which sends a request
 * to the paper server off the main thread, parses the JSON array into HomeWork objects and hands
 * them back to the main thread as the new listItems. The request action and id parameter, and the
 * screen a click opens, both depend on the user's power value.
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
import android.widget.TextView;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.Util.Util;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.HomeWork;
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

@SuppressLint({"ResourceAsColor", "NewApi"})
public class FragmentHomeWorkList extends Fragment {
	Util util = new Util();
	public static final int EDITDIALOG = 1;
	public static final String BROADCAST_HANS = "has";
	// Reset to 0 on the background thread each time a response parses as a JSON array.
	private int Answer_num=0;
	CustomAlertDialog c;
	// Reset to 1 before every full load and raised by one on each load-more callback; passed to
	// the task as text in its second parameter.
	private int pageIndex = 1;
	private int pageCount = 10;
	private View parentView;
	PullDownView  pullDownView;
	ScrollOverListView listview;
	ListViewAdapter listViewAdapter;
	// Replaced as a whole by onPostExecute rather than filled in place, so the adapter and the
	// click handler always index whichever list was loaded last; freshListByTag edits its elements
	// in place.
	private List<HomeWork> listItems = new ArrayList<HomeWork>();
	// Binds to the Looper of the thread that builds the fragment; the pull listener posts its work
	// here so the reload runs as a later message instead of inside the PullDownView callback.
	Handler hanlder = new Handler();

	File file;
	User user;

	// Needs parentView to be inflated first, so it is called only after the inflate in
	// onCreateView.
	private void initView() {
		pullDownView = (PullDownView) parentView
				.findViewById(R.id.listView);
		pullDownView.enableLoadMore(false);
	}

	JcbAlertDialog jd;
	public void onclick(View v) {
		v.getId();
	}
	public void refresh(){
		pullDownView.refresh();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the Fragment attaches the returned view to the container
		// itself.
		parentView = inflater.inflate(R.layout.paperlist, container, false);
		// The flag goes on the host activity's window, so it covers the whole activity while that
		// window exists, not just this fragment.
		this.getActivity().getWindow()
		.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		UserConfig u = new UserConfig(this.getActivity());
		// Cached for the click handler; refreshAnswerList reads a fresh User each time instead.
		user = u.getCurrentUser();

		initView();
		file = new File(getProperties("camera_answer_dir"));
		listViewAdapter = new ListViewAdapter(getActivity(),file);
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setAdapter(listViewAdapter);
		listViewAdapter.notifyDataSetChanged();
		pullDownView.notifyDidDataLoad(true);
		listview.setLongClickable(true);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override  
			public void onItemClick(AdapterView<?> parent,  
					View view, int position, long id) { 
				// The click position indexes listItems directly. Setting openCount to "1" only
				// changes the local copy: getView then draws the row in the opened colour, and the
				// next refresh replaces it with the server's value.
				HomeWork p = listItems.get(position);
				p.setOpenCount("1");
				listViewAdapter.notifyDataSetChanged();
				// Power "1" is the same value that makes the task ask for the teacher list. Type 4
				// opens the statistics activity and any other type opens PaperActivity in teacher
				// mode.
				if(user.getPower().equals("1")){
					if(p.getHomeWorkType() == 4){
						Intent intent = new Intent(getActivity(),Paper_HwTongJi_Activity.class); 
						//启动  
						intent.putExtra("homeWorkType", p.getHomeWorkType());
						intent.putExtra("tag", p.getHomeworktag());
						intent.putExtra("userName", user.getUserName());
						startActivity(intent); 
					}else{
						Intent intent = new Intent(getActivity(),PaperActivity.class); 
						//启动  
						intent.putExtra("type", "homeWorkOfTeacher");
						intent.putExtra("tag", p.getHomeworktag());
						intent.putExtra("userName", user.getUserName());
						startActivity(intent); 
					}
				}else{
					Intent intent = new Intent(getActivity(),PaperActivity.class); 
					//启动  
					intent.putExtra("type", "homeWork");
					intent.putExtra("homeWorkType", p.getHomeWorkType());
					intent.putExtra("havedAnswer", p.getHavedAnswer());
					intent.putExtra("errorNum", p.getErrorNum());
					intent.putExtra("tag", p.getHomeworktag());
					intent.putExtra("userName", user.getUserName());
					startActivity(intent); 
				}




			}  
		})  ;
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				// Posting through the Handler lets the pull callback return before the new task is
				// built.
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
						// The page number is raised, but refreshAnswerList starts a task only for
						// 0, so a call with 1 loads nothing.
						pageIndex = pageIndex + 1;
						refreshAnswerList(1);
					}
				});
			}
		});

		refreshAnswerList(0);
		return parentView;

	}
	// Each call builds a new AsyncTask, since an AsyncTask instance runs only once. Only num 0
	// starts a task, after setting pageIndex back to 1. The task parameters are the user name, the
	// page index as text and the power value.
	public void refreshAnswerList(int num) {
		UserConfig u = new UserConfig(getActivity());
		User user = u.getCurrentUser();
		if(num == 0){
			loadAnswerListFromCloud load = new loadAnswerListFromCloud();
			pageIndex=1;
			load.execute(user.getUserName(),""+pageIndex,user.getPower());
		}

	}
	// Builds a new UserConfig on each call and returns the stored string for key.
	public String getProperties(String key){
		UserConfig u = new UserConfig(getActivity());
		return u.getString(key);
	}
	// The listener dismisses whatever dialog c holds at click time, so a second call before the
	// first closes makes the first button close the newer dialog.
	public void showMessageDialog(String str){
		c = new CustomAlertDialog(getActivity());
		c.setTitle(getString(R.string.app_name));
		c.setMessage(str);
		c.setCancelable(true);
		c.setOnPositiveButton("确定", 
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						c.dismiss();
					}
				});
		c.show();
	}
	// items is written on the background thread and read in onPostExecute; it stays null when the
	// response is null or is not a JSON array, and then the old list is kept.
	class loadAnswerListFromCloud extends AsyncTask<String, Integer, String> {
		List<HomeWork> items;

		@Override
		protected String doInBackground(String... params) {
			String userName = params[0];
			String pageIndex1 = params[1];
			String power = params[2];
			String result = null;
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// For power values other than "1" or "2" the action stays empty and no id
				// parameter is added, but the request is still sent.
				String aciton = "";
				//如果是老师登录
				if(power.equals("1")){
					aciton = "loadTeacherHomeWorkList";
					nvps.add(new BasicNameValuePair("teacherId", userName));
				}else if(power.equals("2")){  //如果学生登录
					aciton = "loadHomeWork";
					nvps.add(new BasicNameValuePair("studentId", userName));
				}
				
				result = HttpJson.getJsonStr(SystemConfig.PAPER_SERVER_URL,aciton,nvps);
				System.out.println("--->"+result);
				if(result!=null){
					try {
						JSONArray jsonArray = new JSONArray(result);
						// Created only once the array parses. If element 2 of 3 lacks a key such
						// as "msg", getString throws, items holds just element 1, and the non-null
						// result is still returned, so one row is shown.
						items = new ArrayList<HomeWork>();
						Answer_num=0;
						// Every key is required, and getInt also throws on a non-numeric value.
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jp = jsonArray.getJSONObject(i);
							HomeWork hw = new HomeWork();
							hw.setId(jp.getString("id"));
							hw.setHomeWorkType(jp.getInt("homeWorkType"));
							hw.setHavedAnswer(jp.getInt("havedAnswer"));
							hw.setErrorNum(jp.getInt("errorNum"));
							hw.setGroupTime(jp.getString("groupTime"));
							hw.setHomeworktag(jp.getString("homeworktag"));
							hw.setCreatedate(jp.getString("createdate"));
							hw.setMsg(jp.getString("msg"));
							hw.setTeacherName(jp.getString("teacherName"));
							hw.setOpenCount(jp.getString("openCount"));
							items.add(hw);
						}
						return result;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				// A network or other failure makes result null, but items may already hold parsed
				// rows, which onPostExecute still shows.
				e.printStackTrace();
				result = null;
			}
			return result;
		}  

		@Override  
		protected void onPostExecute(String result) {  
			super.onPostExecute(result);  
			// The list is swapped here, on the main thread, which the ListView reads.
			if (items != null)
				listItems = items;
			// These run on every outcome, including failure, so the pull indicator is always told
			// the refresh ended.
			listViewAdapter.notifyDataSetChanged();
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
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// Marks every row whose tag matches, ignoring case, and whose answered flag is 0 as answered
	// (1). No adapter notification is sent, so the change shows on the next redraw or click.
	public void freshListByTag(String tag) {
		for(HomeWork hWork : listItems){
			if(hWork.getHomeworktag().equalsIgnoreCase(tag)){
				if(hWork.getHavedAnswer()==0)
				hWork.setHavedAnswer(1);
			}
		}
	}

	// Holds no copy of the data: count, items and rows are read from the outer listItems, so a
	// notify after swapping that field is all it needs.
	class ListViewAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater listContainer;// 视图容器
		public ListViewAdapter(Context context,File root){
			this.context = context;// 获取该适配器的上下文
			listContainer = LayoutInflater.from(context);// 创建视图容器并设置上下文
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
		public Object getItem(int position){
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The click handler works from position, so the id is not consulted.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Log.e("method", "getView");

			// 自定义视图
			ListItemView listItemView = null;

			// The inflated views are stored in a ListItemView tag so recycled rows skip
			// findViewById.
			if (convertView == null) {  
				listItemView = new ListItemView();
				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(R.layout.listitems_hw, null);

				listItemView.text_context = (TextView) convertView
						.findViewById(R.id.text_context);
				listItemView.text_date = (TextView) convertView.findViewById(R.id.text_date);	

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			HomeWork item = listItems.get(position);
			
			// Null, the text "null" or any nonzero number draws blue; only a zero value draws red.
			// For example "0" is red, and after a click sets "1" it turns blue. Non-numeric text
			// throws NumberFormatException.
			if(item.getOpenCount() == null||item.getOpenCount().equals("null")||Integer.parseInt(item.getOpenCount())!=0)
				listItemView.text_context.setTextColor(Color.parseColor("#2ECCFA"));
			else{
				listItemView.text_context.setTextColor(Color.parseColor("#FF5151"));
			}				
			
			listItemView.text_context.setText(item.getMsg());
			listItemView.text_date.setText(item.getCreatedate());
			return convertView;
		}
		public final class ListItemView { // 自定义控件集合
			public TextView text_context;
			public TextView text_date;
		}
	}

}
