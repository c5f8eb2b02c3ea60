/*
 * Static fields shared across the process. UserFunctions fills the user's id, name and e-mail on
 * sign-in, and MainActivity reads the id to decide whether someone is signed in.
 * PersonalDetailsActivity reads and writes the three contact values. Values last until the process
 * ends or a setter replaces them, and nothing here reaches the database; this is why the tests
 * reset every field before each run.
 */
package com.example.albapowerapp.users;

/**
 * The signed-in user and the contact details that every form sends, shared by all screens. Each
 * value is "" until it is set; an empty user id means nobody is signed in.
 */
public class GlobalIdData {
	/**
	 * Holds the users table id as text, such as "3"; the empty string marks the signed-out state.
	 */
	private static String iduser = "";
	private static String emailuser = "";
	private static String nameuser = "";
	private static String detailnameuser = "";
	private static String detailemailuser = "";
	private static String detailphoneuser = "";

	public static String getIduser() {
		return iduser;
	}

	public static void setIduser(String iduser) {
		GlobalIdData.iduser = iduser;
	}

	public static String getEmailuser() {
		return emailuser;
	}

	public static void setEmailuser(String emailuser) {
		GlobalIdData.emailuser = emailuser;
	}

	public static String getNameuser() {
		return nameuser;
	}

	public static void setNameuser(String nameuser) {
		GlobalIdData.nameuser = nameuser;
	}

	public static String getDetailnameuser() {
		return detailnameuser;
	}

	public static void setDetailnameuser(String detailnameuser) {
		GlobalIdData.detailnameuser = detailnameuser;
	}

	public static String getDetailemailuser() {
		return detailemailuser;
	}

	public static void setDetailemailuser(String detailemailuser) {
		GlobalIdData.detailemailuser = detailemailuser;
	}

	public static String getDetailphoneuser() {
		return detailphoneuser;
	}

	public static void setDetailphoneuser(String detailphoneuser) {
		GlobalIdData.detailphoneuser = detailphoneuser;
	}
}
