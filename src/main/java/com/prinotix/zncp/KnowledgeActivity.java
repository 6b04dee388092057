/*
 * Shows a two-level tree of knowledge points that the user ticks, then builds an exam URL from the
 * ticks and opens it in WebActivity. onCreate builds the views and adapter, creates the failure
 * handler, then starts the downFile task. That task fetches the tree JSON into memory and hands it
 * to loadTreeFromStr, which builds the Tree and points rootNode at the ds root. ListViewAdapter
 * reads rootNode on every call, so reassigning rootNode and calling notifyDataSetChanged is how
 * the list is switched or refreshed. Selection state lives in the Node objects themselves, and
 * createPaper reads it back through tree.getSelectNode.
 */
package com.prinotix.zncp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.zncp.tree.Node;
import com.prinotix.zncp.tree.Tree;
import com.prinotix.znjxpt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.EncodingUtils;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class KnowledgeActivity extends BasicActivity {

	// Null until the download succeeds, so the tab buttons and createPaper need the tree to be
	// loaded first.
	Tree tree; 
	ListViewAdapter parentAdapter; 
	ExpandableListView parent_listView; 
	// Starts as an empty Node so the adapter has a non-null root to query before the download
	// finishes.
	Node rootNode = new Node();
	// Address of the tree JSON on the configured web site; passed to downFile as its only
	// parameter.
	String knowledgeTreeUrl = SystemConfig.webSiteUrl
			+ ":9095/papercheck/js/tree-point.json";
	// Created in onCreate on the main thread, so handleMessage runs on the UI thread even though
	// downFile sends to it from its background thread.
	Handler handler = null;
	Spinner spinner_questnum, spinner_questdiff;
	private TextView btn_jh, btn_ds;
	Button btn_questtyle;

	// The only message code the handler acts on; any other value falls to the default branch and
	// is ignored.
	private final int MSG_DOWNLOAD_FAILED = 0;
	
	CustomAlertDialog c;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zncp_knowledge_ctivity);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		initView();
		
		// On a download failure, shows a dialog that cannot be dismissed by back or outside touch;
		// both of its buttons close this activity.
		handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case MSG_DOWNLOAD_FAILED:
					c = new CustomAlertDialog(KnowledgeActivity.this);
					c.setTitle(getString(R.string.app_name));
					c.setMessage("知识点下载失败，请检查网络");
					c.setCancelable(false);
					c.setOnPositiveButton("设置网络", new View.OnClickListener() {
						@SuppressLint("NewApi")
						public void onClick(View v) {
							c.dismiss();
							Intent intent = null;
							
							// Above API 10 the public Wi-Fi settings action is used; on older
							// systems the settings wireless screen is named directly by package
							// and class.
							if (Build.VERSION.SDK_INT > 10) {
								intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
							}else{
								intent = new Intent();
								ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
								intent.setComponent(component);
								intent.setAction("android.intent.action.VIEW");
							}
							 
							// The activity finishes right after starting settings, so the user
							// returns to the previous screen instead of an empty tree.
							startActivityForResult(intent, 0);
							finish();
						}
					});
					// The cancel button also finishes the activity, because without the tree there
					// is nothing to show.
					c.setOnNeutralButton("取消", new View.OnClickListener() {
						public void onClick(View v) {
							c.dismiss();
							finish();
						}
					});
					
					
					c.show();
					break;
				default:
					break;
				}
			}
		};
		// 下载失败时下载线程向 handler 发消息，所以 handler 赋值后才开始下载
		iniTree();
		
	}

	public void iniTree() {
		downFile down = new downFile();
		down.execute(knowledgeTreeUrl);
	}

	// Reads a tree JSON file from disk and shows its ds root, the same way loadTreeFromStr does
	// for downloaded text.
	public void loadLocalTree(String treePath) {
		String jsonStr = readFileToString(treePath);
		tree = new Tree(jsonStr);
		rootNode = tree.getDsroot();
		parentAdapter.notifyDataSetChanged();
	}

	// Called from downFile.onPostExecute on the UI thread; always shows the ds root, whichever tab
	// was active.
	public void loadTreeFromStr(String treeJson) {
		tree = new Tree(treeJson);
		rootNode = tree.getDsroot();
		parentAdapter.notifyDataSetChanged();
	}

	private void initView() {

		btn_jh = (TextView) findViewById(R.id.btn_quest_jh);
		btn_ds = (TextView) findViewById(R.id.btn_quest_ds);

		btn_jh.setBackgroundColor(getResources().getColor(R.color.xz));

		parent_listView = (ExpandableListView) findViewById(R.id.parent_listView);
		spinner_questnum = (Spinner) findViewById(R.id.spinner_questnum);
		spinner_questdiff = (Spinner) findViewById(R.id.spinner_questdiff);
		

		parentAdapter = new ListViewAdapter(this);
		parent_listView.setAdapter(parentAdapter);

		// A transparent cache colour hint keeps the list background from turning solid while
		// scrolling.
		parent_listView.setCacheColorHint(0);
		parent_listView.setVerticalScrollBarEnabled(false);
		parent_listView.setFadingEdgeLength(0);
		
		// The spinner texts are used unchanged as URL parameters by createPaper, so changing these
		// labels changes what the server receives.
		ArrayAdapter questnumadapter = new ArrayAdapter(this,
				R.layout.simple_spinner_item, new String[] { "5", "10" });
		questnumadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_questnum.setAdapter(questnumadapter);

		ArrayAdapter questdiffadapter = new ArrayAdapter(this,
				R.layout.simple_spinner_item, new String[] { "容易", "中等", "较难" });
		questdiffadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_questdiff.setAdapter(questdiffadapter);
	}

	// Click handler for back, ok and the two tab buttons; each tab swaps rootNode for the matching
	// tree root, refreshes the list and gives the chosen tab a white background with blue text.
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			createPaper();
			break;
		case R.id.btn_quest_ds:
			rootNode = tree.getDsroot(); 
			parentAdapter.notifyDataSetChanged();
			btn_ds.setTextColor(Color.parseColor("#0068b7"));
			btn_ds.setBackgroundColor(Color.parseColor("#FFFFFF"));

			btn_jh.setBackgroundColor(0);
			btn_jh.setTextColor(Color.parseColor("#FFFFFF"));
			break;

		case R.id.btn_quest_jh:
			rootNode = tree.getJhroot();
			parentAdapter.notifyDataSetChanged();
			btn_jh.setBackgroundColor(Color.parseColor("#FFFFFF"));
			btn_jh.setTextColor(Color.parseColor("#0068b7"));

			btn_ds.setBackgroundColor(0);
			btn_ds.setTextColor(Color.parseColor("#FFFFFF"));
			break;

		default:
			break;
		}
	}

	// Stops with a toast when getSelectNode returns an empty string; otherwise sends the
	// selection, count and difficulty to WebActivity.
	public void createPaper() {
		String points = tree.getSelectNode();
		if (points.length() == 0) {
			Toast.makeText(this, "没有选中任何知识点!", Toast.LENGTH_LONG).show();
			return;
		} 
		String questnum = spinner_questnum.getSelectedItem().toString();
		String questDiff= spinner_questdiff.getSelectedItem().toString();
		// For example, with the spinners on "10" and "中等", the query ends with questDiff=中等, then
		// the selected points, then questCount=10.
		String url = SystemConfig.webSiteUrl + ":9095/"
				+ "papercheck/getExam.action?questDiff=" + questDiff + "&points="+points+"&questCount="+questnum;

		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	// Expandable adapter over rootNode: groups are the root's children and each group's rows are
	// that child's children, so only two levels are shown.
	class ListViewAdapter extends BaseExpandableListAdapter {
		Context context;

		private LayoutInflater listContainer;

		/**
		 * Returns whichever root is current, so callers see tab changes.
		 */
		public Node getNode(){
			return rootNode;
		}
		
		public ListViewAdapter(Context context) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			iniItems();
		};

		/**
		 * Runs iniItems before telling the list to redraw; iniItems is empty, so this is the plain
		 * refresh.
		 */
		public void notifyDataSetChanged() {
			iniItems();
			super.notifyDataSetChanged();
		}

		public void iniItems() {
		}
		@Override
		public int getGroupCount() {
			// Read from rootNode on every call, so the counts follow tab changes and reloads
			// without copying the tree.
			return rootNode.getChildCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return rootNode.getChildNode(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are the positions themselves.
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return rootNode.getChildNode(groupPosition).getChildCount();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return rootNode.getChildNode(groupPosition).getChildNode(
					childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return childPosition;
		}

		@Override
		public boolean hasStableIds() {

			return true;
		};

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}


		/**
		 * Inflates a new row on every call and ignores convertView, so the checkbox listener
		 * attached below never belongs to a reused row.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final ListItemView listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.zncp_know_listitems,
					null);
			convertView.setTag(listItemView);
			listItemView.textView = (TextView) convertView
					.findViewById(R.id.know_text_view);
			listItemView.check = (CheckBox) convertView
					.findViewById(R.id.know_check_select);
			listItemView.imageview = (ImageView) convertView
					.findViewById(R.id.ivIcon);
			listItemView.check.setFocusable(false);
			listItemView.textView.setClickable(false);
			listItemView.textView.setTextColor(getResources().getColor(
					R.color.hei));
			// Chooses the collapsed or expanded arrow icon from isExpanded.
			if (isExpanded == false) {
				listItemView.imageview.setImageDrawable(getResources()
						.getDrawable(R.drawable.icn_exlv));
			} else {
				listItemView.imageview.setImageDrawable(getResources()
						.getDrawable(R.drawable.icn_exlv_ex));
			}
			listItemView.textView.setText(rootNode.getChildNode(groupPosition)
					.getText());
			listItemView.check.setChecked(rootNode.getChildNode(groupPosition)
					.isSelect());

			listItemView.check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {

							// Ticking a group sets the group and every direct child to the same
							// state, then refreshes so the child rows redraw; errors are printed
							// and ignored.
							try {
								
								rootNode.getChildNode(groupPosition).setSelect(
										isChecked);

								for (int i = 0; i < rootNode.getChildNode(
										groupPosition).getChildCount(); i++) {
									Node item = rootNode.getChildNode(
											groupPosition).getChildNode(i);
									item.setSelect(isChecked);
								}
								notifyDataSetChanged();
							} catch (Exception ex) {
								System.out.println("主列表出错了。");
							}

						}
					});
			return convertView;
		}

		/**
		 * Reuses convertView through the ListItemView tag, so the same CheckBox can show different
		 * knowledge points as the list scrolls.
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			ListItemView listItemView;
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(
						R.layout.zncp_know_childitems, null);
				convertView.setTag(listItemView);
				listItemView.textView = (TextView) convertView
						.findViewById(R.id.know_childtext_view);
				listItemView.check = (CheckBox) convertView
						.findViewById(R.id.know_childcheck_select);


				listItemView.check.setFocusable(false);
				listItemView.textView.setTextColor(getResources().getColor(
						R.color.hei));
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.textView.setText(rootNode.getChildNode(groupPosition)
					.getChildNode(childPosition).getText());
			// 复用的行还挂着原来那个知识点的监听，先去掉，免得 setChecked 改了原来知识点的选中状态
			listItemView.check.setOnCheckedChangeListener(null);
			listItemView.check.setChecked(rootNode
					.getChildNode(groupPosition).getChildNode(childPosition)
					.isSelect());

			listItemView.check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// Changes only this child's flag; the parent group's flag is left as
							// it was.
							try {
								rootNode.getChildNode(groupPosition)
										.getChildNode(childPosition)
										.setSelect(isChecked);
								notifyDataSetChanged();
							} catch (Exception ex) {
								System.out.println("子列表出错啦。");
							}

						}
					});

			return convertView;
		}

		/**
		 * Holds a row's views, stored as the row tag so getChildView can find them again without
		 * searching the layout.
		 */
		public final class ListItemView {
			public CheckBox check;
			public TextView textView;
			public ImageView imageview;

		}

	}

	// Trial-user prompt: the positive button opens a fixed web page in the browser, the neutral
	// button only closes the dialog.
	public void showDialogs() {

		c = new CustomAlertDialog(this);
		c.setTitle(getString(R.string.app_name));
		c.setMessage("当前为体验用户，即刻成为正式用户学习全部内容吧！");
		c.setCancelable(false);
		c.setOnPositiveButton("立即充值",new View.OnClickListener() {
			public void onClick(View v) {
				c.dismiss();
				Uri uri = Uri.parse("http://www.vendor.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		c.setOnNeutralButton("稍后再说", new View.OnClickListener() {
			public void onClick(View v) {
				c.dismiss();
			}
		});
		c.show();
	}
	
	// Downloads the tree JSON off the UI thread, shows its progress in a horizontal dialog, and
	// loads the tree on the UI thread when done.
	class downFile extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;

		@Override
		protected String doInBackground(String... params) {
			// Only the first parameter is used; iniTree passes knowledgeTreeUrl.
			String knowPath = params[0];
			try {
				URL myURL = new URL(knowPath);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				// getContentLength gives -1 when the server does not send a length;
				// onProgressUpdate then shows 0.
				int fileSize = conn.getContentLength();

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int downLoadFileSize = 0;
				// Publishes progress once before reading so the dialog starts at 0, then again
				// after each chunk of up to 1024 bytes.
				publishProgress(fileSize, downLoadFileSize);
				while (true) {
					int numread = is.read(buf);
					if (numread == -1) {
						break;
					}
					bos.write(buf, 0, numread);
					downLoadFileSize += numread;
					publishProgress(fileSize, downLoadFileSize);
				}

				try {
					is.close();
				} catch (Exception ex) {
					Message msg = new Message();
					msg.what = MSG_DOWNLOAD_FAILED;
					handler.sendMessage(msg);
					Log.e("tag", "error: " + ex.getMessage(), ex);
				}
				// The whole body is held in memory and decoded as UTF-8.
				return bos.toString("UTF-8");
			} catch (Exception ex) {
				Message msg = new Message();
				msg.what = MSG_DOWNLOAD_FAILED;
				handler.sendMessage(msg);
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			pd.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// 下载结束就关闭进度框：没有文件长度时进度到不了 100
			pd.dismiss();
			// A null result means failure, already reported through the handler, so the tree is
			// left as it was.
			if (result != null) {
				try {
					loadTreeFromStr(result);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled by the user; it is closed by onProgressUpdate at 100,
			// by onPostExecute, or by onCancelled.
			pd = new ProgressDialog(KnowledgeActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在从网络加载知识点");
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int fileSize = values[0];
			int downLoadFileSize = values[1];
			// Percentage of the known length: 512 of 2048 bytes gives 25, and 2048 of 2048 gives
			// 100.
			int progress = fileSize > 0 ? downLoadFileSize * 100 / fileSize : 0;
			pd.setMax(100);
			pd.setProgress(progress);
			// Closes the dialog as soon as the known length is reached.
			if (progress >= 100) {
				pd.dismiss();
			}
			super.onProgressUpdate(values);
		}

	}

	// Sizes the buffer from available() and reads once, then decodes as UTF-8; returns null if
	// opening or reading throws an IOException.
	public String readFileToString(String fileName) {
		String res = null;

		try {
			InputStream in = new FileInputStream(new File(fileName));
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;

	}

	// Back closes this activity directly.
	@Override
	public void onBackPressed() {
		finish();
	}
	
	// Empty body, so titles set through this String overload change nothing on this screen.
	@Override
	public void setTitle(String title) {
		
	}
}
