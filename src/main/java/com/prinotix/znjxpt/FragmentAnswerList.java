/*
 * Shows the current user's submitted questions as a server-backed, paged list with pull-to-refresh
 * and load-more, and routes taps and row edit buttons into dialogs, activities and server calls.
 * onCreateView inflates the layout, wires the list and its listeners, starts the first load and
 * registers the broadcast receiver. Every reload goes through refreshAnswerList, which starts one
 * of two AsyncTasks that post to getUserQuestionList and write into the shared listItems. The
 * adapter reads listItems directly, so each change to it is followed by notifyDataSetChanged.
 * pageIndex is shared between the load-more callback and the load-more task and must move in step
 * with them.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
 * Fragment that owns the list state; the inner adapter, model and task classes all read or write
 * its fields rather than keeping their own copies.
 */
@SuppressLint({"ResourceAsColor", "NewApi"})
public class FragmentAnswerList extends Fragment {

    /**
     * 编辑对话框
     */
    public final static int EDITDIALOG = 1;

    // Root view inflated in onCreateView; initView looks up pullDownView inside it, so it must be
    // set first.
    private View parentView;

    // Inner list taken from pullDownView; the adapter and the item click listener are attached to
    // it, not to pullDownView itself.
    ScrollOverListView listview;

    CustomAlertDialog c;
    JcbAlertDialog jd;
    Util util = new Util();


    // Reads listItems live through getCount, getItem and getView, so it holds no copy and must be
    // notified after every change to listItems.
    ListViewAdapter listViewAdapter;

    // Pull-to-refresh wrapper; its refresh and load-more callbacks drive refreshAnswerList, and
    // both load tasks report completion back to it.
    PullDownView pullDownView;


    // Number of entries whose browsecount is 0, recounted from zero on each first-page load;
    // load-more pages never add to it. For example, browsecounts "0", "4", "0" give 2.
    private int Answer_num = 0;
    // Page sent to the server: set to 1 by a full refresh, raised by onLoadMore before the request
    // and lowered again when that page fails. Example: after page 2 loads, onLoadMore asks for 3;
    // if that fails it drops back to 2, so the next load-more asks for 3 again.
    private int pageIndex = 1;
    // User read once in onCreateView; the click handler uses it for the overdue check and the
    // recharge link.
    User user;
    // Rows shown by the adapter: replaced by a first-page load and extended by load-more.
    private List<ItemsModel> listItems = new ArrayList<ItemsModel>();

    // Handler created on the main thread; the pull callbacks post through it so refreshAnswerList,
    // which starts AsyncTasks, runs there.
    Handler hanlder = new Handler();

