/*
 * Holds one menu row's data: its title and the drawable resource id of its icon, both set once by
 * the constructor.
 */
package com.example.albapowerapp;

// Items in menu
// --------------------------------------------------------------------
public class Item {

	/**
	 * Title of a clickable drawer row, shown beside its icon.
	 */
	public String mTitle;
	public int mIconRes;

	public Item(String title, int iconRes) {
		mTitle = title;
		mIconRes = iconRes;
	}
}
