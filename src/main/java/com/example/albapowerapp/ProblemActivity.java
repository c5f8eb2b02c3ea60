/*
 * Shows a form for reporting an engine problem inside a right-side navigation drawer and mails the
 * report to support on a background thread. onCreate builds the drawer first, since it sets the
 * form layout as content, and initView then looks up the fields and wires the buttons. The two
 * spinners and the image picker keep their choices in fields. The send button copies the text
 * fields into more fields, validates them and starts sendEmailTask, which builds the mail body
 * from all of them; its onPostExecute shows either an error or a thank-you dialog. Contact details
 * come from GlobalIdData, which the details screen also sets; onResume refreshes them.
 */
package com.example.albapowerapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.List;

import mk.threep.albapowerapp.R;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class ProblemActivity extends SherlockActivity implements OnItemSelectedListener{

	//Problem section
		private Button details=null;
		private Spinner spinner=null;
		private EditText engineType=null,engineSerial=null,reasonRequirement=null;
		/**
		 * Problem category picked in the first spinner, set by onItemSelected; it stays null until
		 * the first selection callback arrives.
		 */
		private String spinnerChoose=null;
		private TextView errorMsg=null;
		private Button sendBtnProblem=null;
		private Button attachImage=null;
		private EditText problemGas=null,problemOperating=null;
		private Spinner spinnerUrgency=null;
		/**
		 * Urgency text picked in the second spinner, set by that spinner's own listener in
		 * fillSpinner2.
		 */
		private String spinnerChooseUrgency=null;
		/**
		 * Mail body, built in doInBackground on the worker thread from the fields below and the
		 * contact data in GlobalIdData.
		 */
		private String result="";
		private String sitelocation="";
		/**
		 * These are copied from the EditTexts on the UI thread when send is tapped, then read by
		 * sendEmailTask on its worker thread.
		 */
		private String enginetype="";
		private String engineserial="";
		private String partsnumber="";
		private String reason="";
		private String gas="";
		private String operating="";
		
		//Menufill
		private MenuDrawer mMenuDrawer;
		/**
		 * Adapter over the drawer rows; its positions decide what the click switch in
		 * mItemClickListener does.
		 */
		private MenuAdapter mAdapter;
		private ListView mList;
		private static final int MENU_OVERFLOW = Menu.FIRST;
		/**
		 * Position of the drawer row last clicked, or -1 when none; getView reads it to mark the
		 * active row again when rows are redrawn.
		 */
		private int mActivePosition = -1;
		
		//ProgressBar
		private ProgressDialog pDialog;
		
		//Calendar
		private TextView tvDisplayDate=null;
		private int year;
		private int month;
		private int day;
		static final int DATE_DIALOG_ID = 999;
		
		//Image
		private static final int SELECT_PICTURE = 1;
		/**
		 * An empty string means no attachment; onActivityResult fills it through getPath.
		 */
		private String selectedImagePath="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// menufill must run before initView because it sets the content view through the drawer,
		// and the findViewById calls in initView need that layout in place.
		menufill();
		initView();
	}
	
	private void initView() {
		details=(Button) findViewById(R.id.contactDetailsBtnProblem);
		spinner=(Spinner) findViewById(R.id.spinner);
		engineType=(EditText) findViewById(R.id.engineType);
		engineSerial=(EditText) findViewById(R.id.engineSerial);
		reasonRequirement=(EditText) findViewById(R.id.reasonForRequirement);
		errorMsg=(TextView) findViewById(R.id.problemError);
		sendBtnProblem=(Button) findViewById(R.id.sendBtnProblem);
		attachImage=(Button) findViewById(R.id.attachBtn);
		tvDisplayDate=(TextView) findViewById(R.id.chooseDateLabel);
		problemGas=(EditText) findViewById(R.id.problemGas);
		problemOperating=(EditText) findViewById(R.id.problemOperating);
		spinnerUrgency=(Spinner) findViewById(R.id.problemSpinnerUrgency2);
		
		// An empty detail name means no contact details have been entered yet, so the button shows
		// a prompt instead of a name.
		if(!GlobalIdData.getDetailnameuser().equals("")){
			details.setText(GlobalIdData.getDetailnameuser());
		}
		else{
			details.setText("YOUR CONTACT DETAILS");
		}
		
		//Error message
		errorMsg.setText("");
		
		//Spinner fill
		fillSpinner();
		
		//Spinner fill2
		fillSpinner2();
		
		// Opens the details screen; when the user comes back, onResume puts the new name on this
		// button.
		details.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i2=new Intent(getApplicationContext(),PersonalDetailsActivity.class);
				startActivity(i2);
			}
		});
		
		//Attach image
		attachImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
                intent.setType("image/*");
                // GET_CONTENT with an image type lets any picker app return a content Uri, which
                // onActivityResult turns into a file path.
                intent.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(Intent.createChooser(intent,"Select Picture"), SELECT_PICTURE);
			}
		});
		
		sendBtnProblem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enginetype=engineType.getText().toString();
				engineserial=engineSerial.getText().toString();
				reason=reasonRequirement.getText().toString();
				gas=problemGas.getText().toString();
				operating=problemOperating.getText().toString();
				
				// Only engine type, serial and reason are required; gas and operating company may
				// be left empty. With all three filled but no contact email stored, the task is
				// not started and only the details message appears.
				if(!enginetype.equals("") && !engineserial.equals("") && !reason.equals("")){
					
					if(GlobalIdData.getDetailemailuser().equals("")){
						errorMsg.setText("*Please insert your contact details!");
					}
					else{
						
						// A fresh task is created on each tap because an AsyncTask instance can
						// run only once.
						new sendEmailTask().execute();
					}
				}
				else{
					errorMsg.setText("*All fields are required!");
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns another result code, so any earlier path is kept.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                        selectedImagePath= getPath(selectedImageUri);
                        Log.e("IMAGE:", selectedImagePath);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery ties the cursor to this activity's lifecycle. Only the first row's file
        // path column is read; a provider without one (a cloud or document provider) gives "",
        // so the report is sent without the image.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor == null ? -1 : cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst() || cursor.isNull(column_index)) {
            return "";
        }
        return cursor.getString(column_index);
	}
	
	/**
	 * Uses the layout's own close button instead of a title bar; closing also leaves this screen
	 * for home.
	 */
	private void showThankYouDialog() {
		final Dialog customDialog;

		customDialog = new Dialog(ProblemActivity.this);

		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		customDialog.setContentView(R.layout.toastlayout);
		Button closeDialog = (Button) customDialog.findViewById(R.id.closeDialogThankYou);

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
	 * CLEAR_TOP brings an existing home activity to the top and drops the activities above it, so
	 * back does not return to the sent form.
	 */
	private void returnToHome() {
		finish();
		Intent i2=new Intent(getApplicationContext(),MainActivity.class);
		i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i2);
	}

	/**
	 * Fills the urgency spinner with six fixed choices. Its anonymous listener writes only
	 * spinnerChooseUrgency, so it is kept apart from the activity's own listener used for the
	 * problem category.
	 */
	private void fillSpinner2() {

		// Spinner click listener
		spinner.setOnItemSelectedListener(this);

		// Spinner Drop down elements
		List<String> categories = new ArrayList<String>();	
		categories.add("Today");
		categories.add("3 Days");
		categories.add("7 Days");
		categories.add("14 Days");
		categories.add("1 Month");
		categories.add("Stock replacement");
		
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, categories);

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinnerUrgency.setAdapter(dataAdapter);
		
		spinnerUrgency.setOnItemSelectedListener(new OnItemSelectedListener() {

	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
	            String item = parent.getItemAtPosition(position).toString();
	            spinnerChooseUrgency=""+item;
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {

	        }
	    });
	}
	
	/**
	 * Fills the problem category spinner with five fixed choices; the activity itself is the
	 * listener, so onItemSelected records the pick.
	 */
	private void fillSpinner() {

				// Spinner click listener
				spinner.setOnItemSelectedListener(this);

				// Spinner Drop down elements
				List<String> categories = new ArrayList<String>();	
				categories.add("Other");
				categories.add("Spares");
				categories.add("Service");
				categories.add("Overhaul");
				categories.add("Tehnical Query");
				
				// Creating adapter for spinner
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, categories);

				// Drop down layout style - list view with radio button
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				// attaching data adapter to spinner
				spinner.setAdapter(dataAdapter);
	}

	/**
	 * Receives events only from the category spinner, because the urgency spinner has its own
	 * listener; concatenating with "" gives a plain String of the label.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		

		String item = parent.getItemAtPosition(position).toString();
           
		spinnerChoose=""+item;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * The String parameters are not used. doInBackground returns null on success or the exception
	 * text on failure, and onPostExecute branches on that.
	 */
	class sendEmailTask extends AsyncTask<String, String, String>{

		 @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // Non-cancellable so the user cannot leave the dialog while the mail is sending;
	            // onPostExecute dismisses it.
	            pDialog = new ProgressDialog(ProblemActivity.this);
	            pDialog.setMessage("Sending e-mail.Please wait...");
	            pDialog.setIndeterminate(false);
	            pDialog.setCancelable(false);
	            pDialog.show();
	        }
		@Override
		protected String doInBackground(String... args) {
			// An empty path means no image with a file path was picked, so the mail is sent
			// without an attachment.
			if(!selectedImagePath.equals("")){
				try {
					// Both branches build the same body; they differ only in whether the picked
					// image is attached.
					result="Client name: "+GlobalIdData.getDetailnameuser()+". \nClient email: "+GlobalIdData.getDetailemailuser()+". \nClient phone: "+GlobalIdData.getDetailphoneuser()+". \n---------------------------------------------------------"+
			         " \nProblem with: "+spinnerChoose+". \nUrgency: "+spinnerChooseUrgency+". \n---------------------------------------------------------"+
			         " \nEngine Type: "+enginetype+". \nEngine Serail: "+engineserial+". \nDetails of Problem: "+reason+". \nOperating company: "+operating+" \nGas turbine site location: "+gas
			         +" \n";
	                GMailSender sender = new GMailSender("mobile.apps@company.example",
	                        "PASSWORD_PLACEHOLDER");
	                sender.sendMailWithAtachment("Client has a problem",
	                        ""+result,
	                        "support@company.example",
	                        "support@company.example",
	                        selectedImagePath,
	                        ""+result);
	            } catch (Exception e) {
	                Log.e("SendMail", e.getMessage(), e);
	                // A non-null return tells onPostExecute the send failed, so it shows the error
	                // and keeps the form.
	                return e.toString();
	            } 
			}
			else{
				try {
					result="Client name: "+GlobalIdData.getDetailnameuser()+". \nClient email: "+GlobalIdData.getDetailemailuser()+". \nClient phone: "+GlobalIdData.getDetailphoneuser()+". \n---------------------------------------------------------"+
					         " \nProblem with: "+spinnerChoose+". \nUrgency: "+spinnerChooseUrgency+". \n---------------------------------------------------------"+
					         " \nEngine Type: "+enginetype+". \nEngine Serail: "+engineserial+". \nDetails of Problem: "+reason+". \nOperating company: "+operating+" \nGas turbine site location: "+gas
					         +" \n";
			                GMailSender sender = new GMailSender("mobile.apps@company.example",
			                        "PASSWORD_PLACEHOLDER");
			                sender.sendMail("Client has a problem",
			                        ""+result,
			                        "support@company.example",
			                        "support@company.example");
			            } catch (Exception e) {
			                Log.e("SendMail", e.getMessage(), e);
			                return e.toString();
			            } 
			}
			// Reached only when the send threw nothing, meaning success.
			return null;
		}
		
		/**
		 * Shows the thank-you dialog once the mail went out, or an error when doInBackground
		 * returned the failure, so the form stays for another try.
		 */
		@Override
        protected void onPostExecute(String args) {
			 pDialog.dismiss();
			 if(args!=null){
				 errorMsg.setText("*The e-mail could not be sent!");
			 }
			 else{
				 showThankYouDialog();
			 }
        }
	}
	
	//menufill
	
	private void menufill() {
			
			//navigation drawer
			mMenuDrawer = MenuDrawer.attach(this, Position.RIGHT);
			// The drawer wraps the form layout, so this call sets the activity's content.
			mMenuDrawer.setContentView(R.layout.problemlayout);

			// The list order fixes the positions the click switch uses: 0 is the Menu header, 1
			// Home, 2 Top Trumps, 3 Performance Calc, 4 Report A Problem, 5 Parts, 6 News, and
			// when signed in 7 is the Users header, 8 Sign Out and 9 Change Password.
			List<Object> items = new ArrayList<Object>();
			items.add(new Category("Menu"));
			items.add(new Item("Home", R.drawable.home_icon));
			items.add(new Item("Top Trumps", R.drawable.top_icon));
			items.add(new Item("Performance Calc", R.drawable.engine_icon));
			items.add(new Item("Report A Problem", R.drawable.report_icon));
			items.add(new Item("Parts Enguiry", R.drawable.parts_icon));
			items.add(new Item("Latest News", R.drawable.news_icon));
			// The user rows are added only when a user id is stored; the list is built once in
			// onCreate, so a change in sign-in state shows only after the activity is created
			// again.
			if(!GlobalIdData.getIduser().equals("")){
				items.add(new Category("Users"));
				items.add(new Item("Sign Out",R.drawable.log_icon));
				items.add(new Item("Change Password", R.drawable.change_icon));
			}
			mList = new ListView(this);
			mAdapter = new MenuAdapter(items);
			mList.setAdapter(mAdapter);
			mList.setOnItemClickListener(mItemClickListener);

			mMenuDrawer.setMenuView(mList);
			
					
	}
	
	private android.widget.AdapterView.OnItemClickListener mItemClickListener = new android.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stored so getView can mark this row active again when the list redraws it.
			mActivePosition = position;
			mMenuDrawer.setActiveView(view, position);
			
			// Positions 0 and 7 are headers that the adapter reports as disabled, so they are not
			// clicked; any other unmatched position just closes the drawer below.
			switch(position){
				case 1:
					Intent i1=new Intent(getApplicationContext(),MainActivity.class);
					i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i1);
					finish();
					break;
				case 2:
					
					// Top Trumps needs a signed-in user; otherwise a dialog is shown whose close
					// button goes home.
					if(GlobalIdData.getIduser().equals("")){
						
						final Dialog customDialog;

						customDialog = new Dialog(ProblemActivity.this);

						customDialog.setTitle("Login/Sign up");
						
						customDialog.setContentView(R.layout.toptrumpsdialog);
						Button closeDialog = (Button) customDialog.findViewById(R.id.closedialog);

						closeDialog.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								customDialog.dismiss();
								Intent i2=new Intent(getApplicationContext(),MainActivity.class);
								i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i2);
								finish();
							}
						});
						customDialog.show();
					}
					else{
						Intent i2=new Intent(getApplicationContext(),TopTrumpsActivity.class);
						i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i2);
						finish();
					}
					break;
				case 3:
					Intent i3=new Intent(getApplicationContext(),EnginePerformanceActivity.class);
					i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i3);
					finish();
					break;
				case 4:
					// Starts this screen again and finishes the current one, which leaves an empty
					// form.
					Intent i4=new Intent(getApplicationContext(),ProblemActivity.class);
					i4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i4);
					finish();
					break;
				case 5:
					Intent i5=new Intent(getApplicationContext(),PartsEnquiry.class);
					i5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i5);
					finish();
					break;
				case 6:
					Intent i6=new Intent(getApplicationContext(),ListRSSItemsActivity.class);
					i6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i6);
					finish();
					break;
				case 8:
					  // Sign out clears every GlobalIdData field, contact details included, so the
					  // next report asks for details again.
					  UserFunctions userFunction = new UserFunctions();
					  userFunction.logoutUser(getApplicationContext());
					  GlobalIdData.setIduser("");
					  GlobalIdData.setEmailuser("");
					  GlobalIdData.setNameuser("");
					  GlobalIdData.setDetailnameuser("");
					  GlobalIdData.setDetailemailuser("");
					  GlobalIdData.setDetailphoneuser("");
					  Toast.makeText(ProblemActivity.this, "You have signed out!", Toast.LENGTH_LONG).show();
					  Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
					  mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					  startActivity(mainActivity);
					  finish();
					break;
				case 9:
					Intent i8=new Intent(getApplicationContext(),UpdatePasswordActivity.class);
					i8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i8);
					finish();
					break;
				}
				 
				mMenuDrawer.closeMenu();
}
};

