/*
 * Edits the contact details held in GlobalIdData. The fields start from the stored values, and
 * saving writes them back and closes the screen. Name and e-mail must be non-empty, while the
 * phone may be empty. Nothing is written until both checks pass, so a rejected save leaves the old
 * values untouched.
 */
package com.example.albapowerapp;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.example.albapowerapp.users.GlobalIdData;

import mk.threep.albapowerapp.R;

/**
 * The contact details that every form sends. It closes without RESULT_OK: PartsEnquiry starts it
 * under its image-pick request code.
 */
public class PersonalDetailsActivity extends SherlockActivity {
	private EditText detailName = null, detailEmail = null, detailPhone = null;
	private TextView errorMsg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personaldetails);
		detailName = (EditText) findViewById(R.id.detailName);
		detailEmail = (EditText) findViewById(R.id.detailEmail);
		detailPhone = (EditText) findViewById(R.id.detailPhone);
		errorMsg = (TextView) findViewById(R.id.detailsError);

		// Prefilled from the shared store, so a second visit shows what was saved before; an unset
		// value shows as an empty field.
		detailName.setText(GlobalIdData.getDetailnameuser());
		detailEmail.setText(GlobalIdData.getDetailemailuser());
		detailPhone.setText(GlobalIdData.getDetailphoneuser());

		findViewById(R.id.saveDetailsBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String name = detailName.getText().toString();
						String email = detailEmail.getText().toString();
						if (name.equals("") || email.equals("")) {
							errorMsg.setText("*Name and e-mail are required!");
						} else {
							GlobalIdData.setDetailnameuser(name);
							GlobalIdData.setDetailemailuser(email);
							// The phone is stored as typed, an empty string included.
							GlobalIdData.setDetailphoneuser(detailPhone
									.getText().toString());
							finish();
						}
					}
				});
	}
}
