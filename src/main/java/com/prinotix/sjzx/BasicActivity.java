/*
 * Base activity that requires subclasses to implement setTitle(String), as AnswerActivity does.
 */
package com.prinotix.sjzx;

import android.app.Activity;

public abstract class BasicActivity extends Activity{
	public abstract void setTitle(String title);
}