/**
 * Shows two kinds of rows: Item rows with a title and icon that can be clicked, and Category
 * headers that are disabled. The view type is 0 for Item and 1 otherwise, below getViewTypeCount
 * of 2, so a recycled convertView always comes from the same kind of row and the casts in getView
 * hold.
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
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final Object item = getItem(position);
		TextView tv = null;

		if (item instanceof Category) {
			if (v == null) {
				// Both row layouts are used as a TextView directly, so their root view must be a
				// TextView.
				v = getLayoutInflater().inflate(R.layout.menu_row_category, parent, false);
			}

			((TextView) v).setText(((Category) item).mTitle);

		} else {
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.menu_row_item, parent, false);
			}

			tv = (TextView) v;
			tv.setText(((Item) item).mTitle);
			tv.setCompoundDrawablesWithIntrinsicBounds(((Item) item).mIconRes, 0, 0, 0);
		}

		// Used to pass current item position during MenuDrawers drawing pass.
		// You can use any of the custom container views directly, just be sure
		// and pass the current item position
		// for the menu to correctly determine which View is rendered active.
		v.setTag(R.id.mdActiveViewPosition, position);
        
		// Reapplies the active marker when the clicked row is redrawn, for example after
		// scrolling.
		if (position == mActivePosition) {
			mMenuDrawer.setActiveView(v, position);
		}

		return v;
	}
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {

	// A single always-visible action item whose id is matched in onOptionsItemSelected to toggle
	// the drawer.
	MenuItem overflowItem = menu.add(0, MENU_OVERFLOW, 0, null);
	overflowItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	overflowItem.setIcon(R.drawable.ic_action_overflow);
	return true;
	
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	boolean result = true;

	switch (item.getItemId()) {
	case MENU_OVERFLOW:
		mMenuDrawer.toggleMenu();
		break;
	default:
		// Any other item goes to the default handling, which decides the returned flag.
		result = super.onOptionsItemSelected(item);
		break;
	}

	return result;
}

@Override
public void onBackPressed() {
	// Back first closes an open or opening drawer and stays on this screen; only a closed drawer
	// lets back leave.
	final int drawerState = mMenuDrawer.getDrawerState();
	if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
		mMenuDrawer.closeMenu();
		return;
	}
	
	finish();
	super.onBackPressed();
}
	
//end menufill

	@Override
	public void onResume() {
		super.onResume();
		// Updates the button after returning from the details screen; an empty name leaves the
		// current label as it is.
		if (!GlobalIdData.getDetailnameuser().equals("")) {
			details.setText(GlobalIdData.getDetailnameuser());
			
		}
	}
}
