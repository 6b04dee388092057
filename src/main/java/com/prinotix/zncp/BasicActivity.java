/*
 * Abstract base activity that makes each subclass implement setTitle(String).
 */
package com.prinotix.zncp;

import android.app.Activity;

public abstract class BasicActivity extends Activity {
	public abstract void setTitle(String title);
}
