/*
 * Checks ChoseClassActivity for both roles, each on a new account from AccountTestSupport.newUser,
 * where "2" gives the student list and "1" the teacher list. open builds the screen and waits
 * until a worker has filled its four classes; tap clicks a row as a user would. A student's tap
 * saves one class at once, while a teacher's taps toggle classes until confirm. Either way the
 * screen finishes with result code 20 and a new login reads the class id back from the server. The
 * user's own classes are shown in red, matched by whole id.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;

@RunWith(RobolectricTestRunner.class)
public class ChoseClassActivityTest {
	/**
	 * Set by open and read by the tests after it, so open must come first.
	 */
	ChoseClassActivity screen;

	ListView open(int list) throws Exception {
		screen = Robolectric.buildActivity(ChoseClassActivity.class).setup().get();
		final ListView view = (ListView) screen.findViewById(list);
		// The school has four classes on the stub server, so a count of 4 means the list is full.
		AppTestSupport.waitUntil(() -> view.getAdapter().getCount() == 4);
		return view;
	}

	static void tap(ListView list, int position) {
		list.performItemClick(ScreenSupport.row(list, position), position, 0);
	}

	/** A student picks one of the school's classes (loadClassListOfSchool); addToClass saves it. */
	@Test
	public void studentJoinsAClass() throws Exception {
		AccountTestSupport.newUser("h8pupil", "2");
		ListView list = open(R.id.new_student_listView);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_student).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_confirm_chose).getVisibility());
		assertEquals("阳光实验中学", ((TextView) screen.findViewById(R.id.new_top_title)).getText().toString());
		// Row 2 is the class with id 3, the one picked below.
		assertEquals("初三(3)班", ScreenSupport.text(list, 2, R.id.text_class));

		tap(list, 2);
		AppTestSupport.waitUntil(() -> screen.isFinishing());
		assertEquals(20, shadowOf(screen).getResultCode());
		// Both the saved user and a fresh login carry the id, so the choice reached the device and
		// the server.
		assertEquals("3", new UserConfig(screen).getCurrentUser().getClassId());
		assertEquals("3", AppTestSupport.login("h8pupil", "666666").getClassId());
		// the own class is marked red
		list = open(R.id.new_student_listView);
		int red = screen.getResources().getColor(R.color.red);
		assertEquals(red, ((TextView) ScreenSupport.row(list, 2).findViewById(R.id.text_class)).getCurrentTextColor());
		assertTrue(red != ((TextView) ScreenSupport.row(list, 3).findViewById(R.id.text_class)).getCurrentTextColor());
	}

	/** A teacher ticks several classes, unticks one again, and confirms: they are joined "3,4". */
	@Test
	public void teacherChoosesSeveralClasses() throws Exception {
		AccountTestSupport.newUser("h8master", "1");
		ListView list = open(R.id.new_teacher_listView);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_confirm_chose).getVisibility());
		// Taps on rows 2, 3, 2 and 2 tick 2, tick 3, untick 2 and tick it again; the result is 3,4
		// although row 2 was ticked last, so it does not follow the order of the taps.
		tap(list, 2);
		tap(list, 3);
		tap(list, 2);
		tap(list, 2);
		screen.findViewById(R.id.btn_confirm_chose).performClick();
		AppTestSupport.waitUntil(() -> screen.isFinishing());
		assertEquals(20, shadowOf(screen).getResultCode());
		assertEquals("3,4", AppTestSupport.login("h8master", "666666").getClassId());
	}

	/** A teacher of classes 12 and 34 sees none of classes 1 to 4 marked. */
	@Test
	public void teacherClassesMarkedByWholeId() throws Exception {
		User teacher = AccountTestSupport.newUser("h8tutor", "1");
		// "12,34" holds the characters 1, 2, 3 and 4, so only comparing whole comma-separated ids
		// leaves all four rows unmarked.
		teacher.setClassId("12,34");
		// The class id is changed on the device only, which is where the screen reads the marks
		// from.
		new UserConfig(RuntimeEnvironment.getApplication()).saveUser(teacher);
		ListView list = open(R.id.new_teacher_listView);
		int red = screen.getResources().getColor(R.color.red);
		for (int i = 0; i < 4; i++)
			assertTrue(red != ((TextView) ScreenSupport.row(list, i).findViewById(R.id.text_class)).getCurrentTextColor());
	}
}
