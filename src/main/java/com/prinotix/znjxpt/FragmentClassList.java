/*
 * Lists the current teacher's classes as expandable groups, with each class's students as
 * children, loaded from the paper server, and opens a chat with a student on tap. onCreateView
 * inflates the layout, reads the current user and builds the list and adapter, then starts a
 * loadTeacherClass task with the user's name. onActivityResult with request code 20 starts the
 * same load again. The task parses the reply off the main thread into its own list and swaps it
 * into the shared listItems field in onPostExecute. After that swap, the adapter reads its group
 * and child counts and views from that field.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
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
import com.lorvaro.wedgit.JcbAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class FragmentClassList extends Fragment{
	public static final String BROADCAST_HANS="has";
	public static final  int EDITDIALOG=1;
	Util util=new Util();
    // Shared data behind the adapter: one ClassModel per group, with its students as the children.
    // A load replaces it as a whole rather than editing it.
    private List<ClassModel> listItems=new ArrayList<ClassModel>();
	Handler hanlder=new Handler();
	ListViewAdapter parentAdapter;
	File file;
	private View parentView;
	JcbAlertDialog jd;
	com.lorvaro.wedgit.CustomAlertDialog c;
	User user;
	ExpandableListView parent_listView;
	// Needs parentView, so it must run only after onCreateView has inflated the layout. A cache
	// color hint of 0 keeps row backgrounds transparent while scrolling.
	private void initView() {
		parent_listView = (ExpandableListView)parentView.findViewById(R.id.parent_listView);
		parentAdapter = new ListViewAdapter(getActivity());
		parent_listView.setAdapter(parentAdapter);
		parent_listView.setCacheColorHint(0);
		parent_listView.setVerticalScrollBarEnabled(false);
		parent_listView.setFadingEdgeLength(0);
		
	}
	public void onclick(View v) {
		v.getId();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.frament_class_list, container, false);
		// The flag is set on the host activity's window, so it applies to that whole window and
		// stays after this call, as nothing here clears it.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		UserConfig uc=new UserConfig(getActivity());
		// The user must be read before the load at the end, which sends user.getUserName() as
		// teacherId. initView must run before the listener below is set, because it assigns
		// parent_listView and parentAdapter.
		user=uc.getCurrentUser();
		initView();	
		// The directory path comes from the stored camera_answer_dir setting; building the File
		// object does not create anything on disk.
		file=new File(getProperties("camera_answer_dir"));
		
		parent_listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Positions map straight into listItems, so the child is the Pepole at that index
				// in its class's student list. Its username and real name go to ChatActivity as
				// the receiver and realname extras. Returning false leaves the click unconsumed.
				Pepole p=(Pepole)parentAdapter.getChild(groupPosition, childPosition);
				Intent intent=new Intent(getActivity(),ChatActivity.class);
				intent.putExtra("receiver", p.getUsername());
				intent.putExtra("realname", p.getRealname());
				startActivity(intent);
				return false;
			}
		});
		loadTeacherClass load=new loadTeacherClass();
		load.execute(new String[]{user.getUserName()});
		return parentView;
	}
	
	// Creates a new UserConfig on every call and returns the value stored under key.
	public String getProperties(String key) {
		UserConfig uc=new UserConfig(getActivity());
		return uc.getString(key);
	}
	// Each call replaces c with a new dialog. The OK button dismisses whichever dialog c holds at
	// the moment it is clicked.
	public void showMessageDialog(String message) {
		 c = new com.lorvaro.wedgit.CustomAlertDialog(getActivity());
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 20 triggers a fresh load of the classes whatever the result code. Every
		// request code is then passed on to the superclass.
		if(requestCode==20){
				loadTeacherClass load=new loadTeacherClass();
				load.execute(new String[]{user.getUserName()});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class ListViewAdapter extends BaseExpandableListAdapter {
		Context context;
		public ListViewAdapter(Context context) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			iniItems();
		}

		/**
		 * Runs iniItems before the base notification. iniItems has an empty body, so only the base
		 * notification takes effect.
		 */
		@Override
		public void notifyDataSetChanged() {
			iniItems();
			super.notifyDataSetChanged();
		}

		private LayoutInflater listContainer; 
		public void iniItems(){
			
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
			return groupPosition;
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			
			// The child count is the size of that class's student list. getGroupView also prints
			// it as the group's count, so a class with 3 students shows "3".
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

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			GroupItemView listItemView = new GroupItemView();
			// A new row is inflated on every call and convertView is ignored. Because every row is
			// new, the icon always matches isExpanded: icn_exlv when collapsed and icn_exlv_ex
			// when expanded.
			convertView = listContainer.inflate(R.layout.frament_class_groupview, null);
			convertView.setTag(listItemView);
			listItemView.text_className = (TextView)convertView.findViewById(R.id.text_className);
			listItemView.text_classchildcount = (TextView)convertView.findViewById(R.id.text_classchildcount);
			listItemView.imageview=(ImageView)convertView.findViewById(R.id.ivIcon);
			if(!isExpanded){
				listItemView.imageview.setImageDrawable(getResources().getDrawable(R.drawable.icn_exlv));
			}else{
				listItemView.imageview.setImageDrawable(getResources().getDrawable(R.drawable.icn_exlv_ex));	
			}
			ClassModel classm=(ClassModel) getGroup(groupPosition);

			listItemView.text_className.setText(classm.getName());
			listItemView.text_classchildcount.setText(getChildrenCount(groupPosition)+"");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			// Child rows are recycled. A fresh view stores its holder as the tag, and a reused
			// view gets its holder back from the tag. Every field is then set again, so no data
			// from the previous student remains.
			ChildItemView listItemView =null;	
			if (convertView == null) {
				listItemView = new ChildItemView();
				convertView = listContainer.inflate(R.layout.frament_class_childview, null);
				convertView.setTag(listItemView);
				listItemView.text_stuName = (TextView)convertView.findViewById(R.id.text_stuName);
				listItemView.text_msg = (TextView)convertView.findViewById(R.id.text_msg);
				listItemView.text_head = (TextView)convertView.findViewById(R.id.text_head);						
			}else{
				listItemView = (ChildItemView) convertView.getTag();			
			}	
			Pepole p=(Pepole)getChild(groupPosition, childPosition);
			// Shows the real name followed by the username in brackets, for example Li(stu01).
			listItemView.text_stuName.setText(p.getRealname()+"("+p.getUsername()+")");
			// Only a vip value of exactly "1" turns the head marker red; a recycled row is reset.
			if(p.getVip().equals("1")){
				listItemView.text_head.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_oval_red));
				listItemView.text_head.setTextColor(Color.parseColor("#FF0000"));
			}else{
				listItemView.text_head.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_oval));
				listItemView.text_head.setTextColor(getResources().getColor(R.color.white));
			}
			String msg=p.getMsg();
			// A null msg, or the literal text "null" coming from the server, is shown as an empty
			// line.
			if(msg==null || msg.equals("null")){
				msg="";
			}
			listItemView.text_msg.setText(msg);
			return convertView;
		}
		public final class GroupItemView {		
			public TextView text_className;	
			public TextView text_classchildcount;
			public ImageView imageview;
		}
		public final class ChildItemView { 
			public TextView text_stuName;
			public TextView  text_msg;
			public TextView text_head;
		}
	}
	
	// Takes the username as params[0] and posts it as teacherId to the loadTeacherClass action. It
	// builds the new class list in items for onPostExecute to install on the main thread.
	class loadTeacherClass extends AsyncTask<String, Integer, String> {
		List<ClassModel> items;

		@Override
		protected String doInBackground(String... params) {
			String userName=params[0];
			String text=null;
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The server expects the teacher's username under the key teacherId.
				nvps.add(new BasicNameValuePair("teacherId", userName));
				text=HttpJson.getJsonStr(SystemConfig.PAPER_SERVER_URL, "loadTeacherClass", nvps);
				System.out.println("--->"+text);
				if(text!=null){
					try {
						JSONArray jsonArray=new JSONArray(text);
						// The old list is replaced only once the response parses as a JSON array,
						// so a non-array reply keeps the previous data. For example, [{...,
						// "students":[{...},{...}]}] gives one group with two children.
						items=new ArrayList<ClassModel>();
						for(int i=0;i<jsonArray.length();i++){
							JSONObject o=jsonArray.getJSONObject(i);
							ClassModel c=new ClassModel();
							// Every key is required. A missing one throws, which stops the loop,
							// and classes already added stay in the new list.
							c.setId(o.getString("id"));
							c.setMathTeacher(o.getString("mathTeacher"));
							c.setName(o.getString("name"));
							c.setSchoolid(o.getString("schoolid"));
							c.setSchoolName(o.getString("schoolName"));
							JSONArray arrstu=o.getJSONArray("students");
							for(int n=0;n<arrstu.length();n++){
								JSONObject stu=arrstu.getJSONObject(n);
								Pepole p=new Pepole();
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
						return text;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// This line is reached when text is null or a JSONException was caught, and it returns
			// the raw text, possibly null. Any other exception returns null from the outer catch
			// instead; both paths print the stack trace first.
			return text;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
	
			// The new list is swapped in here, on the main thread, which the list view reads. The
			// adapter is refreshed even when result is null, so it shows whatever listItems holds.
			if(items!=null)
				listItems=items;
			parentAdapter.notifyDataSetChanged();
		}
		/**
		 * The remaining overrides only call their superclass versions. No progress is published,
		 * and a cancelled task skips onPostExecute, so listItems is left unchanged.
		 */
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
