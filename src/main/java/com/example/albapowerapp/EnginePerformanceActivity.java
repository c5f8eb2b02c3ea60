/*
 * Shows a form for gas turbine performance readings and e-mails them, together with the user's
 * stored contact details, from a background task. onCreate first attaches a right-side MenuDrawer
 * that holds the layout, then binds the inputs. The submit listener copies every input into string
 * fields, validates them and starts sendEmailTask. That task reads those fields in doInBackground,
 * and its onPostExecute shows either a thank-you dialog leading back to MainActivity or an error
 * line. GlobalIdData supplies the contact details and login state, and drawer rows map by list
 * position to other screens or to sign-out.
 */
package com.example.albapowerapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.example.albapowerapp.email.GMailSender;
import com.example.albapowerapp.news.ListRSSItemsActivity;
import com.example.albapowerapp.users.GlobalIdData;
import com.example.albapowerapp.users.UserFunctions;

import java.util.ArrayList;
import java.util.List;

import mk.threep.albapowerapp.R;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class EnginePerformanceActivity extends SherlockActivity {
	private EditText engineType = null;
	private EditText heightAbove = null;
	private EditText inletTemp = null;
	private EditText combustionTemp = null;
	private EditText powerOutput = null;
	private EditText cdp = null;
	private EditText ngp = null;
	private EditText exhaustionTemp = null;
	private EditText losses = null;
	private Button contactDetails = null;
	private Button submitBtn = null;
	private TextView errorMsg = null;
	private EditText engineGas = null, engineOperating = null;
	/**
	 * Message body assembled in doInBackground; it is kept as a field but only used inside that
	 * method.
	 */
	private String result = "";
	/**
	 * Snapshots of the inputs, filled on the UI thread in the submit listener before the task
	 * starts, so the background thread reads these strings rather than the EditText views.
	 */
	private String enginetype = "";
	private String heightabove = "";
	private String inlettemp = "";
	private String combtemp = "";
	private String poweroutput = "";
	private String CDP = "";
	private String NGP = "";
	private String exhaustiontemp = "";
	private String LOSSES = "";
	private String gas = "";
	private String operating = "";

	/**
	 * Id of the single action bar item; Menu.FIRST keeps it distinct from the default ids.
	 */
	private static final int MENU_OVERFLOW = Menu.FIRST;

	private MenuDrawer mMenuDrawer;
	private MenuAdapter mAdapter;
	private ListView mList;

	/**
	 * Drawer row currently highlighted; -1 means none, so getView highlights nothing until a row
	 * is tapped.
	 */
	private int mActivePosition = -1;

	/**
	 * Kept on the activity so onPostExecute can dismiss the dialog that onPreExecute showed.
	 */
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView: menufill sets the activity's content layout through the
		// drawer, and the findViewById calls in initView return views only after that.
		menufill(); // fill the menu
		initView();
	}

	private void initView() {
		engineType = (EditText) findViewById(R.id.perfEngineType);
		heightAbove = (EditText) findViewById(R.id.perfHight);
		inletTemp = (EditText) findViewById(R.id.perfInletTemp);
		combustionTemp = (EditText) findViewById(R.id.perfCombTemp);
		powerOutput = (EditText) findViewById(R.id.perfPower);
		cdp = (EditText) findViewById(R.id.perfCdp);
		ngp = (EditText) findViewById(R.id.perfNgp);
		exhaustionTemp = (EditText) findViewById(R.id.perfExhaustion);
		losses = (EditText) findViewById(R.id.perfLoses);
		contactDetails = (Button) findViewById(R.id.contactDetailsBtnEngine);
		submitBtn = (Button) findViewById(R.id.perfSubmitBtn);
		errorMsg = (TextView) findViewById(R.id.errorEngine);
		engineGas=(EditText) findViewById(R.id.engineGas);
		engineOperating=(EditText) findViewById(R.id.engineOperating);
		

		// change text on details button if they are already inserted
		if (!GlobalIdData.getDetailnameuser().equals("")) {
			contactDetails.setText(GlobalIdData.getDetailnameuser());
		} else {
			// Fallback label used when no detail name is stored yet; onResume later replaces it
			// once details exist.
			contactDetails.setText("YOUR CONTACT DETAILS");
		}

		// onClick (contact details button)
		contactDetails.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// open personal details activity
				Intent i2 = new Intent(getApplicationContext(),
						PersonalDetailsActivity.class);
				startActivity(i2);
			}
		});

		// onClick(submit button)
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// get all data from inputs
				enginetype = engineType.getText().toString();
				heightabove = heightAbove.getText().toString();
				inlettemp = inletTemp.getText().toString();
				combtemp = combustionTemp.getText().toString();
				poweroutput = powerOutput.getText().toString();
				CDP = cdp.getText().toString();
				NGP = ngp.getText().toString();
				exhaustiontemp = exhaustionTemp.getText().toString();
				LOSSES = losses.getText().toString();
				gas=engineGas.getText().toString();
				// The site and operating-company fields are read here but are not part of the
				// required check below, so they may be sent empty.
				operating=engineOperating.getText().toString();

				// all fields need to be filled
				if (enginetype.equals("") || heightabove.equals("")
						|| inlettemp.equals("") || combtemp.equals("")
						|| poweroutput.equals("") || CDP.equals("")
						|| NGP.equals("") || exhaustiontemp.equals("")
						|| LOSSES.equals("")) {
					// Only the text of errorMsg changes; nothing is sent until both checks pass on
					// a later click.
					errorMsg.setText("*All fields are required!");
				} else if (GlobalIdData.getDetailemailuser().equals("")) { // users
																			// must
																			// filled
																			// contact
																			// details
					errorMsg.setText("*Please insert your contact details!");
				} else {
					// everything is OK so execute the AsyncTask
					new sendEmailTask().execute();
				}
			}
		});
	}

	// close this activity and open the main activity
	private void returnToHome() {

		// Closes this screen first; FLAG_ACTIVITY_CLEAR_TOP then reuses an existing MainActivity
		// in the task and removes the activities above it.
		finish();
		Intent i2 = new Intent(getApplicationContext(), MainActivity.class);
		i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i2);

	}

	// after sending the user would see this pop up window with thank
	// you message
	private void showThankYouDialog() {

		final Dialog customDialog = new Dialog(EnginePerformanceActivity.this);

		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reached only from onPostExecute after a send with no exception; pressing the layout's
		// close button both dismisses the dialog and leaves for home.
		customDialog.setContentView(R.layout.toastlayout);
		Button closeDialog = (Button) customDialog
				.findViewById(R.id.closeDialogThankYou);
		closeDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				returnToHome();
			}
		});

		customDialog.show();
	}

	// small popup window
	public void showToast(String msg) {
		// Concatenating with "" turns a null msg into the text "null" instead of failing.
		Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
	}

	// menu fill...open/close menu
	// ----------------------------------------------------------------------------------------
	private void menufill() {
		// Attaches the drawer on the right, and the next call places the form layout inside it as
		// the main content.
		mMenuDrawer = MenuDrawer.attach(this, Position.RIGHT);
		mMenuDrawer.setContentView(R.layout.enginelayout);

		List<Object> items = new ArrayList<Object>();

		items.add(new Category("Menu"));
		items.add(new Item("Home", R.drawable.home_icon));
		items.add(new Item("Top Trumps", R.drawable.top_icon));
		items.add(new Item("Performance Calc", R.drawable.engine_icon));
		items.add(new Item("Report A Problem", R.drawable.report_icon));
		items.add(new Item("Parts Enguiry", R.drawable.parts_icon));
		items.add(new Item("Latest News", R.drawable.news_icon));
		// The "Users" heading and its two rows are added only when an id is stored, so positions 7
		// to 9 exist only for a logged-in user.
		if (!GlobalIdData.getIduser().equals("")) {
			items.add(new Category("Users"));
			items.add(new Item("Sign Out", R.drawable.log_icon));
			items.add(new Item("Change Password", R.drawable.change_icon));
		}
		mList = new ListView(this);
		mAdapter = new MenuAdapter(items);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mItemClickListener);

		mMenuDrawer.setMenuView(mList);
	}

	// actionbar initialize...just an overflow button to perform open/close
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item has no title; it is always shown as the overflow icon and only toggles the
		// drawer.
		MenuItem overflowItem = menu.add(0, MENU_OVERFLOW, 0, null);
		overflowItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		overflowItem.setIcon(R.drawable.ic_action_overflow);
		return true;
	}

	// is the button pressed?
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_OVERFLOW:
			mMenuDrawer.toggleMenu();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// back closes the menu if it is open, otherwise leaves the activity
	@Override
	public void onBackPressed() {
		final int drawerState = mMenuDrawer.getDrawerState();
		// While the drawer is open or still opening, a back press only closes it and the activity
		// stays.
		if (drawerState == MenuDrawer.STATE_OPEN
				|| drawerState == MenuDrawer.STATE_OPENING) {
			mMenuDrawer.closeMenu();
			return;
		} else {
			finish();
		}
		super.onBackPressed();
	}

	// on click listeners for menu items
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stored so getView can re-apply the highlight when this row's view is rebuilt or
			// recycled.
			mActivePosition = position;
			mMenuDrawer.setActiveView(view, position);

			Intent i1, i2, i3, i4, i5, i6, i8;

			// Positions follow the order of items in menufill, category rows included. For
			// example, 0 is the "Menu" heading, 1 is Home and 6 is Latest News; 7 is the "Users"
			// heading, which is disabled, and 8 and 9 are Sign Out and Change Password.
			switch (position) {

			case 1:
				i1 = new Intent(getApplicationContext(), MainActivity.class);
				i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i1);
				finish();
				break;

			case 2:
				// Without a stored user id, Top Trumps is not opened; a login/sign-up dialog is
				// shown instead, and its close button returns to MainActivity.
				if (GlobalIdData.getIduser().equals("")) {

					final Dialog customDialog = new Dialog(
							EnginePerformanceActivity.this);

					customDialog.setTitle("Login/Sign up");
					customDialog.setContentView(R.layout.toptrumpsdialog);
					Button closeDialog = (Button) customDialog
							.findViewById(R.id.closedialog);
					closeDialog.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							customDialog.dismiss();
							Intent activity = new Intent(
									getApplicationContext(), MainActivity.class);
							activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(activity);
							finish();
						}
					});
					customDialog.show();

				} else {

					i2 = new Intent(getApplicationContext(),
							TopTrumpsActivity.class);
					i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i2);
					finish();

				}
				break;

			case 3:
				i3 = new Intent(getApplicationContext(),
						EnginePerformanceActivity.class);
				i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i3);
				finish();
				break;

			case 4:
				i4 = new Intent(getApplicationContext(), ProblemActivity.class);
				i4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i4);
				finish();
				break;
			case 5:
				i5 = new Intent(getApplicationContext(), PartsEnquiry.class);
				i5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i5);
				finish();
				break;

			case 6:
				i6 = new Intent(getApplicationContext(),
						ListRSSItemsActivity.class);
				i6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i6);
				finish();

				break;

			case 8:
				// After logoutUser, every GlobalIdData field is cleared, so screens that test
				// these values, such as the contact-details checks here, treat the user as logged
				// out.
				UserFunctions userFunctions = new UserFunctions();
				userFunctions.logoutUser(getApplicationContext());
				GlobalIdData.setIduser("");
				GlobalIdData.setEmailuser("");
				GlobalIdData.setNameuser("");
				GlobalIdData.setDetailnameuser("");
				GlobalIdData.setDetailemailuser("");
				GlobalIdData.setDetailphoneuser("");
				Toast.makeText(EnginePerformanceActivity.this,
						"You have signed out!", Toast.LENGTH_LONG).show();
				Intent mainActivity = new Intent(getApplicationContext(),
						MainActivity.class);
				mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainActivity);
				finish();

				break;
			case 9:
				i8 = new Intent(getApplicationContext(),
						UpdatePasswordActivity.class);

				i8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i8);
				finish();
				break;

			default:
				break;
			}

			// Runs for every position, including the default case.
			mMenuDrawer.closeMenu();
		}
	};

	// ----------------------------------------------------------------------------------------
	// menu class

	private class MenuAdapter extends BaseAdapter {

		/**
		 * Mixes Category and Item objects, and each row's type is decided by instanceof.
		 */
		private List<Object> mItems;

		MenuAdapter(List<Object> items) {
			mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns 0 for an Item and 1 for a Category, which matches the two layouts inflated
			// in getView.
			return getItem(position) instanceof Item ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			// Declaring two view types makes the ListView hand back a convertView of the same type
			// as the row, so the casts and reuse in getView match the layout.
			return 2;
		}

		@Override
		public boolean isEnabled(int position) {
			// Category headings report disabled, so tapping them triggers no click.
			return getItem(position) instanceof Item;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the ListView consult isEnabled for each row instead of
			// treating all rows as clickable.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			final Object item = getItem(position);

			if (item instanceof Category) {
				if (v == null) {
					v = getLayoutInflater().inflate(
							R.layout.menu_row_category, parent, false);
				}

				((TextView) v).setText(((Category) item).mTitle);

			} else {
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.menu_row_item,
							parent, false);
				}

				TextView tv = (TextView) v;
				tv.setText(((Item) item).mTitle);
				tv.setCompoundDrawablesWithIntrinsicBounds(
						((Item) item).mIconRes, 0, 0, 0);
			}

			// The position is stored on the view under this id on every call, because a recycled
			// view may now show a different row.
			v.setTag(R.id.mdActiveViewPosition, position);

			if (position == mActivePosition) {
				mMenuDrawer.setActiveView(v, position);
			}

			return v;
		}
	}

	// AsyncTask that sends the engine data by e-mail without blocking UI
	// --------------------------------------------------------------------------
	class sendEmailTask extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled by the user, so it stays up until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(EnginePerformanceActivity.this);
			pDialog.setMessage("Sending e-mail.Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		// build the message and send it by e-mail
		@Override
		protected String doInBackground(String... args) {

			try {

				// Contact details are read from GlobalIdData at send time, while the engine values
				// come from the snapshot fields taken at click time.
				result = "Client name: " + GlobalIdData.getDetailnameuser()
						+ " \nClient email: "
						+ GlobalIdData.getDetailemailuser()
						+ " \nClient phone: "
						+ GlobalIdData.getDetailphoneuser()
						+ " \n---------------------------------------------------------"
						+ " \nEngine type: " + enginetype
						+ " \nAltitude Above Sea Level: " + heightabove
						+ " \nInlet Temperature: " + inlettemp
						+ " \nCombustion Temperature: " + combtemp
						+ " \nPower Output: " + poweroutput + " \nCDP: " + CDP
						+ " \nNGP: " + NGP + " \nExhaust Temperature: "
						+ exhaustiontemp + " \nLosses: " + LOSSES
						+ " \nOperating company: " + operating
						+ " \nGas turbine site location: " + gas + " \n";

				// Sender account credentials; any exception from construction or sending is caught
				// below.
				GMailSender sender = new GMailSender(
						"sender@mail.example", "YOUR_PASSWORD");

				sender.sendMail("Client engine performance", "" + result,
						"recipient@company.example",
						"recipient@company.example");

			} catch (Exception e) {
				// A failure is logged and returned, so onPostExecute() shows an error instead of
				// the thank-you window.
				Log.e("SendMail", e.getMessage(), e);
				return e.toString();
			}

			// A null result signals success to onPostExecute.
			return null;
		}

		// close the progress dialog and show the thank you window, or the error if the mail failed
		protected void onPostExecute(String args) {
			// Runs on the UI thread, so it can touch the dialog and errorMsg directly.
			pDialog.dismiss();

			// A non-null value is the exception text returned from doInBackground; only a fixed
			// message is shown to the user.
			if (args != null) {
				errorMsg.setText("*The e-mail could not be sent!");
			} else {
				showThankYouDialog();
			}
		}
	}

	// --------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();

		// change text on details button if they are already inserted
		if (!GlobalIdData.getDetailnameuser().equals("")) {
			// Picks up a name entered in PersonalDetailsActivity when the user returns; with no
			// stored name, the label is left as it was.
			contactDetails.setText(GlobalIdData.getDetailnameuser());
		}
	}
}
