/*
 * Drives TrainOnlineActivity for each role and paper type, checking which ways of building a paper
 * it shows and what each button starts. A login through AppTestSupport must come before start,
 * because the screen's wording and visible buttons depend on the current user. Each click is read
 * back from the shadow's next started intent and from the static TrainOnlineActivity.ChoiceType.
 * Every click overwrites that static, so an assertion on it must follow the click it checks.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class TrainOnlineActivityTest {

	@Test
	public void teacherTestOffersThreeWaysEachOpeningItsBuilder() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		Activity train = start("test");
		assertEquals("选择布置方式", text(train, R.id.tv_head));
		assertEquals("按教材手动组卷", text(train, R.id.btn_book));
		assertEquals("按教材自动组卷", text(train, R.id.btn_zidong_book));
		assertEquals(View.VISIBLE, train.findViewById(R.id.train_btn_zidong_book).getVisibility());

		train.findViewById(R.id.train_btn_zidong_book).performClick();
		// getNextStartedActivity removes the intent from the queue, so each click is checked
		// against its own start and the later knowledge click cannot be mistaken for this one.
		Intent next = shadowOf(train).getNextStartedActivity();
		assertEquals(ChoseBookActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("100", next.getStringExtra("trainType"));
		assertEquals("test", next.getStringExtra("type"));
		assertEquals(TrainOnlineActivity.CHOICE_TYPE_ZIDONG_BOOK, TrainOnlineActivity.ChoiceType);

		train.findViewById(R.id.train_btn_knowledge).performClick();
		next = shadowOf(train).getNextStartedActivity();
		assertEquals(ChoseKnowPaperActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("test", next.getStringExtra("type"));
		// The knowledge-point builder gets no trainType extra, unlike the automatic book builder's
		// "100".
		assertNull(next.getStringExtra("trainType"));
		assertEquals(TrainOnlineActivity.CHOICE_TYPE_KNOWLADGE, TrainOnlineActivity.ChoiceType);
	}

	@Test
	public void wordingAndWaysFollowRoleAndType() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		Activity train = start("homework");
		assertEquals("按教材自动选题", text(train, R.id.btn_book));
		assertEquals("按知识点手动选题", text(train, R.id.btn_knowladge));
		assertEquals(View.GONE, train.findViewById(R.id.train_btn_zidong_book).getVisibility());
		train.findViewById(R.id.train_btn_book).performClick();
		assertEquals(TrainOnlineActivity.CHOICE_TYPE_BOOK, TrainOnlineActivity.ChoiceType);
		assertEquals("homework", shadowOf(train).getNextStartedActivity().getStringExtra("type"));

		// a student's own test has no knowledge-point way
		AppTestSupport.login("student01", "666666");
		// Logging in again replaces the current user, so a fresh screen is built to pick up the
		// student's wording.
		train = start("test");
		assertEquals("自主测试方式", text(train, R.id.tv_head));
		assertEquals("按教材", text(train, R.id.btn_book));
		assertEquals(View.GONE, train.findViewById(R.id.train_btn_knowledge).getVisibility());
		// isShown is false if the button or any ancestor is not visible, so this holds whether the
		// button itself or its container is hidden.
		assertFalse(train.findViewById(R.id.train_btn_zidong_book).isShown());
	}

	/**
	 * Builds the screen through create, start and resume, with the paper type as its only extra.
	 */
	static Activity start(String paperType) {
		return Robolectric.buildActivity(TrainOnlineActivity.class, new Intent().putExtra("paperType", paperType)).setup().get();
	}
}
