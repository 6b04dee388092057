/*
 * Shows a server-loaded knowledge-point tree for a chosen subject, lets the user tick leaf points,
 * and opens the paper-editing screen with the ticked titles joined by commas. Picking a subject
 * clears the tree and runs downFile, which fills the flat knowList in the background and then
 * shows the top-level nodes. Row clicks descend into children and back climbs through parent keys,
 * with cknow and currectList always moved together. Ticks live in each Know's select flag. The
 * review dialog hands its result to a createPaper thread, which posts messages that the UI-thread
 * handler turns into spinners, toasts, an optional count dialog and the final launch.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.NetServices;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.znjxpt.data.GradeSubjectTable;
import com.prinotix.znjxpt.util.UIUtils;
import com.prinotix.znjxpt.view.SubjectSpinner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据知识点组卷 知识点树
 * 
 */

@SuppressLint("ShowToast")
public class ChoseKnowPaperActivity extends Activity {

	/**
	 * Bound used by checkSelectKnowCount: with 14 ticked points it returns true, and with 15 it
	 * returns false.
	 */
	private static final int MAX_KNOWLADGE_COUNT = 15; // 知识点支持的最大选择数

	ListViewAdapter listViewAdapter; // 数据适配器

	Button btn_createPaper;

	CustomAlertDialog alertDialog;

	ProgressDialog progressDialog;

	String rootTitle;
	ListView newlist;
	TextView top_title;
	Handler handler;
	String mSubject = "";

	/**
	 * Every node of the whole tree, stored flat; the hierarchy is rebuilt by matching a node's
	 * parentKey to another node's key, and top-level nodes have parentKey "".
	 */
	List<Know> knowList = new ArrayList<Know>(); // 存放知识点树
	String currectKey = ""; // 默认的key
	/**
	 * The children of cknow that the adapter shows; it is replaced by a new list on each move
	 * rather than edited.
	 */
	List<Know> currectList = new ArrayList<Know>(); // 当前显示的数据

	// 常量控制消息
	private final int msgStart = 0;
	/**
	 * The what codes below are switched on in handleMessage, so each must stay distinct.
	 */
	private final int msgRefresh = 1;
	private final int msgLoadFailed = 2;
	private final int msgNoSelection = 68; // 没选择知识点
	private final int msgCountSelect = 85; // 数量选择
	private final int msgStartCompose = 102; // 开始生成试卷

	private String mType = ""; // 标记从哪里进来
	private AlertDialog.Builder mBuilder = null;
	/**
	 * Parallel to mCheckedIitems: both arrays are rebuilt with the same length each time the
	 * review dialog opens, and isUncheck reads them by shared index.
	 */
	private String[] mItems = null; // 选择知识
	User user;
	private boolean[] mCheckedIitems = null; // 选择对话框的内容

	String checked_know = "";
	/**
	 * The node whose children are on screen; the adapter shows its title in the header. The
	 * placeholder has key "" so its children are the top-level nodes, and parentKey "-1" so back
	 * from it finds no node and finishes.
	 */
	Know cknow = new Know("所有知识点", "", "-1");
	/**
	 * Sent as the questNum extra; it stays 0 until a count is chosen in show_num.
	 */
	int questNum = 0;

