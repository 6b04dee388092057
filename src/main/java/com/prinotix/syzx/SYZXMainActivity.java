/*
 * Shows two tabs, each an expandable list of topics grouped under headings, and opens a tapped
 * topic in WebActivity. onCreate builds the tabs and their adapters around fresh Node roots,
 * creates the handler for download failures, and then calls iniTree. iniTree either starts the
 * downFile task or, when both cache files exist and there is no connection, reads them from
 * external storage. Both paths end in loadTreeWuli and loadTreeHuaxue, which parse the text with
 * IniSourceFile and swap each adapter's root. The click listener reads wuliNode and huaxueNode, so
 * those fields must always match the adapters' roots.
 */
package com.prinotix.syzx;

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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.syzx.tree.IniSourceFile;
import com.prinotix.syzx.tree.Trees;
import com.prinotix.syzx.utils.NetUtil;
import com.prinotix.syzx.utils.Node;
import com.prinotix.znjxpt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class SYZXMainActivity extends BasicActivity {
	// Index 0 is always the elvMain1 list and index 1 the elvMain2 list; the same index selects
	// the spec here, the list in elvMain and the adapter in listViewAdapter.
	private TabHost.TabSpec[] tabSpecs = null;
	// Assigned in onCreate before iniTree runs, so it exists by the time the background task posts
	// to it.
	private Handler handler = null;
	private Context context = this;
	private TabHost mTabHost = null;
	private ExpandableListView[] elvMain = new ExpandableListView[2];
	private ListViewAdapter[] listViewAdapter = new ListViewAdapter[2];
	CustomAlertDialog dialog;
	// Shared base for both downloads; doInBackground appends class/wlsy1.js and class/hxsy1.js to
	// it.
	public String downloadUrl = SystemConfig.webSiteUrl + "/experiment/";
	// Starts as a fresh Node so the adapter has a non-null root before any content loads;
	// loadTreeWuli replaces it.
	public Node wuliNode = new Node();
	public Node huaxueNode = new Node();
	// Cache paths under the external storage root, such as <storage>/fdw/syzx/wlsy.txt. iniTree
	// checks for them and onPostExecute overwrites them.
	public String wuliSavePath;
	public String huaxueSavePath;
	// The only message code the handler acts on; messages with any other what value are ignored.
	private final int MSG_DOWNLOAD_FAILED = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syzx_activity_main);
		ExitApplication.getInstance().addActivity(this);
		// 设置屏幕高亮显示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// These paths must be set before iniTree, which reads them at the end of onCreate.
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		wuliSavePath = sdcard + "/fdw/syzx/wlsy.txt";
		huaxueSavePath = sdcard + "/fdw/syzx/hxsy.txt";

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		// 通过反射去掉TabWidget的左右滑块
		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// The strip field names depend on the API level: SDK 7 and below use mBottomLeftStrip and
		// mBottomRightStrip, later levels use mLeftStrip and mRightStrip. Any reflection failure
		// is only printed, and onCreate carries on.
		try {
			java.lang.reflect.Field mBottomLeftStrip;
			java.lang.reflect.Field mBottomRightStrip;
			if (Integer.valueOf(Build.VERSION.SDK) <= 7) {
				mBottomLeftStrip = tabWidget.getClass().getDeclaredField(
						"mBottomLeftStrip");
				mBottomRightStrip = tabWidget.getClass().getDeclaredField(
						"mBottomRightStrip");
			} else {
				mBottomLeftStrip = tabWidget.getClass().getDeclaredField(
						"mLeftStrip");
				mBottomRightStrip = tabWidget.getClass().getDeclaredField(
						"mRightStrip");
			}
			// getDeclaredField can return non-public fields, and setAccessible lets set write to
			// them.
			if (!mBottomLeftStrip.isAccessible()) {
				mBottomLeftStrip.setAccessible(true);
			}
			if (!mBottomRightStrip.isAccessible()) {
				mBottomRightStrip.setAccessible(true);
			}
			mBottomLeftStrip
					.set(tabWidget, getResources().getDrawable(R.drawable.none));
			mBottomRightStrip.set(tabWidget, getResources().getDrawable(
					R.drawable.none));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each spec's content is a list that already exists in the layout, so the spec needs only
		// that view id.
		tabSpecs = new TabHost.TabSpec[2];
		tabSpecs[0] = mTabHost.newTabSpec("tab1");
		tabSpecs[0].setContent(R.id.elvMain1);
		tabSpecs[0].setIndicator("物理实验",
				getResources().getDrawable(R.drawable.icn_physics));
		tabSpecs[1] = mTabHost.newTabSpec("tab2");
		tabSpecs[1].setContent(R.id.elvMain2);
		tabSpecs[1].setIndicator("化学实验",
				getResources().getDrawable(R.drawable.icn_chemistry));
		elvMain[0] = (ExpandableListView) findViewById(R.id.elvMain1);
		elvMain[1] = (ExpandableListView) findViewById(R.id.elvMain2);
		// The indicator view at index i exists only after addTab, so it is styled inside the same
		// loop iteration.
		for (int i = 0; i < tabSpecs.length; i++) {
			mTabHost.addTab(tabSpecs[i]);
			View v = mTabHost.getTabWidget().getChildAt(i);
			v.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.syzx_tab_bg));
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			tv.setTextColor(Color.parseColor("#ffffff"));
			tv.setShadowLayer(2, 0, 0, Color.BLACK);
		}
		// The adapter keeps its own reference to the root. Later loads must call setRootNode,
		// because reassigning wuliNode alone would not reach the adapter.
		listViewAdapter[0] = new ListViewAdapter(context, wuliNode);
		elvMain[0].setAdapter(listViewAdapter[0]);
		elvMain[0].setOnChildClickListener(elvChildClick);
		elvMain[0].setCacheColorHint(0);
		elvMain[0].setBackgroundColor(getResources().getColor(R.color.white));
		elvMain[0].setVerticalScrollBarEnabled(false);
		elvMain[0].setFadingEdgeLength(0);
		listViewAdapter[1] = new ListViewAdapter(context, huaxueNode);
		elvMain[1].setAdapter(listViewAdapter[1]);
		elvMain[1].setOnChildClickListener(elvChildClick);
		elvMain[1].setCacheColorHint(0);
		elvMain[1].setBackgroundColor(getResources().getColor(R.color.white));
		elvMain[1].setVerticalScrollBarEnabled(false);
		elvMain[1].setFadingEdgeLength(0);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// MSG_DOWNLOAD_FAILED means a download failed; doInBackground sends it. The handler is
				// created in onCreate, so the dialog is built on the main thread.
				case MSG_DOWNLOAD_FAILED:
					dialog = new CustomAlertDialog(SYZXMainActivity.this);
					dialog.setTitle(getString(R.string.app_name));
					dialog.setMessage("知识点下载失败，请检查网络");
					dialog.setCancelable(false);
					// The dialog cannot be cancelled and both of its buttons call finish, so a
					// failed download always closes this screen.
					dialog.setOnPositiveButton("设置网络", new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = null;
							// SDK_INT above 10 opens the Wi-Fi settings action; older versions
							// name the wireless settings component directly.
							if (Build.VERSION.SDK_INT > 10) {
								// 3.0以上直接打开wifi设置界面
								intent = new Intent(
										android.provider.Settings.ACTION_WIFI_SETTINGS);
							} else {
								intent = new Intent();
								ComponentName component = new ComponentName(
										"com.android.settings",
										"com.android.settings.WirelessSettings");
								intent.setComponent(component);
								intent.setAction("android.intent.action.VIEW");
							}
							startActivityForResult(intent, 0);
							finish();
						}
					});
					dialog.setOnNeutralButton("取消", new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
					dialog.show();
					break;
				}
			}
		};
		// 填充树 (after the handler, which a failed download posts to)
		iniTree();
	}

	/**
	 * @Title: onclick
	 * @Description: 按钮点击事件
	 */
	public void onclick(View view) {
		// Only btn_back is handled; clicks from any other id do nothing.
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	// Picks the source of the trees. If either cache file is missing, it downloads. If both exist,
	// it downloads when NetUtil reports a connection and otherwise loads both files from disk. For
	// example, with both files present and no connection, the lists fill at once and no progress
	// dialog appears. The parent directories are created first so that onPostExecute can write the
	// cache.
	public void iniTree() {
		File wuliFile = new File(wuliSavePath);
		if (!wuliFile.getParentFile().exists()) {
			wuliFile.getParentFile().mkdirs();
		}
		File huaxueFile = new File(huaxueSavePath);
		if (!huaxueFile.getParentFile().exists()) {
			huaxueFile.getParentFile().mkdirs();
		}
		if (!(wuliFile.exists() && huaxueFile.exists())) {
			// 本地文件不存在，从网络上加载
			downFile down = new downFile();
			down.execute();
		} else {
			if (NetUtil.isConnectInternet(this)) {
				// 联网下载
				downFile down = new downFile();
				down.execute();
			} else {
				// 从本地文件加载知识点
				loadTreeWuliFromFile(wuliSavePath);
				loadTreeHuaxueFromFile(huaxueSavePath);
			}
		}
	}

	// Downloads both files in turn on a background thread, then loads them on the main thread.
	// doInBackground reads no params and returns null; results pass through the two context
	// fields.
	class downFile extends AsyncTask<String, Integer, String> {
		/**
		 * UTF-8 text of each download, written in doInBackground and read in onPostExecute. null
		 * means that file was not obtained.
		 */
		private String wuliContext, huaxueContext;
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			// Created on the main thread. It cannot be cancelled, so it stays on screen until
			// onPostExecute or onCancelled dismisses it.
			pd = new ProgressDialog(SYZXMainActivity.this);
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
			// values holds the total length and the bytes read so far. For example, 5120 of 20480
			// bytes gives 5120*100/20480 = 25. getContentLength returns -1 when the length is
			// unknown, and this guard then keeps progress at 0 and avoids dividing by zero.
			int progress = fileSize > 0 ? downLoadFileSize * 100 / fileSize : 0;
			pd.setMax(100);
			pd.setProgress(progress);
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			// The two try blocks below do the same work apart from the URL and the field they
			// fill. Each has its own block, so a failure on the first file still lets the second
			// one download.
			String wuliUrl = downloadUrl + "class/wlsy1.js";
			String huaxueUrl = downloadUrl + "class/hxsy1.js";
			try {
				// 下载物理课题文件
				URL myURL = new URL(wuliUrl);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				int fileSize = conn.getContentLength();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int downLoadFileSize = 0;
				// This 0-byte update resets the bar, so the bar runs from 0 to 100 once for each
				// file.
				publishProgress(fileSize, downLoadFileSize);
				// Reads in 1 KB chunks until read returns -1, holding the whole file in memory
				// before decoding it.
				while (true) {
					int numread = is.read(buf);
					if (numread == -1) {
						break;
					}
					bos.write(buf, 0, numread);
					downLoadFileSize += numread;
					publishProgress(fileSize, downLoadFileSize);
				}

				// If close fails, the failure message is posted, but the bytes already read are
				// still decoded into wuliContext.
				try {
					is.close();
				} catch (Exception ex) {
					android.os.Message msg = new android.os.Message();
					msg.what = MSG_DOWNLOAD_FAILED;
					handler.sendMessage(msg);
					Log.e("tag", "error: " + ex.getMessage(), ex);
				}

				wuliContext = bos.toString("utf-8");
			} catch (Exception e) {
				android.os.Message msg = new android.os.Message();
				msg.what = MSG_DOWNLOAD_FAILED;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			// Runs even after the first download fails, so each failing file posts its own
			// message.
			try {
				URL myURL = new URL(huaxueUrl);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				int fileSize = conn.getContentLength();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int downLoadFileSize = 0;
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
					android.os.Message msg = new android.os.Message();
					msg.what = MSG_DOWNLOAD_FAILED;
					handler.sendMessage(msg);
					Log.e("tag", "error: " + ex.getMessage(), ex);
				}

				huaxueContext = bos.toString("utf-8");
			} catch (Exception e) {
				android.os.Message msg = new android.os.Message();
				msg.what = MSG_DOWNLOAD_FAILED;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// Dismisses the dialog when the task is cancelled, since onPostExecute does not run in
			// that case.
			pd.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so the adapters can be updated here. Each file is handled
			// on its own: if only huaxueContext arrived, the second tab updates and the first
			// keeps its current root.
			pd.dismiss();
			if (wuliContext != null) {
				try {
					// Shows the tree, then overwrites the cache file (append is false), so the
					// next offline start loads this same content; a failed write loses only the cache.
					loadTreeWuli(wuliContext);
					FileUtils.writeStringToFile(new File(wuliSavePath),
							wuliContext, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				pd.dismiss();
			}
			if (huaxueContext != null) {
				try {
					// Same order as for the first file: show the tree, then overwrite hxsy.txt.
					loadTreeHuaxue(huaxueContext);
					FileUtils.writeStringToFile(new File(huaxueSavePath),
							huaxueContext, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				pd.dismiss();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * @Description: 从本地文件读取知识点内容，加载到树中
	 */
	public void loadTreeWuliFromFile(String filePath) {
		try {
			// readFileToString is called without a charset, so it uses the platform default, while
			// the download is decoded as UTF-8. Any read or parse failure is only printed, and the
			// tree stays as it was.
			String context = FileUtils.readFileToString(new File(filePath));
			loadTreeWuli(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadTreeHuaxueFromFile(String filePath) {
		try {
			String context = FileUtils.readFileToString(new File(filePath));
			loadTreeHuaxue(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Parses content with IniSourceFile under the name wlsy.add. The new root is set last, so a
	// parse exception leaves both wuliNode and adapter 0 unchanged.
	public void loadTreeWuli(String content) {
		IniSourceFile ini = new IniSourceFile(content, "wlsy.add");
		Trees tree = ini.getTree();
		wuliNode = tree.getRoot();
		listViewAdapter[0].setRootNode(wuliNode);
	}

	// Same as loadTreeWuli, but for the second tab, using hxsy.add and adapter 1.
	public void loadTreeHuaxue(String content) {
		IniSourceFile ini = new IniSourceFile(content, "hxsy.add");
		Trees tree = ini.getTree();
		huaxueNode = tree.getRoot();
		listViewAdapter[1].setRootNode(huaxueNode);
	}

	// Maps the clicked list to index 0 or 1 by its view id. It then looks up the node at
	// (groupPosition, childPosition) under the matching root and passes that node's link as file
	// and its title as title to WebActivity.
	private ExpandableListView.OnChildClickListener elvChildClick = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Defaults to 0, so a list with any other id reads the first tree.
			int ind = 0;
			switch (parent.getId()) {
			case R.id.elvMain1:
				ind = 0;
				break;
			case R.id.elvMain2:
				ind = 1;
				break;
			}
			Intent intent = new Intent();
			intent.setClass(SYZXMainActivity.this, WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("file", ind == 0 ? wuliNode
					.getChildByIndex(groupPosition).getChildByIndex(childPosition)
					.getLink() : huaxueNode.getChildByIndex(groupPosition)
					.getChildByIndex(childPosition).getLink());
			bundle.putString("title", ind == 0 ? wuliNode
					.getChildByIndex(groupPosition).getChildByIndex(childPosition)
					.getTitle() : huaxueNode.getChildByIndex(groupPosition)
					.getChildByIndex(childPosition).getTitle());
			intent.putExtras(bundle);
			startActivity(intent);
			// Returning false reports the click as not consumed.
			return false;
		}
	};

	// Required by BasicActivity; this screen leaves it empty.
	@Override
	public void setTitle(String titleText) {
	};

	// Two-level adapter over a Node tree: the root's children are the groups, and their children
	// are the rows. Every method reads rootNode at call time, so calling setRootNode is enough to
	// redraw the list with new content.
	class ListViewAdapter extends BaseExpandableListAdapter {
		Context context;
		private Node rootNode;
		private LayoutInflater listContainer;

		public Node getNode() {
			return rootNode;
		};

		public ListViewAdapter(Context context, Node node) {
			this.context = context;
			this.rootNode = node;
			listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		}

		public Node getRootNode() {
			return rootNode;
		}

		public void setRootNode(Node rootNode) {
			this.rootNode = rootNode;
			// Tells the list to query the counts and views again from the new root.
			notifyDataSetChanged();
		}

		@Override
		public int getGroupCount() {
			return rootNode.getChildCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return rootNode.getChildByIndex(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group and child ids are their positions.
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return rootNode.getChildByIndex(groupPosition).getChildCount();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return rootNode.getChildByIndex(groupPosition).getChildByIndex(
					childPosition);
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// The icon follows isExpanded: icn_exlv when the group is collapsed, icn_exlv_ex when
			// it is expanded.
			View v = listContainer.inflate(R.layout.syzx_layout_exlt_group, null);
			TextView tv = (TextView) v.findViewById(R.id.tvTitle);
			tv.setText(rootNode.getChildByIndex(groupPosition).getTitle());
			tv.setTextColor(getResources().getColor(R.color.hei));
			ImageView iv = (ImageView) v.findViewById(R.id.ivIcon);
			if (!isExpanded) {
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.icn_exlv));
			} else {
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.icn_exlv_ex));
			}
			return v;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A row shows only the child's title; the click listener reads the link from the same
			// node.
			View v = listContainer.inflate(R.layout.syzx_layout_exlt, null);
			TextView tv = (TextView) v.findViewById(R.id.tvTitle);
			tv.setText(rootNode.getChildByIndex(groupPosition)
					.getChildByIndex(childPosition).getTitle());
			tv.setTextColor(getResources().getColor(R.color.hei));

			return v;
		}

		public final class ListItemView { // 自定义控件集合
			public CheckBox check;
			public TextView textView;
		}
	}

	// Builds a dialog that cannot be cancelled. Its positive button opens a fixed web address
	// through ACTION_VIEW, and its neutral button only dismisses it.
	private void showDialogs() {
		dialog = new CustomAlertDialog(SYZXMainActivity.this);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage("当前为体验用户，即刻成为正式用户学习全部内容吧！");
		dialog.setCancelable(false);
		dialog.setOnPositiveButton("立即充值", new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Uri uri = Uri.parse("http://www.company.example");
				Intent poyIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(poyIntent);
			}
		});
		dialog.setOnNeutralButton("稍后再说", new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// Back closes the activity directly, the same as btn_back.
	@Override
	public void onBackPressed() {
		finish();
	}
}
