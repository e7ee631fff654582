/*
 * Plain holder for a navigation entry's text, icon, content fragment and help fragment, with one
 * static list of logged-out items shared by every caller.
 */
package com.albevia.fibre.classes;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class NavigationItem {

	public String text;
	public Drawable icon;
	public Fragment fragment;
	public Fragment helpFragment;
	private static ArrayList<NavigationItem> loggedOutNavigationItems;

	/**
	 * Creates the list on the first call and returns that same instance afterwards; callers fill
	 * it directly.
	 */
	public static ArrayList<NavigationItem> getLoggedOutNavigationItems() {
		if (loggedOutNavigationItems == null) {
			loggedOutNavigationItems = new ArrayList<NavigationItem>();
		}

		return loggedOutNavigationItems;
	}
}
