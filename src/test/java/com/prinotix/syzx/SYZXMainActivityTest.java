/*
 * Drives the experiment-centre screens under Robolectric against the local test server. The splash
 * listed in the launcher hands on to the main screen, whose two expandable lists load the physics
 * and chemistry trees. The main screen keeps the physics script as a file for offline use and
 * opens an experiment in WebActivity. Offline, the splash closes without moving on, and the lists
 * still fill when the cache files cannot be written. WebActivity's downFile task opens what it
 * saved, or closes its progress dialog when it fails. The waiting and screen helpers come from
 * AppTestSupport and ScreenSupport.
 */
package com.prinotix.syzx;

import static com.prinotix.znjxpt.AppTestSupport.startServer;
import static com.prinotix.znjxpt.AppTestSupport.waitUntil;
import static com.prinotix.znjxpt.ScreenSupport.url;
import static com.prinotix.znjxpt.ScreenSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.prinotix.znjxpt.R;

@RunWith(RobolectricTestRunner.class)
public class SYZXMainActivityTest {

	/** The titles the list shows: each group, then its experiments indented. */
	static List<String> shown(ExpandableListView list) {
		// Rows are inflated straight from the adapter with no convertView, so titles are read even
		// if the list has not laid them out; child titles get a leading space to set them apart
		// from groups.
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> titles = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			titles.add(((TextView) adapter.getGroupView(g, false, null, list).findViewById(R.id.tvTitle)).getText().toString());
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				titles.add(" " + ((TextView) adapter.getChildView(g, c, false, null, list).findViewById(R.id.tvTitle)).getText());
		}
		return titles;
	}

	@Test
	public void splashOpensTheTreesWhichOpenExperimentsAndAreKeptForOffline() throws Exception {
		// Starts the local server that the splash and the lists fetch from.
		startServer();
		// the part has its own launcher entry, named as its splash names it
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo entry = null;
		// Keeps the launcher match whose activity is SYZXStartActivity; if none matches, entry
		// stays null and the label check after the loop throws.
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0))
			entry = info.activityInfo.name.equals(SYZXStartActivity.class.getName()) ? info : entry;
		assertEquals("实验中心", entry.loadLabel(app.getPackageManager()).toString());
		// The launcher intent is aimed at the resolved activity, as a tap on that entry would aim
		// it.
		SYZXStartActivity start = Robolectric.buildActivity(SYZXStartActivity.class, launcher.setClassName(app, entry.activityInfo.name)).setup().get();
		// waitForNext waits until the splash starts its next screen, which must be the main
		// screen, and the splash must be finishing by then.
		Intent intent = waitForNext(start);
		assertEquals(SYZXMainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(start.isFinishing());

		SYZXMainActivity main = Robolectric.buildActivity(SYZXMainActivity.class, intent).setup().get();
		ExpandableListView physics = main.findViewById(R.id.elvMain1), chemistry = main.findViewById(R.id.elvMain2);
		// Only the chemistry list is awaited; the physics check that follows expects its tree to
		// have arrived by then too.
		waitUntil(() -> chemistry.getExpandableListAdapter().getGroupCount() > 0);
		// Group titles, each followed by its experiments with a leading space, in the layout that
		// shown() builds.
		List<String> physicsShown = Arrays.asList("力学实验", " 测量物体的密度", " 探究滑动摩擦力的大小", "电学实验", " 探究串联电路的电流", " 伏安法测电阻");
		assertEquals(physicsShown, shown(physics));
		assertEquals(Arrays.asList("气体的制取", " 实验室制取氧气", " 实验室制取二氧化碳"), shown(chemistry));
		// The kept physics script sits under external storage; its add line shows node 12 under
		// parent 1 with its swf path.
		File cache = new File(Environment.getExternalStorageDirectory(), "fdw/syzx/wlsy.txt");
		assertTrue(FileUtils.readFileToString(cache).contains("wlsy.add(12,1,'探究滑动摩擦力的大小','wl/mocali.swf');"));

		// Expanding group 0 gives child 1 a flat list position; the packed position maps to that
		// row, and the click starts WebActivity.
		physics.expandGroup(0);
		physics.performItemClick(null, physics.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 1);
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		// The experiment's link goes in the file extra, and its title reaches the header too.
		assertEquals("wl/mocali.swf", intent.getStringExtra("file"));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("探究滑动摩擦力的大小", ((TextView) web.findViewById(R.id.tv_head)).getText().toString());
		// The file path is escaped the NetUtil way, so '/' and '.' become %2f and %2e in the
		// filename query.
		assertEquals("http://www.portal.example/experiment/android_flash.asp?filename=wl%2fmocali%2eswf",
				url(web, R.id.bookmarkview));

		// offline the trees come from the kept files
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the app counts as offline, so the next main screen reads the
		// kept files instead of the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		// No wait here, because the cached tree is expected to be in the list by the end of setup.
		main = Robolectric.buildActivity(SYZXMainActivity.class).setup().get();
		assertEquals(physicsShown, shown((ExpandableListView) main.findViewById(R.id.elvMain1)));
	}

	/** Offline the splash closes, and the main screen does not open after it. */
	@Test
	public void offlineSplashClosesWithoutOpeningTheMainScreen() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		SYZXStartActivity start = Robolectric.buildActivity(SYZXStartActivity.class).setup().get();
		// Offline, the splash finishes during setup itself.
		assertTrue(start.isFinishing());
		// Sleeping 3.5 s and idling the main looper lets any delayed start run before the check
		// that none was recorded.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	/** The downloaded trees are shown even when their cache files cannot be written. */
	@Test
	public void treesShowWhenTheCacheCannotBeWritten() throws Exception {
		startServer();
		// a folder stands where each cache file goes, so writing it fails
		assertTrue(new File(Environment.getExternalStorageDirectory(), "fdw/syzx/wlsy.txt").mkdirs());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "fdw/syzx/hxsy.txt").mkdirs());
		// Built with no intent, straight to the main screen; the test passes once both lists have
		// groups, so a failed cache write must not stop the display.
		SYZXMainActivity main = Robolectric.buildActivity(SYZXMainActivity.class).setup().get();
		ExpandableListView physics = main.findViewById(R.id.elvMain1), chemistry = main.findViewById(R.id.elvMain2);
		waitUntil(() -> physics.getExpandableListAdapter().getGroupCount() > 0 && chemistry.getExpandableListAdapter().getGroupCount() > 0);
	}

	/** WebActivity's download opens the file it saved; a failed one closes its progress too. */
	@Test
	public void downloadOpensTheSavedFileAndAFailedOneClosesItsProgress() throws Exception {
		startServer();
		// The file extra is given as an experiment click would give it.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("file", "wl/mocali.swf")).setup().get();
		File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wlsy1.js");
		// downFile is an inner task class, so it is created from the activity instance; its
		// arguments are the server path and the local file to write.
		web.new downFile().execute("class/wlsy1.js", saved.getPath());
		// After saving, the task starts a view whose data is the saved file's Uri.
		assertEquals(Uri.fromFile(saved), waitForNext(web).getData());
		assertTrue(FileUtils.readFileToString(saved).startsWith("wlsy = new dTree"));

		WebActivity.downFile missing = web.new downFile();
		// The server does not serve this path, so the download fails; once the task has FINISHED,
		// its progress dialog must be shut.
		missing.execute("class/none.js", new File(saved.getParent(), "none.js").getPath());
		waitUntil(() -> missing.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
