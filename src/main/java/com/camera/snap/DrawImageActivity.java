/*
 * Shows an image, loaded from a file path and downsampled to the screen size, in a crop view with
 * rotate, cancel and crop buttons. The crop button stores the cropped bitmap in croppedImage and
 * runs sendQuestion. That step needs an active network and a current user who is not overdue; an
 * overdue user gets a dialog offering the recharge web page. checkAndSendQuestion then saves the
 * crop as a JPEG and, depending on the "type" extra, either returns its path to the caller or
 * opens OcrResultActivity. croppedImage is shared state: it must be set before
 * getCurrectPicturePath or getCurrectPicture runs, and getCurrectPicturePath recycles it.
 */
package com.camera.snap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.lorvaro.Util.Base64;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.Util.Util;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.znjxpt.OcrResultActivity;
import com.prinotix.znjxpt.R;
import com.prinotix.znjxpt.SendToAnswerActivity;

import java.io.File;
import java.io.FileOutputStream;

public class DrawImageActivity extends Activity {

	/**
	 * Bundle keys under which the crop aspect ratio is kept across activity recreation.
	 */
	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 1;
	private static final int ROTATE_NINETY_DEGREES = 90;

	private ImageView rotateButton;

	CropImageView cropImageView;//只存在绘图-裁剪的部分
	Bitmap croppedImage;//用来保存结果的Bitmap
	private ImageView quxiao;//处理取消
	private ImageView cropButton;//裁剪的部分

	/**
	 * Both start at 1, so the crop frame is square unless other values are restored.
	 */
	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;

	String image_path;//传递过来的图片路径
	String types;
	boolean type = false;
	int CUT_OK = 1;
	CustomAlertDialog c;

	//当前用户信息
	UserConfig save;
	User user;

