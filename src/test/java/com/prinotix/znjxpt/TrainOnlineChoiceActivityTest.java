/*
 * Checks that TrainOnlineChoiceActivity turns a student's spinner choices into the bundle that
 * opens Paper_TBPaperEdit_Activity for a self-assigned paper, with the knowledge-point list passed
 * through unchanged.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;

@RunWith(RobolectricTestRunner.class)
public class TrainOnlineChoiceActivityTest {

	@Test
	public void settingsGoToTheSelfTestPaper() throws Exception {
		AppTestSupport.login("student01", "666666");
		// as TrainOnlineActivity.GoToCreatePager starts it for a self-assigned paper
		Intent intent = new Intent().putExtra("selectKnows", "有理数,一元一次方程,");
		Activity choice = Robolectric.buildActivity(TrainOnlineChoiceActivity.class, intent).setup().get();
		((Spinner) choice.findViewById(R.id.train_spinner_questnum)).setSelection(1);
		((Spinner) choice.findViewById(R.id.train_spinner_questdiff)).setSelection(2);
		// Both spinners are set before this click, so position 1 of the count spinner yields "10"
		// and position 2 of the difficulty spinner yields the difficulty asserted below.
		choice.findViewById(R.id.train_tv_createpaper).performClick();

		Intent paper = shadowOf(choice).getNextStartedActivity();
		assertEquals(Paper_TBPaperEdit_Activity.class.getName(), paper.getComponent().getClassName());
		assertEquals("TrainOnline", paper.getStringExtra("type"));
		assertEquals("有理数,一元一次方程,", paper.getStringExtra("selectKnows"));
		Bundle train = paper.getBundleExtra("TrainOnline");
		assertEquals("10", train.getString("Train_num"));
		assertEquals("困难", train.getString("Train_diff"));
		// The time spinner was never touched, so "5" is its default selection.
		assertEquals("5", train.getString("Train_time"));
	}
}
