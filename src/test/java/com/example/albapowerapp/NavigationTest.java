/*
 * Runs every test once for each form screen listed in forms(), checking the MenuDrawer attached to
 * that screen. The checks cover opening and closing the drawer from the overflow item, the back
 * key, where each drawer row leads, and the login dialog shown when no one is signed in. tapRow is
 * shared with HomeTest, and idle() is called after each action before any state is read.
 */
package com.example.albapowerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.example.albapowerapp.news.ListRSSItemsActivity;
import com.example.albapowerapp.users.GlobalIdData;

import java.util.Arrays;
import java.util.Collection;

import mk.threep.albapowerapp.R;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The drawer on each form screen. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NavigationTest extends AppTest {
	private final Form form;

	public NavigationTest(Form form) {
		this.form = form;
	}

	/**
	 * The name pattern labels each run with its Form value. A new form screen needs a row here.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> forms() {
		return Arrays.asList(new Object[][] { { Form.ENGINE }, { Form.PROBLEM }, { Form.PARTS } });
	}

	@Test
	public void overflowTogglesTheDrawerAndBackClosesItBeforeLeaving() {
		Activity activity = start(form.type);
		MenuDrawer drawer = drawer(activity.getWindow().getDecorView());

		// Menu item 1 toggles the drawer, so the same call opens it and then closes it.
		shadowOf(activity).clickMenuItem(1);
		idle();
		assertEquals(MenuDrawer.STATE_OPEN, drawer.getDrawerState());
		shadowOf(activity).clickMenuItem(1);
		idle();
		assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());

		shadowOf(activity).clickMenuItem(1);
		idle();
		// With the drawer open, the first back press only closes the drawer and the screen stays.
		// The second back press finishes the screen.
		activity.onBackPressed();
		idle();
		assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachDrawerRowOpensItsScreen() {
		// The array index is the drawer row. Rows 0 and 7 are null and have no screen to check, so
		// the loop starts at 1 and skips nulls. Rows 1 and 8 both lead home.
		Class<?>[] screens = { null, MainActivity.class, TopTrumpsActivity.class,
				EnginePerformanceActivity.class, ProblemActivity.class,
				PartsEnquiry.class, ListRSSItemsActivity.class, null,
				MainActivity.class, UpdatePasswordActivity.class };
		GlobalIdData.setIduser("1");
		for (int row = 1; row < screens.length; row++) {
			if (screens[row] != null) {
				// A new activity is started for every row, because tapping a row finishes the
				// screen it was tapped on.
				Activity activity = start(form.type);
				tapRow(activity, row);
				assertEquals("row " + row, screens[row].getName(), opened(activity));
				assertTrue(activity.isFinishing());
			}
		}
	}

	@Test
	public void topTrumpsSignedOutAsksToLogInAndGoesHome() {
		Activity activity = start(form.type);
		// With no id set, row 2 opens nothing and shows a dialog. Its close button leads home.
		tapRow(activity, 2);
		assertEquals(null, opened(activity));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Login/Sign up", shadowOf(dialog).getTitle());
		dialog.findViewById(R.id.closedialog).performClick();
		assertEquals(MainActivity.class.getName(), opened(activity));
	}

	/**
	 * Clicks a row by its position in the drawer's list, then runs idle() before returning, so the
	 * caller can check what was started.
	 */
	static void tapRow(Activity activity, int row) {
		ListView rows = (ListView) drawer(activity.getWindow().getDecorView()).getMenuView();
		shadowOf(rows).performItemClick(row);
		idle();
	}
}
