package com.prinotix.syzx;

import android.app.Activity;

/**
 * @Description: 基础Activity
 */
public abstract class BasicActivity extends Activity {

    /**
     * @Title: setTitle
     * @Description: 设置titlebar标题
     */
    public abstract void setTitle(String titleText);
}
