/*
 * Downloads a book's table of contents from the site, builds it into a Node tree and browses it
 * one level at a time in a list. onCreate wires the list and a Handler, then starts downFile with
 * the "downpath" extra. downFile reads SystemConfig.webSiteUrl plus that path into memory off the
 * main thread and posts loading, loaded or failed messages to the Handler. onPostExecute parses
 * the text with IniSourceFile and the "Headtitle" extra and installs ListViewAdapter on the root.
 * Tapping a branch descends; tapping a leaf opens a screen chosen by link suffix, and back walks
 * up parents until the top.
 */
package com.prinotix.jcztc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.MD5forZhiShiDian;
import com.lorvaro.config.SystemConfig;
import com.prinotix.jcztc.model.Node;
import com.prinotix.jcztc.tree.IniSourceFile;
import com.prinotix.znjxpt.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

@SuppressLint("ShowToast")
public class BookTreeActivity extends BookBusBasicActivity {
    ListView listView;
    ListViewAdapter listViewAdapter;
    ProgressDialog progressDialog;
    String rootTitle;
    TextView top_title;
    /**
     * Top of the parsed tree, set in onPostExecute; the adapter separately holds the node
     * currently shown.
     */
    Node root = null;
    Handler handler;
    /**
     * Handed to IniSourceFile together with the downloaded text.
     */
    String headtitle = null;
    /**
     * Handler codes: MSG_LOADING shows the spinner, MSG_LOADED hides it and refreshes the list,
     * MSG_LOAD_FAILED shows the failure toast.
     */
    private final int MSG_LOADING = 0, MSG_LOADED = 1, MSG_LOAD_FAILED = 2;

