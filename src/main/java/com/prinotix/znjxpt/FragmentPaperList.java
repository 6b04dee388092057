/*
 * Shows the user's paper list with pull-to-refresh and opens a paper when its row is tapped,
 * unless the account is overdue. onCreateView binds the PullDownView's list to ListViewAdapter,
 * which reads the outer listItems directly. It then starts a load through refreshAnswerList, whose
 * loadAnswerListFromCloud task posts the user name with the loadPaperList action and parses the
 * JSON array into Paper objects. Those objects become listItems on the main thread. freshListByTag
 * lets the host mark one paper as published without a reload.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import com.lorvaro.model.Paper;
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
public class FragmentPaperList extends Fragment {
	Util util = new Util();
	public static final int EDITDIALOG = 1;
	public static final String BROADCAST_HANS = "has";
	CustomAlertDialog c;
	private int pageIndex = 1;
	private View parentView;
	PullDownView  pullDownView;
	ScrollOverListView listview;
	ListViewAdapter listViewAdapter;
	// onPostExecute swaps in a new list here, while freshListByTag changes a status inside the
	// current one.
	private List<Paper> listItems = new ArrayList<Paper>();
	Handler hanlder = new Handler();

	File file;
	User user;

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
		parentView = inflater.inflate(R.layout.paperlist, container, false);
		this.getActivity().getWindow()
		.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		UserConfig u = new UserConfig(this.getActivity());
		// isOverdue is checked against this cached User at click time, so an account change is
		// seen only after the view is built again.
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
				// An overdue account gets the dialog instead, and the tapped row is not opened.
				if(user.isOverdue()){
					c = new CustomAlertDialog(getActivity());
					c.setTitle(getString(R.string.app_name));
					c.setMessage("您的账号已经过期\n为不影响您的使用请及时充值");
					c.setCancelable(true);
					// The positive button closes the dialog and opens a browser view of a page on
					// the configured website. It passes the user name, run through Util.escape
					// twice, and the stored password as query values.
					c.setOnPositiveButton("现在充值", 
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									c.dismiss();
									String username = 	user.getUserName();
									String userPassWord = user.getPassword();
									username = Util.escape(Util.escape(username));
									Uri uri = Uri.parse(SystemConfig.webSiteUrl+"/User/CheckUser.asp?UserName="+ username+"&UserPassword="+userPassWord+"&RedAdds=chongzhi");
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							});
					// The neutral button only closes the dialog.
					c.setOnNeutralButton("稍后再说",
							new android.view.View.OnClickListener() {
								public void onClick(View v) {
									c.dismiss();
								}
							});
					c.show();
				}else{
					// The click position indexes listItems directly. PaperActivity gets the
					// paper's tag, the user name and this class as its origin.
					Paper p = listItems.get(position);
					Intent intent = new Intent(getActivity(),PaperActivity.class); 
					//启动  
					intent.putExtra("type", "paper");
					intent.putExtra("tag", p.getTag());
					intent.putExtra("userName", user.getUserName());
					intent.putExtra("from", "FragmentPaperList");
					startActivity(intent); 
				}

			}  
		})  ;

		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				// Posted through the Handler so the reload runs after the pull callback returns.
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
						// 0, so nothing is fetched here.
						pageIndex = pageIndex + 1;
						refreshAnswerList(1);
					}
				});
			}
		});

		refreshAnswerList(0);
		return parentView;

	}
	// Reads a fresh User on each call. Only num 0 resets pageIndex to 1 and starts a new task,
	// with the user name and the page index as text.
	public void refreshAnswerList(int num) {
		UserConfig u = new UserConfig(getActivity());
		User user = u.getCurrentUser();
		if(num == 0){
			loadAnswerListFromCloud load = new loadAnswerListFromCloud();
			pageIndex=1;
			load.execute(user.getUserName(),""+pageIndex);
		}
	}
	
	// Unlike the homework list, only the first row whose tag matches, ignoring case, and whose
	// status is "0" becomes "1" before the loop stops. With two "0" rows tagged A, only the first
	// changes. With no match, no notify is sent.
	public void freshListByTag(String tag){
		for(Paper p : listItems){
			if(p.getTag().equalsIgnoreCase(tag) && p.getStatus().equalsIgnoreCase("0")){
				p.setStatus("1");
				listViewAdapter.notifyDataSetChanged();
				pullDownView.notifyDidRefresh(false);
				break;
			}
		}
	}
	public String getProperties(String key){
		UserConfig u = new UserConfig(getActivity());
		return u.getString(key);
	}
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

	class loadAnswerListFromCloud extends AsyncTask<String, Integer, String> {
		/**
		 * Created at the start of doInBackground, so onPostExecute always swaps it in: a failed
		 * request or a null response gives an empty list and clears the screen.
		 */
		List<Paper> items;

		@Override
		protected String doInBackground(String... params) {
			String userName = params[0];
			String result = null;
			try {
				items = new ArrayList<Paper>();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("username", userName));
				result = HttpJson.getJsonStr(SystemConfig.PAPER_SERVER_URL,"loadPaperList",nvps);
				System.out.println("--->"+result);
				if(result!=null){
					try {
						JSONArray jsonArray = new JSONArray(result);
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jp = jsonArray.getJSONObject(i);
							Paper p = new Paper();
							// The owner id comes from the requesting user name, not from the
							// response.
							p.setUserId(userName);
							p.setId(jp.getString("id"));
							p.setTag(jp.getString("tag"));
							p.setTitle(jp.getString("title"));
							// Status text "1" is what getView labels as published.
							p.setStatus(jp.getString("status"));
							p.setDate(jp.getString("date"));
							p.setGroup(jp.getString("group"));
							items.add(p);
						}
						return result;
					} catch (JSONException e) {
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
			// The list is swapped here, on the main thread, which the ListView reads.
			if (items != null)
				listItems = items;
			// Called on success and failure alike, so the pull indicator always finishes.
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

	// Holds no copy of the data: count, items and rows come from the outer listItems.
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
			// Clicks work from position, so the id is not consulted.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Log.e("method", "getView");

			// 自定义视图
			ListItemView listItemView = null;

			// Views are found once per inflated row and kept in the ListItemView tag for reuse.
			if (convertView == null) {  
				listItemView = new ListItemView();
				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(R.layout.listitems_paper, null);

				listItemView.text_context = (TextView) convertView
						.findViewById(R.id.text_context);
				listItemView.text_date = (TextView) convertView.findViewById(R.id.text_date);
				listItemView.text_state = (TextView) convertView.findViewById(R.id.text_state);
				listItemView.text_browsecount = (TextView) convertView.findViewById(R.id.text_browsecount);
				listItemView.text_titleName = (TextView) convertView.findViewById(R.id.text_titleName);
				listItemView.edit_btn = (Button) convertView.findViewById(R.id.btn_edit);
				listItemView.linout = (RelativeLayout) convertView.findViewById(R.id.jcb_bgimage);

				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// Set on every bind, along with the state text below, so a recycled row never keeps an
			// older row's look.
			listItemView.text_state.setTextColor(Color.parseColor("#9393FF"));
			Paper item = listItems.get(position);
			@SuppressWarnings("unused")
			String id = item.getId();
			listItemView.text_context.setText(item.getTitle());
			listItemView.text_date.setText(item.getDate());
			// Any status other than "1" shows an empty label, which clears text left by a reused
			// view; a null status throws.
			listItemView.text_state.setText(item.getStatus().equals("1")?"已发布 ":"");
			return convertView;
		}
		public final class ListItemView { // 自定义控件集合
			public TextView text_context;
			public TextView text_date;
			public TextView text_state;
			public TextView text_browsecount;
			public TextView text_titleName;
			public Button edit_btn;
			public RelativeLayout linout;
		}
	}

}
