/*
 * Drives the home screen and the form screens through Robolectric, using the helpers inherited
 * from AppTest. Each test types into fields and clicks buttons, then checks three things: the
 * error or welcome text, the class of the next started screen, and the signed-in state held in the
 * static GlobalIdData. signUp and login always start a fresh MainActivity. Most tests first create
 * the account "Ann" and then end the session, so that the steps that follow begin from a known
 * state.
 */
package com.example.albapowerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.example.albapowerapp.news.ListRSSItemsActivity;
import com.example.albapowerapp.users.GlobalIdData;
import com.example.albapowerapp.users.UserFunctions;

import mk.threep.albapowerapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen: its buttons, sign up and log in; sign out and password change. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

	@Test
	public void eachHomeButtonOpensItsScreenTopTrumpsOnlySignedIn() {
		MainActivity home = start(MainActivity.class);
		// Before any user id is set, this button starts nothing and shows the login prompt
		// instead.
		click(home, R.id.topTrumpsBtn);
		assertNull(opened(home));
		assertEquals("*Please log in or sign up first!", text(home, R.id.homeError));

		// buttons and screens are parallel arrays, so entry i of one belongs to entry i of the
		// other. A new button needs its screen at the same position.
		int[] buttons = { R.id.topTrumpsBtn, R.id.performanceBtn, R.id.problemBtn,
				R.id.partsBtn, R.id.newsBtn };
		Class<?>[] screens = { TopTrumpsActivity.class, EnginePerformanceActivity.class,
				ProblemActivity.class, PartsEnquiry.class, ListRSSItemsActivity.class };
		// Setting an id directly, with no sign-up, is enough for Top Trumps to open on the next
		// clicks.
		GlobalIdData.setIduser("1");
		for (int i = 0; i < buttons.length; i++) {
			click(home, buttons[i]);
			// opened gives the class name of the screen the last click started. Every pass clicks
			// on the same home activity.
			assertEquals(screens[i].getName(), opened(home));
		}
	}

	@Test
	public void signUpShowsTheUserRowsAndOpensTopTrumps() {
		MainActivity home = signUp("Ann", "ann@mail.example", "secret");
		assertEquals("Welcome Ann!", text(home, R.id.welcomeText));
		assertEquals(View.GONE, home.findViewById(R.id.loginForm).getVisibility());
		assertEquals("ann@mail.example", GlobalIdData.getEmailuser());

		// The drawer's menu view is a ListView. Once a user is signed in, rows 8 and 9 carry the
		// session actions.
		Activity form = start(ProblemActivity.class);
		ListView rows = (ListView) drawer(form.getWindow().getDecorView()).getMenuView();
		assertEquals("Sign Out", ((Item) rows.getAdapter().getItem(8)).mTitle);
		assertEquals("Change Password", ((Item) rows.getAdapter().getItem(9)).mTitle);
		// Row 2 now opens Top Trumps, because an id is set.
		NavigationTest.tapRow(form, 2);
		assertEquals(TopTrumpsActivity.class.getName(), opened(form));
	}

	@Test
	public void wrongLoginEmptyFieldsAndTakenEmailShowErrors() {
		signUp("Ann", "ann@mail.example", "secret");
		// Only the session ends here and the account stays stored, so the logins below are checked
		// against Ann's saved password.
		new UserFunctions().logoutUser(RuntimeEnvironment.getApplication());
		signedOut();

		MainActivity home = login("ann@mail.example", "wrong");
		assertEquals("*Incorrect e-mail or password!", text(home, R.id.homeError));
		// A failed login must leave the user id empty.
		assertEquals("", GlobalIdData.getIduser());
		home = login("", "secret");
		assertEquals("*E-mail and password are required!", text(home, R.id.homeError));
		// A sign-up with no name gets the all-fields message, while a login with no e-mail gets
		// its own required message.
		home = signUp("", "bob@mail.example", "pw");
		assertEquals("*All fields are required!", text(home, R.id.homeError));
		// Reusing Ann's e-mail is refused, and no id is set.
		home = signUp("Bob", "ann@mail.example", "pw");
		assertEquals("*This e-mail is already registered!", text(home, R.id.homeError));
		assertEquals("", GlobalIdData.getIduser());
	}

	@Test
	public void aRestartedAppIsStillSignedIn() {
		signUp("Ann", "ann@mail.example", "secret");
		String id = GlobalIdData.getIduser();
		// signedOut() plays the part of a restart here, since there is no logout before it. The
		// MainActivity started next must bring back the same id and welcome text.
		signedOut();
		MainActivity home = start(MainActivity.class);
		assertEquals(id, GlobalIdData.getIduser());
		assertEquals("Welcome Ann!", text(home, R.id.welcomeText));
	}

	@Test
	public void signOutFromAFormDrawerSignsOutForGood() {
		signUp("Ann", "ann@mail.example", "secret");
		// The detail fields are filled so that the check below proves sign out clears them as
		// well, not just the id.
		GlobalIdData.setDetailnameuser("Ann");
		GlobalIdData.setDetailemailuser("ann@mail.example");
		GlobalIdData.setDetailphoneuser("123");

		Activity form = start(EnginePerformanceActivity.class);
		NavigationTest.tapRow(form, 8);
		assertEquals("You have signed out!", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), opened(form));
		// Joining all five values and comparing the result with "" fails if any one of them still
		// holds text.
		assertEquals("", GlobalIdData.getIduser() + GlobalIdData.getNameuser()
				+ GlobalIdData.getDetailnameuser() + GlobalIdData.getDetailemailuser()
				+ GlobalIdData.getDetailphoneuser());

		// Unlike after a restart, a fresh home start must show the login form again and must not
		// restore the session.
		MainActivity home = start(MainActivity.class);
		assertEquals("", GlobalIdData.getIduser());
		assertEquals(View.VISIBLE, home.findViewById(R.id.loginForm).getVisibility());
	}

	@Test
	public void changedPasswordIsTheOnlyOneThatLogsIn() {
		signUp("Ann", "ann@mail.example", "secret");
		UpdatePasswordActivity update = start(UpdatePasswordActivity.class);
		// Both fields are filled but differ, which gives the mismatch message. With the repeat
		// field emptied, the all-fields message wins instead.
		type(update, R.id.newPassword, "new1");
		type(update, R.id.repeatPassword, "new2");
		click(update, R.id.changePasswordBtn);
		assertEquals("*The passwords do not match!", text(update, R.id.passwordError));
		type(update, R.id.repeatPassword, "");
		click(update, R.id.changePasswordBtn);
		assertEquals("*All fields are required!", text(update, R.id.passwordError));

		// With matching values the change goes through: a toast appears, home opens and the update
		// screen finishes.
		type(update, R.id.repeatPassword, "new1");
		click(update, R.id.changePasswordBtn);
		assertEquals("Your password has been changed!", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), opened(update));
		assertTrue(update.isFinishing());

		new UserFunctions().logoutUser(update);
		signedOut();
		// The old password must now fail and leave the id empty, while the new one signs in.
		login("ann@mail.example", "secret");
		assertEquals("", GlobalIdData.getIduser());
		login("ann@mail.example", "new1");
		assertEquals("ann@mail.example", GlobalIdData.getEmailuser());
	}

	/**
	 * A new MainActivity on every call means no field typed by an earlier call carries over. It is
	 * returned so that the caller can read its texts.
	 */
	private static MainActivity signUp(String name, String email, String password) {
		MainActivity home = start(MainActivity.class);
		type(home, R.id.loginName, name);
		type(home, R.id.loginEmail, email);
		type(home, R.id.loginPassword, password);
		click(home, R.id.signUpBtn);
		return home;
	}

	/**
	 * Like signUp but without a name, and it clicks the login button rather than the sign-up one.
	 */
	private static MainActivity login(String email, String password) {
		MainActivity home = start(MainActivity.class);
		type(home, R.id.loginEmail, email);
		type(home, R.id.loginPassword, password);
		click(home, R.id.loginBtn);
		return home;
	}
}
