/*
 * Lets the user browse a book's chapter tree, tick chapters or leaves, and start building a paper
 * from the chosen leaves. onCreate reads the launch extras and reloads the last saved book through
 * downFile. downFile fetches the tree as JSON in the background and turns it into Node objects.
 * ListViewAdapter shows the children of currectNode: tapping a node that has children moves down a
 * level, and back moves up one. Every path ends in a traversal of the whole tree through
 * getRootNode and getSelectKnow, which fills the comma-terminated selectKnows and selectKnowIDS
 * strings before Chose_Paper_TBPaperEdit_Activity is launched.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.prinotix.znjxpt.util.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class Chose_Paper_CreateTBPaper_Activity extends LftBaseActivity{
	TextView top_title;
	String title=null;
	ListView newlist;
	ListViewAdapter listViewAdapter;
	Button btn_createPaper;
	/**
	 * The list shows this node's children. Before any tree loads it is an empty placeholder, so
	 * getCount returns 0.
	 */
	Node currectNode=new Node("");
	String currectKey="";
	/**
	 * Leaf names appended by getSelectKnow, each ending with a comma, for example "A,C,".
	 */
	String selectKnows="";
	/**
	 * Leaf ids appended in the same order as selectKnows, for example "3,9,".
	 */
	String selectKnowIDS="";
	Button xuan_jian,xuan_jia,tian_jian,tian_jia,jie_jian,jie_jia;
	EditText xuan_num,tian_num,jie_num;
	ProgressDialog progressDialog;
	String selectBookId,diff,rootTitle;
	CheckBox c1,c2,c3;
	User user;
	private static final int MAX_KNOWLADGE_COUNT = 15;
	private final int num1 = 0,num2 = 1,num3 = 2;
	/**
	 * Number of selected leaves. It is reset to 0 and recounted after every checkbox change,
	 * because getSelectKnowCount only increments it.
	 */
	private int mKnowladgeCount = 0;
	private String mType = "";
	private String trainType = "";
	/**
	 * One builder is reused for the confirmation dialog, so each show_selectKnow call overwrites
	 * its items and button.
	 */
	private AlertDialog.Builder mBuilder = null;
	private String[] mItems = null;
	/**
	 * Holds a flag for each entry of mItems, at the same index. isUnChecked depends on that
	 * alignment.
	 */
	private boolean[] mCheckedIitems =null;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_bookcreatepaper_activity);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
		user=new UserConfig(this).getCurrentUser();
		this.mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("已选知识点");
		title=getIntent().getStringExtra("title");
		// mType is later read with equals() in onclick and show_paperSetting, so the launching
		// intent must supply "type".
		mType=getIntent().getStringExtra("type");
		trainType=getIntent().getStringExtra("trainType");
		top_title=(TextView) findViewById(R.id.new_top_title);
		newlist=(ListView)findViewById(R.id.new_listView);
		listViewAdapter=new ListViewAdapter(this);
		newlist.setAdapter(listViewAdapter);
		newlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                // Only nodes with children can be opened. Leaves change only through their
                // checkbox.
                Node t = (Node) listViewAdapter.getItem(arg2);
                if(t.getNodes().size()!=0)
                {
                	currectNode=(Node) listViewAdapter.getItem(arg2);
                	listViewAdapter.notifyDataSetChanged();
                }
			}
		});
		TextView btn_books=(TextView)findViewById(R.id.btn_books);
		btn_books.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Chose_Paper_CreateTBPaper_Activity.this,Paper_SelectTBBook_Activity.class);
				// Request code 12 is matched in onActivityResult together with result code 20.
				startActivityForResult(intent, 12);
			}
		});
		iniBook();
		btn_createPaper=(Button)findViewById(R.id.btn_createPaper);
		btn_createPaper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the id string is reset before collecting. The true flag clears each
				// selection as it is read.
				selectKnowIDS = "";
				getSelectKnow(getRootNode(currectNode),true);
				if(selectKnowIDS==null || selectKnowIDS.equals(""))
				{
					Toast.makeText(Chose_Paper_CreateTBPaper_Activity.this, "请选择章节", 2000).show();
				}
				else
				{
					listViewAdapter.notifyDataSetChanged();
					Intent intent=new Intent(Chose_Paper_CreateTBPaper_Activity.this,Chose_Paper_TBPaperEdit_Activity.class);
					intent.putExtra("type", mType);
					intent.putExtra("selectKnows", selectKnowIDS);
					intent.putExtra("subject",getIntent().getStringExtra("subject"));
					startActivity(intent);
					TrainOnlineActivity.GoToCreatePager(Chose_Paper_CreateTBPaper_Activity.this, "zbtj",selectKnows);
					finish();
				}
			}
		});
		TrainOnlineActivity.modifyBtnText(this,btn_createPaper);
	}
	/**
	 * Follows parentNode links recursively until it reaches the node whose parent is null. From
	 * any node this returns the same root.
	 */
	public Node getRootNode(Node currectNode)
	{
		Node rootNode=currectNode;
		if(rootNode.getParentNode()!=null)
		{
			rootNode=getRootNode(rootNode.getParentNode());
		}
		return rootNode;
	}
	/**
	 * Only leaves are counted; flags on inner nodes are ignored. For leaves A (selected), B (not)
	 * and C (selected), mKnowladgeCount rises by 2.
	 */
	public void getSelectKnowCount(Node rootNode)
	{
		if(rootNode.getNodes().size()>0)
		{
			for(int i=0;i<rootNode.getNodes().size();i++)
			{
				getSelectKnowCount(rootNode.getNodes().get(i));
			}
		}
		else
		{
			if(rootNode.isSelect())
			{
				mKnowladgeCount++;
			}
		}

	}
	/**
	 * Walks the tree depth first and appends only selected leaves. For leaves A (id 3, selected),
	 * B (id 7, not) and C (id 9, selected) it appends "A,C," and "3,9,". With isUnCheck true it
	 * clears each flag after reading it, so a second call adds nothing.
	 */
	public void getSelectKnow(Node rootNode,boolean isUnCheck)
	{
		if(rootNode.getNodes().size()>0)
		{
			for(int i=0;i<rootNode.getNodes().size();i++)
			{
				getSelectKnow(rootNode.getNodes().get(i),isUnCheck);
			}
		}
		else
		{
			if(rootNode.isSelect())
			{
				if(isUnCheck)
					rootNode.setSelect(false);
				selectKnows=selectKnows+rootNode.getName()+",";
				selectKnowIDS=selectKnowIDS+rootNode.getId()+",";
				System.out.println(selectKnows);
			}
		}

	}
	/**
	 * Stores the book id in the current user's preferences. iniBook reads it back on the next
	 * launch. commit writes synchronously.
	 */
	public void saveBook(String selectBookId) {
		UserConfig userConfig = new UserConfig(this);
		SharedPreferences pre = userConfig.getCurrectUserSharedPreferences();
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("selectBookId", selectBookId);
		editor.commit();
	}
	/**
	 * With no saved id, nothing loads, and the list stays empty until the user picks a book.
	 */
	public void iniBook()
	{
		UserConfig userConfig = new UserConfig(this);
		selectBookId = userConfig.getString("selectBookId");
		if(selectBookId!=null && !selectBookId.equals(""))
		{
			downFile downF=new downFile();
			downF.execute(selectBookId);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a book-picker result with code 20 is handled. That path expects data to carry "id"
		// and "name".
		if(requestCode==12 && resultCode==20)
		{
			selectBookId=data.getStringExtra("id");
			String selectBookName=data.getStringExtra("name");
			// This title is replaced by the root's name when downFile finishes.
			top_title.setText(selectBookName);
			saveBook(selectBookId);
			downFile downF=new downFile();
			downF.execute(selectBookId);
		}
	}
	/**
	 * clickOneQuest only shows a toast and does not read its arguments; loadQuest has an empty
	 * body.
	 */
	class myJavaScript
	{
		public myJavaScript()
		{

		}
		public void loadQuest()
		{

		}
		public void clickOneQuest(String questid,String datatype,String datatitle)
		{
			Toast.makeText(Chose_Paper_CreateTBPaper_Activity.this, "选中了一道题", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * A node in the chapter tree. A null parentNode marks the root. selectNode copies select from
	 * a node down to all of its descendants.
	 */
	class Node
	{
		int id;
		String name;
		Node parentNode;
		List<Node> nodes=new ArrayList<Node>();
		boolean select=false;
		public Node() {
			super();
		}
		public Node(String name) {
			super();
			this.name = name;
		}

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public List<Node> getNodes() {
			return nodes;
		}
		public void setNodes(List<Node> nodes) {
			this.nodes = nodes;
		}
		public Node getParentNode() {
			return parentNode;
		}
		public void setParentNode(Node parentNode) {
			this.parentNode = parentNode;
		}
		public boolean isSelect() {
			return select;
		}
		public void setSelect(boolean select) {
			this.select = select;
		}
	}

	/**
	 * Returns true if any entry unticked in the confirmation dialog matches the name, ignoring
	 * case. Leaves are matched by name, not id, so two leaves with the same name are deselected
	 * together.
	 */
	private boolean isUnChecked(String name){
	     for(int i = 0;i < mCheckedIitems.length;i++){
	         if(mCheckedIitems[i] == false && name.equalsIgnoreCase(mItems[i])){
	             return true;
	         }
	     }
	     return false;
	 }
	/**
	 * Walks to the leaves and clears the selection of each one whose name was unticked in the
	 * dialog. Selected leaves with ticked names keep their flag for createPaper.
	 */
	public void setUnSelectKnow(Node rootNode){
	     if(rootNode.getNodes().size()>0)
	     {
	         for(int i=0;i<rootNode.getNodes().size();i++)
	         {
	             setUnSelectKnow(rootNode.getNodes().get(i));
	         }
	     }
	     else
	     {
	         if(rootNode.isSelect() && isUnChecked(rootNode.getName()))
	         {
	             rootNode.setSelect(false);
	         }
	     }
	 }
	/**
	 * Downloads the tree for the book id in params[0]. It returns "ok" when built and null when
	 * the request gives nothing or parsing fails; onPostExecute refreshes the screen either way.
	 */
	class downFile extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params) {
			String restmp = null;
			try
			{
				String bookId=params[0];
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("bookId", bookId));
				String action = "loadBookTree";
				String result = HttpJson.getJsonStr(SystemConfig.PAPER_SERVER_URL, action, nvps);
				if(result!=null)
				{
					// The root must have "name" and "id". If either is missing, the exception is
					// caught below and the result stays null.
					JSONObject obj=new JSONObject(result);
					String name=obj.getString("name");
					int ids = obj.getInt("id");
					// Replacing the root puts the list back at the top level of the new book and
					// drops all earlier selections.
					currectNode=new Node();
					currectNode.parentNode=null;
					currectNode.setName(name);
					currectNode.setId(ids);
					analy(currectNode,obj);
					restmp = "ok";
				}
				else
				{
					restmp=null;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return restmp;
		}
		/**
		 * Turns each object's "nodes" array into children, recursively. A leaf without "nodes"
		 * throws in getJSONArray, and the catch ends that branch. Because each call has its own
		 * try, siblings keep loading, but an error partway through an array skips the entries
		 * after it.
		 */
		public void analy(Node parentNode,JSONObject obj)
		{
			try
			{
				JSONArray knows = obj.getJSONArray("nodes");
				for(int i=0;i<knows.length();i++)
				{
					JSONObject k = knows.getJSONObject(i);
					String name = k.getString("name");
					int ids = k.getInt("id");
					Node newnode=new Node();
					newnode.parentNode=parentNode;
					newnode.setName(name);
					newnode.setId(ids);
					parentNode.getNodes().add(newnode);
					analy(newnode, k);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after the load and closes the spinner opened in onPreExecute.
			top_title.setText(currectNode.getName());
			progressDialog.dismiss();
			listViewAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Chose_Paper_CreateTBPaper_Activity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("正在拼命的加载中...");
			// The spinner cannot be cancelled, so the list cannot be used until the load ends.
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
	/**
	 * Click handler dispatched on the view id: back climbs the tree, and the knowledge button
	 * opens either the settings dialog or the confirmation dialog.
	 */
	public void onclick(View view){
		int id = view.getId();
		switch (id) {
		case R.id.new_btn_back:
			onBackPressed();
			break;
		case R.id.btn_chosed_knowledage:
			// The settings dialog comes first in the auto-book mode, or in book mode for homework
			// or for users whose power is "2". Every other case goes straight to the confirmation
			// list.
			if(TrainOnlineActivity.ChoiceType=="CHOICE_TYPE_ZIDONG_BOOK" || 
					(mType.equals("homework") && TrainOnlineActivity.ChoiceType=="CHOICE_TYPE_BOOK")
					||(user.getPower().equals("2") && TrainOnlineActivity.ChoiceType=="CHOICE_TYPE_BOOK"))
					show_paperSetting();
			else
				show_selectKnow();
			break;
		}
	}
	/**
	 * Resets the counts to 0 and the difficulty to "中", which matches c2 being checked by default.
	 * Then it builds a full-width dialog for question counts and difficulty.
	 */
	public void show_paperSetting(){
		diff = "中";
		xuan_tian=0;
		tian_tian=0;
		jie_tian=0;
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View alertDialogView = getLayoutInflater().inflate(R.layout.answer_xuan, null);
		dialog.setContentView(alertDialogView);
		TextView makeup = (TextView) alertDialogView.findViewById(R.id.dialog_ok);
		TextView cancel = (TextView) alertDialogView.findViewById(R.id.dialog_cancl);
		LinearLayout lay_tian = (LinearLayout) alertDialogView.findViewById(R.id.lay_tian);
		LinearLayout lay_jie = (LinearLayout) alertDialogView.findViewById(R.id.lay_jie);
		TextView diff_title=(TextView) alertDialogView.findViewById(R.id.diff_title);
		if(mType.equals("test")){
			diff_title.setText("测试整体难度");
		}else{
			diff_title.setText("作业整体难度");
		}
		xuan_num=(EditText)alertDialogView.findViewById(R.id.xuan_num);
		tian_num=(EditText)alertDialogView.findViewById(R.id.tian_num);
		jie_num=(EditText)alertDialogView.findViewById(R.id.jie_num);
		xuan_jian=(Button) alertDialogView.findViewById(R.id.xuan_jian);
		xuan_jia=(Button) alertDialogView.findViewById(R.id.xuan_jia);
		tian_jian=(Button) alertDialogView.findViewById(R.id.tian_jian);
		tian_jia=(Button) alertDialogView.findViewById(R.id.tian_jia);
		jie_jian=(Button) alertDialogView.findViewById(R.id.jie_jian);
		jie_jia=(Button) alertDialogView.findViewById(R.id.jie_jia);
		// The fill-in and solution rows are made visible only for homework in book mode. Otherwise
		// they keep the layout's own visibility.
		if(mType.equals("homework") && TrainOnlineActivity.ChoiceType=="CHOICE_TYPE_BOOK"){
			lay_tian.setVisibility(View.VISIBLE);
			lay_jie.setVisibility(View.VISIBLE);
		}
		xuan_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field counts as 0 and the value never drops below 0. parseInt needs the
				// text to be digits.
				int n=0;
				if(xuan_num.getText().toString().trim()!=null && !xuan_num.getText().toString().trim().equals(""))
				{
					n=Integer.parseInt(xuan_num.getText().toString());
				}
				if (n>0) {
					xuan_num.setText((n-1)+"");
				}
			}
		});
		xuan_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding one is allowed only while all three counts total less than 30, so the
				// total tops out at 30. For example 10+10+9=29 becomes 30, and the next press
				// shows the toast.
				int tian_num_tian=0,xuan_num_tian=0,jie_num_tian=0;
				if(tian_num.getText().toString()!=null && !tian_num.getText().toString().equals("")){
					tian_num_tian=Integer.parseInt(tian_num.getText().toString().trim());
				}
				if(xuan_num.getText().toString()!=null && !xuan_num.getText().toString().equals("")){
					xuan_num_tian=Integer.parseInt(xuan_num.getText().toString().trim());
				}
				if(jie_num.getText().toString()!=null && !jie_num.getText().toString().equals("")){
					jie_num_tian=Integer.parseInt(jie_num.getText().toString().trim());
				}
				if(tian_num_tian+xuan_num_tian+jie_num_tian>=30){
					Toast.makeText(Chose_Paper_CreateTBPaper_Activity.this, "试卷总题数不能超过30道", Toast.LENGTH_LONG).show();
				}else{
					if(tian_num_tian+xuan_num_tian+jie_num_tian>=30){
						Toast.makeText(Chose_Paper_CreateTBPaper_Activity.this, "试卷总题数不能超过30道", Toast.LENGTH_LONG).show();
					}else{
						if(xuan_num_tian<30){
							xuan_num.setText((xuan_num_tian+1)+"");
						}
					}
				}
			}
		});
		tian_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int m=0;
				if(tian_num.getText().toString().trim()!=null && !tian_num.getText().toString().trim().equals("")){
				 m=Integer.parseInt(tian_num.getText().toString());
				}
				if (m>0) {
					tian_num.setText((m-1)+"");
				}
			}
		});
		// Same limit as the choice plus button. The fill-in field is read again before it is
		// incremented.
		tian_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int tian_num_tian=0,xuan_num_tian=0,jie_num_tian=0;
				if(tian_num.getText().toString()!=null && !tian_num.getText().toString().equals("")){
					tian_num_tian=Integer.parseInt(tian_num.getText().toString().trim());
				}
				if(xuan_num.getText().toString()!=null && !xuan_num.getText().toString().equals("")){
					xuan_num_tian=Integer.parseInt(xuan_num.getText().toString().trim());
				}
				if(jie_num.getText().toString()!=null && !jie_num.getText().toString().equals("")){
					jie_num_tian=Integer.parseInt(jie_num.getText().toString().trim());
				}
				if(tian_num_tian+xuan_num_tian+jie_num_tian>=30){
					Toast.makeText(Chose_Paper_CreateTBPaper_Activity.this, "试卷总题数不能超过30道", Toast.LENGTH_LONG).show();
				}else{
					if(tian_num_tian+xuan_num_tian+jie_num_tian>=30){
						Toast.makeText(Chose_Paper_CreateTBPaper_Activity.this, "试卷总题数不能超过30道", Toast.LENGTH_LONG).show();
					}else{
						int m=0;
						if(tian_num.getText().toString()!=null && !tian_num.getText().toString().equals("")){
							m=Integer.parseInt(tian_num.getText().toString().trim());
						}
						if (m<30) {
							tian_num.setText((m+1)+"");
						}
					}
				}
			}
		});
		// Same decrement rule as the choice minus button, applied to the solution count.
		jie_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int n=0;
				if(jie_num.getText().toString().trim()!=null && !jie_num.getText().toString().trim().equals("")){
					n=Integer.parseInt(jie_num.getText().toString());
					}
				if (n>0) {
					jie_num.setText((n-1)+"");
				}
			}
		});
		// A solution question can be added only while the total of all three counts is below 30.
		jie_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int tian_num_tian=0,xuan_num_tian=0,jie_num_tian=0;
				if(tian_num.getText().toString()!=null && !tian_num.getText().toString().equals("")){
					tian_num_tian=Integer.parseInt(tian_num.getText().toString().trim());
				}
				if(xuan_num.getText().toString()!=null && !xuan_num.getText().toString().equals("")){
					xuan_num_tian=Integer.parseInt(xuan_num.getText().toString().trim());
				}
				if(jie_num.getText().toString()!=null && !jie_num.getText().toString().equals("")){
					jie_num_tian=Integer.parseInt(jie_num.getText().toString().trim());
				}
				if(tian_num_tian+xuan_num_tian+jie_num_tian>=30){
					Toast.makeText(Chose_Paper_CreateTBPaper_Activity.this, "试卷总题数不能超过30道", Toast.LENGTH_LONG).show();
				}else{
					int n=0;
					if(jie_num.getText().toString()!=null && !jie_num.getText().toString().equals("")){
						n=Integer.parseInt(jie_num.getText().toString().trim());
					}
					if(n<30){
						jie_num.setText((n+1)+"");
					}
				}
			}
		});
		c1=(CheckBox)alertDialogView.findViewById(R.id.paper_yi);
		c2=(CheckBox)alertDialogView.findViewById(R.id.paper_er);
		c3=(CheckBox)alertDialogView.findViewById(R.id.paper_san);
		c2.setChecked(true);
		// The three boxes act as one choice. Checking c1 unchecks c2, whose listener sets diff to
		// "", so diff is assigned last. Unchecking the only checked box leaves diff empty, and the
		// OK button then refuses to go on.
		c1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					c2.setChecked(false);
					c3.setChecked(false);
					diff = "易";
				}else{
					diff = "";
				}
			}
		});
		c2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					c1.setChecked(false);
					c3.setChecked(false);
					diff = "中";
				}else{
					diff = "";
				}
			}
		});
		c3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					c1.setChecked(false);
					c2.setChecked(false);
					diff = "难";
				}else{
					diff ="";
				}
			}
		});
		// Saves the three counts into fields that createPaper sends on. It rejects a total of 0, a
		// total above 30, or no difficulty, and keeps the dialog open in those cases. For example
		// 12+10+8=30 passes and opens the confirmation list.
		makeup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tian_num.getText().toString()!=null && !tian_num.getText().toString().equals("")){
					tian_tian=Integer.parseInt(tian_num.getText().toString().trim());
				}
				if(xuan_num.getText().toString()!=null && !xuan_num.getText().toString().equals("")){
					xuan_tian=Integer.parseInt(xuan_num.getText().toString().trim());
				}
				if(jie_num.getText().toString()!=null && !jie_num.getText().toString().equals("")){
					jie_tian=Integer.parseInt(jie_num.getText().toString().trim());
				}
				if(xuan_tian+tian_tian+jie_tian==0){
					Toast.makeText(Chose_Paper_CreateTBPaper_Activity.this, "您还未选择题目数", Toast.LENGTH_LONG).show();
				}else{
					if(xuan_tian+tian_tian+jie_tian>30){
						Toast.makeText(Chose_Paper_CreateTBPaper_Activity.this, "试卷总题数不能超过30道", Toast.LENGTH_LONG).show();
					}else{
						if(diff.equals("")){
							Toast.makeText(Chose_Paper_CreateTBPaper_Activity.this, "请选择试卷难度", Toast.LENGTH_LONG).show();
						}else{
							if(xuan_tian+tian_tian+jie_tian>0 && xuan_tian+tian_tian+jie_tian<=30){
								show_selectKnow();
							}
							dialog.dismiss();
						}
					}
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		WindowManager m = this.getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		// Widens the dialog to the width of the display after it is shown.
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);
	}
	/**
	 * Counts confirmed in the settings dialog. They stay 0 when the confirmation list is reached
	 * without that dialog.
	 */
	int xuan_tian=0,tian_tian=0,jie_tian=0;
	public void show_selectKnow() {
		// Collects with false so the tree keeps its selections while the dialog lists them.
		selectKnows = "";
		selectKnowIDS = "";
		getSelectKnow(getRootNode(currectNode),false);
		if (selectKnows.length() == 0) {
			UIUtils.Toast(this, "请选择知识点");
		} else {
			// Each collected name becomes one entry, all ticked at first. A name that contains a
			// comma would split into two entries.
			mItems = selectKnows.split(",");
			mCheckedIitems = new boolean[mItems.length];
			Arrays.fill(mCheckedIitems, true);
			mBuilder.setMultiChoiceItems(mItems, mCheckedIitems,new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which,	boolean isChecked) {
					// Keeps the flag array in step with the ticks, so isUnChecked sees the final
					// state.
					mCheckedIitems[which] = isChecked;
				}
			});
			mBuilder.setCancelable(false);
			// The dialog cannot be cancelled, so this button is the only way out. It applies the
			// unticks to the tree and then calls createPaper; bChange only decides whether the
			// list is redrawn.
			mBuilder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							boolean bChange = false;
							for(int i=0;i < mCheckedIitems.length;i++){
								if(!mCheckedIitems[i]){
									bChange = true;
									break;
								}
							}
							setUnSelectKnow(getRootNode(currectNode));
							createPaper();
							if(bChange){
							listViewAdapter.notifyDataSetChanged();
							}
						}
					});
			final Dialog dlg = mBuilder.create();
			dlg.show();
		}
	}
	/**
	 * Collects the remaining selected leaf ids and clears them. If everything was unticked, the id
	 * string is empty and only a toast is shown. Otherwise it sends the ids, the book, the three
	 * counts and the difficulty to the edit screen, then closes this one.
	 */
	public void createPaper(){
		selectKnowIDS = "";
		getSelectKnow(getRootNode(currectNode),true);
		if(selectKnowIDS==null || selectKnowIDS.equals(""))
		{
			Toast.makeText(Chose_Paper_CreateTBPaper_Activity.this, "没有选择章节，不能组卷!", 2000).show();
		}
		else
		{
			listViewAdapter.notifyDataSetChanged();
			Intent intent=new Intent(Chose_Paper_CreateTBPaper_Activity.this,Chose_Paper_TBPaperEdit_Activity.class);
			intent.putExtra("type", mType);
			intent.putExtra("trainType",trainType);
			intent.putExtra("selectKnows", selectKnowIDS);
			intent.putExtra("bookId", selectBookId);
			intent.putExtra("xuan", xuan_tian);
			intent.putExtra("tian", tian_tian);
			intent.putExtra("jie", jie_tian);
			intent.putExtra("diff", diff);
			intent.putExtra("subject", getIntent().getStringExtra("subject"));
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Shows the children of currectNode. Changing currectNode and calling notifyDataSetChanged is
	 * how the activity moves between levels.
	 */
	class ListViewAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater listContainer;
		public ListViewAdapter(Context context) {
			super();
			this.context=context;
			listContainer = LayoutInflater.from(context);
		}
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return currectNode.getNodes().size();
		}
		@Override
		public Object getItem(int position) {
			return currectNode.getNodes().get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are found by position through getItem.
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.e("method", "getView");
			ListItemView listItemView = new ListItemView();
			// A new row is inflated on every call, so no row reuses another node's checkbox
			// listener.
			convertView = listContainer.inflate(R.layout.listitems_know, null);
			listItemView.textView = (TextView)convertView.findViewById(R.id.textView);
			listItemView.checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
			listItemView.img_ico = (ImageView)convertView.findViewById(R.id.img_ico);
			convertView.setTag(listItemView);
			final Node node=(Node) getItem(position);
			// Nodes with children get the directory icon and leaves get the question icon.
			if(node.getNodes().size()>0)
			{
				listItemView.img_ico.setImageResource(R.drawable.dir);
			}
			else
			{
				listItemView.img_ico.setImageResource(R.drawable.quest);
			}
			// The listener is attached before setChecked below. If the stored state differs from
			// the inflated default, drawing the row fires it, which writes the same value back,
			// cascades it to descendants and recounts.
			listItemView.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Ticking a chapter selects every leaf beneath it through selectNode; the
					// selected-leaf count is then rebuilt from the root.
					node.setSelect(isChecked);
					selectNode(node);
					mKnowladgeCount = 0;
					getSelectKnowCount(getRootNode(currectNode));
				}
			});
			System.out.println(node.getName()+"  "+node.isSelect());
			listItemView.checkbox.setChecked(node.isSelect());
			listItemView.textView.setText(node.getName());
			return convertView;
		}
		
		
		public final class ListItemView {
			public TextView textView;
			public CheckBox  checkbox;
			public ImageView img_ico;
		}
	}
	/**
	 * Copies the source's flag to each descendant, depth first. A leaf has no children, so nothing
	 * changes.
	 */
	public void selectNode(Node source)
	{
		for(int i=0;i<source.getNodes().size();i++)
		{
			Node subnode=source.getNodes().get(i);
			subnode.setSelect(source.isSelect());
			selectNode(subnode);
		}
	}
	@Override
	public void onBackPressed() {
		// Back moves up one level while a parent exists. Only at the root does it close the
		// activity.
		if(currectNode.getParentNode()!=null)
		{
			currectNode=currectNode.getParentNode();
			listViewAdapter.notifyDataSetChanged();
		}
		else
		{
			finish();
			super.onBackPressed();
		}
	}
}