	/**
	 * 获取子知识点
	 * 
	 * @param parentKey
	 *            父节点的Key
	 * @return 子知识点列表
	 */
	public List<Know> getChildKnowList(String parentKey) {
		// Linear scan over knowList, keeping its order; it returns an empty list for a leaf or an
		// unknown key.
		List<Know> lst = new ArrayList<Know>();
		for (int i = 0; i < knowList.size(); i++) {
			if (knowList.get(i).getParentKey().equals(parentKey)) {
				lst.add(knowList.get(i));
			}
		}
		return lst;
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置视图
		setContentView(R.layout.chose_activity_knowpaper);
		// 屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ExitApplication.getInstance().addActivity(this);
		user = new UserConfig(this).getCurrentUser();

		mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("已选知识点");
		top_title = (TextView) findViewById(R.id.new_top_title);
		newlist = (ListView) findViewById(R.id.new_listView);

		listViewAdapter = new ListViewAdapter(this);

		// 设置数据源适配器
		newlist.setAdapter(listViewAdapter);

		// 添加点击监视器
		newlist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Know know = (Know) parent.getItemAtPosition(position);
				List<Know> list = getChildKnowList(know.getKey());

				// Leaves do nothing on click; they are ticked through their checkbox instead.
				if (list.size() != 0) {
					cknow = know;
					currectList = list;
					listViewAdapter.notifyDataSetChanged();
				}
			}
		});

		btn_createPaper = (Button) findViewById(R.id.btn_createPaper);// 立即组卷
		btn_createPaper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// getSelectKnow also clears every select flag, so the refresh below unticks all
				// boxes, and a second tap without new ticks shows the toast.
				String selectKnows = getSelectKnow();

				if (selectKnows != null && !selectKnows.equals("")) {

					listViewAdapter.notifyDataSetChanged();
					Intent intent = new Intent(ChoseKnowPaperActivity.this,
							Chose_Paper_TBPaperEdit_Activity.class);
					intent.putExtra("selectKnows", selectKnows);
					intent.putExtra("type", mType);
					intent.putExtra("subject", mSubject);
					startActivity(intent);
				} else {
					Toast.makeText(ChoseKnowPaperActivity.this, "没有选择章节，不能组卷!", 2000)
							.show();
				}
			}
		});

		TrainOnlineActivity.modifyBtnText(this,btn_createPaper);
		
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread even when
		// createPaper or doInBackground posts from another thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case msgStart:
					// Each msgStart makes a new dialog and overwrites the field, so later cases
					// dismiss only the most recent spinner.
					progressDialog = new ProgressDialog(
							ChoseKnowPaperActivity.this);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在拼命的加载中...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					break;
				case msgRefresh:
					progressDialog.dismiss();
					listViewAdapter.notifyDataSetChanged();
					break;
				case msgLoadFailed:
					Toast.makeText(ChoseKnowPaperActivity.this, "列表加载失败，请稍后再试",
							2000).show();
					progressDialog.dismiss();
					break;
				case msgNoSelection:
					progressDialog.dismiss();
					Toast.makeText(ChoseKnowPaperActivity.this, "没有选择章节，不能组卷!",
							2000).show();
					break;
				// Only test mode with power "2" asks for a question count. Other users go straight
				// to composing with whatever questNum holds: 0 at first, or the last count chosen.
				case msgCountSelect:
					if (mType.equals("test")
							&& user.getPower().equals("2")) {
						// the count dialog can be cancelled: the spinner must not stay behind it
						progressDialog.dismiss();
						show_num(msg.obj.toString());
					} else
					{
						// Re-posted as msgStartCompose with the same selection string, so both
						// paths launch the editor through a single case.
						Message msg1=new Message();
						msg1.what=msgStartCompose;
						msg1.obj=msg.obj.toString();
						handler.sendMessage(msg1);
					}
					break;
				case msgStartCompose:// 开始生成试卷
					listViewAdapter.notifyDataSetChanged();
					progressDialog.dismiss();
					Intent intent = new Intent(ChoseKnowPaperActivity.this,
							Chose_Paper_TBPaperEdit_Activity.class);
					intent.putExtra("selectKnows", msg.obj.toString());
					intent.putExtra("type", mType);
					intent.putExtra("questNum", "" + questNum);
					intent.putExtra("subject", mSubject);
					startActivity(intent);
					break;
				}
			}
		};

		final SubjectSpinner subjectSpinner = (SubjectSpinner) this
				.findViewById(R.id.spn_grade_subject);

		subjectSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				mSubject = subjectSpinner.getSubjectByPosition(arg2);

				// Only the title is reset here, so the header reads as the root while the new tree
				// loads.
				cknow.setTitle("所有知识点");

				UserConfig usr = new UserConfig(ChoseKnowPaperActivity.this);
				usr.setChoseSubject(mSubject);
				knowList.clear();
				currectList.clear();

				downFile downF = new downFile();
				// The subject name is converted by GradeSubjectTable.getEng before the request,
				// and the task adds nodes to knowList, which was cleared just above.
				downF.execute(GradeSubjectTable.getEng(mSubject), "");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// mType decides the endpoint in downFile and whether the count dialog appears ("test" with
		// power "2").
		mType = getIntent().getStringExtra("type");
		String choseSubject=new UserConfig(this).getChoseSubject();
		// A subject is restored only if one was saved by an earlier selection in onItemSelected.
		if(!choseSubject.isEmpty()) 
		{
			subjectSpinner.setDefalut(choseSubject);
		}
	}

	// 控制生成题目数
	public void show_num(final String obj) {
		// Reset so that confirming needs a fresh choice. The two boxes exclude each other (5 or
		// 10). Unticking a box does not reset questNum.
		questNum = 0;
		View view = LayoutInflater.from(this).inflate(R.layout.rg_answer_num,
				null);
		final CheckBox rg_shi = (CheckBox) view.findViewById(R.id.cb_shi);
		final CheckBox rg_wu = (CheckBox) view.findViewById(R.id.cb_wu);
		rg_wu.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					questNum = 5;
					rg_shi.setChecked(false);
				}
			}
		});
		rg_shi.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					questNum = 10;
					rg_wu.setChecked(false);
				}
			}
		});
		alertDialog = new CustomAlertDialog(this);
		alertDialog.setTitle("请选择生成题目数");
		alertDialog.setCancelable(true);
		alertDialog.setContentView(view);

		// The dialog stays open while questNum is 0; once a count is picked, obj is forwarded
		// unchanged as the selection string.
		alertDialog.setOnPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (questNum == 0) {
					Toast.makeText(ChoseKnowPaperActivity.this, "您尚未选择生成的题目数",
							Toast.LENGTH_LONG).show();
				} else {
					Message msg=new Message();
					msg.what=msgStartCompose;
					msg.obj=obj;
					handler.sendMessage(msg);
					alertDialog.dismiss();
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * 用于设置弹出框
	 * 
	 * @return 返回选择的知识点
	 */
	public String getSelectKnowDefault() {
		// Builds the same comma-terminated list as getSelectKnow (e.g. "A,B,") but leaves the
		// flags set; it returns "" when nothing is ticked.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < knowList.size(); i++) {
			if (knowList.get(i).isSelect()) {
				sb.append(knowList.get(i).getTitle() + ",");
			}
		}
		return sb.toString();
	}

	/**
	 * 检查知识点数是否超限制
	 * 
	 * @return 选择数量是否少于15个
	 */
	public boolean checkSelectKnowCount() {
		int count = 0;
		for (int i = 0; i < knowList.size(); i++) {
			if (knowList.get(i).isSelect()) {
				count++;
			}
		}

		if (count < MAX_KNOWLADGE_COUNT) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取所有选择的知识点
	 * 
	 * @return 选择的知识点
	 */
	public String getSelectKnow() {
		// Reading the selection consumes it: each ticked node is unticked as its title is
		// appended, so an immediate second call returns "".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < knowList.size(); i++) {
			if (knowList.get(i).isSelect()) {
				knowList.get(i).setSelect(false);
				sb.append(knowList.get(i).getTitle() + ",");
			}
		}
		return sb.toString();
	}

	/**
	 * Returns true when some entry unticked in the review dialog has this text, ignoring case; two
	 * nodes with the same title both count as unticked.
	 */
	private boolean isUncheck(String text) {
		for (int i = 0; i < mCheckedIitems.length; i++) {
			if (!mCheckedIitems[i]) {
				if (mItems[i].equalsIgnoreCase(text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Leaves are handled directly and inner nodes recurse into their children. The leaf flag comes
	 * from getView, so a node never rendered counts as inner and recurses into an empty list.
	 * Called with the whole knowList, a leaf may be visited more than once, which changes nothing
	 * further.
	 */
	private void setUnSelectKnow(List<Know> lstSelectKnow) {
		for (int i = 0; i < lstSelectKnow.size(); i++) {
			if (lstSelectKnow.get(i).isLeaf()) {
				if (lstSelectKnow.get(i).isSelect()) {
					if (isUncheck(lstSelectKnow.get(i).getTitle())) {
						lstSelectKnow.get(i).setSelect(false);
					}
				}
			} else {
				List<Know> list = getChildKnowList(lstSelectKnow.get(i).key);
				setUnSelectKnow(list);
			}
		}
	}

	public void onclick(View target) {

		switch (target.getId()) {

		case R.id.new_btn_back:
			onBackPressed();
			break;

		case R.id.btn_chosed_knowledage:

			String selectKnows = getSelectKnowDefault();
			if (selectKnows.length() == 0) {
				UIUtils.Toast(this, "请选择知识点");
				break;
			}

			// String.split drops trailing empty strings, so "A,B," gives ["A","B"]; a title that
			// contains a comma becomes two entries.
			mItems = selectKnows.split(",");
			// The titles still ticked in the dialog; it starts with every entry, matching the
			// all-true array below.
			final List<String> knows = new ArrayList<String>();
			for (int i = 0; i < mItems.length; i++) {
				knows.add(mItems[i]);
			}
			mCheckedIitems = new boolean[mItems.length];
			Arrays.fill(mCheckedIitems, true);

			mBuilder.setMultiChoiceItems(mItems, mCheckedIitems,
					new OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which, boolean isChecked) {

							mCheckedIitems[which] = isChecked;
							String know = mItems[which];
							if (isChecked) {
								// 重新勾选时放回列表
								if (!knows.contains(know)) {
									knows.add(know);
								}
							} else {
								// Removes entries equal to the unticked title, so the confirm
								// handler only sees titles that are still ticked.
								for (int i = 0; i < knows.size(); i++) {
									if (knows.get(i).equals(know)) {
										knows.remove(i);
									}
								}
							}
						}
					});
			mBuilder.setCancelable(true);
			mBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {

							// Rebuilt on every confirm with a trailing comma, e.g. "A,B,"; an
							// empty list sends "" so createPaper reports no selection.
							checked_know = "";
							dialog.dismiss();

							if (knows.size() > 0) {
								for (int i = 0; i < knows.size(); i++) {
									checked_know += knows.get(i) + ",";
								}
								createPaper CP = new createPaper(checked_know);
								CP.start();
							} else {
								createPaper CP = new createPaper("");
								CP.start();
							}
						}
					});

			Dialog dlg = mBuilder.create();
			dlg.show();
			break;
		}
	}

	/**
	 * Runs off the UI thread. It posts msgStart, clears the flags of points unticked in the
	 * dialog, then posts either msgCountSelect with the string or msgNoSelection.
	 */
	class createPaper extends Thread {
		Message msg = null;
		String know;

		createPaper(String know) {
			this.know = know;
		}

		@Override
		public void run() {

			msg = new Message();
			msg.what = msgStart;
			handler.sendMessage(msg);
			if (know != null && !know.equals("")) {
				setUnSelectKnow(knowList);

				msg = new Message();
				msg.what = msgCountSelect;
				msg.obj = know;
				handler.sendMessage(msg);
			} else {
				// mItems was filled by the dialog that launched this thread, so it is non-null
				// here.
				if (mItems.length > 0) {
					setUnSelectKnow(knowList);
				}

				msg = new Message();
				msg.what = msgNoSelection;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onBackPressed() {

		 // Example: if cknow is a top-level node with parentKey "", getKnowByKey returns the root
		 // placeholder, and the top-level nodes are shown again. If cknow is the placeholder
		 // itself, "-1" matches no key and the activity finishes.
		 Know know=getKnowByKey(cknow.getParentKey());
		 if(know!=null)
		 {
			 List<Know> list=getChildKnowList(know.getKey());
			 if(list.size()>0)
			 {
				 currectList=list;
				 cknow=know;
				 listViewAdapter.notifyDataSetChanged();
			 }
			 else
			 {
				 // Reached when the parent has no children in knowList.
				 super.onBackPressed(); 
			 }
		 }
		 else
		 {
			 finish();
			 super.onBackPressed();
		 }
	}

	/**
	 * 获取当前knowlist现在的知识点所在的对象
	 * 
	 * @param key
	 */
	public Know getKnowByKey(String key) {
		// An empty key yields a fresh root placeholder whose key "" leads getChildKnowList to the
		// top-level nodes. Any other key with no match gives null.
		if (!key.equals("")) {
			for (int i = 0; i < knowList.size(); i++) {
				if (knowList.get(i).getKey().equals(key)) {
					return knowList.get(i);
				}
			}
			return null;
		} else {
			return new Know("所有知识点", "", "-1");
		}
	}

	/**
	 * One tree node. The leaf flag is set whenever getView renders the node, and the select flag
	 * is set by its row checkbox.
	 */
	class Know {

		public Know(String title, String key, String parentKey) {
			this.title = title;
			this.key = key;
			this.parentKey = parentKey;
		}

		String title;
		String key;
		String parentKey;
		boolean leaf;
		boolean select;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getParentKey() {
			return parentKey;
		}

		public void setParentKey(String parentKey) {
			this.parentKey = parentKey;
		}

		public boolean isLeaf() {
			return leaf;
		}

		public void setLeaf(boolean leaf) {
			this.leaf = leaf;
		}

		public boolean isSelect() {
			return select;
		}

		public void setSelect(boolean select) {
			this.select = select;
		}

	}

	/**
	 * 下载知识点树
	 * 
	 */
	class downFile extends AsyncTask<String, Integer, String> {
		/**
		 * Returns "ok" only after the whole array is parsed. It returns null when the response is
		 * null or when parsing throws, and a throw also posts msgLoadFailed.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String path = "loadSelectKnowTree";
				// If mType is null, this throws inside the try, and the load ends as a failure.
				if (mType.equalsIgnoreCase("homework")) {
					path = "loadKnowTree";
				}
				String json = NetServices.executeHttpGet(SystemConfig.PAPER_SERVER_URL
						+ path
						+ "?subject="
						+ URLEncoder.encode(params[0]));

				if (json != null) {
					JSONObject retObject = new JSONObject(json);
					// The response must be an object with a "knowList" array of objects holding
					// title, knowKey and parentKnowKey. A missing field throws part-way and leaves
					// the nodes already added in knowList.
					JSONArray lstKnow = retObject.getJSONArray("knowList");
					for (int i = 0; i < lstKnow.length(); i++) {
						JSONObject know = lstKnow.getJSONObject(i);

						Know know_Item = new Know(know.getString("title"),
								know.getString("knowKey"), know
										.getString("parentKnowKey"));

						knowList.add(know_Item);
					}

					result = "ok";
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = msgLoadFailed;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a successful load switches the list to the top-level nodes. msgRefresh is sent
			// either way, so the spinner is dismissed even after a failure.
			if (result != null) {
				try {
					List<Know> list = getChildKnowList("");
					currectList = list;
					top_title.setText(rootTitle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Message msg = new Message();
			msg.what = msgRefresh;
			handler.sendMessage(msg);

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so every load shows its own spinner.
			Message msg = new Message();
			msg.what = msgStart;
			handler.sendMessage(msg);

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	class ListViewAdapter extends BaseAdapter {

		private LayoutInflater listContainer; // 视图容器
		Context context;

		public ListViewAdapter(Context context) {
			this.context = context;

			// 创建视图容器并设置上下文
			listContainer = LayoutInflater.from(context);
		}

		@Override
		public void notifyDataSetChanged() {
			// Overriding this keeps the header in step with cknow on every refresh, including the
			// ones the handler triggers.
			top_title.setText(cknow.getTitle());
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return currectList.size();
		}

		@Override
		public Object getItem(int arg0) {

			return currectList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The id is not used for lookup; the click listener fetches the item by position
			// instead.
			return 0;
		}

		/**
		 * ListView Item设置
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Log.e("method", "getView");
			// 自定义视图
			ListItemView listItemView = null;

			if (convertView == null) {
				listItemView = new ListItemView();
				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(R.layout.listitems_knowpaper,
						null);

				// 获取控件对象
				listItemView.textView = (TextView) convertView
						.findViewById(R.id.textView);

				listItemView.img_ico = (ImageView) convertView
						.findViewById(R.id.img_ico);

				listItemView.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox);

				// 设置控件集到convertView
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			final Know node = currectList.get(position);
			String name = node.getTitle();

			// The leaf flag is recomputed at render time: a node with children shows the folder
			// icon and no checkbox.
			List<Know> list = getChildKnowList(node.getKey());
			if (list.size() > 0) {
				node.setLeaf(false);
				listItemView.img_ico.setImageResource(R.drawable.dir);
				listItemView.checkbox.setVisibility(View.GONE);
			} else {
				node.setLeaf(true);
				listItemView.img_ico.setImageResource(R.drawable.quest);
				listItemView.checkbox.setVisibility(View.VISIBLE);
			}

			// The listener is replaced before setChecked, so the state written back goes to this
			// row's node and not to the node a recycled row showed before.
			listItemView.checkbox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {

							if (arg1) {
								node.setSelect(arg1);
							} else {
								node.setSelect(arg1);
							}
						}
					});
			listItemView.checkbox.setChecked(node.isSelect());

			// 设置文字和图片
			listItemView.textView.setText(name);
			return convertView;
		}

		// ListItem容器
		public final class ListItemView {
			public TextView textView;
			public ImageView img_ico;
			public CheckBox checkbox;
		}
	}
}