    // The only action the receiver is registered for; a broadcast with it reloads the list from
    // page 1.
    public final static String BROADCAST_HANS = "has";
    // Registered in onCreateView and unregistered in onDestroyView, both through getActivity, so a
    // registration always has a matching unregister while the fragment is attached.
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // 广播：作业刷新列表
            if (action.equals("answerListRrefresh")) {
                // Redraws from the current listItems without asking the server.
                listViewAdapter.notifyDataSetChanged();
            } else if (action.equals(BROADCAST_HANS)) {
                // Type 0 discards the current rows and reloads from page 1.
                refreshAnswerList(0);
            }
        }
    };

    // Needs parentView to be inflated; onCreateView calls it before it touches pullDownView.
    private void initView() {
        pullDownView = (PullDownView) parentView.findViewById(R.id.listView);
    }

    public void onclick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    // Triggers pullDownView's own refresh; pullDownView is null until onCreateView has run.
    public void refresh() {
        pullDownView.refresh();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        parentView = inflater.inflate(R.layout.answerlist, container, false);

        // The flag goes on the host activity's window, so it keeps the screen on for the whole
        // activity, not just this list.
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Reads the stored user once; refreshAnswerList reads it again on every call.
        UserConfig userConfig = new UserConfig(getActivity());
        user = userConfig.getCurrentUser();

        initView();

        listViewAdapter = new ListViewAdapter(getActivity());
        // 刷新表格
        pullDownView.enableAutoFetchMore(true, 0);
        // The adapter and listeners are set on the list inside PullDownView, so positions in
        // clicks are positions in that list.
        listview = pullDownView.getListView();

        listview.setAdapter(listViewAdapter);
        listViewAdapter.notifyDataSetChanged();
        pullDownView.notifyDidDataLoad(true);
        listview.setLongClickable(true);

        // Checks run in order: no network opens Wi-Fi settings, an overdue account offers a
        // recharge, and only then is the tapped item opened.
        listview.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Without a connection nothing else is checked; the user is sent to configure
                // Wi-Fi and the tap ends here.
                if (!UIConnect.IsConnect(getActivity())) {
                    UIConnect.configWifi(getActivity());
                    return;
                } else if (user.isOverdue()) {
                    c = new CustomAlertDialog(getActivity());
                    c.setTitle(getString(R.string.app_name));
                    c.setMessage("您的账号已经过期\n为不影响您的使用请及时充值");
                    c.setCancelable(true);
                    c.setOnPositiveButton("现在充值", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            c.dismiss();
                            String userName = user.getUserName();
                            String passWord = user.getPassword();
                            String userNameRandom = null;
                            // The user name is passed through Util.escape twice before it goes
                            // into the query string.
                            userNameRandom = Util.escape(Util.escape(userName));
                            // Builds the page address from SystemConfig.webSiteUrl plus user name,
                            // password and a RedAdds parameter; ACTION_VIEW hands it to whichever
                            // app handles that address.
                            Uri uri2 = Uri
                                    .parse(SystemConfig.webSiteUrl
                                            + "/User/CheckUser.asp?UserName="
                                            + userNameRandom + "&UserPassword="
                                            + passWord + "&RedAdds=chongzhi");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
                            startActivity(intent);
                        }
                    });
                    c.setOnNeutralButton("稍后再说", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            c.dismiss();
                        }
                    });
                    c.show();
                } else {
                    // getItemAtPosition reaches the adapter's getItem, which returns the
                    // ItemsModel at that index of listItems.
                    ItemsModel item = (ItemsModel) parent.getItemAtPosition(position);
                    // An answered value of "0" means not yet answered, so a message is shown and
                    // nothing opens.
                    if (item.getAnswered().equals("0")) {
                        c = new CustomAlertDialog(getActivity());
                        c.setTitle(getString(R.string.app_name));
                        c.setMessage("题目未解答，请稍后浏览");
                        c.setCancelable(true);
                        c.setOnPositiveButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                c.dismiss();
                            }
                        });
                        c.show();

                    } else {
                        // The source field picks the screen: "1" opens TransErrorActivity with its
                        // extras packed in one Bundle under "open", "2" or "3" open
                        // NewAnswerActivity with flat extras, and any other value does nothing.
                        if (item.getSource().equals("1")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(),
                                    TransErrorActivity.class);
                            // cmd, id and title travel together inside the Bundle, so the
                            // receiving activity reads them from the "open" extra, not from the
                            // intent directly.
                            Bundle bundle = new Bundle();
                            bundle.putString("cmd", "openScjAnswer");
                            bundle.putString("id", item.getId());
                            bundle.putString("title", "翻译失败");
                            intent.putExtra("open", bundle);
                            startActivity(intent);
                            Integer.parseInt(item.getBrowsecount());
                        } else if (item.getSource().equals("2")
                                || item.getSource().equals("3")) {
                            // Passes the item's fileName and id, with empty questTyle and from
                            // values, as separate extras.
                            Intent intent = new Intent(getActivity(),
                                    NewAnswerActivity.class);
                            intent.putExtra("cmd", "userAnswer");
                            intent.putExtra("fileName", item.fileName);
                            intent.putExtra("questTyle", "");
                            intent.putExtra("from", "");
                            intent.putExtra("id", item.id);
                            startActivity(intent);
                            Integer.parseInt(item.getBrowsecount());
                        }
                    }
                }
            }
        });
        // onRefresh reloads page 1; onLoadMore raises pageIndex and then asks for that page, and
        // both go through the handler to run on the main thread.
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            public void onRefresh() {
                hanlder.post(new Runnable() {
                    public void run() {
                        refreshAnswerList(0);
                    }
                });
            }

            public void onLoadMore() {
                hanlder.post(new Runnable() {
                    public void run() {
                        // Raised before the request; loadAnswerListFromCloudMore lowers it again
                        // if the page cannot be read.
                        pageIndex++;
                        refreshAnswerList(1);
                    }
                });
            }
        });
        // Initial load as soon as the view exists; the list stays empty until this task finishes.
        refreshAnswerList(0);
        // 发送题目后刷新列表
        getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(BROADCAST_HANS));
        return parentView;
    }

    // Undoes the registration made in onCreateView before the view is torn down.
    public void onDestroyView() {
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroyView();
    }

    /**
     * 重命名
     */
    public void rename(final String id) {
        // Prompts for an alias; input longer than 20 characters only shows a toast, anything else,
        // including empty, is sent as renameAnswer with the id and reloads from page 1 on a
        // non-null reply.
        final EditText input = new EditText(getActivity());
        new AlertDialog.Builder(getActivity()).setTitle("请输入题目别称").setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String titleName = input.getText().toString();
                        // length counts UTF-16 units, so 20 Chinese characters pass and 21 are
                        // rejected.
                        if (titleName.length() > 20) {
                            Toast.makeText(getActivity(), "别名长度不能找过20个字符", Toast.LENGTH_LONG).show();
                        } else {
                            // The network call runs on a plain thread because the dialog callback
                            // runs on the main thread.
                            new Thread() {
                                public void run() {
                                    try {
                                        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                                        nvps.add(new BasicNameValuePair("id", id));
                                        nvps.add(new BasicNameValuePair("titleName", titleName));
                                        String result = HttpJson.getJsonStr(SystemConfig.WEB_SERVER_URL,
                                                "renameAnswer", nvps);
                                        // Any non-null reply counts as success; its contents are
                                        // not read.
                                        if (null != result) {
                                            refreshAnswerList(0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();

                        }
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    // Asks for confirmation first; only the positive button sends deleteAnswer with the id and
    // then reloads from page 1.
    public void delete(final String id) {
        c = new CustomAlertDialog(getActivity());
        c.setTitle(getString(R.string.app_name));
        c.setMessage("确定删除该题目吗？");
        c.setCancelable(true);
        c.setOnPositiveButton("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                c.dismiss();
                new Thread() {
                    public void run() {
                        try {
                            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                            nvps.add(new BasicNameValuePair("id", id));
                            // Same request pattern as rename: a non-null reply is taken as success
                            // and any exception is only printed.
                            String result = HttpJson.getJsonStr(SystemConfig.WEB_SERVER_URL, "deleteAnswer", nvps);
                            if (null != result) {
                                refreshAnswerList(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
        c.setOnNeutralButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                c.dismiss();
            }
        });
        c.show();
    }

    /**
     * 刷新数据
     */
    public void refreshAnswerList(int type) {
        // Reads the user again from UserConfig, so the name sent is whatever the config holds at
        // the time of the call, not the value cached in the user field.
        UserConfig config = new UserConfig(getActivity());
        User user = config.getCurrentUser();
        // Type 0 resets pageIndex to 1 and replaces the list; any other type sends the current
        // pageIndex and appends, so callers must set pageIndex first.
        if (type == 0) {
            loadAnswerListFromCloud load = new loadAnswerListFromCloud();
            pageIndex = 1;
            // Arguments go in the order the tasks read them: params[0] is the user name and
            // params[1] the page as a string.
            load.execute(user.getUserName(), pageIndex + "");
        } else {
            loadAnswerListFromCloudMore load = new loadAnswerListFromCloudMore();
            load.execute(user.getUserName(), pageIndex + "");
        }
    }

    // Opens a three-button JcbAlertDialog for one row: the left button leads to delete(id), the
    // middle to rename(id), the right only dismisses; delete and rename open their own dialogs
    // before this one is dismissed.
    public void editItem(final String id) {
        jd = new JcbAlertDialog(getActivity());
        jd.setCancelable(true);
        jd.setOnLeftPositiveButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(id);
                jd.dismiss();
            }
        });
        jd.setOnMidNeutralButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rename(id);
                jd.dismiss();
            }
        });
        jd.setOnRightNegativeButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jd.dismiss();
            }
        });
        jd.show();
    }

    /**
     * 获取用户配置项
     */
    public String getProperties(String key) {
        // Returns UserConfig's stored string for key; the empty initial value is always
        // overwritten by that lookup.
        String reStr = "";
        UserConfig userConfig = new UserConfig(getActivity());
        reStr = userConfig.getString(key);
        return reStr;
    }

    // One-button message dialog with the app name as title; rename(File) uses it to report an
    // invalid file name.
    public void showMessageDialog(String message) {
        c = new CustomAlertDialog(getActivity());
        c.setTitle(getString(R.string.app_name));
        c.setMessage(message);
        c.setCancelable(true);
        c.setOnPositiveButton("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                c.dismiss();
            }
        });
        c.show();
    }

    // One row of the list; every server field is kept as the JSON string, so checks such as
    // answered "1" or source "2" are string comparisons.
    public class ItemsModel {
        boolean checkJhmm;
        /**
         * Free text shown under unanswered rows; getView treats both "" and the literal text
         * "null" as absent.
         */
        String hudong;
        String id;
        String questionStyle;
        /**
         * "0" for unanswered and "1" for answered, as set by the load tasks.
         */
        String answered;
        String receiveDate;
        String summary;
        String fileName;
        /**
         * Numeric string; "0" marks a row never viewed, which gets a highlighted date and is
         * counted in Answer_num.
         */
        String browsecount;
        String reverted;
        /**
         * Chooses which activity the item click opens: "1", "2" or "3".
         */
        String source;
        String titleName;

        public boolean getCheckJhmm() {
            return checkJhmm;
        }

        public void setCheckJhmm(boolean b) {
            this.checkJhmm = b;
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

    // Adapter using the view-holder pattern over the fragment's listItems; it keeps no rows of its
    // own.
    class ListViewAdapter extends BaseAdapter {
        private LayoutInflater listContainer;
        Context context;

        public ListViewAdapter(Context context) {
            this.context = context;
            listContainer = LayoutInflater.from(context);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Size of listItems at the moment the list asks, so it changes as soon as the tasks
            // edit the list.
            return listItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            return listItems.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            // Always 0; the click handler uses positions and getItemAtPosition, not ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 自定义视图
            Log.e("method", "getView");
            ListItemView listItemView;
            // A new row is inflated and its child views cached in a ListItemView tag; recycled
            // rows reuse that tag and skip the lookups.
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
                        .findViewById(R.id.text_browsecount);// 浏览次数
                listItemView.text_titleName = (TextView) convertView
                        .findViewById(R.id.text_titleName);// 题目别名
                listItemView.edit_btn = (ImageView) convertView
                        .findViewById(R.id.btn_edit);// 编辑
                listItemView.linout = (RelativeLayout) convertView
                        .findViewById(R.id.jcb_bgimage);// 题背景框
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }
            // Text colours are reset on every bind because rows are recycled and the branches
            // below only override some of them.
            listItemView.text_questtype.setTextColor(Color.parseColor("#2ECCFA"));
            listItemView.text_state.setTextColor(Color.parseColor("#9393FF"));
            // id is captured as a final local so the edit button listener edits this row's item
            // even after the view is reused.
            ItemsModel item = listItems.get(position);
            final String id = item.getId();
            String questType = "";
            // Answered rows hide the context text; styles "2" and "100" get the unrecognised label
            // and their own colours, every other style gets the normal answered colour.
            if (item.getAnswered().equals("1")) {
                if (item.getQuestionStyle().equals("2")
                        || item.getQuestionStyle().equals("100")) {// 无法识别的题目
                    // A browsecount of "0" marks the date of an unread answer.
                    if (item.getBrowsecount().equals("0")) {
                        listItemView.text_date.setTextColor(Color
                                .parseColor("#ff7575"));
                    }
                    listItemView.text_state.setText("[已解答]");
                    // For style "2" this label stays, but for style "100" the check further down
                    // replaces it with 小数.
                    questType = "无法\r\n识别";
                    listItemView.text_questtype.setTextColor(Color
                            .parseColor("#ff7575"));
                    listItemView.text_state.setTextColor(Color
                            .parseColor("#ff7575"));
                } else {
                    if (item.getBrowsecount().equals("0")) {
                        listItemView.text_date.setTextColor(Color
                                .parseColor("#FF9797"));
                    }
                    listItemView.text_state.setText("[已解答]");
                    listItemView.text_state.setTextColor(Color
                            .parseColor("#ff9f00"));
                }
                listItemView.text_context.setVisibility(View.INVISIBLE);
            } else {
                // Unanswered rows show the hudong text only when it is neither empty nor the
                // literal "null".
                listItemView.text_state.setText("[未解答]");
                listItemView.text_state.setTextColor(Color.parseColor("#00BFFF"));
                listItemView.text_date.setTextColor(Color.parseColor("#FF9797"));
                if ((item.getHudong().equals("null") || item.getHudong().equals(""))) {
                    listItemView.text_context.setVisibility(View.INVISIBLE);
                } else {
                    listItemView.text_context.setVisibility(View.VISIBLE);
                    listItemView.text_context.setText(item.getHudong());
                    listItemView.text_context.setTextColor(Color
                            .parseColor("#9393FF"));
                }
            }
            listItemView.text_date.setText(item.getReceiveDate());
            // Maps styles 200, 201, 202 and 100 to subject labels; any other style keeps the
            // earlier value, which is empty unless the unrecognised branch set it.
            if (item.getQuestionStyle().equals("200"))
                questType = "数学";
            if (item.getQuestionStyle().equals("201"))
                questType = "物理";
            if (item.getQuestionStyle().equals("202"))
                questType = "化学";
            if (item.getQuestionStyle().equals("100"))
                questType = "小数";
            listItemView.text_questtype.setText(questType);
            // browsecount is shown as received, with no parsing.
            listItemView.text_browsecount.setText("浏览次数:"
                    + item.getBrowsecount());// 浏览次数:
            listItemView.text_titleName.setText(item.getTitleName());
            // A fresh listener is set on every bind, so a reused row always opens editItem for the
            // item it now shows.
            listItemView.edit_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    editItem(id);
                }
            });
            return convertView;
        }

        /**
         * Holds one row's child views; stored as the row's tag so getView looks them up only once
         * per inflated row.
         */
        public final class ListItemView {
            public TextView text_questtype;
            public TextView text_date;
            public TextView text_state;
            public TextView text_context;
            public TextView text_browsecount;
            public TextView text_titleName;
            public ImageView edit_btn;
            public RelativeLayout linout;
        }

    }

    // Loads page 1 and replaces listItems with it; refreshAnswerList(0) starts it with the user
    // name and page "1".
    class loadAnswerListFromCloud extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Parameters follow the order used in refreshAnswerList: user name first, page second.
            String userName = params[0];
            String pageIndex = params[1];
            String jsonStr = null;
            try {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("userName", userName));
                nvps.add(new BasicNameValuePair("pageIndex", pageIndex));
                // Both tasks send productType "2" with every list request.
                nvps.add(new BasicNameValuePair("productType", "2"));
                jsonStr = HttpJson.getJsonStr(SystemConfig.WEB_SERVER_URL,
                        "getUserQuestionList", nvps);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonStr;
        }

        /**
         * Runs on the main thread: a non-null reply is parsed from its questList array into fresh
         * rows; a null reply leaves listItems unchanged, and both cases end by redrawing and
         * telling pullDownView the refresh is done.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (null != result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    JSONArray jsonlist = jo.getJSONArray("questList");
                    // The list and counter are cleared before parsing, so a JSONException partway
                    // leaves only the rows read so far; with five entries and the third missing a
                    // key, two rows remain.
                    listItems.clear();
                    Answer_num = 0;
                    for (int i = 0; i < jsonlist.length(); i++) {
                        JSONObject quest = jsonlist.getJSONObject(i);
                        ItemsModel imModel = new ItemsModel();
                        imModel.setId(quest.getString("id"));// 题目id
                        imModel.setQuestionStyle(quest
                                .getString("questionStyle"));
                        imModel.setAnswered(quest.getString("answered"));// 是否解答(0未答，1已答）
                        imModel.setReceiveDate(quest.getString("receiveDate"));// 提交日期
                        imModel.setBrowsecount(quest.getString("browsecount"));// 浏览次数
                        imModel.setSummary(quest.getString("summary"));
                        imModel.setFileName(quest.getString("fileName"));
                        imModel.setHudong(quest.getString("hudong"));
                        // Counts rows whose browsecount parses to 0, e.g. "0", "3", "0" leave
                        // Answer_num at 2.
                        if (Integer.parseInt(quest.getString("browsecount")) == 0) {
                            Answer_num++;
                        }
                        imModel.setReverted(quest.getString("reverted"));

                        imModel.setSource(quest.getString("source"));
                        imModel.setTitleName(quest.getString("titleName"));// 题目别名
                        // checkJhmm is the only field read as a boolean; the rest are read with
                        // getString.
                        imModel.setCheckJhmm(quest.getBoolean("checkJhmm"));
                        listItems.add(imModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            listViewAdapter.notifyDataSetChanged();
            pullDownView.notifyDidRefresh(false);
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPreExecute() {// 执行后台耗时操作前被调用
            super.onPreExecute();
        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    // Loads the page in pageIndex and appends it to listItems; refreshAnswerList(1) starts it
    // after onLoadMore has raised pageIndex.
    class loadAnswerListFromCloudMore extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String userName = params[0];
            String pageIndex = params[1];
            String jsonStr = null;
            try {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("userName", userName));
                nvps.add(new BasicNameValuePair("pageIndex", pageIndex));
                nvps.add(new BasicNameValuePair("productType", "2"));
                jsonStr = HttpJson.getJsonStr(SystemConfig.WEB_SERVER_URL,
                        "getUserQuestionList", nvps);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonStr;
        }

        /**
         * Rows are parsed into a separate list and added only after the whole page reads cleanly,
         * and a JSONException turns result into null so the page counts as failed.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (null != result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    JSONArray jsonlist = jo.getJSONArray("questList");
                    // 整页读完才加入列表，读取失败时重新请求不会重复
                    List<ItemsModel> more = new ArrayList<ItemsModel>();
                    for (int i = 0; i < jsonlist.length(); i++) {
                        JSONObject quest = jsonlist.getJSONObject(i);
                        ItemsModel imModel = new ItemsModel();
                        imModel.setId(quest.getString("id"));// 题目id
                        imModel.setQuestionStyle(quest
                                .getString("questionStyle"));
                        imModel.setAnswered(quest.getString("answered"));// 是否解答(0未答，1已答）
                        imModel.setReceiveDate(quest.getString("receiveDate"));// 提交日期
                        imModel.setHudong(quest.getString("hudong"));
                        imModel.setBrowsecount(quest.getString("browsecount"));// 浏览次数
                        imModel.setSummary(quest.getString("summary"));
                        imModel.setFileName(quest.getString("fileName"));

                        imModel.setReverted(quest.getString("reverted"));

                        imModel.setSource(quest.getString("source"));
                        imModel.setTitleName(quest.getString("titleName"));// 题目别名
                        imModel.setCheckJhmm(quest.getBoolean("checkJhmm"));
                        more.add(imModel);
                    }
                    listItems.addAll(more);
                    // Fewer than 10 entries is taken as the last page and passes true to
                    // notifyDidLoadMore; a full page of 10 or more passes false. For example, 7
                    // entries pass true.
                    if (jsonlist.length() < 10) {
                        listViewAdapter.notifyDataSetChanged();
                        pullDownView.notifyDidLoadMore(true);
                    } else {
                        listViewAdapter.notifyDataSetChanged();
                        pullDownView.notifyDidLoadMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = null;
                }
            }
            // A null reply or parse failure lowers pageIndex back, so the next load-more asks for
            // the same page; listItems is left as it was.
            if (null == result) {// 未取到该页：下次重新请求同一页
                pageIndex--;
                pullDownView.notifyDidLoadMore(false);
            }
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPreExecute() {// 执行后台耗时操作前被调用
            super.onPreExecute();
        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    // Returns null for every id, EDITDIALOG included.
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case EDITDIALOG:
            default:
                return null;
        }
    }

    /**
     * 删除对应的img文件
     *
     * @param selectFile
     */
    private void deleteFileImg(File selectFile) {
        // Derives a sibling path by replacing every ".mjw" in the absolute path with ".img", so
        // "/a/q.mjw" becomes "/a/q.img"; only that file is removed, and only when it exists.
        File imgFile = new File(selectFile.getAbsolutePath().replace(".mjw",
                ".img"));
        // 删除图片
        if (imgFile.exists()) {
            imgFile.delete();
        }

        // Redraws the list, which shows listItems rather than files on disk.
        listViewAdapter.notifyDataSetChanged();
    }

    /***
     * 重命名
     *
     * @param file
     */
    public void rename(final File file) {
        // Builds a rename dialog from the rename layout; a file is offered its name without ".mjw"
        // and without the three bracketed prefixes, a directory its full name.
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View dialogview = factory.inflate(R.layout.rename, null);
        ((TextView) dialogview.findViewById(R.id.TextView01)).setText("重命名");
        if (file.isFile()) {
            ((EditText) dialogview.findViewById(R.id.EditText01)).setText(file
                    .getName().replace(".mjw", "").replace("(代数)", "")
                    .replace("(几何)", "").replace("(无法识别)", ""));
        } else {
            ((EditText) dialogview.findViewById(R.id.EditText01)).setText(file
                    .getName());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("重命名");
        builder.setView(dialogview);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String fileName = "";
                        // For a file, ".mjw" and the original bracketed prefix are put back, so
                        // "(代数)abc.mjw" renamed to "xyz" becomes "(代数)xyz.mjw"; a directory takes
                        // the text as typed.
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
                        // The target sits in the same parent directory as the original file.
                        final String newfilePath = file.getParentFile()
                                .getAbsolutePath() + "/" + fileName;
                        // IOUtil.isValidFileName decides validity; an invalid name only shows the
                        // message and renames nothing.
                        if (!IOUtil.isValidFileName(fileName)) {
                            showMessageDialog("文件名中含有\\/:*<>等字符！");
                        } else {
                            // When the target already exists the user is asked to confirm
                            // overwriting; otherwise the rename happens at once.
                            if (new File(newfilePath).exists()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        getActivity());
                                builder.setTitle("重命名");
                                builder.setMessage("文件名重复，是否需要覆盖？");
                                builder.setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // This path is built again from the edit text at the
                                                // moment the overwrite is confirmed.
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
                                                file.renameTo(new File(newfilePath));
                                                listViewAdapter
                                                        .notifyDataSetChanged();
                                            }
                                        });

                                builder.setNegativeButton(
                                        android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog dialog2 = builder.create();
                                dialog2.show();
                            } else {
                                file.renameTo(new File(newfilePath));
                                listViewAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        // Back-button cancel of the rename dialog just closes it, the same as the negative button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        });
        builder.show();
    }

}
