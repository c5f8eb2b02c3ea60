/*
 * Describes each form screen for table-driven tests: its activity, the ids of its contact-details
 * button, send button and error view, the ids of the fields that must be filled, and the mail
 * account the local server must accept. ENGINE passes 0 as its attach button, and only PROBLEM and
 * PARTS are used where attaching is tested.
 */
package com.example.albapowerapp;

import android.app.Activity;

import mk.threep.albapowerapp.R;

/** The three form screens: their required fields, buttons and mail account. */
enum Form {
	ENGINE(EnginePerformanceActivity.class, R.id.contactDetailsBtnEngine,
			R.id.perfSubmitBtn, R.id.errorEngine, "YOUR_PASSWORD", 0,
			R.id.perfEngineType, R.id.perfHight, R.id.perfInletTemp,
			R.id.perfCombTemp, R.id.perfPower, R.id.perfCdp, R.id.perfNgp,
			R.id.perfExhaustion, R.id.perfLoses),
	PROBLEM(ProblemActivity.class, R.id.contactDetailsBtnProblem,
			R.id.sendBtnProblem, R.id.problemError, "PASSWORD_PLACEHOLDER",
			R.id.attachBtn, R.id.engineType, R.id.engineSerial,
			R.id.reasonForRequirement),
	PARTS(PartsEnquiry.class, R.id.contactDetailsBtnParts, R.id.partSendBtn,
			R.id.partProblemError, "YOUR_MAIL_PASSWORD", R.id.partImageBtn,
			R.id.partNumber, R.id.partDescription, R.id.partQuantity,
			R.id.partEngineType);

	final Class<? extends Activity> type;
	final int contactButton, sendButton, error, attachButton;
	final String password;
	final int[] required;

	/**
	 * Varargs keep the required field ids last, in the order that fill types value0, value1 and so
	 * on into them.
	 */
	Form(Class<? extends Activity> type, int contactButton, int sendButton,
			int error, String password, int attachButton, int... required) {
		this.type = type;
		this.contactButton = contactButton;
		this.sendButton = sendButton;
		this.error = error;
		this.password = password;
		this.attachButton = attachButton;
		this.required = required;
	}

	// the mail account that the form signs in with
	String account() {
		// PROBLEM signs in with its own address, and the other two share one.
		return this == PROBLEM ? "mobile.apps@company.example" : "sender@mail.example";
	}
}
