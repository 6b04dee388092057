/*
 * Stand-in for ShareSDK's OnekeyShare (one-click sharing to social platforms): there are no
 * platforms, so show() only tells the user, in a Toast, the title and text that would be shared.
 * The other details of a share are not needed for that.
 */
package com.share.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {
	private String mTitle = "";
	private String mText = "";

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		mText = text;
	}

	public void setImagePath(String imagePath) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setVenueName(String venueName) {
	}

	public void show(Context context) {
		Toast.makeText(context, "分享: " + mTitle + "\n" + mText, Toast.LENGTH_LONG).show();
	}
}
