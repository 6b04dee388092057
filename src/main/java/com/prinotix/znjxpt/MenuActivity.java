/*
 * Runs the app's main screen. A bottom radio group swaps fragments in one container, and a
 * ResideMenu side menu opens account, feedback, help, share and exit actions. onCreate loads the
 * current user, registers a broadcast receiver and binds AppStatusServices. It posts an ongoing
 * notification when a network is present, then starts two worker threads that fetch system notices
 * and version data. Those threads fill shared fields (sysMsgs, newVerCode, newVerName) and post
 * codes to the handlers Handler, which shows the dialogs on the main thread. Users whose power is
 * "1" get publish lists and a class list; others get homework lists, a teacher list and extra menu
 * items.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.sharesdk.framework.ShareSDK;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.SysMsg;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.net.NetServices;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.znjxpt.util.CheckNewMessage;
import com.prinotix.znjxpt.util.DownLoadService;
import com.prinotix.znjxpt.util.UIConnect;
import com.prinotix.znjxpt.util.UIUtils;
import com.prinotix.znjxpt.util.UMengCountHelper;
import com.share.onekeyshare.OnekeyShare;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Silences the lint warning raised by the anonymous Handler subclass that onCreate assigns to
 * handlers.
 */
@SuppressLint("HandlerLeak")
public class MenuActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Each BROADCAST_* string is an action matched in mBroadcastReceiver, and
	 * registerBoradcastReceiver adds all of them to the filter, so a new action must be added in
	 * both places to be delivered.
	 */
	public static final String BROADCAST_LOGINOUT = "logout";// 账号在别处登录广播
	public static final String BROADCAST_HANANSWER = "hasanswer";//hasAnswer广播
	public static final String BROADCAST_HASNEWHOMEWORK = "hasnewhomework";//hasNewHomework广播
	public static final String BROADCAST_ONLINE_ANSWER = "BROADCAST_ONLINE_ANSWER";//在线答题状态改变
	public static final String BROADCAST_TEST = "BROADCAST_TEST";//练习直接发布成功 刷新待答列表数据
	public static final String BROADCAST_FABU_STATE = "BROADCAST_FABU_STATE";//试卷发布状态改变
	public static final String BROADCAST_FRESH_NOWANSWER = "BROADCAST_FRESH_NOWANSWER";//刷新待答列表
	public static final String BROADCAST_CHECK_CONNECTION = "BROADCAST_CHECK_CONNECTION";//检查当前连接是否还连接着
	public static final String BROADCAST_NEWMSG = "NEWMSG";//将在首页加一行提示用户有新消息了
	/**
	 * Id of the ongoing notification posted by Start_Notification; exist, exists, show_Exist and
	 * OutsThread all cancel by this same id.
	 */
	public static final int NOTI_ID =0x1;
	/**
	 * Static so setCheckNewMessage can reach it without an activity reference; every onCreate
	 * replaces it with a checker built from the current user name and the stored mac address and
	 * user id.
	 */
	public static CheckNewMessage mCheckNewMessage = null;
	/**
	 * 按类型控制新消息检测服务
	 * @param type 1为开启定时检测
	 */
	public static void setCheckNewMessage(int type){
		// Before onCreate has created the checker this call does nothing; only type 1 has an
		// effect, and any other value falls through to default.
		if(mCheckNewMessage!=null){
			switch (type) {
			case 1://开启定时检测服务
				mCheckNewMessage.startGetPer();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Static and assigned in onCreate through getInstance with the user's power; onResume and
	 * onPause call it without a null check, relying on onCreate having run first.
	 */
	public static UMengCountHelper mUMengCountHelper=null;//统计帮助类
	
	/**
	 * Each fragment field stays null until its tab is first selected and is then reused; the
	 * receiver skips refreshes for fragments not yet created.
	 */
	FragmentHome home = null;
	FragmentAnswerList answerList = null;
	FragmentPaperList paperList = null;
	ChoseFragmentPaperList mPapterList= null;
	ChoseFragmentPublishList mPublishListTest = null;
	ChoseFragmentPublishList mPublishListHomework = null;
	ChoseFragmentHomeWorkList mHomeListTest = null;
	ChoseFragmentHomeWorkList mHomeListHomework = null;
	FragmentHomeWorkList hwList = null;
	FragmentTeacherList teacherList = null;
	FragmentClassList classList = null;
	CustomAlertDialog dialog;

	// 用户对象
	User user;
	// 更新显示控件
	private Handler handler = new Handler();
	// 更新接收对象
	Handler handlers;
	/** 下载后的新版本代码 */
	private int newVerCode = 0;
	/** 下载后的新版本名字 */
	private String newVerName = "";

	//通知Manager
	private NotificationManager myNotiManager;
    Notification mNotification;
   
	/**
	 * Built by setUpMenu; onKeyDown, onCreateOptionsMenu, dispatchTouchEvent and changeFragment
	 * all use it, so none of them may run before onCreate.
	 */
	private ResideMenu resideMenu;
	private Button left_menu;//菜单按钮
	// 用户信息
	private ResideMenuItem itemChongsetting;// 设置
	private ResideMenuItem itemChoseClass;// 我的班级
	private ResideMenuItem itemChongzhi;//充值
	//密码修改
	private ResideMenuItem itemchangJH;//监护密码修改
	private ResideMenuItem itemchangDL;//登录密码修改
	
	private ResideMenuItem itemcFanKui;// 反馈列表
	private ResideMenuItem itemcHelp;//帮助
	private ResideMenuItem itemcAbout;// 关于
	private ResideMenuItem itempublic;// public
	private ResideMenuItem itemExit;// 退出

	/**
	 * Message codes handled by handlers.handleMessage; the values only need to be distinct from
	 * each other.
	 */
	private static final int MSG_EXIT = 2;
	private static final int MSG_RELOGIN = 0;
	private static final int MSG_DISMISS_PROGRESS = 1;
	private static final int MSG_NEW_VERSION = 3;
	private static final int MSG_SYSTEM_NOTICE = 4;
	
	/**
	 * 接收Message广播接收器
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Picks one branch by action; the last four compare ignoring case and the rest
			// exactly. Each refresh branch targets a single fragment field and does nothing while
			// that fragment is still null.
			String action = intent.getAction();
			if (action.equals(BROADCAST_HANANSWER)) {// 有答案
				//刷新答案列表
				if (answerList != null) {
					answerList.refresh();
				}
			} else if (action.equals(BROADCAST_HASNEWHOMEWORK)) {
				//刷新作业列表
				if (mHomeListTest != null) {
					mHomeListTest.refresh();
				}
			}else if(action.equals(BROADCAST_NEWMSG)){
				// Receiver callbacks run on the main thread after onCreate returns, and onCreate
				// assigns home before returning.
				home.addNewRow(new RowModel("#F0F0F0", "有新消息了", "#EA0000", "", "",
						"",0));
			}else if (action.equals(BROADCAST_LOGINOUT)) {//再次登录提示
				  //清空栈顶回到Main
				Intent in = new Intent(MenuActivity.this, MenuActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above this one, so the
				// dialog appears over the main screen.
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				showMsgDialog("你的账号在另一设备登录。\n如非本人操作，请注意帐号安全。");
			}else if(action.equals(BROADCAST_CHECK_CONNECTION)){//检查连接
				//清空栈顶回到Main
				Intent in = new Intent(MenuActivity.this, MenuActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				
				// Also reached at startup: onCreate sends this broadcast itself when
				// isConnect_Type reports no connection.
				UIConnect.configWifi_eixt(MenuActivity.this);
			}else if (action.equals(BROADCAST_FABU_STATE)) {//试卷发布状态改变
				// The "tag" extra is handed to the paper list unchanged; the list decides what it
				// matches.
				String tag = intent.getStringExtra("tag");
				if (paperList != null) {
					paperList.freshListByTag(tag);
				}
			}else if(action.equalsIgnoreCase(BROADCAST_ONLINE_ANSWER)){//答题状态改变
				String tag = intent.getStringExtra("tag");
				if (hwList != null) {
					hwList.freshListByTag(tag);
				}
			}else if (action.equalsIgnoreCase(BROADCAST_TEST)) {//直接发布成功 刷新待答列表数据
				if (mHomeListTest != null) {
					mHomeListTest.refresh();
				}
			}else if (action.equalsIgnoreCase(BROADCAST_FRESH_NOWANSWER)) {//刷新待答列表
				// type picks the list: "test" refreshes mHomeListTest and "homework" refreshes
				// mHomeListHomework, both matched ignoring case; any other value refreshes
				// neither.
				String type = intent.getStringExtra("type");
				String tag = intent.getStringExtra("tag");
				if(type.equalsIgnoreCase("test")){
					if(mHomeListTest!=null){
						mHomeListTest.freshListByTag(tag);
					}	
				}
				if(type.equalsIgnoreCase("homework")){
					if(mHomeListHomework!=null){
						mHomeListHomework.freshListByTag(tag);
					}
				}
			}
		}

	};
	   
	ServiceConnection connection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Posting to handler defers the assignment and the excute call to a later pass of the
			// main looper instead of running them inside the callback.
			handler.post(new Runnable() {
				public void run() {
					appStatusService = ((AppStatusServices.MyBinder) service).getService();
					appStatusService.excute();// 开始执行后台任务
				}
			});
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared when the connection to the service drops; onServiceConnected sets it again
			// on reconnection.
			appStatusService = null;
		}
	};
	
	
	
	AppStatusServices appStatusService;
	
	/**
	 * 注册Message广播接收
	 */
	public void registerBoradcastReceiver() {
		// Called once from onCreate; onDestroy unregisters the same receiver.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(BROADCAST_HANANSWER);
		myIntentFilter.addAction(BROADCAST_LOGINOUT);
		myIntentFilter.addAction(BROADCAST_HASNEWHOMEWORK);
		myIntentFilter.addAction(BROADCAST_FABU_STATE);
		myIntentFilter.addAction(BROADCAST_ONLINE_ANSWER);
		myIntentFilter.addAction(BROADCAST_TEST);
		myIntentFilter.addAction(BROADCAST_FRESH_NOWANSWER);
		myIntentFilter.addAction(BROADCAST_CHECK_CONNECTION);
		myIntentFilter.addAction(BROADCAST_NEWMSG);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	
	@Override
	protected void onResume() {
		   
		// START_UPDATE is set by the "立即更新" button before the activity finishes. If this activity
		// returns while the flag is still true, a blocking dialog reports the download, and its
		// only button finishes the activity.
		if(SystemConfig.START_UPDATE) {
			dialog = new CustomAlertDialog(MenuActivity.this);
			dialog.setTitle(getString(R.string.app_name));
			dialog.setMessage("后台正在下载更新中....");
			dialog.setCancelable(false);
			dialog.setOnPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();  
		}
		
        mUMengCountHelper.onResume();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		 mUMengCountHelper.onPause();
		super.onPause();
	}
	
	/** 弹出模态对话框，提示用户被挤下线。 */
	private void showMsgDialog(String msg) {
		// Replaces whatever the shared dialog field held. Both buttons post to handlers instead of
		// acting directly: MSG_RELOGIN opens LogoActivity and finishes, and MSG_EXIT starts
		// OutsThread.
		dialog = new CustomAlertDialog(MenuActivity.this);
		dialog.setTitle("下线通知");
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setOnPositiveButton("重新登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Message message = new Message();
				message.what = MSG_RELOGIN;
				handlers.sendMessage(message); // 发送消息
			}
		});
		dialog.setOnNeutralButton("退出", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Message msg = new Message();
				msg.what = MSG_EXIT;
				handlers.sendMessage(msg);
			}
		});
		dialog.show();
	}
	
	
	@Override
	protected void onDestroy() {
		// 注销Message广播
		if (mBroadcastReceiver != null) {
			// Teardown mirrors onCreate: the receiver registered and the service bound there are
			// released here.
			unregisterReceiver(mBroadcastReceiver);
		}
		unbindService(connection);
		// 停止定时检测，否则退出后仍以旧用户轮询
		mCheckNewMessage.timer.cancel();
		//停止分享服务
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * Checking the radio button after the switch fires the group listener, which calls
	 * changeFragment with the same fragment. That second call finds it already added and returns,
	 * and the listener also sets Select_check to false.
	 */
	public void openErrBook(){//打开错题
		if(answerList==null){
			answerList = new FragmentAnswerList();
		}
		changeFragment(answerList);
		RadioButton rb = (RadioButton)findViewById(R.id.radio_errbook);
		rb.setChecked(true);
	}
	
	/**
	 * Checking radio_pepole runs the group listener, which picks the fragment for that tab again
	 * by user power.
	 */
	public void openPepoleList(){//老师列表
		if(teacherList==null){
			teacherList = new FragmentTeacherList();
		}
		changeFragment(teacherList);
		RadioButton rb = (RadioButton)findViewById(R.id.radio_pepole);
		rb.setChecked(true);
	}
	
	// 摇晃动画
	public Animation shakeAnimation(){
	    // Loads a fresh Animation each call; setFillAfter keeps the last frame after it ends,
	    // until the left_menu click handler clears it.
	    Animation shake = AnimationUtils.loadAnimation(this, R.anim.button_shake); // 加载动画
	    shake.reset(); // 重置
	    shake.setFillAfter(true);
	    return shake;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because every findViewById below reads views from it.
		setContentView(R.layout.activity_memu);
		// Registers the activity with ExitApplication so that exit() can close it together with
		// the others.
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//得到当前用户信息
		UserConfig uc = new UserConfig(MenuActivity.this);
		// Later code calls getPower and getUserName on this object without checking it.
		user = uc.getCurrentUser();
		//register message receive broadcast
		registerBoradcastReceiver();
		// BIND_AUTO_CREATE creates the service if it is not running; the connection callback then
		// starts its work.
		bindService(new Intent(this, AppStatusServices.class), connection, BIND_AUTO_CREATE);
	
		//开启程序托盘提示，类型为0说明网络未连接
		int type_connect = UIConnect.isConnect_Type(this);
		if(type_connect!=0){
		   Start_Notification();
		}else{
			//广播，网络没有连接
			Intent in = new Intent(BROADCAST_CHECK_CONNECTION);
			sendBroadcast(in);
		}
		
		//统计初始化
		mUMengCountHelper = UMengCountHelper.getInstance(this,user.getPower());
		//创建新消息检测对象
		mCheckNewMessage = new CheckNewMessage(MenuActivity.this,user.getUserName(),uc.getString("user_macAddress"),uc.getString("user_id"));
         
		left_menu = (Button) findViewById(R.id.title_bar_left_menu);
		// When is_dou is set, the menu button shakes until its first click clears the animation.
		if(SystemConfig.is_dou){
			left_menu.setAnimation(shakeAnimation());
		}
		
		// Must run after left_menu is found and user is loaded: it attaches left_menu's click
		// handler and chooses menu items by power.
		setUpMenu();
		
		
		//刷到表页面
		if (home == null) {
			home = new FragmentHome();
		}
		changeFragment(home);
		
		// For power "1" the pepole tab is relabelled and the error-book tab is hidden.
		RadioButton errorBook = (RadioButton) findViewById(R.id.radio_errbook);
		//按照用户类型显示
		if (user.getPower().equals("1")) {
			((RadioButton) findViewById(R.id.radio_pepole)).setText("班级");
			errorBook.setVisibility(View.GONE);
		}

		
		//底部导航处理
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.bottom_radiogroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Every case creates its fragment lazily and reuses it afterwards.
						// Select_check is true only for the home tab, which lets onKeyDown send
						// Back to home first. For users whose power is not "1", the paper and
						// homework tabs also start periodic checking. On the pepole tab, a power
						// other than "1" or "2" switches nothing but still clears Select_check.
						switch (checkedId) {
						case R.id.radio_home://跳转到主页面
							if (home == null) {
								home = new FragmentHome();
							}
							changeFragment(home);
							Select_check=true;
							break;
						case R.id.radio_errbook://跳转到答案页面
							if (answerList == null) {
								answerList = new FragmentAnswerList();
							}
							changeFragment(answerList);
							Select_check=false;
							break;
						case R.id.radio_paper://待答页面
							if (user.getPower().equalsIgnoreCase("1")) {
								if (mPublishListTest == null) {
									mPublishListTest = new ChoseFragmentPublishList("test");
								}
								changeFragment(mPublishListTest);
							} else {
								if (mHomeListTest == null) {
									mHomeListTest = new ChoseFragmentHomeWorkList("test");
								}
								changeFragment(mHomeListTest);
								setCheckNewMessage(1);//定时检测
							}
							Select_check=false;
							break;
						case R.id.radio_homework://作业页面
							if (user.getPower().equalsIgnoreCase("1")) {
								if (mPublishListHomework == null) {
									mPublishListHomework = new ChoseFragmentPublishList("homework");
								}
								changeFragment(mPublishListHomework);
							} else {
								if (mHomeListHomework == null) {
									mHomeListHomework = new ChoseFragmentHomeWorkList("homework");
								}
								changeFragment(mHomeListHomework);
								setCheckNewMessage(1);//定时检测
							}
							Select_check=false;
							break;
						case R.id.radio_pepole://老师列表或班级列表
							if (user.getPower().equals("1")) {
								if (classList == null) {
									classList = new FragmentClassList();
								}
								changeFragment(classList);
							} else if (user.getPower().equals("2")) {
								if (teacherList == null) {
									teacherList = new FragmentTeacherList();
								}
								changeFragment(teacherList);
							}
							Select_check=false;
							break;
						}
					}
				});

		// Created on the main thread, so its messages run there. GETAllMSG and Check_Update post
		// to it from worker threads, which is why both threads start only after this assignment;
		// showMsgDialog also depends on it.
		handlers = new Handler() {// 异步处理处理用户是否在不同地点登录
			ProgressDialog progressDialog;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_RELOGIN: {
					Intent in = new Intent(MenuActivity.this, LogoActivity.class);
					startActivity(in);
					finish();
					break;
				}
				case MSG_DISMISS_PROGRESS: {
					progressDialog.dismiss();
					break;
				}
				
				case MSG_EXIT: {
					OutsThread out = new OutsThread();
					out.start();
					break;
				}
				
				case MSG_NEW_VERSION:
					//app版本信息获取完成  弹出更新对话框
					int vercode = SystemConfig.getVerCode(MenuActivity.this);
					if (newVerCode > vercode) {
						if(!SystemConfig.START_UPDATE)//更新服务是否已经开启 
					       doNewVersionUpdate(); // 更新版本
					}
					break;
					
				case MSG_SYSTEM_NOTICE: {//系统消息
					
					String ok = "确定";
					
					// Shows the head of sysMsgs. Its button removes the head and re-sends this
					// code, so notices appear one at a time. With three queued, the buttons read
					// "下一条", "下一条", "确定"; the fourth pass finds the list empty and shows nothing.
					if(sysMsgs.size()>0){
						if(sysMsgs.size()>1)
							ok="下一条";
						final CustomAlertDialog cd = new CustomAlertDialog(MenuActivity.this);
						cd.setTitle(sysMsgs.get(0).getTitle());
						cd.setCancelable(false);
						cd.setMessage(sysMsgs.get(0).getContext());
						cd.setOnPositiveButton(ok, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cd.dismiss();
								sysMsgs.remove(0);
								Message msg = new Message();
								msg.what = MSG_SYSTEM_NOTICE;
								handlers.sendMessage(msg);
							}
						});
						cd.show();
					}
					break;
				}
				default:
					break;
				}
			}
		};
		
		// 得到所有消息
		GETAllMSG get = new GETAllMSG();
		// Fetches system notices off the main thread; the result arrives as MSG_SYSTEM_NOTICE.
		get.start();
		
		Check_Update checkUpdate=new Check_Update();//线程检测更新
		// Fetches version data off the main thread; the result arrives as MSG_NEW_VERSION.
		checkUpdate.start();
		
		//统计使用的启动方式
		mUMengCountHelper.countPower();

	}
	
	/**
	 * 开启状态栏的通知 显示当前用户账号在线
	 */
	public void Start_Notification() {
    	
    	
    	// Called only from onCreate when a connection exists; it is the sole place that assigns
    	// myNotiManager.
    	myNotiManager =   
    		      (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
    	
    	int icon = R.drawable.new_application;
    	CharSequence tickerText = "智能教学平台用户"+user.getUserName()+"上线了!";
    	long when = System.currentTimeMillis();
    	mNotification = new Notification(icon,tickerText,when);
    	//它的flag一直出于 ongoing 的状态
    	mNotification.flags = Notification.FLAG_ONGOING_EVENT;
    	
    	// 设置这个通知所要开启的Activity   
    	 Intent intent = new Intent(this,MenuActivity.class);   
    	//clear Activity
    	 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
    	 // Request code 0 with FLAG_UPDATE_CURRENT; tapping the notification brings this activity
    	 // back to the front through CLEAR_TOP.
    	 PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,   
    	     PendingIntent.FLAG_UPDATE_CURRENT);   
        //给这个通知设置点击的时候要开启的Activity-ContentTitle  
    	 CharSequence contentTitle = "智能教学平台";
    	 CharSequence contentText = "智能教学平台("+user.getUserName()+")在线";
    	 // Reposting with the same NOTI_ID updates the existing notification instead of adding
    	 // another.
    	 mNotification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
    	 //用同样的id再次notify即可更新这个Notification
    	 myNotiManager.notify(NOTI_ID,mNotification);
	}
	
	/**
	 * 软件更新提示框
	 */
	private void doNewVersionUpdate() {
		// Built from the installed version name and newVerName, which Check_Update filled in.
		// "暂不更新" calls exist and closes the whole app. "立即更新" starts DownLoadService with a URL of
		// PAPER_SERVER_URL plus UPDATE_APK_NAME, then finishes.
		String verName = SystemConfig.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(", 发现新版本:");
		sb.append(newVerName);
		sb.append(", 是否更新?");

		dialog = new CustomAlertDialog(MenuActivity.this);
		dialog.setTitle("软件更新");
		dialog.setMessage(sb.toString());
		dialog.setCancelable(false);

		dialog.setOnPositiveButton("暂不更新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				exist();
			}
		});

		dialog.setOnNeutralButton("立即更新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Setting this before finishing makes onResume show the download-running dialog,
				// and stops MSG_NEW_VERSION from prompting again.
				SystemConfig.START_UPDATE = true;
				Intent intent = new Intent(MenuActivity.this,DownLoadService.class);
				intent.putExtra("filename", "智能教学平台");
				intent.putExtra("url",SystemConfig.PAPER_SERVER_URL + SystemConfig.UPDATE_APK_NAME);
				startService(intent);
				finish();// 退出页面
			}
		});

		dialog.show();
	}
	
	/**
	 * draw the left menu
	 */
	
	private void setUpMenu() {

		// The menu attaches to this activity's window; setScaleValue(0.6f) sets how far the
		// content scales while the menu is open.
		resideMenu = new ResideMenu(this);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);//菜单监听
		resideMenu.setScaleValue(0.6f);

		// create menu items;
		itemChongsetting = new ResideMenuItem(this,R.drawable.update_user, "个人信息");
		itemChoseClass = new ResideMenuItem(this,R.drawable.user_class, "我的班级");
		itemChongzhi = new ResideMenuItem(this,R.drawable.cz, "充值续费");
		itemchangDL = new ResideMenuItem(this, R.drawable.dlmm, "修改登录密码");
		itemcFanKui = new ResideMenuItem(this, R.drawable.bz, "反馈列表");
		itemcHelp = new ResideMenuItem(this, R.drawable.bz, "帮助");
		itemcAbout = new ResideMenuItem(this, R.drawable.about, "关于乐辅通");
		itempublic = new ResideMenuItem(this, R.drawable.user_fenxiang, "分享");
		itemExit = new ResideMenuItem(this, R.drawable.user_exsit, "退出");
		
		itemChongsetting.setOnClickListener(this);
		itemChoseClass.setOnClickListener(this);
		itemChongzhi.setOnClickListener(this);
		itemchangDL.setOnClickListener(this);
		itemcFanKui.setOnClickListener(this);
		itemcHelp.setOnClickListener(this);
		itemcAbout.setOnClickListener(this);
		itempublic.setOnClickListener(this);
		itemExit.setOnClickListener(this);
		// add all menu items
    	resideMenu.addMenuItem(itemChongsetting, ResideMenu.DIRECTION_LEFT);
    	resideMenu.addMenuItem(itemChoseClass, ResideMenu.DIRECTION_LEFT);
    	//若不是老师用户改变菜单
    	if (!user.getPower().equals("1")) {
    	    // Only users whose power is not "1" get the recharge and guardian-password items.
    	    // itemchangJH stays null otherwise, so onClick's comparison against it never matches.
    	    resideMenu.addMenuItem(itemChongzhi, ResideMenu.DIRECTION_LEFT);
    	    
    	    itemchangJH = new ResideMenuItem(this, R.drawable.jhmm, "修改监护密码");
    	    resideMenu.addMenuItem(itemchangJH, ResideMenu.DIRECTION_LEFT);
    	    itemchangJH.setOnClickListener(this);
    	}
		
    	resideMenu.addMenuItem(itemchangDL, ResideMenu.DIRECTION_LEFT);
    	resideMenu.addMenuItem(itemcFanKui, ResideMenu.DIRECTION_LEFT);
    	resideMenu.addMenuItem(itemcHelp, ResideMenu.DIRECTION_LEFT);
    	resideMenu.addMenuItem(itemcAbout, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itempublic, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemExit, ResideMenu.DIRECTION_LEFT);
    	
		// The first click removes the shake animation; menuListener then hides this button while
		// the menu is open.
		left_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				left_menu.clearAnimation();//清空动画
				resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key toggles the side menu; returning false keeps any options menu from being
		// shown.
		if (!resideMenu.isOpened()) {
			resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
		} else {
			resideMenu.closeMenu();
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Touches go through resideMenu instead of straight to super, so its handling decides what
		// the content receives.
		return resideMenu.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onClick(View view) {//左边菜单监听
		// Items are matched by reference against the fields set in setUpMenu; the menu closes
		// after any click.
		if (view == itemChongzhi) {//充值
			UIUtils.Chongzhi(MenuActivity.this,user.getUserName());
		}else if(view == itemchangJH){//修改监护密码
			Intent intent = new Intent();
			intent.setClass(this, AccountChangeJhPasswordActivity.class);
			startActivity(intent);
		}
		else if(view == itemchangDL){//修改登录密码
			Intent intent = new Intent();
			intent.setClass(this, AccountChangePasswordActivity.class);
			startActivity(intent);
		}else if (view == itemcFanKui) {//反馈列表
			 Intent intent = new Intent(this, FeedBackActivity.class);  
			 startActivity(intent);  
		}else if(view == itempublic){//分享
			
			 // The share SDK is started here each time and stopped in onDestroy.
			 ShareSDK.initSDK(this);
			//需要分享的网址
			 String URL = "http://www.edu-share.example/new/new_Mobile_Share.asp?code=888888";
			 OnekeyShare oks = new OnekeyShare();
			// 分享时Notification的图标和文字
			oks.setNotification(R.drawable.new_application, getString(R.string.app_name));
			// 标题
			oks.setTitle(getString(R.string.app_name));
			// 标题的网络链接
			oks.setTitleUrl(URL);
			// 分享文本
			oks.setText("老师教学好帮手,\n学生贴身好家教,"+"http://www.edu-share.example/");
			// 图片的本地路径
			oks.setImagePath(Environment.getExternalStorageDirectory()+"/fdw/app.png");
			// 分享链接
			oks.setUrl(URL);
			// 对这条分享的评论
			oks.setComment("妈妈再也不用担心我的学习了!");
			// 分享此内容的网站名称
			oks.setSite(getString(R.string.app_name));
			// 分享此内容的网站地址
			oks.setSiteUrl(URL);
			oks.setVenueName(getString(R.string.app_name));

			// 启动分享GUI
			oks.show(this);
		}else if(view == itemcHelp){//帮助
			Intent intent = new Intent(this, HelpActivity.class);  
			startActivity(intent);  
		}else if(view == itemcAbout){//软件关于
			Intent intent = new Intent(this, AboutActivity.class);  
			startActivity(intent);  
		}else if (view == itemChongsetting) {//个人信息
		
			Intent intent = new Intent(this,AccountInfoActivity.class);
			startActivity(intent);
		} else if (view == itemChoseClass) {//我的班级
			Intent mIntent = new Intent();
			mIntent.setClass(this, ChoseClassActivity.class);
			startActivity(mIntent);
		} else if (view == itemExit) {//点击退出
			// Only opens a confirmation dialog; the account is cleared later by exists, when that
			// dialog is confirmed.
			logout();
		}
		resideMenu.closeMenu();
	}

	// 菜单打开时隐藏菜单按钮，关闭时显示
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
			// Hides the button while the menu is open so it does not show over the menu; closeMenu
			// shows it again.
			left_menu.setVisibility(View.GONE);
		}

		@Override
		public void closeMenu() {
			left_menu.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Filled by GETAllMSG on a worker thread and read on the main thread. All additions finish
	 * before the single MSG_SYSTEM_NOTICE is sent, and the dialog chain then removes entries one
	 * by one.
	 */
	List<SysMsg> sysMsgs = new ArrayList<SysMsg>();//消息队列
	
	private void changeFragment(Fragment targetFragment) {
		// Cleared on every switch, so any views a previous fragment registered with the menu as
		// ignored no longer apply.
		resideMenu.clearIgnoredViewList();
		// An already-added target, usually the current page, is left alone. Otherwise replace
		// swaps it in, tagged with its class name.
		if (!targetFragment.isAdded()) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.main_fragment, targetFragment,
					targetFragment.getClass().getName());
			transaction.commit();
			// Run it now: a tab checked right after (onKeyDown, openErrBook) asks again, and the
			// support library's replace would remove and re-add the still pending fragment.
			getSupportFragmentManager().executePendingTransactions();
		}
	}
	
	/**
	 * True while the home tab is showing; set by the radio listener and onKeyDown, and read by
	 * onKeyDown.
	 */
	boolean Select_check = true;
	/**
	 * Returns the menu built by setUpMenu; it is null until onCreate has run.
	 */
	public ResideMenu getResideMenu() {
		return resideMenu;
	}
	
	// 退出提示对话框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open menu, then returns from any other tab to home, and only on
		// home asks whether to exit. The method always returns false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {			
			if(resideMenu.isOpened())
				resideMenu.closeMenu();//左边菜单打开则关闭左边菜单
			else{//菜单没有打开
				if(!Select_check){//转到第一个页面
					if (home == null) {
						home = new FragmentHome();
					}
					changeFragment(home);
					RadioButton rb = (RadioButton)findViewById(R.id.radio_home);
					rb.setChecked(true);//未选中状态改为选中
					Select_check = true;
				}else{//第一个页面请重新确定是否关闭
					show_Exist();
				}	
			}			
		}
		return false;
	}
	
	// 退出对话框
	 public void show_Exist() {
		 // Confirming cancels the notification only when a network exists and myNotiManager was
		 // set, then calls exist. Cancelling just closes the dialog.
		 dialog = new CustomAlertDialog(
				 MenuActivity.this);
		 dialog.setTitle(getString(R.string.app_name));
		 dialog.setMessage("您确认要退出乐辅通吗？");
		 dialog.setCancelable(true);
		 dialog.setOnNeutralButton("确定", new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
		   dialog.dismiss();
		   //判断网络是否连接
		   if(UIConnect.IsConnect(MenuActivity.this) && myNotiManager != null)
		   {
			   //通知管理者执行取消工作
			   myNotiManager.cancel(NOTI_ID);
		   } 
		   exist();    
		  }
		 });
		 dialog.setOnPositiveButton(
		  "取消", new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
		    dialog.dismiss();
		   }
		  });
		 
		 dialog.show();
	 }
	 
		// 退出程序
		public void exist() {
		
			// Unlike exists, this keeps the stored user, so only the notification and the open
			// activities are cleared.
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(NOTI_ID);
			ExitApplication.getInstance().exit();

		}
		
	// 提示对话框
	 public void logout() {
		 // Only a positive button is set; cancelable true lets Back dismiss the dialog without
		 // logging out.
		 dialog = new CustomAlertDialog(
				 MenuActivity.this);
		 dialog.setTitle(getString(R.string.app_name));
		 dialog.setMessage("确定退出当前登录帐号？");
		 dialog.setCancelable(true);
		 dialog.setOnPositiveButton(
		  "确定", new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
		    dialog.dismiss();
		    exists();    
		   }
		  });
		 dialog.show();
	 }

		// 清除当前用户后退出程序
		public void exists() {
			 // Cancels the notification and clears the stored current user name before closing
			 // every registered activity.
			 NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		  nm.cancel(NOTI_ID);
		  UserConfig save = new UserConfig(MenuActivity.this);
		  save.clearCurrentUserName();
		  ExitApplication.getInstance().exit();
		}
		
	/************************** 获取所有系统消息 ********************************/
	class GETAllMSG extends Thread {
		Message msg = null;

		@Override
		public void run() {
			// Sends userName to URL_LOGIN plus "notice/getAll". It expects success true and an
			// item array of objects with context and title; item is read as a string and
			// re-parsed.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userName", user.getUserName()));
			try {
				JSONObject json = HttpJson.get(SystemConfig.URL_LOGIN + "notice/getAll", params);
				if (json != null) {
					// The message is sent even when item is empty; the handler then finds no
					// notices. A null response, success false or any exception sends nothing, and
					// exceptions are printed.
					if (json.getBoolean("success")) {
						JSONArray ja = new JSONArray(json.getString("item"));
						if (ja.length() > 0) {
							for (int i = 0; i < ja.length(); i++) {
								JSONObject js = ja.getJSONObject(i);
								SysMsg sm = new SysMsg();
								sm.setContext(js.getString("context"));
								sm.setTitle(js.getString("title"));
								sysMsgs.add(sm);
							}
						}
						msg = new Message();
						msg.what = MSG_SYSTEM_NOTICE;
						handlers.sendMessage(msg); // 向Handler发送消息
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	//////////////////////////////////新版本更新////////////////
	 /**
		 * 检测软件更新
		 */
		class Check_Update extends Thread {
			Message msg = null;

			@Override
			public void run() {
				// A null result, for example with no network, skips everything, leaving newVerCode
				// at 0 and sending no message.
				JSONObject json = NetServices.getVersion(SystemConfig.PAPER_SERVER_URL,SystemConfig.UPDATE_ACTION,SystemConfig.DEVICE_MODEL_FOR_UPDATE);// 从服务器端获取
				if (json != null) {// 有网
					try {
						// verCode arrives as a string: "13" becomes 13. A missing key or
						// non-numeric value jumps to the catch, which sets -1 and "" and sends no
						// message.
						newVerCode = Integer.parseInt(json.getString("verCode"));
						newVerName = json.getString("verName");
						// The save name is set to the same download name, and doNewVersionUpdate
						// later builds its download URL from it.
						SystemConfig.UPDATE_APK_NAME =json.getString("downloadapk");
						SystemConfig.UPDATE_APK_SAVENAME = SystemConfig.UPDATE_APK_NAME;
						msg = new Message();
						msg.what = MSG_NEW_VERSION;
						handlers.sendMessage(msg); // 向Handler发送消息
					} catch (Exception e) {
						newVerCode = -1;
						newVerName = "";
					}
				}
			}
		}
	
	class LoinOutThread extends Thread {
		Message msg = null;

		@Override
		public void run() {
			try {
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.cancel("lft", 1);
				UserConfig save = new UserConfig(MenuActivity.this);
				save.clearCurrentUserName();
				Intent in = new Intent(MenuActivity.this, LogoActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			msg = new Message();
			msg.what = MSG_DISMISS_PROGRESS;
			handlers.sendMessage(msg); // 向Handler发送消息
		}
	}

	/**
	 * 退出操作后台线程
	 */
	class OutsThread extends Thread {
		/**
		 * Started by MSG_EXIT from the offline dialog; it cancels the notification and calls
		 * ExitApplication exit on this worker thread, printing any exception.
		 */
		@Override
		public void run() {
			try {
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(NOTI_ID);
				ExitApplication.getInstance().exit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
