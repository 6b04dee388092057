/*
 * Sends usage events to UMeng analytics through MobclickAgent, prefixing each event id with a role
 * string taken from a code given at construction. getInstance keeps one shared instance. Each
 * feature method passes a fixed suffix to countEvent, which joins it to the role. onPause and
 * onResume forward activity lifecycle calls to the agent, and countPower records the bare role as
 * its own event.
 */
package com.prinotix.znjxpt.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMengCountHelper {
	public static final String HELP_BY_TEACHER = "_help_by_teacher";
	public static final String JIAOCAI_ZHITONGCHE = "_jiaocai_zhitongche";
	public static final String PHOTO_SEARCH = "_photo_search";
	public static final String PUBLISH_HOMEWORK = "_publish_homework";
	public static final String PUBLISH_TEST = "_publish_test";
	public static final String SHINIAN_ZHONGKAO = "_shinian_zhongkao";
	public static final String SOUND_SEARCH = "_sound_search";
	private static final String STUDENT = "student";
	private static final String TEACHER = "teacher";
	public static final String WEIKE = "_weike";
	/**
	 * The shared instance returned by getInstance; it is created on the first call only.
	 */
	private static UMengCountHelper mUMengCountHelper = null;
	private Context mContext = null;
	/**
	 * Role prefix, fixed once in the constructor from getPower; every event name built by
	 * countEvent starts with it.
	 */
	private String mPowser = "";

	public UMengCountHelper(Context context, String power) {
		mContext = context;
		mPowser = getPower(power);
	}

	public void jiaoCaiZhiTongche() {
		countEvent(JIAOCAI_ZHITONGCHE);
	}

	public void shiNianZhongKao() {
		countEvent(SHINIAN_ZHONGKAO);
	}

	public void weiKe() {
		countEvent(WEIKE);
	}

	public void publishTest() {
		countEvent(PUBLISH_TEST);
	}

	public void publishHomeWork() {
		countEvent(PUBLISH_HOMEWORK);
	}

	public void photoSearch() {
		countEvent(PHOTO_SEARCH);
	}

	public void soundSearch() {
		countEvent(SOUND_SEARCH);
	}

	public void helpByTeacher() {
		countEvent(HELP_BY_TEACHER);
	}

	/**
	 * 根据识别码获取用户身份
	 */
	private String getPower(String power) {
		// Code "1" becomes teacher and "2" becomes student; any other code is returned as given
		// and used as the prefix unchanged. power must not be null, because equalsIgnoreCase is
		// called on it.
		if (power.equalsIgnoreCase("1"))
			power = TEACHER;
		else if (power.equalsIgnoreCase("2"))
			power = STUDENT;
		return power;
	}
	/**
	 * 通过身份标识获取实例
	 */
	public static UMengCountHelper getInstance(Context context,String power) {
		// After the first call the context and power arguments are ignored, so the first caller's
		// role sets the prefix for all later events.
		if (mUMengCountHelper == null) {
			mUMengCountHelper = new UMengCountHelper(context, power);
		}
		return mUMengCountHelper;
	}
	/**
	 * Activity 界面暂停
	 */
	public void onPause() {
		MobclickAgent.onPause(mContext);
	}
	/**
	 * Activity 界面重新启动
	 */
	public void onResume() {
		MobclickAgent.onResume(mContext);
	}
	/**
	 * 激活統計
	 */
	public void countPower() {
		// The event name is the role alone, for example "student".
		MobclickAgent.onEvent(mContext, mPowser);
	}
	/**
	 * 事件統計，由于已经制定了身份，所以事件统计不需要再加入身份标识了
	 * @param id 事件标识
	 */
	public void countEvent(String id) {
		// Example: a teacher instance calling photoSearch sends "teacher_photo_search"; the
		// leading underscore in each suffix separates it from the role.
		MobclickAgent.onEvent(mContext, mPowser + id);
	}
}
