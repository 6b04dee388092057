/*
 * Shows two server lists in one fragment, with two TextViews acting as tabs: HomeWork rows fetched
 * by LoadPublishDataTask into listItems, and Paper rows fetched by loadNoSendList into
 * no_listItems. onCreateView inflates the layout, reads the current user, and wires both
 * PullDownView lists to their adapters. It then calls getData and refreshAnswerList(0), so the
 * HomeWork list loads first. Each fetch runs off the main thread and parses the server's JSON
 * array into a fresh list. Its onPostExecute replaces the shared field that the matching adapter
 * reads, then notifies that adapter. mType, set at construction, picks the server actions for both
 * lists.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.Util.Util;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.HomeWork;
import com.lorvaro.model.Paper;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.JcbAlertDialog;
import com.lorvaro.wedgit.PullDownView;
import com.lorvaro.wedgit.ScrollOverListView;
import com.prinotix.znjxpt.page.No_SendActivity;
import com.prinotix.znjxpt.util.UIConnect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class ChoseFragmentPublishList extends Fragment {
	public static final String BROADCAST_HANS = "has";
	public static final int EDITDIALOG = 1;
	CustomAlertDialog c;
	JcbAlertDialog jd;
	ListViewAdapter listViewAdapter;
	File file;
	PullDownView pullDownView;
	ScrollOverListView listview;
	No_ListViewAdapter no_ListViewAdapter;
	PullDownView no_pullDownView;
	ScrollOverListView no_listview;
	LinearLayout lay_loadtype;
	Util util = new Util();
	// Shared by both lists: each refresh sets it to 1 and each load-more callback adds 1.
	private int pageIndex = 1;// 记录当前页数
	// Read by ListViewAdapter and by the item click handler. A finished fetch replaces the whole
	// list rather than changing it, so click positions index the list the adapter last counted.
	private List<HomeWork> listItems = new ArrayList<HomeWork>();
	private List<Paper> no_listItems = new ArrayList<Paper>();
	User user;
	TextView yifabu;
	TextView weifabu;
	// 列表类型："test" 或 "homework"
	private String mType = "";
	// Server action for the HomeWork list. getData switches it when mType is homework, and
	// LoadPublishDataTask sends whatever value it holds.
	private String mActionFabu = "loadTeacherOnlineWorkList";
	// Used here only to post pull-down callbacks to a later turn of the thread that created the
	// fragment.
	Handler hanlder = new Handler();

	// The framework recreates fragments through this constructor. A fragment built this way keeps
	// mType empty, so getData leaves the default action and loadNoSendList matches neither type.
	public ChoseFragmentPublishList() {

	}

	public ChoseFragmentPublishList(String type) {
		this.mType = type;
	}

	// 作业类型使用作业列表接口
	private void getData() {
		// Matched ignoring case, so HomeWork also switches. Any other type keeps the value already
		// held, and nothing switches it back.
		if (mType.equalsIgnoreCase("homework")) {
			mActionFabu = "loadTeacherHomeWorkList";
		}
	}

	// The rows go into the new list passed in. If any row lacks one of these keys, getString or
	// getInt throws, and that list keeps only the rows parsed before it.
	private void dealFabuData(JSONArray jsonArray, List<HomeWork> items) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jp = jsonArray.getJSONObject(i);
			HomeWork hw = new HomeWork();
			hw.setId(jp.getString("id"));
			// org.json's getInt also accepts a numeric string, such as "3" in quotes, and converts
			// it.
			hw.setHomeWorkType(jp.getInt("homeWorkType"));
			hw.setHavedAnswer(jp.getInt("havedAnswer"));
			hw.setErrorNum(jp.getInt("errorNum"));
			hw.setGroupTime(jp.getString("groupTime"));
			hw.setHomeworktag(jp.getString("homeworktag"));
			hw.setCreatedate(jp.getString("createdate"));
			hw.setMsg(jp.getString("msg"));
			hw.setTeacherName(jp.getString("teacherName"));
			hw.setOpenCount(jp.getString("openCount"));
			hw.setTitle(jp.getString("title"));
			items.add(hw);
		}
	}

	private View parentView;

	// Must run after parentView is inflated, since every lookup goes through it. The click
	// handlers use user and the adapters, which onCreateView sets around this call before any
	// click can arrive.
	private void initView() {
		lay_loadtype = (LinearLayout) parentView
				.findViewById(R.id.lay_loadtype);
		lay_loadtype.setVisibility(View.VISIBLE);
		pullDownView = (PullDownView) parentView.findViewById(R.id.listView);
		pullDownView.enableLoadMore(false);

		no_pullDownView = (PullDownView) parentView
				.findViewById(R.id.no_listView);
		no_pullDownView.enableLoadMore(false);
		yifabu = (TextView) parentView.findViewById(R.id.yifabu);
		weifabu = (TextView) parentView.findViewById(R.id.weifabu);

		yifabu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the two tab backgrounds, then refetches the HomeWork list, shows its view
				// and hides the Paper list view.
				yifabu.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.text_bgleft));
				weifabu.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.text_bgright_yi));
				// Runs again before the fetch so that mActionFabu matches mType.
				getData();
				refreshAnswerList(0);
				no_pullDownView.setVisibility(View.GONE);
				pullDownView.setVisibility(View.VISIBLE);
			}
		});
		weifabu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weifabu.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.text_bgright));
				yifabu.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.text_bgleft_yi));
				// A new task is created on each click because an AsyncTask instance can execute
				// only once. Each click starts another fetch, even while an earlier one is still
				// running.
				loadNoSendList load = new loadNoSendList();
				load.execute(user.getUserName(), mType);
				no_pullDownView.setVisibility(View.VISIBLE);
				pullDownView.setVisibility(View.GONE);
			}
		});
	}

	public void onclick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.paperlist, container, false);
		// The flag is set on the host activity's window, so it affects the whole activity, not
		// just this fragment.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		UserConfig userConfig = new UserConfig(getActivity());
		user = userConfig.getCurrentUser();
		initView();
		// The path comes from the stored config key camera_answer_dir. Both adapters take it as an
		// argument, but they build only an inflater from their context.
		file = new File(this.getProperties("camera_answer_dir"));
		listViewAdapter = new ListViewAdapter(getActivity(), file);
		pullDownView.enableAutoFetchMore(true, 0);
		listview = pullDownView.getListView();
		listview.setAdapter(listViewAdapter);
		listViewAdapter.notifyDataSetChanged();
		pullDownView.notifyDidDataLoad(true);
		listview.setLongClickable(true);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// With no connection, the click goes to UIConnect.configWifi instead of opening
				// the detail screen.
				if (!UIConnect.IsConnect(getActivity())) {
					UIConnect.configWifi(getActivity());
				} else {
					// Position arg2 is used directly as an index into listItems, the rows the
					// adapter showed.
					HomeWork hw = listItems.get(arg2);
					Intent intent = new Intent(getActivity(),
							Paper_HwTongJi_Activity.class);
					intent.putExtra("tag", hw.getHomeworktag());
					intent.putExtra("userName", user.getUserName());
					intent.putExtra("homeWorkType", hw.getHomeWorkType());
					// dealFabuData sets no subject, so this passes whatever a new HomeWork holds.
					intent.putExtra("subject", hw.getSubject());
					startActivity(intent);
				}
			}
		});

		no_ListViewAdapter = new No_ListViewAdapter(getActivity(), file);
		no_pullDownView.enableAutoFetchMore(true, 0);
		no_listview = no_pullDownView.getListView();
		no_listview.setAdapter(no_ListViewAdapter);
		no_ListViewAdapter.notifyDataSetChanged();
		no_pullDownView.notifyDidDataLoad(true);
		no_listview.setLongClickable(true);
		no_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position indexes straight into no_listItems, the unpublished papers.
				Paper p = no_listItems.get(arg2);
				// Unlike the other list, this click does not check connectivity first.
				Intent intent = new Intent(getActivity(), No_SendActivity.class);
				intent.putExtra("paperTags", p.getTag());
				intent.putExtra("type", mType);// 类型
				intent.putExtra("have", p.getHaveTask());
				intent.putExtra("task", p.getTaskSendDate());// 下发时间
				startActivity(intent);
			}
		});
		no_pullDownView
				.setOnPullDownListener(new PullDownView.OnPullDownListener() {
					@Override
					public void onRefresh() {
						// Posting defers the refetch to a later message on the handler's thread,
						// instead of running it inside the pull callback.
						hanlder.post(new Runnable() {
							@Override
							public void run() {
								no_refreshAnswerList(0);
							}
						});
					}

					@Override
					public void onLoadMore() {
						hanlder.post(new Runnable() {
							@Override
							public void run() {
								// Raises the page counter before calling no_refreshAnswerList(1),
								// which starts no fetch.
								pageIndex++;
								no_refreshAnswerList(1);
							}
						});
					}

				});

		pullDownView
				.setOnPullDownListener(new PullDownView.OnPullDownListener() {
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
								pageIndex++;
								refreshAnswerList(1);
							}
						});
					}

				});
		// getData must run before the first refresh, so that a homework fragment fetches with
		// loadTeacherHomeWorkList.
		getData();
		refreshAnswerList(0);
		return parentView;
	}

	// Only which 0 acts: it resets pageIndex and starts a loadNoSendList for the current user and
	// mType. A value of 1, or any other value, does nothing.
	public void no_refreshAnswerList(int which) {
		switch (which) {
		case 0:
			pageIndex = 1;
			loadNoSendList load = new loadNoSendList();
			load.execute(user.getUserName(), mType);
			break;
		case 1:
			break;
		}
	}

	// Same pattern for the HomeWork list: 0 resets pageIndex and starts LoadPublishDataTask. The
	// task's argument is never read by doInBackground.
	public void refreshAnswerList(int which) {
		switch (which) {
		case 0:
			pageIndex = 1;
			LoadPublishDataTask task = new LoadPublishDataTask();
			task.execute("");
			break;
		case 1:
			break;
		}
	}

	// Builds a new UserConfig on each call and needs an attached activity, so it can only be
	// called while the fragment is attached.
	public String getProperties(String key) {
		UserConfig userConfig = new UserConfig(getActivity());
		return userConfig.getString(key);
	}

	// Each call replaces c, so the positive button dismisses the dialog shown most recently.
	public void showMessageDialog(String msg) {
		c = new CustomAlertDialog(getActivity());
		c.setTitle(getString(R.string.app_name));
		c.setMessage(msg);
		c.setCancelable(true);
		c.setOnPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.dismiss();
			}
		});
		c.show();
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

	// Every row whose tag matches, ignoring case, gets havedAnswer 1, but only if it was 0; other
	// values are kept. The adapter is not notified, and its rows show only title and date.
	public void freshListByTag(String homeworkTag) {
		for (HomeWork hWork : listItems) {
			if (hWork.getHomeworktag().equalsIgnoreCase(homeworkTag)) {
				if(hWork.getHavedAnswer()==0){
					hWork.setHavedAnswer(1);
				}
			}
		}
	}

	// Reads the fragment field listItems, not a copy, so it always sees the list that
	// onPostExecute assigned last.
	class ListViewAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater listContainer;

		public ListViewAdapter(Context context, File root) {
			this.context = context;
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
			// Every row reports id 0, so row ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e("method", "getView");
			ListItemView listItemView = null;
			// Rows are recycled. A new row inflates listitems_hw and caches its TextViews in a
			// ListItemView tag, while a reused row reads them back from the tag.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = this.listContainer.inflate(
						R.layout.listitems_hw, null);
				listItemView.text_context = (TextView) convertView
						.findViewById(R.id.text_context);
				listItemView.text_date = (TextView) convertView
						.findViewById(R.id.text_date);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			HomeWork item = listItems.get(position);
			listItemView.text_context.setText(item.getTitle());
			listItemView.text_date.setText(item.getCreatedate());

			return convertView;
		}

		public final class ListItemView {
			public TextView text_context;
			public TextView text_date;
		}
	}

	// Fetches the HomeWork rows with mActionFabu, sending the current user's name as teacherId,
	// and parses them into items.
	private class LoadPublishDataTask extends AsyncTask<String, Integer, Boolean> {
		List<HomeWork> items;

		@Override
		protected Boolean doInBackground(String... arg0) {
			// The result is false after any exception, parse errors included, but onPostExecute
			// does not read it.
			Boolean flag = false;
			List<NameValuePair> lists = new ArrayList<NameValuePair>();
			lists.add(new BasicNameValuePair("teacherId",
					user.getUserName()));
			try {
				String jsonStr = HttpJson.getJsonStr(
						SystemConfig.PAPER_SERVER_URL, mActionFabu, lists);
				JSONArray jsonArray = new JSONArray(jsonStr);
				// items is created just before parsing. If the request or the JSONArray
				// constructor throws, items stays null and the old listItems stays on screen.
				items = new ArrayList<HomeWork>();
				dealFabuData(jsonArray, items);
				flag = true;
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The list is swapped here, on the main thread, which the ListView reads.
			if (items != null)
				listItems = items;
			listViewAdapter.notifyDataSetChanged();
			// Runs whether or not the fetch succeeded.
			pullDownView.notifyDidRefresh(false);
		}

	}

	// The unpublished list adapter. It reads no_listItems and shows the task icon when haveTask is 1.
	class No_ListViewAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater listContainer;

		public No_ListViewAdapter(Context context, File root) {
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return no_listItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return no_listItems.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e("method", "getView");
			ListItemView listItemView = null;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = this.listContainer.inflate(
						R.layout.listitems_hw, null);
				listItemView.text_context = (TextView) convertView
						.findViewById(R.id.text_context);
				listItemView.text_date = (TextView) convertView
						.findViewById(R.id.text_date);
				listItemView.img_timedate = (ImageView) convertView
						.findViewById(R.id.img_timedate);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			Paper p = no_listItems.get(position);
			listItemView.text_context.setText(p.getTitle());
			listItemView.text_date.setText(p.getDate());
			// Only exactly 1 shows the icon; 0 or any other value hides it. Visibility is set on
			// every bind because a reused row may carry the previous row's state.
			if (p.getHaveTask() == 1) {
				listItemView.img_timedate.setVisibility(View.VISIBLE);
			} else {
				listItemView.img_timedate.setVisibility(View.GONE);
			}

			return convertView;
		}

		public final class ListItemView {
			public TextView text_context;
			public TextView text_date;
			public ImageView img_timedate;
		}
	}

	// Fetches the unpublished list. It takes params[0] as the user name and params[1] as the type,
	// and fills a new list that onPostExecute swaps in for no_listItems.
	class loadNoSendList extends AsyncTask<String, Integer, String> {
		List<Paper> items;

		@Override
		protected String doInBackground(String... params) {
			String userName = params[0];
			String type = params[1];
			String jsonStr = null;
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("username", userName));
				String aciton = "";
				// Exact, case-sensitive matches: test picks loadNoSendPaperList and homework picks
				// loadNoSendWorkList.
				if (type.equals("test")) {
					aciton = "loadNoSendPaperList";
				} else if (type.equals("homework")) {
					aciton = "loadNoSendWorkList";
				}
				jsonStr = HttpJson.getJsonStr(SystemConfig.PAPER_SERVER_URL,
						aciton, nvps);
				System.out.println("--->" + jsonStr);
				// A null response skips parsing and returns null, leaving items null.
				if (jsonStr != null) {
					try {
						JSONArray jsonArray = new JSONArray(jsonStr);
						items = new ArrayList<Paper>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jp = jsonArray.getJSONObject(i);
							Paper p = new Paper();
							// userId comes from the request parameter, not from the JSON.
							p.setUserId(userName);
							p.setId(jp.getString("id"));
							p.setTag(jp.getString("tag"));
							p.setTitle(jp.getString("title"));
							p.setStatus(jp.getString("status"));
							p.setDate(jp.getString("date"));
							p.setGroup(jp.getString("group"));
							p.setContent(jp.getString("content"));
							p.setHaveTask(jp.getInt("haveTask"));
							p.setTaskSendDate(jp.getString("taskSendDate"));
							items.add(p);
						}
						return jsonStr;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				jsonStr = null;
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Whether the list is swapped depends on items, not on the returned string. For
			// example, a reply whose third row lacks tag leaves two rows shown.
			if (items != null)
				no_listItems = items;
			no_ListViewAdapter.notifyDataSetChanged();
			no_pullDownView.notifyDidRefresh(false);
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

}
