/*
 * Dialog titled 答案预览 that previews a bitmap in a TouchView added to the mainlay layout. The
 * TouchView is created in onCreate, so a setBitmap call made earlier only stores the bitmap field,
 * and the exception from the missing view is caught and printed. A null bitmap is ignored.
 */
package com.prinotix.znjxpt;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.lorvaro.Util.TouchView;

public class ImageViewActivity extends Dialog {
	TouchView touchimage;
	Bitmap bitmap;
	public ImageViewActivity(Context context) {
		super(context);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("答案预览");
		touchimage = new TouchView(getContext(),800,480);
		touchimage.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
		setContentView(R.layout.imageviewlayout);
		RelativeLayout mainlay = (RelativeLayout) findViewById(R.id.mainlay);
		mainlay.addView(touchimage);
	}
	
	public void setBitmap(Bitmap bitmap){
		if(bitmap !=null){
			try {
				this.bitmap = bitmap;
				touchimage.setImageBitmap(this.bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
}
