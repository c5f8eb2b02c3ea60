/*
 * Home screen logic. On start it restores a kept sign-in from the device database, then shows
 * either the login form or a greeting, depending on whether GlobalIdData holds a user id. Every
 * button shares one click handler, which reads the three fields first and then branches on the
 * view id. Log in and sign up go through UserFunctions and always end by redrawing with showUser.
 * Top Trumps needs a signed-in user, while the other sections open for anyone.
 */
package com.example.albapowerapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.example.albapowerapp.news.ListRSSItemsActivity;
import com.example.albapowerapp.users.GlobalIdData;
import com.example.albapowerapp.users.UserFunctions;

import mk.threep.albapowerapp.R;

/**
 * Home screen: log in or sign up, and a button for each section.
 */
public class MainActivity extends SherlockActivity implements OnClickListener {
	private EditText loginName = null, loginEmail = null, loginPassword = null;
	private TextView welcome = null, errorMsg = null;
	private View loginForm = null;
	private UserFunctions userFunctions = new UserFunctions();

	/**
	 * Each id here gets this activity as its listener in onCreate, so a new button needs both an
	 * entry here and a case in onClick.
	 */
	private static final int[] BUTTONS = { R.id.loginBtn, R.id.signUpBtn,
			R.id.topTrumpsBtn, R.id.performanceBtn, R.id.problemBtn,
			R.id.partsBtn, R.id.newsBtn };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		loginName = (EditText) findViewById(R.id.loginName);
		loginEmail = (EditText) findViewById(R.id.loginEmail);
		loginPassword = (EditText) findViewById(R.id.loginPassword);
		welcome = (TextView) findViewById(R.id.welcomeText);
		errorMsg = (TextView) findViewById(R.id.homeError);
		loginForm = findViewById(R.id.loginForm);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}

		// an app started again is still signed in as the kept user
		if (GlobalIdData.getIduser().equals("")) {
			userFunctions.loadLoggedInUser(this);
		}
		showUser();
	}

	// greets a signed-in user, else shows the login fields
	private void showUser() {
		// An empty id is the signed-out state. The error text is cleared only on the signed-in
		// branch, so a failed attempt leaves its message visible under the login form.
		if (GlobalIdData.getIduser().equals("")) {
			loginForm.setVisibility(View.VISIBLE);
			welcome.setText("");
		} else {
			loginForm.setVisibility(View.GONE);
			welcome.setText("Welcome " + GlobalIdData.getNameuser() + "!");
			errorMsg.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// Read on every click, though only the login and sign-up cases use them.
		String name = loginName.getText().toString();
		String email = loginEmail.getText().toString();
		String password = loginPassword.getText().toString();

		switch (v.getId()) {
		case R.id.loginBtn:
			// Empty fields stop the attempt before the database is touched; a false from loginUser
			// means no row matched both values.
			if (email.equals("") || password.equals("")) {
				errorMsg.setText("*E-mail and password are required!");
			} else if (!userFunctions.loginUser(this, email, password)) {
				errorMsg.setText("*Incorrect e-mail or password!");
			}
			// Redraws either way: after a success GlobalIdData holds the user, so the form hides
			// and the greeting shows.
			showUser();
			break;
		case R.id.signUpBtn:
			if (name.equals("") || email.equals("") || password.equals("")) {
				errorMsg.setText("*All fields are required!");
			} else if (!userFunctions.registerUser(this, name, email, password)) {
				// registerUser is false when a row with this e-mail exists already, as the users
				// table keeps e-mail UNIQUE.
				errorMsg.setText("*This e-mail is already registered!");
			}
			showUser();
			break;
		case R.id.topTrumpsBtn:
			// Only this section is gated on sign-in.
			if (GlobalIdData.getIduser().equals("")) {
				errorMsg.setText("*Please log in or sign up first!");
			} else {
				startActivity(new Intent(this, TopTrumpsActivity.class));
			}
			break;
		case R.id.performanceBtn:
			startActivity(new Intent(this, EnginePerformanceActivity.class));
			break;
		case R.id.problemBtn:
			startActivity(new Intent(this, ProblemActivity.class));
			break;
		case R.id.partsBtn:
			startActivity(new Intent(this, PartsEnquiry.class));
			break;
		case R.id.newsBtn:
			startActivity(new Intent(this, ListRSSItemsActivity.class));
			break;
		}
	}
}
