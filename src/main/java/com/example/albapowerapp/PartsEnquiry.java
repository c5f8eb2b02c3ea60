/*
 * Collects a parts enquiry and emails it. The enquiry holds part number, description, quantity,
 * engine type, optional site and operator, urgency, location and an optional image. onCreate calls
 * menufill, which puts the layout into the right-hand drawer, before initView binds the views, so
 * the lookups find the layout's widgets. Pressing Send copies the field text into string fields
 * and validates it. sendEmailTask then builds the body from those strings, the shared GlobalIdData
 * contact details and the location label, sends it off the UI thread, and shows a thank-you dialog
 * or an error. The location button fills the label by reverse geocoding a fix, and the image
 * picker stores a file path for the attachment.
 */
package com.example.albapowerapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.example.albapowerapp.email.GMailSender;
import com.example.albapowerapp.news.ListRSSItemsActivity;
import com.example.albapowerapp.users.GlobalIdData;
import com.example.albapowerapp.users.UserFunctions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mk.threep.albapowerapp.R;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * The activity is its own listener for the urgency spinner, so spinnerChoose always holds the text
 * of the latest selection.
 */
public class PartsEnquiry extends SherlockActivity implements
		OnItemSelectedListener {
	static final int DATE_DIALOG_ID = 999;
	private int day, month, year;
	private EditText partNumber = null, partDescription = null,
			quantity = null;
	private Button contactDetails = null, findLocationBtn = null, sendBtn = null;
	private TextView errorMsg = null, locationUser = null;
	private EditText engineType = null;
	private Button attachImage = null;
	/**
	 * Address from the last successful reverse geocode, with its lines joined by commas; it keeps
	 * its old value when a lookup returns no lines.
	 */
	private String addressfinal = "";
	private EditText partsGas = null, partsOperating = null;
	private Spinner spinnerUrgency = null;
	/**
	 * Stays null until the spinner reports a selection through onItemSelected.
	 */
	private String spinnerChoose = null;
	private ProgressDialog dialog = null;
	private String result = "";
	/**
	 * Static, so it survives across instances of this screen. It is set to 0 when no contact name
	 * is stored. Only after that does initView copy a stored name onto the contact button, while
	 * onResume copies it regardless of this value.
	 */
	public static int _state = -1;
	/**
	 * Values copied from the inputs when Send is pressed. The background task reads these strings,
	 * not the EditTexts.
	 */
	private String partnumber = "", partdescription = "",
			QUANTITY = "", enginetype = "", gas = "", operating = "";
	private TextView tvDisplayDate = null;
	/**
	 * Drawer row last tapped, or -1 for none. getView uses it to mark the matching row active
	 * again when rows are rebuilt.
	 */
	private int mActivePosition = -1;
	/**
	 * An empty string means no attachment. doInBackground branches on exactly this check.
	 */
	private String selectedImagePath = "";
	private static final int SELECT_PICTURE = 1;
	private ProgressDialog pDialog;
	/**
	 * Set only from a cached last-known fix, not from the network-listener path.
	 */
	private double longi = 0, lati = 0;
	private MenuDrawer mMenuDrawer;
	/**
	 * Id of the single action-bar item, which toggles the drawer.
	 */
	private static final int MENU_OVERFLOW = Menu.FIRST;
	private MenuAdapter mAdapter;
	private ListView mList;
	LocationManager mLocationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menufill();
		initView();
	}

	private void initView() {
		partNumber = (EditText) findViewById(R.id.partNumber);
		partDescription = (EditText) findViewById(R.id.partDescription);
		quantity = (EditText) findViewById(R.id.partQuantity);
		// Shows a numeric keyboard. Because only the raw input type changes, the existing key
		// listener is not replaced.
		quantity.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		contactDetails = (Button) findViewById(R.id.contactDetailsBtnParts);
		findLocationBtn = (Button) findViewById(R.id.findLocationBtn);
		sendBtn = (Button) findViewById(R.id.partSendBtn);
		errorMsg = (TextView) findViewById(R.id.partProblemError);
		tvDisplayDate = (TextView) findViewById(R.id.chooseDateLabelParts);
		locationUser = (TextView) findViewById(R.id.userlocation);
		engineType = (EditText) findViewById(R.id.partEngineType);
		attachImage = (Button) findViewById(R.id.partImageBtn);
		partsGas = (EditText) findViewById(R.id.partsGas);
		partsOperating = (EditText) findViewById(R.id.partsOperating);
		spinnerUrgency = (Spinner) findViewById(R.id.partsSpinnerUrgency);

		// If a contact name is stored and _state has already been set, the button shows the name.
		// With no name, _state becomes 0 and the button shows the prompt text.
		if (!GlobalIdData.getDetailnameuser().equals("")) {
			if (_state > -1) {
				contactDetails.setText(GlobalIdData.getDetailnameuser());
			}
		} else {
			_state = 0;
			contactDetails.setText("YOUR CONTACT DETAILS");
		}

		// Sets the urgency listener and then the six choices.
		fillSpinner2();

		attachImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_GET_CONTENT with an image MIME type, wrapped in a chooser, lets any app
				// that can supply an image answer. The result arrives in onActivityResult under
				// SELECT_PICTURE.
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(
						Intent.createChooser(intent, "Select Picture"),
						SELECT_PICTURE);
			}
		});

		contactDetails.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i2 = new Intent(getApplicationContext(),
						PersonalDetailsActivity.class);
				// The details screen stores its values in GlobalIdData. onResume then shows the
				// name on this button when the user comes back.
				startActivityForResult(i2, 1);
			}
		});

		sendBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reads all six inputs before validating, so the task sees exactly what was on
				// screen when Send was pressed.
				partnumber = partNumber.getText().toString();
				partdescription = partDescription.getText().toString();
				QUANTITY = quantity.getText().toString();
				enginetype = engineType.getText().toString();
				gas = partsGas.getText().toString();
				operating = partsOperating.getText().toString();
				// Only these four are required; gas and operating may stay empty and are sent as
				// empty lines.
				if (partnumber.equals("") || partdescription.equals("")
						|| QUANTITY.equals("") || enginetype.equals("")) {
					errorMsg.setText("*All fields are required!");
				} else {
					// A contact email is needed before sending, even when all the part fields are
					// filled.
					if (GlobalIdData.getDetailemailuser().equals("")) {
						errorMsg.setText("*Please insert your contact details!");
					} else {
						// An AsyncTask instance can run only once, so each press creates a new
						// task.
						new sendEmailTask().execute();
					}
				}

			}
		});

		findLocationBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				LocationManager locationManager = (LocationManager) PartsEnquiry.this
						.getSystemService(Context.LOCATION_SERVICE);
				// An empty Criteria puts no requirements on the provider. Passing false lets
				// getBestProvider return a provider even when it is disabled.
				Criteria criteria = new Criteria();
				String bestProvider = locationManager.getBestProvider(criteria,
						false);
				Location location = locationManager
						.getLastKnownLocation(bestProvider);
				// A null last-known location means no cached fix, so the else branch waits for a
				// live network fix.
				if (location != null) {
					Geocoder geocoder = new Geocoder(getApplicationContext(),
							Locale.ENGLISH);
					try {
						lati = location.getLatitude();
						longi = location.getLongitude();

						// Asks for at most one address, so addresses.get(0) is the only candidate.
						List<Address> addresses = geocoder.getFromLocation(
								lati, longi, 1);
						if (addresses != null && !addresses.isEmpty()) {
							Address returnedAddress = addresses.get(0);
							StringBuilder strReturnedAddress = new StringBuilder(
									"");

							// Each pass appends a line plus a comma and then re-trims the trailing
							// comma. For example, lines "1 Main St" and "Town" give "1 Main
							// St,Town". With no lines the index is -1, the loop is skipped and
							// addressfinal keeps its previous text.
							for (int i = 0; i <= returnedAddress
									.getMaxAddressLineIndex(); i++) {
								strReturnedAddress.append(
										returnedAddress.getAddressLine(i))
										.append(",");
								addressfinal = strReturnedAddress
										.substring(0,
												strReturnedAddress.length() - 1);
							}
							locationUser.setText(addressfinal);
						} else {
							locationUser.setText("No Address returned!");
						}
					} catch (IOException e) {
						e.printStackTrace();
						locationUser.setText("Canont get Address!");
					}

				} else {
					// No cached fix: wait for a network location instead
					LocationManager mlocManager = (LocationManager) PartsEnquiry.this
							.getSystemService(Context.LOCATION_SERVICE);
					// Same reverse-geocode and join as the cached-fix path, but driven by the
					// first network update that arrives.
					LocationListener mlocListener = new LocationListener() {
						public void onLocationChanged(Location networkLocation) {
							Geocoder geocoder = new Geocoder(
									getApplicationContext(), Locale.ENGLISH);
							try {

								List<Address> addresses = geocoder
										.getFromLocation(
												networkLocation.getLatitude(),
												networkLocation.getLongitude(), 1);
								if (addresses != null && !addresses.isEmpty()) {
									Address returnedAddress = addresses.get(0);
									StringBuilder strReturnedAddress = new StringBuilder(
											"");

									for (int i = 0; i <= returnedAddress
											.getMaxAddressLineIndex(); i++) {
										strReturnedAddress
												.append(returnedAddress
														.getAddressLine(i))
												.append(",");
										addressfinal = strReturnedAddress
												.substring(
														0,
														strReturnedAddress
																.length() - 1);
									}
									locationUser.setText(addressfinal);
								} else {
									locationUser.setText("No Address returned!");
								}
							} catch (IOException e) {
								e.printStackTrace();
								locationUser.setText("Canont get Address!");
							}
							// one fix is enough: stop the updates, which also frees this screen
							mlocManager.removeUpdates(this);
						}

						public void onProviderDisabled(String provider) {
						}

						public void onProviderEnabled(String provider) {
						}

						public void onStatusChanged(String provider, int status,
								Bundle extras) {
						}

					};
					// The listener removes itself after the first network update.
					mlocManager
							.requestLocationUpdates(
									LocationManager.NETWORK_PROVIDER, 0, 0,
									mlocListener);
				}

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Anything other than RESULT_OK, such as a cancelled picker, leaves selectedImagePath
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				// The content URI from the picker is turned into a file path, which is what the
				// mail attachment call receives.
				Uri selectedImageUri = data.getData();
				selectedImagePath = getPath(selectedImageUri);
				Log.e("IMAGE:", selectedImagePath);
			}
		}
	}

	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Reads the file path from the DATA column of the first row. managedQuery ties the
		// cursor's lifetime to this activity. A provider without one (a cloud or document
		// provider) gives "", so the enquiry is sent without the image.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor == null ? -1 : cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		// Short-circuit order matters: column_index is -1 whenever the cursor is null, so the
		// cursor is dereferenced only when it exists and has the column. moveToFirst is false for
		// an empty result.
		if (column_index < 0 || !cursor.moveToFirst() || cursor.isNull(column_index)) {
			return "";
		}
		return cursor.getString(column_index);
	}

	private void showThankYouDialog() {
		// A title-less custom dialog. Its close button is the only way out that this code wires,
		// and it leads back to the home screen.
		final Dialog customDialog = new Dialog(PartsEnquiry.this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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

	/**
	 * Finishes this screen and returns to MainActivity, removing any activities above it.
	 */
	private void returnToHome() {
		finish();
		// CLEAR_TOP reuses an existing MainActivity in the task and drops the activities above it
		// instead of stacking a new copy.
		Intent i2 = new Intent(getApplicationContext(), MainActivity.class);
		i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i2);
	}

	/**
	 * Ignores its parameters. doInBackground returns null on success or the exception text on
	 * failure, and onPostExecute turns that into the thank-you dialog or the error line.
	 */
	class sendEmailTask extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user cannot dismiss it or interact with the form while the
			// send is in progress.
			pDialog = new ProgressDialog(PartsEnquiry.this);
			pDialog.setMessage("Sending e-mail.Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Both branches build the same body. An attachment is added only when a picked image has
		 * a file path.
		 */
		protected String doInBackground(String... args) {
			if (!selectedImagePath.equals("")) {
				try {

					// Contact lines come from GlobalIdData, location from the label text, and the
					// rest from the values copied when Send was pressed, one field per line, in
					// the same layout as the plain branch.
					result = "Client name: "
							+ GlobalIdData.getDetailnameuser()
							+ " \nClient email: "
							+ GlobalIdData.getDetailemailuser()
							+ " \nClient phone: "
							+ GlobalIdData.getDetailphoneuser()
							+ " \nClient location: "
							+ locationUser.getText().toString()
							+ " \n--------------------------------------------------------- \nUrgency: "
							+ spinnerChoose + " \nEngine type: " + enginetype
							+ " \nPart Number: " + partnumber
							+ " \nPart Description: " + partdescription
							+ " \nQuantity: " + QUANTITY
							+ " \nOperating company: " + operating
							+ " \nGas turbine site location: " + gas + " \n";

					GMailSender sender = new GMailSender(
							"sender@mail.example", "YOUR_MAIL_PASSWORD");
					// Passes the picked file path along with the subject, body and addresses, so
					// the image goes out as an attachment.
					sender.sendMailWithAtachment("Client parts enqiry", ""
							+ result, "parts@company.example",
							"parts@company.example",
							selectedImagePath, "" + result);
				} catch (Exception e) {
					// Any failure, including a missing file or a network error, is caught here.
					// The exception text returned tells onPostExecute to show the error.
					Log.e("SendMail", e.getMessage(), e);
					return e.toString();
				}
			} else {
				try {
					result = "Client name: "
							+ GlobalIdData.getDetailnameuser()
							+ " \nClient email: "
							+ GlobalIdData.getDetailemailuser()
							+ " \nClient phone: "
							+ GlobalIdData.getDetailphoneuser()
							+ " \nClient location: "
							+ locationUser.getText().toString()
							+ " \n--------------------------------------------------------- \nUrgency: "
							+ spinnerChoose + " \nEngine type: " + enginetype
							+ " \nPart Number: " + partnumber
							+ " \nPart Description: " + partdescription
							+ " \nQuantity: " + QUANTITY
							+ " \nOperating company: " + operating
							+ " \nGas turbine site location: " + gas + " \n";

					GMailSender sender = new GMailSender(
							"sender@mail.example", "YOUR_MAIL_PASSWORD");
					sender.sendMail("Client parts enqiry", "" + result,
							"parts@company.example",
							"parts@company.example");
				} catch (Exception e) {
					Log.e("SendMail", e.getMessage(), e);
					return e.toString();
				}
			}
			// Null is the success signal that onPostExecute checks.
			return null;

		}

		/**
		 * Runs on the UI thread, so it may dismiss the progress dialog and touch views.
		 */
		protected void onPostExecute(String args) {
			pDialog.dismiss();
			if (args != null) {
				errorMsg.setText("*The e-mail could not be sent!");
			} else {
				showThankYouDialog();
			}
		}

	}

	private void fillSpinner2() {
		// The listener is attached before the adapter. The selection the spinner reports once it
		// is laid out therefore reaches onItemSelected, and spinnerChoose gets the first choice
		// without a tap.
		spinnerUrgency.setOnItemSelectedListener(this);
		List<String> categories = new ArrayList<String>();
		categories.add("Today");
		categories.add("3 Days");
		categories.add("7 Days");
		categories.add("14 Days");
		categories.add("1 Month");
		categories.add("Stock replacement");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, categories);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerUrgency.setAdapter(dataAdapter);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		String item = parent.getItemAtPosition(position).toString();
		// Concatenating with "" gives a new String copy of the item text.
		spinnerChoose = "" + item;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Positions follow the list built in menufill: 0 "Menu" header, 1 Home, 2 Top Trumps, 3
	 * Performance Calc, 4 Report A Problem, 5 Parts Enquiry, 6 Latest News, 7 "Users" header, 8
	 * Sign Out, 9 Change Password. Headers are disabled in the adapter, and 7 to 9 exist only for
	 * a signed-in user.
	 */
	private OnItemClickListener mItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			mActivePosition = position;
			// Marks the tapped row as active so the drawer shows its active-item indicator on it.
			mMenuDrawer.setActiveView(view, position);
			switch (position) {
			case 1:
				Intent i1 = new Intent(getApplicationContext(),
						MainActivity.class);
				i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i1);
				finish();
				break;
			case 2:
				// An empty user id means nobody is signed in. A login prompt dialog appears
				// instead of Top Trumps, and its button returns to the home screen.
				if (GlobalIdData.getIduser().equals("")) {
					final Dialog customDialog = new Dialog(PartsEnquiry.this);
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
					Intent i2 = new Intent(getApplicationContext(),
							TopTrumpsActivity.class);
					i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i2);
					finish();
				}
				break;
			case 3:
				Intent i3 = new Intent(getApplicationContext(),
						EnginePerformanceActivity.class);
				i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i3);
				finish();
				break;
			case 4:
				Intent i4 = new Intent(getApplicationContext(),
						ProblemActivity.class);
				i4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i4);
				finish();
				break;
			case 5:
				Intent i5 = new Intent(getApplicationContext(),
						PartsEnquiry.class);
				i5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i5);
				finish();
				break;
			case 8:
				// Signing out clears the id, the email, the name and all three contact-detail
				// values. Afterwards this screen's Send check asks for contact details again.
				UserFunctions userFunctions = new UserFunctions();
				userFunctions.logoutUser(getApplicationContext());
				GlobalIdData.setIduser("");
				GlobalIdData.setEmailuser("");
				GlobalIdData.setNameuser("");
				GlobalIdData.setDetailnameuser("");
				GlobalIdData.setDetailemailuser("");
				GlobalIdData.setDetailphoneuser("");
				Toast.makeText(PartsEnquiry.this, "You have signed out!",
						Toast.LENGTH_LONG).show();
				Intent mainActivity = new Intent(getApplicationContext(),
						MainActivity.class);
				mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainActivity);
				finish();
				break;
			case 9:
				Intent i8 = new Intent(getApplicationContext(),
						UpdatePasswordActivity.class);
				i8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i8);
				finish();
				break;
			case 6:
				Intent i6 = new Intent(getApplicationContext(),
						ListRSSItemsActivity.class);
				i6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i6);
				finish();
				break;
			}
			// Runs after every branch, including those that have already called finish.
			mMenuDrawer.closeMenu();
		}
	};

	private void menufill() {
		// The drawer wraps the window, so the form layout goes into the drawer's content view
		// rather than straight into the activity.
		mMenuDrawer = MenuDrawer.attach(this, Position.RIGHT);
		mMenuDrawer.setContentView(R.layout.partslayout);
		List<Object> items = new ArrayList<Object>();
		items.add(new Category("Menu"));
		items.add(new Item("Home", R.drawable.home_icon));
		items.add(new Item("Top Trumps", R.drawable.top_icon));
		items.add(new Item("Performance Calc", R.drawable.engine_icon));
		items.add(new Item("Report A Problem", R.drawable.report_icon));
		items.add(new Item("Parts Enguiry", R.drawable.parts_icon));
		items.add(new Item("Latest News", R.drawable.news_icon));
		// The user section, and with it positions 7 to 9, is added only when a user id is stored.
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

	/**
	 * Renders header entries (Category) and clickable entries (Item) from one mixed list, with a
	 * separate row layout for each kind.
	 */
	private class MenuAdapter extends BaseAdapter {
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
			// Gives 0 for items and 1 for headers, within the count of 2 below. A recycled
			// convertView is therefore always of the same kind, which lets getView reuse it
			// without re-inflating.
			return getItem(position) instanceof Item ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItem(position) instanceof Item;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the ListView ask isEnabled for each position, which keeps
			// header rows from being clicked.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final Object item = getItem(position);
			if (item instanceof Category) {
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.menu_row_category,
							parent, false);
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

			// Tags the row with its position under the drawer library's own id, next to the
			// active-view marking below.
			v.setTag(R.id.mdActiveViewPosition, position);

			if (position == mActivePosition) {
				mMenuDrawer.setActiveView(v, position);
			}
			return v;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A title-less item that always shows as an icon in the action bar and opens or closes the
		// drawer.
		MenuItem item = menu.add(0, MENU_OVERFLOW, 0, null);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(R.drawable.ic_action_overflow);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_OVERFLOW:
			mMenuDrawer.toggleMenu();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open or opening drawer. Only with the drawer closed does it leave
		// the screen.
		final int drawerState = mMenuDrawer.getDrawerState();
		if (drawerState == MenuDrawer.STATE_OPEN
				|| drawerState == MenuDrawer.STATE_OPENING) {
			mMenuDrawer.closeMenu();
			return;
		}
		finish();
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the screen returns, including after PersonalDetailsActivity. Any stored
		// name is shown on the contact button whatever _state holds.
		if (!GlobalIdData.getDetailnameuser().equals("")) {
			contactDetails.setText(GlobalIdData.getDetailnameuser());
		}
	}
}
