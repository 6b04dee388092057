/*
 * Lets a teacher pick students from their classes and publish a paper or homework to them, either
 * at once or at a chosen time. onCreate reads the intent extras and starts
 * loadAnswerListFromCloud, which fills listItems; ListViewAdapter shows that list, and its
 * checkboxes write straight into the ClassModel and Pepole objects that getSelectStudents later
 * reads. Immediate sends go through SendHwTask, while scheduled sends go through the date picker
 * and a send_paper thread that reports back through handler. open_Answer is shared by both paths,
 * so show_openAnswer must set it before either send begins.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.Util.Util;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.ClassModel;
import com.lorvaro.model.Pepole;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.JcbAlertDialog;
import com.prinotix.znjxpt.util.UIUtils;
import com.prinotix.znjxpt.util.new_time_dialog.DateTimePickerDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ResourceAsColor", "NewApi", "SimpleDateFormat", "HandlerLeak"})
public class Paper_SendHomeWork_Activity extends LftBaseActivity {
	public static final String BROADCAST_HANS = "has";
	EditText edittext;
	private List<ClassModel> listItems = new ArrayList<ClassModel>();// 班级学生数据集合
	Util util = new Util();
	// Message codes for the scheduled send: MSG_SHOW_PROGRESS shows the spinner, MSG_SEND_SUCCESS reports success and
	// closes the screen, and MSG_SEND_FAILED shows the failure text carried in msg.obj.
	private final int MSG_SHOW_PROGRESS = 17;
	private final int MSG_SEND_SUCCESS = 34;
	private final int MSG_SEND_FAILED = 51;
	private final int num4 = 68;
	File file;
	// paperTag and teacherId come from the intent; homeworkTag is a fresh UUID from onCreate and
	// is reused by every immediate send from this screen.
	String paperTag, teacherId, homeworkTag;
	public static final int EDITDIALOG = 1;
	Handler handler;
	User user;
	ExpandableListView parent_listView;
	ListViewAdapter parentAdapter;
	// Holds the "no_send" extra; btn_ok schedules when it is non-empty and sends at once when it
	// is empty.
	private String send_type;
	// Shared by every dialog here, and each button listener dismisses whichever dialog c holds at
	// click time, not necessarily the one that created it.
	CustomAlertDialog c;
	JcbAlertDialog jd;
	TextView set_time_save;
	// Sent as "openAnswer": 1 lets students see answers, 0 hides them; it stays 1 when the answer
	// dialog is skipped.
	int open_Answer = 1;
	Handler hanlder = new Handler();
	// Last time chosen in the picker, in the getStringDate format.
	String times = "";
	// Overwritten in onCreate with the "type" extra, which may be null, so every check tests for
	// null first.
	String mtype="";

	private void initView() {
		set_time_save = (TextView) findViewById(R.id.set_time_save);
		edittext = (EditText) findViewById(R.id.edittext);
		parent_listView = (ExpandableListView) findViewById(R.id.parent_listView);
		parentAdapter = new ListViewAdapter(this);
		parent_listView.setAdapter(parentAdapter);
		parent_listView.setCacheColorHint(Color.TRANSPARENT);
		parent_listView.setVerticalScrollBarEnabled(false);
		parent_listView.setFadingEdgeLength(0);
		// This button always schedules; for homework it first asks about answers with type 0,
		// which leads to the picker instead of an immediate send.
		set_time_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String students = getSelectStudents();
				if (students.length() == 0) {
					UIUtils.Toast(Paper_SendHomeWork_Activity.this, "请选择学生");
				} else {
				  if(mtype!=null&&mtype.equals("homework")){
					  show_openAnswer(0,students);
				  }else{
			      showDialog(paperTag, teacherId, students);
				  }
				}
			}
		});
	}

	// type 0 continues to the scheduled path (showDialog), and any other value sends at once;
	// open_Answer is reset first so an earlier "否" does not carry over. Closing the cancelable
	// dialog without a button sends nothing.
	public  void show_openAnswer(final int type,final String students){
		open_Answer = 1;
		c = new CustomAlertDialog(this);
		c.setTitle("设置");
		c.setCancelable(true);
		c.setMessage("学生是否可查看答案");
		c.setOnPositiveButton("是", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				open_Answer = 1;
				c.dismiss();
				if(type==0){
					showDialog(paperTag, teacherId, students);
				}else{
					send_work(students);
				}
				
			}
		});
		c.setOnNeutralButton("否", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				open_Answer = 0;
				c.dismiss();
				if(type==0){
					showDialog(paperTag, teacherId, students);
				}else{
					send_work(students);
				}
				 
			}
		});
		c.show();
	}
	
	// Joins the usernames of checked students, each followed by a comma, e.g. "a" and "b" checked
	// gives "a,b,". It reads only the per-student flags, so a class checkbox counts through the
	// students it set. The result is empty when nobody is checked, and callers test its length.
	public String getSelectStudents() {
		String students = "";
		for (int i = 0; i < listItems.size(); i++) {
			ClassModel c = listItems.get(i);
			for (int n = 0; n < c.getStudents().size(); n++) {
				if (c.getStudents().get(n).isCheck()) {
					students = students + c.getStudents().get(n).getUsername() + ",";
				}
			}
		}
		return students;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_list);
		UserConfig userConfig = new UserConfig(this);
		user = userConfig.getCurrentUser();
		initView();
		// Reads the directory path from the stored config; nothing else shown here uses it.
		file = new File(getProperties("camera_answer_dir"));

		paperTag = getIntent().getStringExtra("paperTag");
		teacherId = getIntent().getStringExtra("teacherId");
		send_type = getIntent().getStringExtra("no_send");
		mtype =  getIntent().getStringExtra("type");
		// The schedule button is made visible only when no_send is missing or empty; otherwise the
		// layout's own visibility stands.
		if (send_type == null || send_type.equals("")) {
			set_time_save.setVisibility(View.VISIBLE);
		}

		homeworkTag = UUID.randomUUID().toString();

		// Created in onCreate on the main thread, so handleMessage runs on the UI thread while
		// send_paper posts from a worker. MSG_SHOW_PROGRESS creates pdd and is sent first from the same thread,
		// so it is handled before MSG_SEND_SUCCESS or MSG_SEND_FAILED dismiss it.
		handler = new Handler() {
			// Created by MSG_SHOW_PROGRESS and dismissed by the result messages, so one dialog
			// exists per send.
			ProgressDialog pdd;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_PROGRESS: {
					pdd = new ProgressDialog(Paper_SendHomeWork_Activity.this);
					pdd.setMessage("正在设置定时发布!");
					pdd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pdd.setCancelable(false);
					pdd.show();
				}
					break;
				case MSG_SEND_SUCCESS: {
					pdd.dismiss();
					Toast.makeText(Paper_SendHomeWork_Activity.this, "定时发布设置成功", Toast.LENGTH_SHORT).show();
                    finish();
				}
					break;
				case MSG_SEND_FAILED: {
					pdd.dismiss();
					Toast.makeText(Paper_SendHomeWork_Activity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
					break;
				default:
					break;
				}
			}
		};
		// Loads the classes for the signed-in user, whose username is sent as teacherId.
		loadAnswerListFromCloud load = new loadAnswerListFromCloud();
		load.execute(user.getUserName());
	}

	// The picker opens at the current time; once a date is set it is formatted into times and a
	// new send_paper thread starts, so each confirmation sends a separate request.
	public void showDialog(final String paperTag, final String teacheName,final String studets) {
			DateTimePickerDialog dialog = new DateTimePickerDialog(this, System.currentTimeMillis());
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
				public void OnDateTimeSet(AlertDialog dialog, long date) {
					times = getStringDate(date);
					send_paper send = new send_paper(paperTag, teacheName, studets, times);
					send.start();
				}
			});
			dialog.show();
	}

	// Formats milliseconds as "yyyy-MM-dd HH:mm:ss" in the device's time zone, e.g. 0 in a UTC
	// zone gives "1970-01-01 00:00:00". If formatting throws, the empty string is returned.
	public static String getStringDate(Long date) {
		String s = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			s = formatter.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;

	}

	// With no_send set, btn_ok schedules (asking about answers first for "homework"); with it
	// empty, btn_ok sends at once (again asking first for homework via type 1).
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.new_btn_back:
			onBackPressed();
			break;
		case R.id.btn_ok:
			String students = getSelectStudents();
			if (students.length() == 0) {
				UIUtils.Toast(this, "请选择学生");
			} else {
				if (send_type != null && !send_type.equals("")) {
					if (send_type.equals("homework")) {
						show_openAnswer(0, students);
					} else {
						showDialog(paperTag, teacherId,students);
					}
				} else {
					if(mtype!=null&& mtype.equals("homework")){
						show_openAnswer(1,students);
					}else{
						send_work(students);
					}
				}

			}
			break;
		default:
			break;
		}
	}

	public void send_work(String students) {

		String from = getIntent().getStringExtra("from");
		// The broadcast carries the paper tag and goes out before the request runs, so listeners
		// hear of it whether or not the send later succeeds.
		if (from != null&&from.equalsIgnoreCase("FragmentPaperList")) {
			    Intent mIntent = new Intent("BROADCAST_FABU_STATE");
				mIntent.putExtra("tag",paperTag);
				sendBroadcast(mIntent);
		}
		String homeworkMsg = edittext.getText().toString();
		// The counters follow the static TrainOnlineActivity.TYPE, not this screen's own type
		// extra.
		if (TrainOnlineActivity.TYPE.equalsIgnoreCase("test")) {
			MenuActivity.mUMengCountHelper.publishTest();
		}
		if (TrainOnlineActivity.TYPE.equalsIgnoreCase("homework")) {
			MenuActivity.mUMengCountHelper.publishHomeWork();
		}
		SendHwTask send = new SendHwTask(this);
		// The argument order must match the params indices that doInBackground reads.
		send.execute(teacherId, homeworkTag, paperTag, students, homeworkMsg);
	}

	class loadAnswerListFromCloud extends AsyncTask<String, Integer, String> {
		// Built here and swapped in on the main thread, which the list reads it from.
		List<ClassModel> items;

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the teacher's username.
			String userName = params[0];
			String jsonStr = null;
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("teacherId", userName));
				jsonStr = HttpJson.getJsonStr(SystemConfig.PAPER_SERVER_URL, "loadTeacherClass", nvps);
				System.out.println("--->" + jsonStr);
				if (jsonStr != null) {
					try {
						JSONArray jsonArray = new JSONArray(jsonStr);
						// Replaced only once a response has arrived, so a failed request keeps the
						// previous list. A parse error partway through leaves the classes read so
						// far.
						items = new ArrayList<ClassModel>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject o = jsonArray.getJSONObject(i);
							ClassModel c = new ClassModel();
							c.setId(o.getString("id"));
							c.setMathTeacher(o.getString("mathTeacher"));
							c.setName(o.getString("name"));
							c.setSchoolid(o.getString("schoolid"));
							c.setSchoolName(o.getString("schoolName"));
							JSONArray arrstu = o.getJSONArray("students");
							for (int n = 0; n < arrstu.length(); n++) {
								JSONObject stu = arrstu.getJSONObject(n);
								Pepole p = new Pepole();
								p.setId(stu.getString("id"));
								p.setRealname(stu.getString("realname"));
								p.setUsername(stu.getString("username"));
								p.setMsg(stu.getString("msg"));
								p.setRank(stu.getString("rank"));
								p.setVip(stu.getString("vip"));
								c.getStudents().add(p);
							}
							items.add(c);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				jsonStr = null;
			}
			// The raw JSON is returned but unused; onPostExecute works from items instead.
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// items is still null when no response arrived or the request threw before parsing, so
			// the current list is kept; the adapter is refreshed either way.
			if (items != null)
				listItems = items;
			parentAdapter.notifyDataSetChanged();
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

	// Runs the scheduled-send request off the main thread and reports only through handler, never
	// touching views itself.
	class send_paper extends Thread {
		Message msg = null;
		String paperTag;
		String teacherID;
		String students;
		String time;

		send_paper(String tag, String id, String stus, String times) {
			this.paperTag = tag;
			this.teacherID = id;
			this.students = stus;
			this.time = times;
		}

		@Override
		public void run() {
			// A fresh Message is made for each send, since a Message already handed to the handler
			// should not be reused.
			msg = new Message();
			msg.what = MSG_SHOW_PROGRESS;
			handler.sendMessage(msg);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("paperTag", paperTag));
			// Here teacherId resolves to the activity's field, not this thread's teacherID.
			nvps.add(new BasicNameValuePair("teacherId", teacherId));
			nvps.add(new BasicNameValuePair("students", students));
			nvps.add(new BasicNameValuePair("taskSendDate", time));
			// open_Answer is read when the thread runs, after the answer dialog has set it.
			nvps.add(new BasicNameValuePair("openAnswer", open_Answer+""));
			try {

				JSONObject json = HttpJson.getJson(SystemConfig.PAPER_SERVER_URL, "saveTaskSendHomeWork", nvps);
				// A null reply shows the server-error text; a reply with success false shows the
				// failure text.
				if (json != null) {
					if (json.getBoolean("success")) {
						msg = new Message();
						msg.what = MSG_SEND_SUCCESS;
						handler.sendMessage(msg);
					} else {
						msg = new Message();
						msg.what = MSG_SEND_FAILED;
						msg.obj = "定时发布失败";
						handler.sendMessage(msg);
					}
				} else {
					msg = new Message();
					msg.what = MSG_SEND_FAILED;
					msg.obj = "服务器出错，请重试";
					handler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_SEND_FAILED;
				msg.obj = "定时发布失败";
				handler.sendMessage(msg);

			} catch (IOException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_SEND_FAILED;
				msg.obj = "定时发布失败";
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_SEND_FAILED;
				msg.obj = "定时发布失败";
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * 学生列表adapter
	 * 
	 */
	class ListViewAdapter extends BaseExpandableListAdapter {
		Context context;
		private LayoutInflater listContainer;

		/**
		 * Keeps a LayoutInflater for building group and child rows.
		 */
		public ListViewAdapter(Context context) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			iniItems();
		}

		@Override
		public void notifyDataSetChanged() {
			iniItems();
			super.notifyDataSetChanged();
		}

		public void iniItems() {

		}

		@Override
		public int getGroupCount() {
			// Reads listItems on each call, so replacing the list and then calling
			// notifyDataSetChanged is enough to show new data.
			return listItems.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listItems.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions, so they stay stable only while the list is not replaced.
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return listItems.get(groupPosition).getStudents().size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return listItems.get(groupPosition).getStudents().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		// 获取显示指定组的视图对象
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each checkbox
			// starts with no listener attached.
			GroupItemView listItemView = new GroupItemView();
			View view = listContainer.inflate(R.layout.activity_class_groupview, null);
			view.setTag(listItemView);
			listItemView.text_className = (TextView) view.findViewById(R.id.text_className);
			listItemView.imageview = (ImageView) view.findViewById(R.id.ivIcon);
			listItemView.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			// The arrow icon follows the expanded state passed in.
			if (!isExpanded) {
				listItemView.imageview.setImageDrawable(getResources().getDrawable(R.drawable.icn_exlv));
			} else {
				listItemView.imageview.setImageDrawable(getResources().getDrawable(R.drawable.icn_exlv_ex));
			}
			final ClassModel classm = (ClassModel) getGroup(groupPosition);
			listItemView.text_className.setText(classm.getName());
			// The state is restored before the listener is attached, so a redraw does not fire it;
			// only a tap sets every student in the class to match and refreshes the list.
			listItemView.checkbox.setChecked(classm.isCheck());
			listItemView.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A tap on the class overrides each student's own choice; a student tap does
					// not change the class flag.
					classm.setCheck(isChecked);
					for (int i = 0; i < classm.getStudents().size(); i++) {
						classm.getStudents().get(i).setCheck(isChecked);
					}
					notifyDataSetChanged();
				}
			});
			return view;
		}

		// 获取显示指定组中的指定子元素数据的视图
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildItemView listItemView;
			if (convertView == null) {
				listItemView = new ChildItemView();
				convertView = listContainer.inflate(R.layout.activity_class_childview, null);
				listItemView.text_stuName = (TextView) convertView.findViewById(R.id.text_stuName);
				listItemView.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				listItemView.text_head = (TextView) convertView.findViewById(R.id.text_head);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ChildItemView) convertView.getTag();
			}
			final Pepole p = (Pepole) getChild(groupPosition, childPosition);
			listItemView.text_stuName.setText(p.getRealname() + "(" + p.getUsername() + ")");
			// Students whose vip value is "1" get a red oval and red text.
			if (p.getVip().equals("1")) {
				listItemView.text_head.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_oval_red));
				listItemView.text_head.setTextColor(Color.parseColor("#FF0000"));
			} else {
				// A recycled row may carry a member's style; plain rows get the layout's own.
				listItemView.text_head.setBackgroundDrawable(null);
				listItemView.text_head.setTextColor(getResources().getColor(R.color.content_color));
			}
			// The listener is replaced before setChecked so the recycled row's old listener, bound
			// to another student, is not fired; setChecked then writes this student's own value
			// back through the new one.
			listItemView.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					p.setCheck(isChecked);
				}
			});
			listItemView.checkbox.setChecked(p.isCheck());
			return convertView;
		}

		public final class ChildItemView {
			public TextView text_stuName;// 学生姓名
			public CheckBox checkbox;
			public TextView text_head;// 用户头像
		}

		public final class GroupItemView {
			public TextView text_className;// 班级名称
			public ImageView imageview;// 展开收缩标示
			public CheckBox checkbox;
		}
	}

	// Sends the homework to the chosen students at once, with a spinner shown while it runs.
	class SendHwTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		private Context context;

		public SendHwTask(Context context) {
			this.context = context;
		}

		/**
		 * Returns "ok" only when the reply has success true; otherwise the raw reply or null is
		 * returned, and onPostExecute treats both as failure.
		 */
		@Override
		protected String doInBackground(String... params) {
			String teacherId = params[0];
			String homeworkTag = params[1];
			String paperTag = params[2];
			String students = params[3];
			String homeworkMsg = params[4];
			String jsonStr = null;
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("teacherId", teacherId));
				nvps.add(new BasicNameValuePair("homeworkTag", homeworkTag));
				nvps.add(new BasicNameValuePair("paperTag", paperTag));
				nvps.add(new BasicNameValuePair("students", students));
				nvps.add(new BasicNameValuePair("homeworkMsg", homeworkMsg));
				nvps.add(new BasicNameValuePair("openAnswer", open_Answer+""));
				jsonStr = HttpJson.getJsonStr(SystemConfig.PAPER_SERVER_URL, "sendHomeWork", nvps);
				System.out.println("--->" + jsonStr);
				if (jsonStr != null) {
					try {
						JSONObject json = new JSONObject(jsonStr);
						if (json.getBoolean("success")) {
							jsonStr = "ok";
						}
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
			// pd was created in onPreExecute; it is cancelable, so Back can hide it while the
			// request keeps running.
			pd.dismiss();
			if (result != null && result.equals("ok")) {
				// On success the confirmation closes the screen once acknowledged.
				c = new CustomAlertDialog(context);
				c.setTitle(getString(R.string.app_name));
				c.setMessage("作业发布成功!");
				c.setCancelable(false);
				c.setOnPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						c.dismiss();
						finish();
					}
				});
				c.show();
			} else {
				// On failure the screen stays open, so sending again reuses the same homeworkTag.
				c = new CustomAlertDialog(context);
				c.setTitle(getString(R.string.app_name));
				c.setMessage("作业发布失败!");
				c.setCancelable(false);
				c.setOnPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						c.dismiss();
					}
				});
				c.show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(Paper_SendHomeWork_Activity.this);
			pd.setMessage("正在发布!");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	@Override
	public void onBackPressed() {
		c = new CustomAlertDialog(this);
		c.setTitle(getString(R.string.app_name));
		c.setMessage("确定取消发布吗？");
		c.setCancelable(true);
		c.setOnPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				c.dismiss();
				finish();
			}
		});
		c.setOnNeutralButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				c.dismiss();
			}
		});
		c.show();
	}

	public String getProperties(String key) {
		// A new UserConfig is built on each call to read the key.
		UserConfig userConfig = new UserConfig(this);
		return userConfig.getString(key);
	}

	public void showMessageDialog(String message) {
		// Shows a cancelable message box whose one button only closes it.
		c = new CustomAlertDialog(this);
		c.setTitle(getString(R.string.app_name));
		c.setMessage(message);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key finishes the activity at once here, while the new_btn_back button goes
		// through the confirmation in onBackPressed.
		case KeyEvent.KEYCODE_BACK:
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
