/*
 * Opens TiYanPageActivity once for each trial part, chosen by the action extra, and checks the
 * page's background picture, the part its button opens and that the page finishes itself. Each row
 * of the table gives the action value, the expected drawable and the expected screen.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.prinotix.jcztc.BookShelfActivity;
import com.prinotix.sjzx.SJZXMainActivity;
import com.prinotix.syzx.SYZXMainActivity;
import com.prinotix.zncp.ZNCPActivity;

@RunWith(RobolectricTestRunner.class)
public class TiYanPageActivityTest {

	/** Each part's trial page shows its picture and opens the part with userType "tiyan". */
	@Test
	public void eachTrialPageOpensItsPart() throws Exception {
		AppTestSupport.login("student01", "666666");
		Object[][] parts = { { "jcztc", R.drawable.tyjcztc, BookShelfActivity.class }, { "sjzx", R.drawable.tysjzx, SJZXMainActivity.class },
				{ "syzx", R.drawable.tysyzx, SYZXMainActivity.class }, { "zncp", R.drawable.tyzncp, ZNCPActivity.class } };
		for (Object[] part : parts) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), TiYanPageActivity.class).putExtra("action", (String) part[0]);
			TiYanPageActivity page = Robolectric.buildActivity(TiYanPageActivity.class, intent).setup().get();
			// getCreatedFromResId gives the resource the background drawable was loaded from,
			// compared with the table's drawable id.
			assertEquals(part[1], shadowOf(page.findViewById(R.id.image_background).getBackground()).getCreatedFromResId());
			page.findViewById(R.id.btn_goty).performClick();
			// The button's intent must carry userType "tiyan", and the page finishes once it is
			// sent.
			Intent next = shadowOf(page).getNextStartedActivity();
			assertEquals(((Class<?>) part[2]).getName(), screen(next));
			assertEquals("tiyan", next.getStringExtra("userType"));
			assertTrue(page.isFinishing());
		}
	}
}
