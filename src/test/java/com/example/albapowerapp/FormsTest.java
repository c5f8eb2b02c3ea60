/*
 * Drives each form screen end to end under Robolectric, with a local GreenMail SMTP server in
 * place of the real one. mailServerFor starts a fresh server per form and points GMailSender at it
 * through system properties. receive waits for the thank-you dialog before reading the one mail
 * that arrived. Gallery answers image queries at the authority gallery.test, and DeviceGeocoder
 * replaces Geocoder lookups, so attachments and find location run without a device.
 */
package com.example.albapowerapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.example.albapowerapp.users.GlobalIdData;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import mk.threep.albapowerapp.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The three forms' checks and mails, contact details, image attachments and find location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FormsTest.DeviceGeocoder.class)
public class FormsTest extends AppTest {
	/**
	 * Holds the image file for the attachment test; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The current server; stopMailServer stops it after each test and before the next one starts.
	 */
	private GreenMail mailServer;

	@Test
	public void anEmptyRequiredFieldOrNoContactDetailsShowsAnErrorAndSendsNothing() {
		// Both checks run with no contact details stored, since the @Before method cleared them.
		for (Form form : Form.values()) {
			Activity activity = start(form.type);
			for (int empty : form.required) {
				// Refilled every round, so exactly one field, the one named by empty, is blank.
				fill(activity, form);
				type(activity, empty, "");
				click(activity, form.sendButton);
				assertEquals(form.name(), "*All fields are required!", text(activity, form.error));
			}
			fill(activity, form);
			click(activity, form.sendButton);
			// With every field filled, the missing contact details are the only thing left to
			// reject.
			assertEquals(form.name(), "*Please insert your contact details!",
					text(activity, form.error));
			// No dialog at all: the send never reached the thank-you screen.
			assertNull(ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void savedContactDetailsShowOnTheButtonAndTheReportIsMailed() throws Exception {
		for (Form form : Form.values()) {
			// Reset for each form, since the previous round stored contact details that would
			// replace the button's default text.
			signedOut();
			mailServerFor(form);
			ActivityController<? extends Activity> controller =
					Robolectric.buildActivity(form.type).setup();
			Activity activity = controller.get();
			// The button keeps this text until a name is saved.
			assertEquals("YOUR CONTACT DETAILS", text(activity, form.contactButton));
			enterContactDetails(controller, form);
			assertEquals("Ann Smith", text(activity, form.contactButton));

			fill(activity, form);
			click(activity, form.sendButton);
			// Without an attachment the mail is plain text, so getContent returns a String.
			String body = (String) receive().getContent();
			for (String value : Arrays.asList("Ann Smith", "ann@mail.example", "0123 456")) {
				assertTrue(body, body.contains(value));
			}
			for (int id : form.required) {
				// text reads the typed value back, such as value0 from the first required field.
				assertTrue(body, body.contains(text(activity, id)));
			}
			// Closing the thank-you dialog must return to the home screen.
			ShadowDialog.getLatestDialog().findViewById(R.id.closeDialogThankYou).performClick();
			assertEquals(MainActivity.class.getName(), opened(activity));
		}
	}

	@Test
	public void aFailedSendShowsAnErrorAndKeepsTheForm() throws Exception {
		// Only the e-mail is set, which is enough to pass the contact-details check on every form.
		GlobalIdData.setDetailemailuser("ann@mail.example");
		for (Form form : Form.values()) {
			mailServerFor(form);
			// Stopping the server right after setup leaves host and port pointing at a closed
			// port, so the send cannot connect.
			mailServer.stop();
			Activity activity = start(form.type);
			fill(activity, form);
			click(activity, form.sendButton);
			// Waits for whichever outcome comes first, so a wrong success also ends the wait
			// instead of running the full ten seconds.
			waitFor(() -> thankYou() != null || !text(activity, form.error).isEmpty());
			assertEquals(form.name(), "*The e-mail could not be sent!", text(activity, form.error));
			assertNull(thankYou());
			// The form stays open for another try.
			assertFalse(activity.isFinishing());
		}
	}

	@Test
	public void aPickedImageArrivesAsAnAttachment() throws Exception {
		File image = folder.newFile("turbine.png");
		// Four known bytes, compared again after the round trip through the mail.
		byte[] bytes = { 1, 2, 3, 4 };
		Files.write(image.toPath(), bytes);
		// Registers Gallery under gallery.test so the picked URI resolves to it.
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		GlobalIdData.setDetailnameuser("Ann Smith");
		GlobalIdData.setDetailemailuser("ann@mail.example");

		for (Form form : new Form[] { Form.PROBLEM, Form.PARTS }) {
			mailServerFor(form);
			Activity activity = start(form.type);
			click(activity, form.attachButton);
			IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
			// The attach button starts a chooser for result.
			assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
			shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://gallery.test" + image.getPath())));
			fill(activity, form);
			click(activity, form.sendButton);

			MimeMultipart mail = (MimeMultipart) receive().getContent();
			// Part 0 is the report text and part 1 is the file.
			String text = (String) mail.getBodyPart(0).getContent();
			assertTrue(text, text.contains(text(activity, form.required[0])));
			assertEquals("turbine.png", mail.getBodyPart(1).getFileName());
			assertArrayEquals(bytes, mail.getBodyPart(1).getInputStream().readAllBytes());
		}
	}

	@Test
	public void anImageWithNoFilePathIsLeftOut() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		GlobalIdData.setDetailemailuser("ann@mail.example");
		for (Form form : new Form[] { Form.PROBLEM, Form.PARTS }) {
			mailServerFor(form);
			Activity activity = start(form.type);
			click(activity, form.attachButton);
			// A /document/ path gets an empty cursor from Gallery, so the form finds no file path
			// for the image.
			shadowOf(activity).receiveResult(
					shadowOf(activity).getNextStartedActivityForResult().intent,
					Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://gallery.test/document/image:7")));
			fill(activity, form);
			click(activity, form.sendButton);
			// A plain String body shows the mail went out without a multipart attachment.
			assertTrue(form.name(), receive().getContent() instanceof String);
		}
	}

	@Test
	public void findLocationShowsTheGeocodedAddressLines() {
		Address address = new Address(Locale.ENGLISH);
		address.setAddressLine(0, "1 High St");
		address.setAddressLine(1, "Aberdeen");
		// DeviceGeocoder returns this list for any coordinates.
		DeviceGeocoder.addresses = Arrays.asList(address);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(57.15);
		fix.setLongitude(-2.1);

		// no known location yet: the next network fix is used
		PartsEnquiry parts = start(PartsEnquiry.class);
		click(parts, R.id.findLocationBtn);
		// Still empty right after the click, because no location is known yet.
		assertEquals("", text(parts, R.id.userlocation));
		shadowOf(locations).simulateLocation(fix);
		idle();
		// Address lines are joined with a comma and no space.
		assertEquals("1 High St,Aberdeen", text(parts, R.id.userlocation));
		// and no later fix
		address.setAddressLine(1, "Dyce");
		// The same Address object now reads Dyce, so unchanged text shows the second fix was
		// ignored.
		shadowOf(locations).simulateLocation(fix);
		idle();
		assertEquals("1 High St,Aberdeen", text(parts, R.id.userlocation));

		// a known location is used at once
		shadowOf(locations).setLastKnownLocation(
				locations.getBestProvider(new Criteria(), false), fix);
		// A new screen, with the fix stored as last known, fills the text on the click without a
		// simulated update; the changed Address yields "1 High St,Dyce".
		parts = start(PartsEnquiry.class);
		click(parts, R.id.findLocationBtn);
		assertEquals("1 High St,Dyce", text(parts, R.id.userlocation));
	}

	@After
	public void stopMailServer() {
		if (mailServer != null) {
			mailServer.stop();
		}
	}

	// a local SMTP server that knows the form's mail account
	private void mailServerFor(Form form) {
		// Stops the previous form's server first, since each test loops over forms.
		stopMailServer();
		// Clearing dialogs keeps the previous form's thank-you dialog from satisfying receive.
		ShadowDialog.reset();
		// A dynamic port avoids a clash with a port still in use.
		mailServer = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mailServer.start();
		// This account and password are the only login the server accepts, so the form must sign
		// in with exactly these.
		mailServer.setUser(form.account(), form.account(), form.password);
		// GMailSender reads these properties when it is constructed.
		System.setProperty("mail.smtp.host", mailServer.getSmtp().getBindTo());
		System.setProperty("mail.smtp.port", "" + mailServer.getSmtp().getPort());
		// GreenMail's test SMTP setup speaks plain SMTP, so SSL is switched off.
		System.setProperty("mail.smtp.ssl.enable", "false");
	}

	// the one mail that arrived, once the thank-you dialog shows
	private MimeMessage receive() throws InterruptedException {
		waitFor(() -> thankYou() != null);
		MimeMessage[] mails = mailServer.getReceivedMessages();
		// Exactly one mail, so a form that sends twice fails here.
		assertEquals(1, mails.length);
		return mails[0];
	}

	private static Dialog thankYou() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog with the close button counts, so another dialog does not end the wait.
		return dialog != null && dialog.findViewById(R.id.closeDialogThankYou) != null
				? dialog : null;
	}

	private static void fill(Activity activity, Form form) {
		for (int i = 0; i < form.required.length; i++) {
			// Distinct values per field let a body check tell which field was sent.
			type(activity, form.required[i], "value" + i);
		}
	}

	// through the form's button, as a user would
	private static void enterContactDetails(ActivityController<? extends Activity> controller,
			Form form) {
		Activity activity = controller.get();
		// The form only records the details screen's intent; the test then builds that screen by
		// hand from the recorded intent.
		click(activity, form.contactButton);
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		PersonalDetailsActivity details = Robolectric.buildActivity(
				PersonalDetailsActivity.class, request.intent).setup().get();
		type(details, R.id.detailPhone, "0123 456");
		click(details, R.id.saveDetailsBtn);
		// A phone alone fails the check and stores nothing.
		assertEquals("*Name and e-mail are required!", text(details, R.id.detailsError));
		assertEquals("", GlobalIdData.getDetailemailuser());

		type(details, R.id.detailName, "Ann Smith");
		type(details, R.id.detailEmail, "ann@mail.example");
		click(details, R.id.saveDetailsBtn);
		assertTrue(details.isFinishing());
		// A requestCode below zero means a plain startActivity, with no result to deliver back.
		if (request.requestCode >= 0) {
			shadowOf(activity).receiveResult(request.intent, shadowOf(details).getResultCode(),
					shadowOf(details).getResultIntent());
		}
		// Replays the pause and resume that closing the details screen brings; the button check
		// that follows depends on it.
		controller.pause().resume();
	}

	/**
	 * The gallery: each image's file path is the path of its content URI, and a document has no
	 * file path.
	 */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			// A /document/ path gets a cursor with only a display-name column and no rows.
			if (uri.getPath().startsWith("/document/")) {
				return new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			}
			// One value per row, so the caller's projection names the single column read back as
			// the file path.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports PNG.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The device's geocoder: every location lies at the addresses that a test sets. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static so a test can set it before the shadow runs; while it is null, every lookup
		 * returns null.
		 */
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude,
				int maxResults) {
			// Ignores the coordinates and maxResults.
			return addresses;
		}
	}
}
