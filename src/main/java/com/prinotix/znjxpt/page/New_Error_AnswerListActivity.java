/*
 * Shows the current user's submitted questions, fetched page by page from the web server, and lets
 * the user open, rename or delete them. onCreate wires a PullDownView list to ListViewAdapter,
 * which renders the shared listItems. A pull-down calls refreshAnswerList(0), which resets
 * pageIndex to 1 and replaces the list through loadAnswerListFromCloud; load-more raises pageIndex
 * and appends through loadAnswerListFromCloudMore. Rename and delete send their request on a plain
 * thread and start a fresh reload on any non-null reply. Tapping a row checks connectivity and
 * account expiry, then routes by the item's source field to an answer screen.
 */
package com.prinotix.znjxpt.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.IOUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.Util.Util;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.JcbAlertDialog;
import com.lorvaro.wedgit.PullDownView;
import com.lorvaro.wedgit.ScrollOverListView;
import com.prinotix.znjxpt.NewAnswerActivity;
import com.prinotix.znjxpt.R;
import com.prinotix.znjxpt.TransErrorActivity;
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
 * listItems and pageIndex are state shared by the adapter, both loader tasks and the click
 * handlers; the tasks change them only in onPostExecute, which runs on the main thread.
 */
public class New_Error_AnswerListActivity extends Activity {

	public static final String BROADCAST_HANS = "has";
	ListViewAdapter listViewAdapter;
	public static final int EDITDIALOG = 1;

	User user;
	ScrollOverListView listview;
	Util util = new Util();
	PullDownView pullDownView;
	/**
	 * All CustomAlertDialog instances are stored in this one field, and their button listeners
	 * call c.dismiss(), so they close whichever dialog c refers to at click time.
	 */
	CustomAlertDialog c;
	JcbAlertDialog jd;
	/**
	 * This is the 1-based number of the last requested page. A refresh sets it back to 1, and
	 * load-more raises it before the request and lowers it again if that page could not be read.
	 */
	private int pageIndex = 1;

	/**
	 * These are the rows the list shows, in server order: a refresh replaces them and a load-more
	 * appends the next page after them.
	 */
	private List<ItemsModel> listItems = new ArrayList<ItemsModel>();

	/**
	 * Holds one question row parsed from a questList entry. Every field except checkJhmm keeps the
	 * raw JSON string, and the class compares them against string codes such as answered "0"/"1"
	 * and source "1", "2", "3".
	 */
	public class ItemsModel {
		String id;
		String questionStyle;
		String answered;
		String receiveDate;
		String hudong;
		String browsecount, reverted,source,titleName,summary,fileName;
		boolean checkJhmm;
		public boolean isCheckJhmm() {
			return checkJhmm;
		}

		public void setCheckJhmm(boolean checkJhmm) {
			this.checkJhmm = checkJhmm;
		}

		public String getHudong() {
			return hudong;
		}

