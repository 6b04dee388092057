/*
 * Lets a teacher pick among their classes and students. On creation it fetches the teacher's
 * classes, each with its student list, from the paper server in a background task. It then shows
 * them as an expandable list with one group per class and one child row per student. Tapping a
 * student row returns the paper tag and that student's username to the calling activity and closes
 * the screen. The publish button instead posts a homework message with the usernames of checked
 * students under a freshly made tag, and reports the outcome in a dialog. The list field is
 * swapped only on the UI thread after loading, and the adapter reads it directly.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import com.lorvaro.Util.UserConfig;
import com.lorvaro.Util.Util;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.ClassModel;
import com.lorvaro.model.Pepole;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.JcbAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class ChoseClassStutentActivity extends Activity {
	
	ExpandableListView parent_listView;
	ListViewAdapter parentAdapter;
	// Classes shown by the adapter; it starts empty and is replaced as a whole by the load task
	// rather than edited in place.
	private List<ClassModel> listItems = new ArrayList<ClassModel>();
	String teacherId;
	// onCreate overwrites homeworkTag with a random UUID and paperTag with the intent extra, which
	// is null if the caller did not supply it.
	String homeworkTag="",paperTag="";
	Util util = new Util();
	User user;
	
	File file;
	public static final int EDITDIALOG = 1;
	public static final String BROADCAST_HANS = "has";
	
	
	EditText edittext;
	
	JcbAlertDialog jd;
	
	/***************初始化**************/
	private void initView()
	{
		edittext = (EditText) this.findViewById(R.id.edittext); 
		this.parent_listView = (ExpandableListView) findViewById(R.id.parent_listView);
		// The adapter is attached while listItems is still empty; it shows rows only after the
		// load task swaps in data and notifies it.
		parentAdapter = new ListViewAdapter(this);
		this.parent_listView.setAdapter(parentAdapter);
		parent_listView.setCacheColorHint(0);// 设置menu时背景不会变成白色
		parent_listView.setVerticalScrollBarEnabled(false);
		parent_listView.setFadingEdgeLength(0); // 去掉拉到头部时的阴影
		
	}
	/***************获取选中学员username********************/
	public String getSelectStudents()
	{
		// Builds a comma-terminated list of checked usernames across all classes, e.g. checked a
		// and b give "a,b,"; with none checked the result is an empty string.
		String students="";
		for(int i=0;i<listItems.size();i++)
		{
			ClassModel c =listItems.get(i);
			for(int n=0;n<c.getStudents().size();n++)
			{
				if(c.getStudents().get(n).isCheck())
				{
					students += c.getStudents().get(n).getUsername()+",";
				}
			}
		}
		return students;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_chose_classstudent_list);
		
		// The current user is read first because its username is the teacher id used to load
		// classes below.
		UserConfig userConfig = new UserConfig(ChoseClassStutentActivity.this);
		user = userConfig.getCurrentUser();
		initView();
		
		this.file = new File(getProperties("camera_answer_dir"));
		paperTag = getIntent().getStringExtra("paperTag");
		teacherId = getIntent().getStringExtra("teacherId");
		
		// A new UUID is made on each creation, so each opening of this screen publishes under a
		// different homework tag.
		homeworkTag = UUID.randomUUID().toString();
		
		loadTeacherClass load = new loadTeacherClass();
		// Loading is asynchronous; until it finishes the list is empty and getSelectStudents
		// returns an empty string.
		load.execute(user.getUserName());
		
	}

	public void onclick(View v)
	{
		// Dispatches by view id; the publish case sends the intent's teacherId, not the logged-in
		// username used for loading.
		int id = v.getId();
		switch(id)
		{
		case R.id.new_btn_back:
			this.onBackPressed();
			break;
		case R.id.btn_ok://发布
			String homeworkMsg = edittext.getText().toString();
			String students=getSelectStudents();
			SendHwTask send = new SendHwTask(this);
			// The argument order must match the params indexes read in SendHwTask.doInBackground.
			send.execute(teacherId,homeworkTag,paperTag,students,homeworkMsg);
			break;
		}
	}
	
	public String getProperties(String key)
	{
		UserConfig userConfig = new UserConfig(ChoseClassStutentActivity.this);
		return userConfig.getString(key);
	}
	
	// Posts the homework in the background and maps the reply to "ok" or something else; AsyncTask
	// runs onPreExecute, which creates the spinner, before onPostExecute dismisses it.
	class SendHwTask extends AsyncTask<String, Integer, String>
	{
		private Context context;
		ProgressDialog pd;
		
		public SendHwTask(Context context)
		{
			this.context = context;
		}
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String teacherId = params[0];
			String homeworkTag = params[1];
			String paperTag = params[2];
			String students = params[3];
			String homeworkMsg = params[4];
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("teacherId", teacherId));
				nvps.add(new BasicNameValuePair("homeworkTag", homeworkTag));
				nvps.add(new BasicNameValuePair("paperTag", paperTag));
				nvps.add(new BasicNameValuePair("students", students));
				nvps.add(new BasicNameValuePair("homeworkMsg", homeworkMsg));
				String s = HttpJson.getJsonStr(SystemConfig.PAPER_SERVER_URL, "sendHomeWork", nvps);
				System.out.println("--->" + s);
				// The raw reply is kept unless success is true; a missing success key throws
				// JSONException, so the raw text stays and the failure dialog is shown.
				result = s;
				if (s != null) {
					try {
						JSONObject jsonObj = new JSONObject(s);
						boolean succ = jsonObj.getBoolean("success");
						if(succ)
						{
							result="ok";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any other error, such as a network failure, yields null, which also leads to the
				// failure dialog.
				result = null;
			}
			return result;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if(result!=null && result.equals("ok"))
			{
				// The dialog goes into the shared field c, so the button listener dismisses
				// whichever dialog c holds when it is clicked.
				c = new CustomAlertDialog(context);
				c.setTitle(getString(R.string.app_name));
				c.setMessage("作业发布成功!");
				c.setCancelable(false);
				c.setOnPositiveButton("确定", new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						c.dismiss();
						// Only a successful publish closes the activity after the user confirms;
						// the failure branch leaves the screen open so the user can send again.
						ChoseClassStutentActivity.this.finish();
					}
				});
				c.show();
				
			}
			else
			{
				c = new CustomAlertDialog(context);
				c.setTitle(getString(R.string.app_name));
				c.setMessage("作业发布失败!");
				c.setCancelable(false);
				c.setOnPositiveButton("确定", new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						c.dismiss();
						
					}
				});
				c.show();
			}
		}
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(ChoseClassStutentActivity.this);
			pd.setMessage("正在发布!");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
			// Cancelable, so the user may hide the spinner while the request keeps running;
			// onPostExecute still runs and calls dismiss.
			pd.setCancelable(true);
			pd.show();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}
	
	CustomAlertDialog c;
	Handler	hanlder = new Handler();
	//加载教师的班级及学生
	class loadTeacherClass extends AsyncTask<String, Integer, String> {
		/**
		 * Stays null when the reply is null or the request throws, which tells onPostExecute to
		 * keep the old list.
		 */
		List<ClassModel> items;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String userName = params[0];
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("teacherId", userName));
				String s = HttpJson.getJsonStr(SystemConfig.PAPER_SERVER_URL, "loadTeacherClass", nvps);
				System.out.println("--->" + s);
				if (s != null) {
					try {
						// If the reply is not a JSON array, this throws before the new list is
						// made, so the previously loaded list is kept.
						JSONArray jsonArray = new JSONArray(s);
						
						// A missing field throws partway through, leaving only the classes parsed
						// before it in the new list.
						items = new ArrayList<ClassModel>();
						for(int i=0;i<jsonArray.length();i++)
						{
							JSONObject o = jsonArray.getJSONObject(i);
							ClassModel c = new ClassModel();  
							c.setId(o.getString("id"));  
							c.setMathTeacher(o.getString("mathTeacher"));  
							c.setName(o.getString("name"));  
							c.setSchoolid(o.getString("schoolid"));  
							c.setSchoolName(o.getString("schoolName"));  
							
							JSONArray arrstu = o.getJSONArray("students");
							for(int n=0;n<arrstu.length();n++)
							{
								JSONObject stu = arrstu.getJSONObject(n);
								Pepole p = new Pepole();  
								p.setId(stu.getString("id"));  
								p.setRealname(stu.getString("realname"));  
								p.setUsername(stu.getString("username"));  
								p.setMsg(stu.getString("msg")); 
								c.getStudents().add(p);
							}
							items.add(c);
						}
						result = s;
					} catch (JSONException e) {
						// The returned string is not read by onPostExecute; only items decides
						// what is shown.
						result = s;
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// This runs on the UI thread, so the list filled in the background is swapped in and
			// shown only after loading ends.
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

	// Reuses the shared dialog field c, replacing any dialog the publish task stored there.
	public void showMessageDialog(String message) {
		c = new CustomAlertDialog(this);
		c.setTitle(getString(R.string.app_name));
		c.setMessage(message);
		c.setCancelable(true);
		c.setOnPositiveButton("确定", new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.dismiss();
			}
		});
		c.show();
	}
	
	class ListViewAdapter extends BaseExpandableListAdapter {
		private LayoutInflater listContainer;
		Context context;

		public ListViewAdapter(Context context) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			iniItems();
		}
		/**
		 * Runs iniItems before telling the list view to redraw; iniItems has an empty body, so
		 * only the base notification has effect.
		 */
		@Override
		public void notifyDataSetChanged() {
			iniItems();
			super.notifyDataSetChanged();
		}

		public void iniItems() {
		}

		@Override
		public int getGroupCount() {
			return listItems.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listItems.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are the positions themselves, e.g. the third class has id 2.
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
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// A new view is inflated on every call and convertView is not used, so no group row is
			// recycled.
			final GroupItemView listItemView = new GroupItemView();
			convertView = listContainer.inflate(R.layout.activity_class_groupview, null);

			convertView.setTag(listItemView);
			listItemView.text_className = (TextView) convertView.findViewById(R.id.text_className);
			listItemView.imageview = (ImageView) convertView.findViewById(R.id.ivIcon);
			listItemView.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox); 
			
			listItemView.checkbox.setVisibility(View.GONE);

			// The arrow icon follows the expanded state passed in by the list view.
			if (!isExpanded) {
				listItemView.imageview.setImageDrawable(getResources().getDrawable(R.drawable.icn_exlv));
			} else {
				listItemView.imageview.setImageDrawable(getResources().getDrawable(R.drawable.icn_exlv_ex));
			}

			final ClassModel classm = (ClassModel) getGroup(groupPosition);
			listItemView.text_className.setText(classm.getName());

			
			// The checkbox is set from the class flag but stays hidden, so groups cannot be
			// checked from this row.
			listItemView.checkbox.setVisibility(View.GONE);
			listItemView.checkbox.setChecked(classm.isCheck());
			
			return convertView;
		}
		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			final ChildItemView listItemView;
			// Child rows are recycled: a new row is inflated only when none is offered, and its
			// views are cached in the tag for later binds.
			if (convertView == null) {
				listItemView = new ChildItemView();
				convertView = listContainer.inflate(R.layout.activity_class_childview, null);
				listItemView.text_stuName = (TextView) convertView.findViewById(R.id.text_stuName);
				listItemView.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox); 
				listItemView.checkbox.setVisibility(View.GONE);
				
				convertView.setTag(listItemView);
			} else {
				listItemView = (ChildItemView) convertView.getTag();
			}
			
			final Pepole p = (Pepole) getChild(groupPosition, childPosition);
			// Shows the real name, then the username in brackets, e.g. real name Ann with username
			// s01 gives "Ann(s01)".
			listItemView.text_stuName.setText(p.getRealname()+"("+p.getUsername()+")");
			listItemView.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean arg1) {
				}
			});
			// The listener is set on every bind, so a recycled row returns the student it now
			// shows rather than an earlier one.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("tag", paperTag);
					intent.putExtra("userName",p.getUsername());
					// The caller receives RESULT_OK, with the paper tag under "tag" and the
					// student's username under "userName".
					ChoseClassStutentActivity.this.setResult(RESULT_OK, intent);
					ChoseClassStutentActivity.this.finish();
				}
			});

			return convertView;
		}
		public final class ChildItemView {
			public TextView text_stuName;
			public CheckBox checkbox;
		}
		public final class GroupItemView {

			public TextView text_className;
			public ImageView imageview;
			public CheckBox checkbox;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Finishes without setting a result, so the caller gets RESULT_CANCELED and no extras.
		this.finish();
	}
}