	//获取手机的宽高
	public static float widthOfScreen;  
	public static float heightOfScreen;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ASPECT_RATIO_X, mAspectRatioX);
		outState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt returns 0 when a key is absent.
		mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
		mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		/*防止手机休眠*/
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// "imagepath" names the file to crop; "type" later picks where the crop is sent.
		image_path = getIntent().getStringExtra("imagepath");
		types = getIntent().getStringExtra("type");
		save = new UserConfig(this);
		user = save.getCurrentUser();
		Typeface mFont = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
		ViewGroup mylayout = (ViewGroup) findViewById(R.id.mylayout);
		setFont(mylayout, mFont);

		/*初始化*/
		cropImageView = (CropImageView) findViewById(R.id.CropImageView);

		WindowManager wm = this.getWindowManager();
		widthOfScreen = wm.getDefaultDisplay().getWidth();
		heightOfScreen = wm.getDefaultDisplay().getHeight();
		// The image is decoded at reduced size so a large photo fits in memory at roughly screen
		// resolution.
		Bitmap myBitmap = resizeImage2(image_path, (int)widthOfScreen, (int)heightOfScreen);

		cropImageView.setImageBitmap(myBitmap);
		System.gc();

		quxiao = (ImageView) findViewById(R.id.Button_quxiao);
		quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});


		rotateButton = (ImageView) findViewById(R.id.Button_rotate);
		rotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Animation_rota();
				cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
			}

		});

		cropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);

		/*开始发送截图的部分*/
		cropButton = (ImageView) findViewById(R.id.Button_crop);
		cropButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(user.getPower().equals("1")){
					// The cancel and rotate buttons are hidden before sending. croppedImage must
					// be taken before sendQuestion because every send path reads it.
					quxiao.setVisibility(View.GONE);
					rotateButton.setVisibility(View.GONE);
					croppedImage = cropImageView.getCroppedImage();
					sendQuestion();
				}else{
					quxiao.setVisibility(View.GONE);
					rotateButton.setVisibility(View.GONE);
					croppedImage = cropImageView.getCroppedImage();
					sendQuestion();
				}
			}
		});
	}

	public void Animation_rota() {
		// Only the button plays the animation, with a linear interpolator for even speed; the
		// image itself is rotated separately through the crop view.
		Animation operatingAnim = AnimationUtils.loadAnimation(
				DrawImageActivity.this, R.anim.image_animation);
		LinearInterpolator lin = new LinearInterpolator();  
		operatingAnim.setInterpolator(lin);        
		if (operatingAnim != null) {  
			rotateButton.startAnimation(operatingAnim);  
		}
	}

	/*图片加载优化*/
	public Bitmap resizeImage2(String path, int width, int height) {
		// Two decoding passes. The first reads only the dimensions. The sample size is the larger
		// of the truncated height and width ratios. Example: a 4000×3000 file for a 1080×1920
		// screen gives 3000/1920 → 1 and 4000/1080 → 3, so sample size 3; the decoder may round
		// this down to a power of two.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		int outWidth = opts.outWidth;
		int outHeight = opts.outHeight;
		int sampleSize = 1;
		if (outHeight > height) {
			sampleSize = (int) (opts.outHeight / (float) height);
		}
		if (outWidth > width) {
			sampleSize = Math.max(sampleSize, (int) (outWidth / (float) width));
		}
		// Values below 1 are not valid sample sizes, so they fall back to full size.
		if (sampleSize <= 0)
			sampleSize = 1;
		opts.inSampleSize = sampleSize;
		opts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, opts);
		return bitmap;
	}

	/*处理所有的TextView的字体*/
	public void setFont(ViewGroup group, Typeface font) {
		int count = group.getChildCount();
		View v;
		for (int i = 0; i < count; i++) {
			v = group.getChildAt(i);
			// EditText and Button both extend TextView, so the cast holds; other view groups are
			// searched recursively.
			if (v instanceof TextView|| v instanceof EditText || v instanceof Button) {
				((TextView) v).setTypeface(font);
			} else if (v instanceof ViewGroup) {
				setFont((ViewGroup) v, font);
			}
		}
	}

	/**
	 * 检查网络连接是否正常
	 */
	public boolean isConnectInternet(){
		ConnectivityManager conManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();  
		// Returns false when there is no active network at all.
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}
	/**
	 * 返回当前裁剪图片的Base64内容(包在images/image标签中)
	 */
	public String getCurrectPicture(){
		// The Base64 text is wrapped in images/image tags, each on its own line. The result is
		// null if the encoder returns null or throws.
		String output = null;
		try{
			String imgeStr = Base64.bitMapToString(croppedImage);
			if(imgeStr!=null){
				StringBuffer br = new StringBuffer();
				br.append("<images>");
				br.append("\n");
				br.append("<image>");
				br.append("\n");
				br.append(imgeStr);
				br.append("\n");
				br.append("</image>");
				br.append("\n");
				br.append("</images>");
				br.append("\n");
				output = br.toString();
			}
		}catch(Exception e){
			e.printStackTrace();
			output = null;
		}
		return output;
	}

	public void showMessageDialog(String msg) {
		// The dialog is kept in c so the listener can dismiss that same instance.
		c = new CustomAlertDialog(DrawImageActivity.this);
		c.setTitle(getString(R.string.app_name));
		c.setMessage(msg);
		c.setCancelable(true);
		c.setOnPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				c.dismiss();
			}
		});
		c.show();
	}

	//根据当前用户信息判断是否过期
	//1:未过期
	//-1:过期

	public int getUserValidnum() throws Exception {
		// Reads the stored user again rather than using the user field. Any exception propagates
		// to sendQuestion, which reports it as a network error.
		UserConfig save = new UserConfig(this);
		User newUser = save.getCurrentUser();
		return newUser.isOverdue()? -1 : 1;	 
	}

	/**
	 * 打开充值页面
	 */
	public void chongzhi(){
		String userMessage = user.getUserName();
		String userPassword = user.getPassword();
		// The user name is escaped twice with Util.escape before both credentials are put into the
		// CheckUser.asp query.
		userMessage = Util.escape(Util.escape(userMessage));
		Uri uri2 =Uri.parse(SystemConfig.webSiteUrl+"/User/CheckUser.asp?"
				+"UserName="+userMessage	
				+"&UserPassword="+userPassword
				+"&RedAdds=chongzhi");  
		Intent i = new Intent(Intent.ACTION_VIEW,uri2);
		startActivity(i);
	}
	public String getCurrectPicturePath(){
		String path = null;
		try{
			// Always overwrites fdw/temp.jpg under external storage at JPEG quality 50.
			// croppedImage is then recycled and cleared, so it works once per crop. Any failure,
			// for example a missing fdw directory, yields null.
			path = Environment.getExternalStorageDirectory()+"/fdw/temp.jpg";
			FileOutputStream fo = new FileOutputStream(new File(path));
			croppedImage.compress(Bitmap.CompressFormat.JPEG, 50, fo);
			fo.flush();
			fo.close();
			if (croppedImage != null && !croppedImage.isRecycled()) {
				croppedImage.recycle();
				croppedImage = null;
			}
		}catch(Exception e){
			e.printStackTrace();
			path = null;
		}
		return path;
	}
	public void checkAndSendQuestion(){
		// Only "onlyCapture" and "onlyCaptureForOcr" return the saved path to the caller with
		// result code 20. Any other value, including null, goes to OCR.
		if(types!=null && (types.equals("onlyCapture") || types.equals("onlyCaptureForOcr"))){
			String path  = getCurrectPicturePath();
			Intent data = new Intent(this,SendToAnswerActivity.class);
			data.putExtra("imagePath", path);
			this.setResult(20,data);
			finish();
		}else{
			onlySendToOCR();
		}
	}
	/**
	 * 将图片发送到ocr识别
	 */
	public void onlySendToOCR() {
		// The path may be null if saving failed. The activity finishes so that going back does not
		// return to the crop screen.
		String path = getCurrectPicturePath();
		Intent data = new Intent(this,OcrResultActivity.class);
		data.putExtra("imagePath", path);
		startActivity(data);
		System.gc();
		finish();
	}
	/**
	 * 发送题目
	 */
	public void sendQuestion(){
		// Order: network check, then expiry check, then send. Both a missing connection and an
		// exception show the same network-error dialog.
		if(isConnectInternet()){
			try{
				final int validnum = getUserValidnum();
				// Inside this branch validnum is always −1, so the "稍后再说" button finishes the
				// activity without sending, and only "现在充" leads anywhere, to the recharge page.
				if(validnum==-1){   //已经过期
					c = new CustomAlertDialog(this);
					c.setTitle(getString(R.string.app_name));
					c.setMessage("您的账号已经过期\n为不影响您的使用请及时充");
					c.setCancelable(true);
					c.setOnPositiveButton("现在充", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							c.dismiss();
							chongzhi();
						}
					});
					c.setOnNeutralButton("稍后再说", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							c.dismiss();
							if(validnum>0){
								checkAndSendQuestion();
							}else{
								finish();
							}
						}
					});
					c.show();
				}else{
					checkAndSendQuestion();	
				}
			}catch(Exception e){
				e.printStackTrace();
				this.showMessageDialog("网络异常！，请检查网络");
			}
		}else{
			this.showMessageDialog("网络异常！，请检查网络");
		}
	}
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    public void ShowDia(){
    	// A confirm-exit dialog: the positive button dismisses and finishes, while the neutral one
    	// only dismisses.
    	c = new CustomAlertDialog(DrawImageActivity.this);
    	c.setTitle(getString(R.string.app_name));
    	c.setMessage("确定退出当前操作？");
    	c.setCancelable(true);
    	c.setOnPositiveButton("", new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			c.dismiss();
    			finish();
    		}
    	});
    	c.setOnNeutralButton("", new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			c.dismiss();
    		}
    	});
    	c.show();
    }
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// The crop may still be held if it was never saved; getCurrectPicturePath has already
		// recycled and cleared it otherwise. The rotate button's animation is cleared before
		// teardown.
		if (croppedImage != null && !croppedImage.isRecycled()) {
			croppedImage.recycle();
		}
		rotateButton.clearAnimation();
		System.gc();
		super.onDestroy();
	}
}