		public void setHudong(String hudong) {
			this.hudong = hudong;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getSummary() {
			return summary;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public String getTitleName() {
			return titleName;
		}

		public void setTitleName(String titleName) {
			this.titleName = titleName;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public String getBrowsecount() {
			return browsecount;
		}

		public void setBrowsecount(String browsecount) {
			this.browsecount = browsecount;
		}

		public String getReverted() {
			return reverted;
		}

		public void setReverted(String reverted) {
			this.reverted = reverted;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getQuestionStyle() {
			return questionStyle;
		}

		public void setQuestionStyle(String questionStyle) {
			this.questionStyle = questionStyle;
		}

		public String getAnswered() {
			return answered;
		}

		public void setAnswered(String answered) {
			this.answered = answered;
		}

		public String getReceiveDate() {
			return receiveDate;
		}

		public void setReceiveDate(String receiveDate) {
			this.receiveDate = receiveDate;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_answerlist);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The user is read once here, and its isOverdue gates every row tap for the life of the
		// activity; refreshAnswerList reads the user again on each call.
		UserConfig cfg = new UserConfig(this);
		user = cfg.getCurrentUser();

		// initView must run first, since every later step in onCreate uses pullDownView.
		initView();
		listViewAdapter = new ListViewAdapter(this);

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
				// Without a connection the tap only opens the network setup and does nothing else.
				if (!UIConnect.IsConnect(New_Error_AnswerListActivity.this)) {
					UIConnect.configWifi(New_Error_AnswerListActivity.this);
				} else {

					// An expired account blocks opening any row. The dialog offers a recharge
					// page, opened through an ACTION_VIEW intent, instead.
					if (user.isOverdue()) {
						c = new CustomAlertDialog(
								New_Error_AnswerListActivity.this);
						c.setTitle(getString(R.string.app_name));
						c.setMessage("您的账号已经过期\n为不影响您的使用请及时充值");
						c.setCancelable(true);
						c.setOnPositiveButton("现在充值", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								c.dismiss();
								String userName = user.getUserName();
								String pwd = user.getPassword();
								// The user name is run through Util.escape twice before it goes
								// into the query string.
								userName = Util.escape(Util.escape(userName));
								Uri uri = Uri.parse(SystemConfig.webSiteUrl
										+ "/User/CheckUser.asp?UserName="
										+ userName + "&UserPassword=" + pwd
										+ "&RedAdds=chongzhi");
								Intent readerintent = new Intent(
										"android.intent.action.VIEW", uri);
								startActivity(readerintent);

							}
						});
						c.setOnNeutralButton("稍后再说", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								c.dismiss();
							}
						});

						c.show();
						return;
					}

					ItemsModel tmpData = (ItemsModel) arg0
							.getItemAtPosition(arg2);
					// Rows with answered "0" only get an info dialog; every other value counts as
					// answered and is routed by source.
					if (tmpData.getAnswered().equals("0")) {
						c = new CustomAlertDialog(
								New_Error_AnswerListActivity.this);
						c.setTitle(getString(R.string.app_name));
						c.setMessage("题目未解答，请稍后浏览");
						c.setCancelable(true);
						c.setOnPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								c.dismiss();
							}
						});
						c.show();
					} else {
						// Source "1" opens TransErrorActivity with its arguments packed in a
						// Bundle under the "open" extra. Sources "2" and "3" open
						// NewAnswerActivity with flat extras, and any other source value makes the
						// tap do nothing.
						if (tmpData.getSource().equals("1")) {
							Intent intent = new Intent();
							intent.setClass(New_Error_AnswerListActivity.this,
									TransErrorActivity.class);
							Bundle bBundle = new Bundle();
							bBundle.putString("cmd", "openScjAnswer");
							bBundle.putString("id", tmpData.getId());
							bBundle.putString("title", "翻译失败");
							intent.putExtra("open", bBundle);
							startActivity(intent);
						} else if (tmpData.getSource().equals("2")||tmpData.getSource().equals("3")) {
							Intent intent = new Intent(
									New_Error_AnswerListActivity.this,
									NewAnswerActivity.class);
							intent.putExtra("cmd", "userAnswer");
							intent.putExtra("fileName", tmpData.fileName);
							intent.putExtra("questTyle", "");
							intent.putExtra("from", "error");
							intent.putExtra("checkJhmm", tmpData.checkJhmm);
							intent.putExtra("id", tmpData.id);
							New_Error_AnswerListActivity.this
									.startActivity(intent);
						}
					}

				}

			}
		});
		// Both callbacks post to hanlder, so the reload is queued on the main thread and starts
		// after the listener has returned.
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				hanlder.post(new Runnable() {
					public void run() {
						refreshAnswerList(0);
					}
				});
			}

			@Override
			public void onLoadMore() {

				hanlder.post(new Runnable() {
					public void run() {
						// pageIndex is raised before the request and lowered again by
						// loadAnswerListFromCloudMore if the page fails. For example 3 becomes 4,
						// and a failed page 4 turns back into 3, so the next load-more asks for
						// page 4 again.
						pageIndex = pageIndex + 1;
						refreshAnswerList(1);
					}
				});

			}
		});
		// Loads page 1 once at startup, before any pull gesture.
		refreshAnswerList(0);

	}

	/**
	 * Created while the activity is constructed, so its posted runnables run on the main thread.
	 */
	Handler hanlder = new Handler();

	private void initView() {
		pullDownView = (PullDownView) findViewById(R.id.listView);
	}

	public void onclick(View v) {
		v.getId();

	}

	public void refresh() {
		pullDownView.refresh();
	}

	/**
	 * Asks for a new display title for a server-side question and sends it with the renameAnswer
	 * call. The list is reloaded from page 1 only when the call returns a non-null string.
	 */
	public void rename(final String id) {
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle("请输入题目别称")
				.setView(input)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								final String titleName = input.getText()
										.toString();
								// Titles longer than 20 characters are refused with a toast and
								// nothing is sent. A 21-character title stops here, while exactly
								// 20 goes through; an empty title is not refused.
								if (titleName.length() > 20) {
									Toast.makeText(
											New_Error_AnswerListActivity.this,
											"别名长度不能找过20个字符", Toast.LENGTH_LONG)
											.show();
									return;
								}

								// The request runs on a separate thread, off the dialog callback.
								// Exceptions are only printed, so a failed rename leaves the list
								// as it was.
								new Thread() {
									public void run() {
										try {
											List<NameValuePair> nvps = new ArrayList<NameValuePair>();
											nvps.add(new BasicNameValuePair(
													"id", id));
											nvps.add(new BasicNameValuePair(
													"titleName", titleName));
											String resultStr = HttpJson
													.getJsonStr(
															SystemConfig.WEB_SERVER_URL,
															"renameAnswer",
															nvps);
											if (resultStr != null) {
												refreshAnswerList(0);
											}

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}.start();

							}
						}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Confirms, then sends deleteAnswer for the id on a separate thread. As with rename, only a
	 * non-null reply starts a full reload from page 1, and the row stays in listItems until that
	 * reload replaces the list.
	 */
	public void delete(final String id) {
		c = new CustomAlertDialog(New_Error_AnswerListActivity.this);
		c.setTitle(getString(R.string.app_name));
		c.setMessage("确定删除该题目吗？");
		c.setCancelable(true);
		c.setOnPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				c.dismiss();
				new Thread() {
					public void run() {
						try {
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							nvps.add(new BasicNameValuePair("id", id));
							String resultStr = HttpJson.getJsonStr(
									SystemConfig.WEB_SERVER_URL,
									"deleteAnswer", nvps);
							if (resultStr != null) {
								refreshAnswerList(0);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();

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

	/**
	 * type 0 reloads from page 1 and replaces the list. Any other value requests the current
	 * pageIndex and appends it, so callers must set pageIndex first, as onLoadMore does. Both
	 * tasks receive the user name and the page number as text, e.g. page 2 is sent as "2".
	 */
	public void refreshAnswerList(int type) {
		UserConfig cfg = new UserConfig(this);
		User tmpUser = cfg.getCurrentUser();
		if (type == 0) {
			loadAnswerListFromCloud mLoad = new New_Error_AnswerListActivity.loadAnswerListFromCloud();
			// The reset comes before execute, so both the request and later load-more steps start
			// counting from page 1.
			pageIndex = 1;
			mLoad.execute(tmpUser.getUserName(), pageIndex + "");
		} else {
			loadAnswerListFromCloudMore mLoad = new New_Error_AnswerListActivity.loadAnswerListFromCloudMore();
			mLoad.execute(tmpUser.getUserName(), pageIndex + "");
		}

	}

	/**
	 * Shows the three-button menu behind a row's edit icon: the left button opens the delete
	 * confirmation, the middle one the rename prompt, and the right one just closes the menu.
	 */
	public void editItem(final String id) {
		jd = new JcbAlertDialog(this);
		jd.setCancelable(true);
		jd.setOnLeftPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(id);
				jd.dismiss();
			}
		});
		jd.setOnMidNeutralButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rename(id);
				jd.dismiss();
			}
		});

		jd.setOnRightNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jd.dismiss();
			}
		});
		jd.show();
	}

	/**
	 * The adapter reads the activity's listItems directly and keeps no copy. Callers must change
	 * listItems and then call notifyDataSetChanged on the main thread for the list to redraw.
	 */
	class ListViewAdapter extends BaseAdapter {

		Context context;
		private LayoutInflater listContainer;

		public ListViewAdapter(Context ctx) {
			context = ctx;
			listContainer = LayoutInflater.from(ctx);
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
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click listener identifies rows by position, never by
			// id.
			return 0;
		}

		/**
		 * Holds one row's views and is stored as the row's tag, so recycled rows skip the
		 * findViewById lookups.
		 */
		public final class ListItemView {
			public TextView text_context;
			public TextView text_questtype;
			public TextView text_state;
			public TextView text_date;
			public TextView text_browsecount, text_titleName;
			public ImageView edit_btn;
			public RelativeLayout linout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e("method", "getView");
			ListItemView listItemView = null;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(R.layout.listitems, null);
				listItemView.text_context = (TextView) convertView
						.findViewById(R.id.text_context);
				listItemView.text_questtype = (TextView) convertView
						.findViewById(R.id.text_questtype);
				listItemView.text_date = (TextView) convertView
						.findViewById(R.id.text_date);
				listItemView.text_state = (TextView) convertView
						.findViewById(R.id.text_state);
				listItemView.text_browsecount = (TextView) convertView
						.findViewById(R.id.text_browsecount);
				listItemView.text_titleName = (TextView) convertView
						.findViewById(R.id.text_titleName);
				listItemView.edit_btn = (ImageView) convertView
						.findViewById(R.id.btn_edit);
				listItemView.linout = (RelativeLayout) convertView
						.findViewById(R.id.jcb_bgimage);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// Recycled rows keep the colors set for their previous item, so these two are reset
			// before the branches below may override them.
			listItemView.text_questtype.setTextColor(Color.parseColor("#2ECCFA"));
			listItemView.text_state.setTextColor(Color.parseColor("#9393FF"));

			ItemsModel tmpData = listItems.get(position);

			final String id = tmpData.getId();
			
			String tmpStr = "";
			// Answered rows hide text_context. Styles "2" and "100" get red "[已解答]" styling and
			// the label 无法识别, and an unviewed row (browsecount "0") also gets a red date.
			if (tmpData.getAnswered().equals("1")) {
				if (tmpData.getQuestionStyle().equals("2")
						|| tmpData.getQuestionStyle().equals("100")) {
					if (tmpData.getBrowsecount().equals("0")) {
						listItemView.text_date.setTextColor(Color
								.parseColor("#ff7575"));
					}
					listItemView.text_state.setText("[已解答]");
					tmpStr = "无法\r\n识别";
					listItemView.text_questtype.setTextColor(Color.parseColor("#ff7575"));
					listItemView.text_state
							.setTextColor(Color.parseColor("#ff7575"));
				} else {
					if (tmpData.getBrowsecount().equals("0")) {
						listItemView.text_date.setTextColor(Color
								.parseColor("#FF9797"));
					}
					listItemView.text_state.setText("[已解答]");
					listItemView.text_state
							.setTextColor(Color.parseColor("#ff9f00"));
				}
				listItemView.text_context.setVisibility(View.INVISIBLE);
			} else {
				listItemView.text_state.setText("[未解答]");
				listItemView.text_state.setTextColor(Color.parseColor("#00BFFF"));
				listItemView.text_date.setTextColor(Color.parseColor("#FF9797"));
				// An unanswered row shows its hudong text only when that text is neither empty nor
				// the literal "null".
				if(tmpData.getHudong().equals("null")||tmpData.getHudong().equals("")){
					listItemView.text_context.setVisibility(View.INVISIBLE);
				}else{
				listItemView.text_context.setVisibility(View.VISIBLE);
				listItemView.text_context.setText(tmpData.getHudong());
				listItemView.text_context.setTextColor(Color
						.parseColor("#9393FF"));}
			}

			listItemView.text_date.setText(tmpData.getReceiveDate());
			// These checks run after the answered branch and win over it. An answered row with
			// style "100" first gets 无法识别 and then 小数, so 小数 is shown; style "2" keeps 无法识别, and
			// unlisted styles show an empty label.
			if (tmpData.getQuestionStyle().equals("200")) {
				tmpStr = "数学";
			}
			if (tmpData.getQuestionStyle().equals("201")) {
				tmpStr = "物理";
			}
			if (tmpData.getQuestionStyle().equals("202")) {
				tmpStr = "化学";
			}
			if (tmpData.getQuestionStyle().equals("100")) {
				tmpStr = "小数";
			}
			listItemView.text_questtype.setText(tmpStr);
			listItemView.text_browsecount.setText("浏览次数:"
					+ tmpData.getBrowsecount());
			listItemView.text_titleName.setText(tmpData.getTitleName());
			// A new listener is set on every bind and captures this position's id, so a recycled
			// row never opens the menu for its previous item.
			listItemView.edit_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editItem(id);
				}
			});
			return convertView;
		}
	}

	/**
	 * Fetches page arg0[1] of the user's question list; on success the parsed rows replace
	 * listItems.
	 */
	class loadAnswerListFromCloud extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... arg0) {

			String userName = arg0[0];
			String pageIndex = arg0[1];
			String resultStr = null;
			try {

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userName", userName));
				nvps.add(new BasicNameValuePair("pageIndex", pageIndex));
				// productType is fixed at "2" here, and loadAnswerListFromCloudMore sends the same
				// three parameters.
				nvps.add(new BasicNameValuePair("productType", "2"));
				resultStr = HttpJson.getJsonStr(SystemConfig.WEB_SERVER_URL,
						"getUserQuestionList", nvps);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply leaves the old rows in place. The list is cleared only once questList
			// is found, but a bad entry after that stops the loop and keeps the rows parsed so
			// far.
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					JSONArray jsonlist = obj.getJSONArray("questList");
					listItems.clear();
					for (int i = 0; i < jsonlist.length(); i++) {
						JSONObject tmpObj = jsonlist.getJSONObject(i);
						ItemsModel tmpMode = new ItemsModel();
						tmpMode.setId(tmpObj.getString("id"));
						tmpMode.setQuestionStyle(tmpObj
								.getString("questionStyle"));
						tmpMode.setAnswered(tmpObj.getString("answered"));
						tmpMode.setReceiveDate(tmpObj.getString("receiveDate"));
						tmpMode.setBrowsecount(tmpObj.getString("browsecount"));
						tmpMode.setSummary(tmpObj.getString("summary"));
						tmpMode.setFileName(tmpObj.getString("fileName"));
						tmpMode.setHudong(tmpObj.getString("hudong"));
						tmpMode.setReverted(tmpObj.getString("reverted"));
						tmpMode.setSource(tmpObj.getString("source"));
						tmpMode.setTitleName(tmpObj.getString("titleName"));
						tmpMode.setCheckJhmm(tmpObj.getBoolean("checkJhmm"));
						listItems.add(tmpMode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// These two calls run on success and failure alike, so notifyDidRefresh is always
			// called once per refresh.
			listViewAdapter.notifyDataSetChanged();
			pullDownView.notifyDidRefresh(false);
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Reads the stored string for key from a freshly created UserConfig.
	 */
	public String getProperties(String key) {
		UserConfig cfg = new UserConfig(this);
		return cfg.getString(key);
	}

	/**
	 * Shows a one-button info dialog. It replaces the shared c field, so its OK handler dismisses
	 * this dialog.
	 */
	public void showMessageDialog(String title) {
		c = new CustomAlertDialog(New_Error_AnswerListActivity.this);
		c.setTitle(getString(R.string.app_name));
		c.setMessage(title);
		c.setCancelable(true);
		c.setOnPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				c.dismiss();
			}
		});
		c.show();
	}

	/**
	 * Fetches the page named by arg0[1] and appends its rows to listItems; a failure rolls
	 * pageIndex back by one.
	 */
	class loadAnswerListFromCloudMore extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... arg0) {
			String userName = arg0[0];
			String pageIndex = arg0[1];
			String resultStr = null;
			try {

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("userName", userName));
				nvps.add(new BasicNameValuePair("pageIndex", pageIndex));
				nvps.add(new BasicNameValuePair("productType", "2"));
				resultStr = HttpJson.getJsonStr(SystemConfig.WEB_SERVER_URL,
						"getUserQuestionList", nvps);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					JSONArray jsonlist = obj.getJSONArray("questList");
					// 整页读完才加入列表，读取失败时重新请求不会重复
					List<ItemsModel> more = new ArrayList<ItemsModel>();

					for (int i = 0; i < jsonlist.length(); i++) {
						JSONObject tmpObj = jsonlist.getJSONObject(i);
						ItemsModel tmpMode = new ItemsModel();
						tmpMode.setId(tmpObj.getString("id"));
						tmpMode.setQuestionStyle(tmpObj
								.getString("questionStyle"));
						tmpMode.setAnswered(tmpObj.getString("answered"));
						tmpMode.setReceiveDate(tmpObj.getString("receiveDate"));
						tmpMode.setHudong(tmpObj.getString("hudong"));
						tmpMode.setBrowsecount(tmpObj.getString("browsecount"));
						tmpMode.setSummary(tmpObj.getString("summary"));
						tmpMode.setFileName(tmpObj.getString("fileName"));
						tmpMode.setReverted(tmpObj.getString("reverted"));
						tmpMode.setSource(tmpObj.getString("source"));
						tmpMode.setTitleName(tmpObj.getString("titleName"));
						tmpMode.setCheckJhmm(tmpObj.getBoolean("checkJhmm"));
						more.add(tmpMode);
					}
					listItems.addAll(more);
					// The flag passed to notifyDidLoadMore is true only when the page held fewer
					// than 10 rows. For example, 7 rows or an empty page pass true, while 10 rows
					// pass false.
					if (jsonlist.length() < 10) {
						listViewAdapter.notifyDataSetChanged();
						pullDownView.notifyDidLoadMore(true);
					} else {
						listViewAdapter.notifyDataSetChanged();
						pullDownView.notifyDidLoadMore(false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Setting result to null sends a parse failure into the same page rollback as
					// a missing reply.
					result = null;
				}
			}
			if (result == null) {// 未取到该页：下次重新请求同一页
				pageIndex = pageIndex - 1;
				pullDownView.notifyDidLoadMore(false);
			}
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}

	/**
	 * Deletes the .img file next to the given .mjw file, if one exists, e.g. /x/a.mjw → /x/a.img,
	 * and then asks the list to redraw.
	 */
	private void deleteFileImg(File selectFile) {

		File delFile = new File(selectFile.getAbsolutePath().replace(".mjw",
				".img"));
		if (delFile.exists()) {
			delFile.delete();
		}
		listViewAdapter.notifyDataSetChanged();

	}

	/** 重命名 */
	public void rename(final File file) {
		// Renames a local file. The edit box is prefilled with the name without .mjw and without
		// the (代数), (几何) and (无法识别) tags, so "(代数)abc.mjw" shows "abc"; directories show their
		// full name.
		LayoutInflater factory = LayoutInflater.from(this);
		final View dialogview = factory.inflate(R.layout.rename, null);
		TextView jc_title = (TextView) dialogview.findViewById(R.id.TextView01);
		jc_title.setText("重命名");
		if (file.isFile()) {

			((EditText) dialogview.findViewById(R.id.EditText01))
					.setText(file.getName().replace(".mjw", "")
							.replace("(代数)", "").replace("(几何)", "")
							.replace("(无法识别)", ""));
		} else {
			((EditText) dialogview.findViewById(R.id.EditText01)).setText(file
					.getName());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("重命名");

		builder.setView(dialogview);

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String fileName = "";
						// For files, the typed name gets .mjw back plus the tag the old name
						// started with. Typing "xyz" for "(代数)abc.mjw" gives "(代数)xyz.mjw"; only
						// the first matching prefix is used.
						if (file.isFile()) {
							fileName = ((EditText) dialogview
									.findViewById(R.id.EditText01)).getText()
									.toString()
									+ ".mjw";
							if (file.getName().startsWith("(代数)")) {
								fileName = "(代数)" + fileName;
							} else if (file.getName().startsWith("(几何)")) {
								fileName = "(几何)" + fileName;
							} else if (file.getName().startsWith("(无法识别)")) {
								fileName = "(无法识别)" + fileName;
							}
						} else {
							fileName = ((EditText) dialogview
									.findViewById(R.id.EditText01)).getText()
									.toString();
						}
						String newfilePath = file.getParentFile()
								.getAbsolutePath()
								+ "/"
								+ fileName;
						// The name is checked with IOUtil.isValidFileName before any rename; a
						// failing name only shows the message dialog.
						if (IOUtil.isValidFileName(fileName)) {
							File dstFile = new File(newfilePath);
							// An existing target asks for confirmation before overwriting; with no
							// clash the rename happens at once.
							if (dstFile.exists()) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										New_Error_AnswerListActivity.this);
								builder.setTitle("重命名");
								builder.setMessage("文件名重复，是否需要覆盖？");
								builder.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												String newfilePath = "";
												if (file.isFile()) {
													newfilePath = file
															.getParentFile()
															.getAbsolutePath()
															+ "/"
															+ ((EditText) dialogview
																	.findViewById(R.id.EditText01))
																	.getText()
																	.toString()
															+ ".mjw";
												} else {
													newfilePath = file
															.getParentFile()
															.getAbsolutePath()
															+ "/"
															+ ((EditText) dialogview
																	.findViewById(R.id.EditText01))
																	.getText()
																	.toString();
												}

												file.renameTo(new File(
														newfilePath));
												listViewAdapter
														.notifyDataSetChanged();
											}
										});
								builder.setNegativeButton(android.R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();
							} else {
								file.renameTo(new File(newfilePath));
								listViewAdapter
										.notifyDataSetChanged();
							}

						} else {

							showMessageDialog("文件名中含有\\/:*<>等字符！");
						}
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();

			}
		});
		builder.show();
	}

}
