/*
 * Lets a user pick the class or classes they belong to, then registers that choice with the
 * server. On open, a worker thread loads the school's classes, and the main-thread handler swaps
 * them into classList for the list adapter. A user whose power is "1" ticks several rows and
 * confirms them as one comma-joined id list; anyone else joins a class with a single tap. Both
 * paths save the choice locally, then start a worker thread that posts loading, success or error
 * messages back to the handler. On error the handler restores the class id saved at start; on
 * success it sets a result and closes.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class ChoseClassActivity extends LftBaseActivity {

	/**
	 * Handler message codes, each 0x11 (17) past the one before: 0, 17, 34, 51 and 68.
	 */
	private static final int MSG_LOADING = 0x0000;
	private static final int MSG_LOAD_DONE = MSG_LOADING + 0x0011;
	private static final int MSG_LOAD_FAILED = MSG_LOAD_DONE + 0x0011;
	private static final int MSG_ADD_SUCCESS = MSG_LOAD_FAILED + 0x0011;
	private static final int MSG_ERROR = MSG_ADD_SUCCESS + 0x0011;

	/**
	 * Read by position from both adapters and the click listeners. It is replaced only on the main
	 * thread, when MSG_LOAD_DONE arrives, so positions stay in step with what the list shows.
	 */
	List<HashMap<String, String>> classList = new ArrayList<HashMap<String, String>>();
	User user;
	ListView stu_list;
	ListView tea_list;
	Handler handler;
	BaseAdapter listViewAdapter;
	ProgressDialog progressDialog;
	CustomAlertDialog alertDialog;

	TextView school;
	String schoolName;
	String classId;
	TextView confirm_chose_more;
	LinearLayout lay_student;
	LinearLayout lay_teacher;

	/**
	 * Teacher selections keyed by row position in classList. Only the keys are read, when drawing
	 * rows and when joining ids on confirm.
	 */
	HashMap<Integer, CheckBox> containerHashMap = new HashMap<Integer, CheckBox>();
	boolean isMultiSelect = false;
	String classIDs = "";
	/** The class id saved when the screen opened; put back when joining a class fails. */
	String classIdBefore;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_class_activity);

		user = new UserConfig(this).getCurrentUser();
		// Captured before any tap changes the user, so MSG_ERROR can restore the class id that was
		// in force when the screen opened.
		classIdBefore = user.getClassId();

		stu_list = (ListView) findViewById(R.id.new_student_listView);
		tea_list = (ListView) findViewById(R.id.new_teacher_listView);
		confirm_chose_more = (TextView) findViewById(R.id.btn_confirm_chose);
		school = (TextView) findViewById(R.id.new_top_title);
		lay_student = (LinearLayout) findViewById(R.id.lay_student);
		lay_teacher = (LinearLayout) findViewById(R.id.lay_teacher);

		// Both click listeners are installed below, but only the list chosen here gets an adapter
		// and is made visible.
		if (user.getPower().equals("1")) {//老师
			listViewAdapter = new ListViewAdapterTeac(this);
			confirm_chose_more.setVisibility(View.VISIBLE);
			lay_teacher.setVisibility(View.VISIBLE);
			tea_list.setAdapter(listViewAdapter);
		} else {//学生
			listViewAdapter = new ListViewAdapter(this);
			lay_student.setVisibility(View.VISIBLE);
			stu_list.setAdapter(listViewAdapter);
		}

		// This local hides the field of the same name. The title falls back to the "choose a
		// class" prompt when the saved school name is null or empty.
		String schoolName = user.getSchoolName();
		if (schoolName != ""&&schoolName!=null&&schoolName.length()!=0) {
			school.setText(schoolName);
		} else {
			school.setText("请选择班级");
		}
		stu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {// listview监听

					@SuppressLint("ShowToast")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A student's tap saves the chosen class locally before the server
						// replies. addToclass saves it again on success; MSG_ERROR puts the
						// old one back on failure.
						user.setClassId(classList.get(position).get("id"));
						user.setSchoolName(classList.get(position).get(
								"schoolName"));
						new UserConfig(getApplicationContext())
								.saveUser(user);
						listViewAdapter.notifyDataSetChanged();

						addToclass add = new addToclass(user.getUserName(),
								user.getClassId());
						add.start();

					}
				});

		tea_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {// listview监听

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CheckBox checkBox = (CheckBox) view
								.findViewById(R.id.check_box);
						// The row's check box is made non-clickable in the teacher adapter, so
						// this row click is the only toggle, and it keeps containerHashMap in step
						// with the box.
						if (checkBox.isChecked()) {
							checkBox.setChecked(false);
							if (containerHashMap.containsKey(position)) {
								containerHashMap.remove(position);
							}
							Log.e("tag", "container remove,size="
									+ containerHashMap.size());
						} else if (!checkBox.isSelected()) {
							checkBox.setChecked(true);
							if (!containerHashMap.containsKey(position)) {
								containerHashMap.put(position, checkBox);
							}
						}
					}

				});

		confirm_chose_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ids are appended with a trailing comma, which the substring then drops. For
				// example, rows 0 and 2 with ids 5 and 9 give "5,9," and then "5,9". The order
				// follows HashMap iteration, not row order.
				StringBuffer buffer = new StringBuffer();
				try{
					Iterator<Map.Entry<Integer, CheckBox>> iter = containerHashMap
							.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Integer, CheckBox> entry = iter.next();
						Integer key = entry.getKey();
						String banjiId = classList.get(key).get("id");
						buffer.append(banjiId + ",");
					}
					// With nothing ticked the buffer is empty, so substring(0, -1) throws. The
					// catch below swallows it, and no request is sent.
					String classIDS = buffer.toString().substring(0,buffer.length() - 1);
					// Saved before the request, like a student's tap. MSG_ERROR puts classIdBefore
					// back if the server refuses.
					user.setClassId(classIDS);
					new UserConfig(ChoseClassActivity.this)
							.saveUser(user);

					addToclass add = new addToclass(user.getUserName(),
							classIDS);
					add.start();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Created on the main thread, so worker messages run their UI work here. It must exist
		// before either thread starts, which is why initClassList is started last in onCreate.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case MSG_LOADING:
					// Every MSG_LOADING makes a new dialog. Each later case dismisses only the
					// most recent one.
					progressDialog = new ProgressDialog(ChoseClassActivity.this);
					progressDialog.setMessage("正在加载...");
					progressDialog.setCancelable(true);
					progressDialog.show();
					break;
				case MSG_LOAD_DONE:
					progressDialog.dismiss();
					// The worker's list is swapped in here, on the main thread, which the list
					// view reads.
					classList = (List<HashMap<String, String>>) msg.obj;
					listViewAdapter.notifyDataSetChanged();
					break;
				case MSG_LOAD_FAILED:
					progressDialog.dismiss();
					Toast.makeText(ChoseClassActivity.this, "加载班级失败",
							Toast.LENGTH_SHORT).show();
					break;
				case MSG_ADD_SUCCESS:
					progressDialog.dismiss();
					Intent intent = new Intent();
					// Result code 20 with an empty intent is the only result set; it is set when
					// the server accepts the join.
					ChoseClassActivity.this.setResult(20, intent);
					finish();
					break;
				case MSG_ERROR:
					progressDialog.dismiss();
					// The class saved before the reply is put back, since the server refused it.
					user.setClassId(classIdBefore);
					new UserConfig(ChoseClassActivity.this).saveUser(user);
					alertDialog = new CustomAlertDialog(ChoseClassActivity.this);
					alertDialog.setTitle("提示");
					alertDialog.setMessage(msg.obj.toString());
					alertDialog.setCancelable(false);
					alertDialog.setOnPositiveButton("确定",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
									finish();
								}
							});
					alertDialog.show();
					break;

				default:
					break;
				}
			}
		};

		initClassList init = new initClassList();
		init.start();
	}

	/**
	 * Only the back button's id does anything; clicks from other views are ignored.
	 */
	public void onclick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.new_btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	public void onBackPressed() {
		finish();
	}

	/**
	 * Single-choice rows for students. Each row shows a class name, in red when its id equals the
	 * saved class id.
	 */
	class ListViewAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater listContainer;

		public ListViewAdapter(Context context) {

			this.context = context;
			listContainer = LayoutInflater.from(context);
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public final class ListItemView {

			public TextView textView;

		}

		@Override
		public int getCount() {
			return classList.size();
		}

		@Override
		public Object getItem(int position) {
			return classList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no ids of their own. Listeners work by position in classList instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ListItemView listItemView = null;

			// 自定义视图
			if (convertView == null) {

				listItemView = new ListItemView();

				convertView = listContainer.inflate(
						R.layout.listitems_chose_class, null);

				listItemView.textView = (TextView) convertView
						.findViewById(R.id.text_class);

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			HashMap<String, String> map = classList.get(position);
			String id = map.get("id");
			// An exact match, since a student holds one class id. Ids from the loader are never
			// null, because getString throws on a missing key.
			if (id.equals(user.getClassId())) {
				listItemView.textView.setTextColor(getResources().getColor(
						R.color.red));

			} else {
				listItemView.textView.setTextColor(getResources().getColor(
						R.color.class_color));

			}

			listItemView.textView.setText(map.get("name"));

			return convertView;
		}

	}

	/**
	 * Multi-choice rows for teachers: a check box plus the class name.
	 */
	class ListViewAdapterTeac extends BaseAdapter {
		Context context;
		private LayoutInflater listContainer;

		public ListViewAdapterTeac(Context context) {

			this.context = context;
			listContainer = LayoutInflater.from(context);
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public final class ListItemView {
			public CheckBox checkBox;
			public TextView textView;

		}

		@Override
		public int getCount() {
			return classList.size();
		}

		@Override
		public Object getItem(int position) {
			return classList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ListItemView listItemView = null;

			// 自定义视图
			if (convertView == null) {

				listItemView = new ListItemView();

				convertView = listContainer.inflate(
						R.layout.listitems_chose_class_forteacher, null);

				listItemView.textView = (TextView) convertView
						.findViewById(R.id.text_class);
				listItemView.checkBox = (CheckBox) convertView
						.findViewById(R.id.check_box);
				// Left non-clickable so taps reach the list's item listener, which owns the
				// toggling.
				listItemView.checkBox.setClickable(false);

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			
			// Recycled views keep their old checked state, so each draw resets it from
			// containerHashMap.
			if(containerHashMap.containsKey(position)){
				listItemView.checkBox.setChecked(true) ;
			}else{
				listItemView.checkBox.setChecked(false) ;
			}

			HashMap<String, String> map = classList.get(position);
			String id = map.get("id");
			// For teachers, the saved class id is the comma-joined list written by the confirm
			// button. So the highlight tests whether that list holds this row's id as a whole.
			if (("," + user.getClassId() + ",").contains("," + id + ",")) {
				listItemView.textView.setTextColor(getResources().getColor(
						R.color.red));

			} else {
				listItemView.textView.setTextColor(getResources().getColor(
						R.color.class_color));

			}

			listItemView.textView.setText(map.get("name"));

			return convertView;
		}

	}

	/**
	 * Sends the user name and one or more comma-joined class ids to the "addToClass" call. It
	 * reports back through handler messages only.
	 */
	class addToclass extends Thread {
		Message msg = null;
		String nameString, classidString;

		public addToclass(String username, String classid) {
			this.nameString = username;
			this.classidString = classid;
		}

		public void run() {

			// Shows the loading dialog before the network call blocks this thread.
			msg = new Message();
			msg.what = MSG_LOADING;
			handler.sendMessage(msg);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userName", nameString));
			params.add(new BasicNameValuePair("classId", classidString));

			try {
				JSONObject json = HttpJson.getJson(
						SystemConfig.PAPER_SERVER_URL, "addToClass", params);
				// Every failure posts MSG_ERROR: the server's message for success false, a fixed
				// text for a null response or a caught exception.
				if (json != null) {
					// A missing "success" key throws JSONException, which also ends in MSG_ERROR.
					boolean isSuccess = json.getBoolean("success");
					if (isSuccess) {
						msg = new Message();
						msg.what = MSG_ADD_SUCCESS;
						handler.sendMessage(msg);

						// Re-saves the same id already stored before the request. This runs after
						// MSG_ADD_SUCCESS is posted, so it may land after the activity starts
						// finishing.
						user.setClassId(classidString);
						new UserConfig(ChoseClassActivity.this)
								.saveUser(user);
					} else {
						handler.obtainMessage(MSG_ERROR, json.optString("message", "数据异常，请稍候再试")).sendToTarget();
					}
				} else {
					msg = new Message();
					msg.what = MSG_ERROR;
					msg.obj = "数据异常，请稍候再试";
					handler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				handler.obtainMessage(MSG_ERROR, "数据异常，请稍候再试").sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				handler.obtainMessage(MSG_ERROR, "数据异常，请稍候再试").sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				handler.obtainMessage(MSG_ERROR, "数据异常，请稍候再试").sendToTarget();
			}

		}
	}

	/**
	 * Fetches the class list for the user's school once, from onCreate. It hands the parsed rows
	 * to the handler.
	 */
	class initClassList extends Thread {
		Message msg = null;

		public void run() {

			msg = new Message();
			msg.what = MSG_LOADING;
			handler.sendMessage(msg);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The school id is sent as its string form.
			params.add(new BasicNameValuePair("schoolId", "" + user.getSchoolId()));

			try {
				String jsons = HttpJson.getJsonStr(
						SystemConfig.PAPER_SERVER_URL, "loadClassListOfSchool",
						params);

				// Every element must be an object with id, name, schoolid and schoolName. Any
				// missing key throws JSONException and ends in MSG_LOAD_FAILED, classList left as
				// it was. An empty array leaves classList empty and still reports MSG_LOAD_DONE.
				JSONArray array = new JSONArray(jsons);
				// Rows go into a new list rather than classList, so the adapter never sees a
				// partly built list.
				List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {

						JSONObject json = (JSONObject) array.get(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", json.getString("id"));
						map.put("name", json.getString("name"));
						map.put("schoolid", json.getString("schoolid"));
						map.put("schoolName", json.getString("schoolName"));
						// Rows go into a new list on this worker thread. MSG_LOAD_DONE carries it
						// to the main thread, which swaps it in and tells the adapter.
						items.add(map);

					}
				}
				// Sent even when the array is empty, so the dialog closes and the list simply
				// shows no rows.
				msg = new Message();
				msg.what = MSG_LOAD_DONE;
				msg.obj = items;
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				// On a network or parse failure, classList keeps its previous contents and only a
				// toast is shown.
				msg = new Message();
				msg.what = MSG_LOAD_FAILED;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_LOAD_FAILED;
				handler.sendMessage(msg);
			}
		}
	}
}
