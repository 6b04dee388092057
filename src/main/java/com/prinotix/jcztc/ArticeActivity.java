/*
 * Shows the page named by the "path" extra in a WebView after first probing it, and lets the page
 * open a lesson video in WeikeActivity. onCreate creates the Handler before starting check_load,
 * because that thread and WK_check_load report back only through it. The handler then either shows
 * the error layout or configures and loads the WebView. The page calls openWeiKe on the "zbtslast"
 * interface, Check_Weike builds a video URL from the subject and point name, and WK_check_load
 * probes that URL with a HEAD request. One shared ProgressDialog is shown while a page loads and
 * is dismissed when the load finishes or fails.
 */
package com.prinotix.jcztc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.prinotix.znjxpt.R;
import com.prinotix.znjxpt.WeikeActivity;
import com.prinotix.znjxpt.util.StringCRCTransform;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("SetJavaScriptEnabled")
public class ArticeActivity extends BookBusBasicActivity
{
    SupportScrollEventWebView webview;
    Handler handler;
    /**
     * One progress dialog is reused for every page load; onPageStarted dismisses it and shows it
     * again.
     */
    ProgressDialog pa;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artice);
        ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        webview = (SupportScrollEventWebView) findViewById(R.id.artice_web);
        path = getIntent().getStringExtra("path");

        pa = new ProgressDialog(this);
        // Created on the main thread, so messages from the worker threads are handled there, where
        // layout and WebView calls are allowed.
        handler = new Handler()
        {
            @Override
            public void handleMessage(android.os.Message msg)
            {
                switch (msg.what)
                {
                    case MSG_SHOW_ERROR:
                        // Replacing the content view takes the WebView off the screen; the
                        // activity stays open and shows the error layout.
                        setContentView(R.layout.error);
                        break;
                    case MSG_INIT_WEB:
                        iniWebView();
                        break;
                    case MSG_WEIKE_MISSING:
                        Toast.makeText(ArticeActivity.this, "微课正在制作中", Toast.LENGTH_LONG).show();
                        break;
                    case MSG_OPEN_WEIKE:
                        Intent intent = new Intent(ArticeActivity.this, WeikeActivity.class);
                        // obj holds the probed video URL that WK_check_load attached.
                        intent.putExtra("url", msg.obj.toString());
                        startActivity(intent);
                        break;
                }
            }
        };

        // The page is not loaded until this HEAD probe reports back. A 404 or any exception shows
        // the error layout, while any other status, including other error codes, leads to
        // iniWebView.
        check_load load = new check_load(path);
        load.start();

    }

    @SuppressLint("NewApi")
	public void iniWebView()
    {

        webview.setWebViewClient(new HelloWebViewClient());
        WebSettings websetting = webview.getSettings();
        websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websetting.setPluginState(WebSettings.PluginState.ON);
        websetting.setJavaScriptEnabled(true);
        websetting.setPluginsEnabled(true);
        websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		websetting.setBuiltInZoomControls(true);
        webview.setWebViewClient(new HelloWebViewClient());

        /**
         * 注册打开微课的接口
         */
        webview.addJavascriptInterface(new myJavaScript(), "zbtslast");

        webview.loadUrl(path);
    }

    /**
     * 按科目拼出微课地址，并检查该微课是否存在
     *
     * @param RelatedPointName
     * @param subject
     */
    public void Check_Weike(String RelatedPointName, String subject)
    {
    	// The URL starts from the configured base, and a subject folder is added to it; for
    	// example, subject "200" yields base + "MATH/" + CRC name + ".mp4". A subject that matches
    	// no branch adds no folder. A null subject throws in equals and is caught below, so no
    	// probe starts.
    	String weikeUrl=SystemConfig.weikeUrl;
        try
        {
            if (subject.equals("初中数学") || subject.equals("200") || subject.equals("CZSHUXUE"))
            {
            	weikeUrl += "MATH/";
            }
            else if (subject.equals("初中化学") || subject.equals("202") || subject.equals("CZHUAXUE"))
            {
            	weikeUrl += "CHEMISTRY/";
            }
            else if (subject.equals("初中物理") || subject.equals("201") || subject.equals("CZWULI"))
            {
            	weikeUrl += "PHYSICS/";
            }
            else if (subject.equals("小学数学") || subject.equals("100") || subject.equals("XXSHUXUE"))
            {
            	weikeUrl += "math-prim/";
            }
            else if (subject.equals("小学奥数") || subject.equals("110"))
            {
            	weikeUrl += "math-olym/";
            }
            // The point name becomes the file name through getCRCfilename; the probe then runs on
            // its own thread and reports only through the handler.
            weikeUrl += StringCRCTransform.getCRCfilename(RelatedPointName) + ".mp4";
            WK_check_load WK = new WK_check_load(weikeUrl);
            WK.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 增加接口类
     */
    class myJavaScript
    {
        public myJavaScript()
        {

        }

        /**
         * 打开知识点微课 zsdname是知识点的名称 kemu是科目名称
         */
        public void openWeiKe(String zsdname, String kemu)
        {
            // Runs on the WebView's JavaScript bridge thread; Check_Weike only starts another
            // thread, so no UI work happens here.
            Check_Weike(zsdname, kemu);
        }
    }

    @Override
    public void onBackPressed()
    {
        // finish is followed by the default back handling, which also finishes, so back always
        // closes the activity.
        finish();
        super.onBackPressed();
    }

    /**
     * Message codes for handler: check_load sends the first two and WK_check_load the last two.
     */
    final static private int MSG_SHOW_ERROR = 0x00;
    final static private int MSG_INIT_WEB = 0x11;
    final static private int MSG_WEIKE_MISSING = 0x22;
    final static private int MSG_OPEN_WEIKE = 0x33;

    /**
     * 自定义webviewclient
     */
    private class HelloWebViewClient extends WebViewClient
    {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // On any load error the view is stopped and cleared, the dialog is dismissed and the
            // whole content is replaced by the error layout.
            view.stopLoading();// 停止加载当前页面。
            view.clearView();// 清空当前页面显示的内容，但WebView仍然保持着之前浏览的历史记录。
            if (pa.isShowing())
            {
                pa.dismiss();
            }
            setContentView(R.layout.error);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning true means the WebView does not follow links clicked in the page, so the
            // view stays on path; videos open only through openWeiKe.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            try
            {
                // A load that starts while the dialog is still showing restarts it with the same
                // message.
                if (pa.isShowing())
                {
                    pa.dismiss();
                }
                pa.setMessage("正在拼命加载中");
                // Cancelable, so back dismisses the dialog without stopping the load.
                pa.setCancelable(true);
                pa.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            try
            {
                if (pa.isShowing())
                {
                    pa.dismiss();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            super.onPageFinished(view, url);
        }
    }

    class WK_check_load extends Thread
    {
        Message msg = null;
        String url;

        WK_check_load(String path)
        {
            url = path;
        }

        @Override
        public void run()
        {
            // A HEAD request fetches only the status, not the video body.
            HttpHead head = new HttpHead(url);
            HttpClient client = new DefaultHttpClient();
            try
            {
                HttpResponse resp = client.execute(head);
                // Only a 404 counts as missing; any other status, even another error, opens
                // WeikeActivity with the URL. Network failures are only logged, so the user sees
                // nothing.
                if (resp.getStatusLine().getStatusCode() == 404)
                {
                    msg = new Message();
                    msg.what = MSG_WEIKE_MISSING;
                    handler.sendMessage(msg);
                }
                else
                {
                    msg = new Message();
                    msg.what = MSG_OPEN_WEIKE;
                    msg.obj = url;
                    handler.sendMessage(msg);
                }
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查页面地址是否存在
     */
    class check_load extends Thread
    {

        Message msg = null;

        String url;

        check_load(String path)
        {
            url = path;
        }

        @Override
        public void run()
        {
            HttpHead head = new HttpHead(url);
            HttpClient client = new DefaultHttpClient();
            try
            {
                HttpResponse resp = client.execute(head);
                if (resp.getStatusLine().getStatusCode() == 404)
                {
                    msg = new Message();
                    msg.what = MSG_SHOW_ERROR;
                    handler.sendMessage(msg);
                }
                else
                {
                    msg = new Message();
                    msg.what = MSG_INIT_WEB;
                    handler.sendMessage(msg);
                }
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                // A failed probe also ends in the error layout, so the screen is not left empty.
                handler.sendEmptyMessage(MSG_SHOW_ERROR);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_SHOW_ERROR);
            }
        }
    }

    /**
     * Required by BookBusBasicActivity; this screen has no title view, so the method does nothing.
     */
    @Override
    public void setTitle(String title)
    {

    }

}
