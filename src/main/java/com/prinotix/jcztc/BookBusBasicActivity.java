/*
 * Base activity that requires every subclass to implement setTitle(String).
 */
package com.prinotix.jcztc;

import android.app.Activity;

public abstract class BookBusBasicActivity extends Activity
{
	public abstract void  setTitle(String text);

}
