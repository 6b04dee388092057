/*
 * Launches a camera app to capture a photo into a fixed file on external storage, then passes that
 * file to DrawImageActivity. onCreate stores the intent's "type" extra and the screen size, then
 * posts startCamera to the handler so the capture starts once creation has finished. startCamera
 * and onActivityResult each build the same file path from localTempImgDir and
 * localTempImgFileName, so the two must stay in step. Any result other than RESULT_OK, from either
 * the camera or the drawing screen, finishes this activity.
 */
package com.prinotix.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.camera.snap.DrawImageActivity;
import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.znjxpt.R;

import java.io.File;

@SuppressLint("NewApi")
public class MyCamerasActivity extends Activity
{
	
	SurfaceView surfaceView;
	/**
	 * Together with localTempImgFileName this forms the capture path under the external storage
	 * root; startCamera and onActivityResult both rebuild the path from these two fields, so
	 * changing either one moves both.
	 */
	public String localTempImgDir = "fdw/";
	public String localTempImgFileName = "fdwTemp.jpg";
	/**
	 * Request code for the capture; onActivityResult acts only on this code and ignores the 50
	 * used for DrawImageActivity.
	 */
	public static final int GET_IMAGE_VIA_CAMERA = 2;
	Handler handler=new Handler();
	/**
	 * Screen size in pixels, written in onCreate; public and static, so it can be read without an
	 * instance and is overwritten each time this activity is created.
	 */
	public static float widthOfScreen;
	public static float heightOfScreen;
	String type;
	public Button btn_select;
	public Button btn_send;
	public Button btn_drawPath;
	public Button btn_clearPath;
	public Button btn_over;
	Bitmap tempImage;
	CustomAlertDialog c;
	User user;
	UserConfig save;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mycamera);
		type=this.getIntent().getStringExtra("type");
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		save=new UserConfig(this);
		user=save.getCurrentUser();
		WindowManager wm = this.getWindowManager();
		widthOfScreen = wm.getDefaultDisplay().getWidth();
		heightOfScreen = wm.getDefaultDisplay().getHeight();
		
		// Posting defers startCamera until the current message finishes, that is, after onCreate
		// has returned.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				startCamera();
				 Toast.makeText(MyCamerasActivity.this, "请横屏拍摄！", 2000).show();
			}
		});
	}
	
	public void startCamera(){
		// Without mounted external storage nothing is launched, and the activity stays open
		// showing only a toast.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            try {
                File dir = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //指定调用相机拍照后照片的储存路径

                //替换为拍照游览器
                Intent intent_camera= getPackageManager().getLaunchIntentForPackage("com.android.camera");
                // The intent is restricted to that package only when the package manager reports a
                // launchable activity for it; otherwise any app that handles image capture may
                // answer.
                if(intent_camera!=null){
                    intent.setPackage("com.android.camera");
                }
                File f = new File(dir, localTempImgFileName);
                Uri u = Uri.fromFile(f);
                intent.putExtra("orientation", 0);
                // EXTRA_OUTPUT asks the camera to write the image to this file rather than return
                // it in the result intent, which is why onActivityResult ignores data and reads
                // the file.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                startActivityForResult(intent, GET_IMAGE_VIA_CAMERA);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
        }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
            // Any non-OK result finishes the activity, including a cancel from the camera or from
            // DrawImageActivity (request 50); an OK result for request 50 falls to default and
            // leaves the activity open.
            if (resultCode == RESULT_OK)
            {
                    switch (requestCode)
                    {
                    case GET_IMAGE_VIA_CAMERA:
                        
                            // 用户点击了从照相机获取
                            File f = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName);
                            Intent intent = new Intent(this, DrawImageActivity.class);
                            intent.putExtra("imagepath", f.toString());
                            intent.putExtra("type", type);
                            startActivityForResult(intent, 50);
                            
                            break;
                    default:
                            break;
                    }
            }else
            	this.finish();
            super.onActivityResult(requestCode, resultCode, data);
    }
	
	 @Override
		public void onBackPressed() {
			 // Back closes this activity directly, without calling the default handling.
			 finish();
		}

}
