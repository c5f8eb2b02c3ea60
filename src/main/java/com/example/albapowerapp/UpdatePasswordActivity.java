/*
 * Lets the signed-in user set a new password. Both fields must be filled and equal; then
 * UserFunctions updates the row whose id is in GlobalIdData, a toast confirms the change, and the
 * home screen is brought forward. Because of the check order, an empty field is reported before
 * any mismatch.
 */
package com.example.albapowerapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.example.albapowerapp.users.UserFunctions;

import mk.threep.albapowerapp.R;

/**
 * Changes the signed-in user's password; the new one is typed twice.
 */
public class UpdatePasswordActivity extends SherlockActivity {
	private EditText newPassword = null, repeatPassword = null;
	private TextView errorMsg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatepassword);
		newPassword = (EditText) findViewById(R.id.newPassword);
		repeatPassword = (EditText) findViewById(R.id.repeatPassword);
		errorMsg = (TextView) findViewById(R.id.passwordError);

		findViewById(R.id.changePasswordBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String password = newPassword.getText().toString();
						String repeat = repeatPassword.getText().toString();
						if (password.equals("") || repeat.equals("")) {
							errorMsg.setText("*All fields are required!");
						} else if (!password.equals(repeat)) {
							errorMsg.setText("*The passwords do not match!");
						} else {
							// Targets the current id in GlobalIdData, so someone must be signed
							// in. changePassword returns nothing, so the toast follows every call.
							new UserFunctions().changePassword(
									getApplicationContext(), password);
							Toast.makeText(UpdatePasswordActivity.this,
									"Your password has been changed!",
									Toast.LENGTH_LONG).show();
							Intent i = new Intent(getApplicationContext(),
									MainActivity.class);
							// CLEAR_TOP closes any screens above an existing MainActivity in the
							// task, bringing it to the front; finish() then drops this screen as
							// well.
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							finish();
						}
					}
				});
	}
}
