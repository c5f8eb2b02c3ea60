/*
 * Holds the title of one non-clickable heading row in the slide-out menu.
 */
package com.example.albapowerapp;

// Categories in menu
// --------------------------------------------------------------------
public class Category {

	public String mTitle;

	public Category(String title) {
		mTitle = title;
	}
}
