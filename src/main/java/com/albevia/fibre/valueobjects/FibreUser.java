/*
 * Holds one user's identity and admin flag. It is built either from explicit values or from a
 * details map keyed by the constants below, where missing entries become empty strings and the
 * admin flag is parsed from the entry's text.
 */
package com.albevia.fibre.valueobjects;

import com.albevia.common.helpers.StringHelper;

import java.util.Map;

public class FibreUser {

	/**
	 * Keys the map constructor reads; entries stored under other keys are ignored and leave fields
	 * empty.
	 */
	public static final String USERNAME = "UserName";
	public static final String FIRST_NAME = "FirstName";
	public static final String LAST_NAME = "LastName";
	public static final String EMAIL = "Email";
	public static final String USER_ID = "UserId";
	public static final String IS_ADMIN = "IsAdmin";

	public FibreUser() {

	}

	public FibreUser(Map<String, Object> userDetails) {
		this.userId = getStringValue(userDetails.get(USER_ID));
		this.username = getStringValue(userDetails.get(USERNAME));
		this.firstname = getStringValue(userDetails.get(FIRST_NAME));
		this.lastname = getStringValue(userDetails.get(LAST_NAME));
		this.email = getStringValue(userDetails.get(EMAIL));
		// The flag goes through getStringValue first, so a missing entry reaches
		// StringHelper.getBooleanValue as an empty string rather than null.
		this.isAdmin = StringHelper.getBooleanValue(getStringValue(userDetails.get(IS_ADMIN)));
	}
	
	public FibreUser(String userId, String username, String firstname, String lastname, String email, boolean isAdmin) {
		this.userId = userId;
		this.username = username;
		this.firstname = firstname;
		this.lastname = lastname;
		this.email = email;
		this.isAdmin = isAdmin;
	}

	public String userId;
	public String username;
	public String firstname;
	public String lastname;
	public String email;
	public boolean isAdmin;

	public String getFullName() {
		// A null name, possible through the six-argument constructor or direct field writes,
		// prints as "null"; map-built users get "" instead, so a missing first name yields a
		// leading space.
		return String.format("%s %s", this.firstname, this.lastname);
	}
	
	/**
	 * Maps null to "", so fields set by the map constructor are never null.
	 */
	private String getStringValue(Object obj) {
		if (obj == null)
			return "";
		return obj.toString();
	}
}
