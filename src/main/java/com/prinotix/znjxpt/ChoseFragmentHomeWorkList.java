/*
 * Shows the current user's homework list from the paper server and opens the tapped entry in
 * another activity. onCreateView builds the PullDownView list, attaches the click and pull-down
 * listeners and calls refreshAnswerList(0). That starts loadAnswerListFromCloud, whose
 * doInBackground parses the response into a fresh list; onPostExecute swaps it into listItems,
 * which ListViewAdapter reads on each call. mType, set through the constructor, picks the server
 * action and whether unanswered entries are marked. refresh and freshListByTag need onCreateView
 * to have run first, since the adapter and list view are created there.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.prinotix.znjxpt.util.UIConnect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选题界面
 */
@SuppressLint({ "ResourceAsColor", "NewApi" })
public class ChoseFragmentHomeWorkList extends Fragment {
	// Built in onCreateView from the stored camera_answer_dir setting and passed to the adapter's
	// constructor.
	File file;
	// Holds the dialog most recently built by showMessageDialog; its button listener dismisses
	// through this field, so a newer dialog replaces what an older button would close.
	CustomAlertDialog c;
	JcbAlertDialog jd;
	public static final int EDITDIALOG = 1;

	private View parentView;

	ListViewAdapter listViewAdapter;

	PullDownView pullDownView;

	ScrollOverListView listview;

	// Reset to 1 before every server load; onLoadMore raises it.
	private int pageIndex = 1;
	private int pageCount = 10;
	// Replaced as a whole by onPostExecute rather than appended to; the adapter and the click
	// handler both index into it by list position.
	private List<HomeWork> listItems = new ArrayList<HomeWork>();
	// The pull-down callbacks post their work through this handler, so it runs on the handler's
	// looper after the callback returns.
	Handler hanlder = new Handler();
    public static final String BROADCAST_HANS = "has";

    // Compared case-insensitively: "homework" selects the homework action in doInBackground, and
    // "test" turns on the unanswered mark in getView. Any other value, including the empty
    // default, gets the online-work action and no mark.
    private String mType="";
	public ChoseFragmentHomeWorkList(){}
	
	public ChoseFragmentHomeWorkList(String type) {
		this.mType = type;
	}

	// Must run after parentView is inflated, because it looks up the pull-down view inside it.
	private void initView() {

		pullDownView = (PullDownView) parentView.findViewById(R.id.listView);
		// 禁止加载更多
		pullDownView.enableLoadMore(false);

	}