    @SuppressLint("HandlerLeak")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jcztc_book_tree_activity);
        ExitApplication.getInstance().addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        listView = (ListView) findViewById(R.id.listView);
        top_title = (TextView) findViewById(R.id.top_title);

        String bookPath = getIntent().getStringExtra("downpath");
        headtitle = getIntent().getStringExtra("Headtitle");
        // Items are Nodes from ListViewAdapter.getItem. A branch becomes the new root in place,
        // and a leaf launches a screen chosen by the link's ending.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int index,
                    long id) {
                Node node = (Node) av.getItemAtPosition(index);
                if (!node.isLeaf()) {
                    listViewAdapter.setRoot(node);
                    listViewAdapter.notifyDataSetChanged();
                } else {
                    // Example: link "a b/c.doc" sends docPath "/bookmark/bookmark/a b/c.doc" and
                    // url "/52eftdochtml/bookmark/bookmark/a%20b/" plus md5("c") plus ".htm".
                    // URLEncoder turns the space into "+", which the replace then rewrites as %20.
                    if (node.getLink().endsWith(".doc")) {
                        String path = node.getLink();
                        Intent intent = new Intent(BookTreeActivity.this,
                                BookBusWebActivity.class);
                        intent.putExtra("docPath", "/bookmark/bookmark/" + path);
                        String bookDir = path
                                .substring(0, path.lastIndexOf("/"));
                        String bookName = path.substring(
                                path.lastIndexOf("/") + 1).replace(".doc", "");

                        String bookHtmoUrl = URLEncoder.encode(bookDir) + "/"
                                + MD5forZhiShiDian.md5(bookName) + ".htm";
                        intent.putExtra("url", ("/52eftdochtml/bookmark/bookmark/" + bookHtmoUrl)
                                .replace("+", "%20"));
                        intent.putExtra("title", node.getTitle());
                        startActivity(intent);
                    } else if (node.getLink().endsWith(".html")
                            || node.getLink().endsWith(".htm")) {
                        Intent intent = new Intent(BookTreeActivity.this,
                                BookBusWebActivity.class);
                        intent.putExtra("url",
                                "/bookmark/bookmark/" + node.getLink());
                        intent.putExtra("title", node.getTitle());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("url", node.getLink());
                        intent.putExtra("title", node.getTitle());
                        intent.setClass(BookTreeActivity.this,
                                AnswerActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // Created in onCreate, so it runs on the main thread and the background download reports
        // through messages instead of touching views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOADING:
                        progressDialog = new ProgressDialog(BookTreeActivity.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("正在拼命的加载中...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        break;
                    case MSG_LOADED:
                        progressDialog.dismiss();
                        listViewAdapter.notifyDataSetChanged();
                        break;
                    case MSG_LOAD_FAILED:
                        Toast.makeText(BookTreeActivity.this, "列表加载失败，请稍候再试", 2000).show();
                }
            }
        };
        downFile downf = new downFile();
        downf.execute(bookPath);
    }

    /**
     * The back button and the hardware back key share one rule: at the top node finish, otherwise
     * show the parent and refresh.
     */
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if (listViewAdapter.getRoot().getParentNode() == null) {
                    finish();
                } else {
                    listViewAdapter.setRoot(listViewAdapter.getRoot()
                            .getParentNode());
                    listViewAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Consumes every back key press so it walks up the tree instead of closing the screen at once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listViewAdapter.getRoot().getParentNode() == null) {
                finish();
            } else {
                listViewAdapter.setRoot(listViewAdapter.getRoot()
                        .getParentNode());
                listViewAdapter.notifyDataSetChanged();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setTitle(String title) {

    }

    /**
     * Fetches the path given to execute and returns the body decoded as UTF-8. If opening or
     * reading fails it posts MSG_LOAD_FAILED and returns null.
     */
    class downFile extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;

        @Override
        protected String doInBackground(String... params) {
            String jspath = params[0];
            URL myURL;
            try {
                myURL = new URL(SystemConfig.webSiteUrl + jspath);
                URLConnection conn = myURL.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                // URLConnection reports -1 when the server sends no length; only the
                // publishProgress calls use this value.
                int fileSize = conn.getContentLength();// 根据响应获取文件大小
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024]; // 把数据存入内存
                int downLoadFileSize = 0;
                int numread;
                publishProgress(fileSize, downLoadFileSize);
                // Reads chunks of up to 1024 bytes until end of stream, so a 2500-byte body needs
                // at least three reads.
                while ((numread = is.read(buf)) != -1) {
                    bos.write(buf, 0, numread);
                    downLoadFileSize += numread;

                    publishProgress(fileSize, downLoadFileSize);
                }
                // A failure to close posts MSG_LOAD_FAILED but still returns the text already
                // read.
                try {
                    is.close();
                } catch (Exception ex) {
                    Message msg = new Message();
                    msg.what = MSG_LOAD_FAILED;
                    handler.sendMessage(msg);
                    ex.printStackTrace();
                }
                String s = bos.toString("utf-8");
                publishProgress(fileSize, downLoadFileSize);
                return s;
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = MSG_LOAD_FAILED;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread with the download result, which is null after a failure, and
            // builds the tree, the title and the adapter.
            IniSourceFile iniSourceFile = new IniSourceFile(result, headtitle);
            root = iniSourceFile.getRoot();
            rootTitle = root.getTitle();
            top_title.setText(rootTitle);
            listViewAdapter = new ListViewAdapter(BookTreeActivity.this, root);
            listView.setAdapter(listViewAdapter);
            // Transparent cache hint, no scroll bar, no fading edge and no divider for the list.
            listView.setCacheColorHint(0);
            listView.setVerticalScrollBarEnabled(false);
            listView.setFadingEdgeLength(0);
            listView.setDividerHeight(0);
            // MSG_LOADING was queued in onPreExecute, so the spinner exists before this message
            // dismisses it.
            Message msg = new Message();
            msg.what = MSG_LOADED;
            handler.sendMessage(msg);
            super.onPostExecute(result);
        }

        /**
         * Queues MSG_LOADING on the main thread before the background work starts.
         */
        @Override
        protected void onPreExecute() {
            Message msg = new Message();
            msg.what = MSG_LOADING;
            handler.sendMessage(msg);
            super.onPreExecute();
        }

        /**
         * Progress values (total size, bytes so far) go only to the base class; nothing is drawn.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

    }

    /**
     * Shows the children of one Node; changing root and calling notifyDataSetChanged moves the
     * list to another level without creating a new adapter.
     */
    class ListViewAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater listContainer;
        private Node root;

        public ListViewAdapter(Context context, Node node) {
            this.context = context;
            listContainer = LayoutInflater.from(context); // 获取服务
            root = node;
            iniItems();
        }

        public Node getRoot() {
            return root;
        }

        /**
         * Also puts the node's path in the title bar, so the title follows navigation up and down.
         */
        public void setRoot(Node root) {
            this.root = root;
            top_title.setText(root.getNodePath());
        }

        @Override
        public void notifyDataSetChanged() {
            iniItems();
            super.notifyDataSetChanged();
        }

        public void iniItems() {
        }

        public final class ListItemView { // 自定义控件集合
            public ImageView img_ico;
            public TextView textView;
        }

        @Override
        public int getCount() {
            // Row count and rows come straight from the current root's children.
            return root.getChildCount();
        }

        @Override
        public Object getItem(int position) {
            return root.getChildByIndex(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler identifies a node through
            // getItemAtPosition.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.e("method", "getView");
            ListItemView listItemView = null;
            // A recycled row reuses the ListItemView stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                listItemView = new ListItemView(); // 创建一个ListItemView对象
                // 获取list_item布局文件的视图
                convertView = listContainer.inflate(
                        R.layout.jcztc_booktree_listitems, null);
                listItemView.textView = (TextView) convertView
                        .findViewById(R.id.textView);
                listItemView.img_ico = (ImageView) convertView
                        .findViewById(R.id.img_ico);

                // 设置控件集到convertView
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            Node node = root.getChildByIndex(position);
            String name = node.getTitle();
            // Leaves get an icon by link ending (doc, html or anything else); branches get the
            // folder icon.
            if (node.isLeaf()) {
                if (node.getLink().endsWith("doc")) {
                    listItemView.img_ico.setImageResource(R.drawable.doc);
                } else if (node.getLink().endsWith("html")) {
                    listItemView.img_ico.setImageResource(R.drawable.html);
                } else {
                    listItemView.img_ico.setImageResource(R.drawable.quest);
                }
            } else {
                listItemView.img_ico.setImageResource(R.drawable.dir);
            }
            listItemView.textView.setText(name);
            return convertView;
        }

    }
}