	// Every view id falls through to the default branch, so a click does nothing here.
	public void onclick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	// Reloads from the first page, the same way a pull-down does.
	public void refresh() {
		refreshAnswerList(0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.paperlist, container,false);
		// The keep-screen-on flag is set on the host activity's window, and nothing in this class
		// clears it.
		this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		UserConfig userConfig = new UserConfig(getActivity());
		// Read once here; the click handler later takes the power value and user name from this
		// copy.
		this.user = userConfig.getCurrentUser();
		initView();
		file = new File(getProperties("camera_answer_dir"));
		listViewAdapter = new ListViewAdapter(this.getActivity(), file);
		// The adapter is attached while listItems is still empty, so the list shows no rows until
		// the first load finishes.
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setAdapter(listViewAdapter);
		listViewAdapter.notifyDataSetChanged();
		pullDownView.notifyDidDataLoad(true);
		
		listview.setLongClickable(true);
		//设置当单击某一题时阅读那题的事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 首先判断是否有WIFI
				if (!UIConnect.IsConnect(getActivity())) {
					UIConnect.configWifi(getActivity());
				} else {
					HomeWork homeWork = listItems.get(position);
					// Marks the entry as opened only in the local list and redraws it; the value
					// is not sent anywhere from here.
					homeWork.setOpenCount("1");
					listViewAdapter.notifyDataSetChanged();
					// A power of "1" takes the first branch. There, homeWorkType 4 goes to the
					// statistics activity and every other type goes to PaperActivity as
					// "homeWorkOfTeacher". Any other power gets the full student set of extras,
					// including progress, error count and the openAnswer flag.
					if (user.getPower().equals("1")) {
						if (homeWork.getHomeWorkType()==4) {
							Intent oralIntent = new Intent(getActivity(), Paper_HwTongJi_Activity.class);
							oralIntent.putExtra("homeWorkType", homeWork.getHomeWorkType());
							oralIntent.putExtra("tag", homeWork.getHomeworktag());
							//获取老师名
							oralIntent.putExtra("userName", user.getUserName());
							oralIntent.putExtra("subject", homeWork.getSubject());
							startActivity(oralIntent);
						}else {
							Intent toPaperActivity = new Intent(getActivity(),
									PaperActivity.class);
							toPaperActivity.putExtra("type", "homeWorkOfTeacher");
							toPaperActivity.putExtra("tag", homeWork.getHomeworktag());
							//获取老师名
							toPaperActivity.putExtra("userName", user.getUserName());
							toPaperActivity.putExtra("subject", homeWork.getSubject());
							startActivity(toPaperActivity);
						}
					} else {
						Intent toPaperActivity = new Intent(getActivity(),
								PaperActivity.class);
						toPaperActivity.putExtra("testType", mType);
						toPaperActivity.putExtra("type", "homeWork");
						toPaperActivity.putExtra("homeWorkType", homeWork.getHomeWorkType());
						toPaperActivity.putExtra("havedAnswer", homeWork.getHavedAnswer());
						// 作业错题数
						toPaperActivity.putExtra("errorNum", homeWork.getErrorNum());
						toPaperActivity.putExtra("subject", homeWork.getSubject());
						toPaperActivity.putExtra("tag", homeWork.getHomeworktag());
						toPaperActivity.putExtra("userName", user.getUserName());
						toPaperActivity.putExtra("open", homeWork.getOpenAnswer());
						startActivity(toPaperActivity);
					}
				}
			}
		});

		// 设置下拉监听
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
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
						// Runs on the handler, so the counter changes outside the pull-down
						// callback itself.
						pageIndex++;
						refreshAnswerList(1);
					}
				});
			}
		});

		// The first load, started once the listeners are in place.
		refreshAnswerList(0);
		return parentView;
	}

	/**
	 * 刷新作业列表,只有 loadType 为 0 时才从服务器加载
	 */
	public void refreshAnswerList(int loadType) {
		// The user is fetched again on each call instead of reusing the field set in onCreateView.
		UserConfig db = new UserConfig(getActivity());
		User user = db.getCurrentUser();
		if (loadType == 0) {
			pageIndex = 1;
			loadAnswerListFromCloud loadAnswerListFromCloud = new loadAnswerListFromCloud();
			// doInBackground reads these three strings in this order as arg0[0], arg0[1] and
			// arg0[2].
			loadAnswerListFromCloud.execute(user.getUserName(),
					pageIndex + "",user.getPower());
		}
	}

	// Each load creates a new task. If two loads overlap, whichever finishes last sets listItems.
	class loadAnswerListFromCloud extends
			AsyncTask<String, Integer, String> {
		/**
		 * Stays null when the response is null or the request throws, which makes onPostExecute
		 * keep the current list.
		 */
		List<HomeWork> items;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// This runs whatever the result, including null, so the pull-down refresh indicator
			// always ends. The list is swapped here, on the main thread, which the ListView reads.
			if (items != null)
				listItems = items;
			listViewAdapter.notifyDataSetChanged();
			pullDownView.notifyDidRefresh(false);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Only this first argument goes into the request, where it is sent as studentId.
			String userId = arg0[0];
			String pageIndex = arg0[1];
			String type=arg0[2];
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				String aciton="loadStudentOnlineWorkList";
				// For example, mType "HomeWork" selects loadStudentHomeWorkList; "test" keeps
				// loadStudentOnlineWorkList.
				if(mType.equalsIgnoreCase("homework")){
					aciton="loadStudentHomeWorkList";
				}
				//获取所有作业列表
				nvps.add(new BasicNameValuePair("studentId", userId));
				String response = HttpJson.getJsonStr(SystemConfig.PAPER_SERVER_URL,aciton, nvps);
				System.out.println("--->" + response);
				JSONArray jsonArray = null;
				if (response != null) {
					try {
						jsonArray = new JSONArray(response);
						// The old items are replaced only after the response parses as a JSON
						// array. If a later entry lacks a field, the entries read before it stay
						// and the rest are dropped. A null response leaves the list untouched.
						items = new ArrayList<HomeWork>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							HomeWork hw = new HomeWork();
							hw.setId(json.getString("id"));
							hw.setHomeWorkType(json.getInt("homeWorkType"));
							// 做作业的进度
							hw.setHavedAnswer(json.getInt("havedAnswer"));
							//作业错题数
							hw.setErrorNum(json.getInt("errorNum"));
							hw.setSubject(json.getString("subject"));
							hw.setTitle(json.getString("title"));
							hw.setGroupTime(json.getString("groupTime"));
							hw.setHomeworktag(json.getString("homeworktag"));
							hw.setCreatedate(json.getString("createdate"));
							hw.setMsg(json.getString("msg"));
							//获取老师名
							hw.setTeacherName(json.getString("teacherName"));
							hw.setOpenCount(json.getString("openCount"));
							hw.setOpenAnswer(json.getInt("openAnswer"));
							items.add(hw);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A JSON error is caught above, so the raw response is still returned; null comes
				// back only when something outside that inner block throws.
				return response;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	// Opens a new UserConfig for each lookup; onCreateView uses it to read the camera_answer_dir
	// setting.
	public String getProperties(String key) {
		UserConfig db = new UserConfig(getActivity());
		return db.getString(key);
	}
	
	// 显示提示对话框
	public void showMessageDialog(String msg) {
		c = new CustomAlertDialog(this.getActivity());
		c.setTitle(getString(R.string.app_name));
		c.setMessage(msg);
		c.setCancelable(true);
		c.setOnPositiveButton("确定", new View.OnClickListener() {
			public void onClick(View v) {
				c.dismiss();

			}
		});
		c.show();
	}

	@SuppressLint("NewApi")
	class ListViewAdapter extends BaseAdapter {

		private LayoutInflater listContainer;
		Context context;

		public ListViewAdapter(Context context, File root) {

			this.context = context;
			listContainer = LayoutInflater.from(context);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reads the field on every call, so a list swapped into listItems shows once
			// notifyDataSetChanged runs.
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {

			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click handler relies on position rather than id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ListItemView listItemView;

			// 自定义视图
			if (convertView == null) {
				listItemView = new ListItemView();

				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(R.layout.listitems_hw,
						null);

				// 获取控件对象
				listItemView.text_context = (TextView) convertView
						.findViewById(R.id.text_context);

				listItemView.text_date = (TextView) convertView
						.findViewById(R.id.text_date);
				
				listItemView.hw_teacher_name = (TextView) convertView.findViewById(R.id.hw_teacher_name);


				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

			HomeWork item = listItems.get(position);
			listItemView.text_context.setText(item.getTitle());
			
			// For example, with havedAnswer 0 and mType "Test", "(未作答)" is appended to the date;
			// with havedAnswer 1 or mType "homework" the date is shown alone.
			listItemView.text_date.setText(item.getCreatedate()
					+ ((item.getHavedAnswer() == 0&&mType.equalsIgnoreCase("test")) ? "(未作答)" : ""));
			//设置老师名
			listItemView.hw_teacher_name.setText(item.getTeacherName()+"老师");
			listItemView.hw_teacher_name.setVisibility(View.VISIBLE);
			return convertView;
		}

		public final class ListItemView { // 自定义控件集合

			public TextView text_context;
			public TextView text_date;
			public TextView hw_teacher_name;

		}

	}
	
	/**
	 * 本界面销毁
	 */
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
	// Finds the first entry whose tag matches case-insensitively and whose havedAnswer is still 0,
	// then sets it to 1. Entries already answered are skipped, so of two unanswered entries with
	// the same tag only the first changes. The list is redrawn only when something changed.
	public void freshListByTag(String tag){
		boolean bFind = false;
		for(HomeWork hWork:this.listItems){
			if(hWork.getHomeworktag().equalsIgnoreCase(tag)){
				if(hWork.getHavedAnswer()==0){
					hWork.setHavedAnswer(1);
					bFind = true;
					break;
				}
			}
		}
		if(bFind)
			this.listViewAdapter.notifyDataSetChanged();
	}

	// Set in onCreateView; the item click handler depends on it being filled in by then.
	User user;
	Util util = new Util();
}
