/*
 * Wraps Android's Base64 codec with NO_WRAP, so encoded output has no line breaks and input is
 * decoded in the same form. Null input gives null, and decoding also returns null for an empty
 * string.
 */
package com.albevia.common.helpers;

import android.text.TextUtils;
import android.util.Base64;

public class Base64Helper {
	
	public static String encodeByteArrayToBase64String(byte[] array) {
		
		if (array == null) {
			return null;
		}
		
		// encode data using Base64
        String newDataS = Base64.encodeToString(array, Base64.NO_WRAP);
        
        return newDataS;
	}
	
	public static byte[] decodeBase64StringToByteArray(String base64) {
		
		if (TextUtils.isEmpty(base64)) {
			return null;
		}
		
        // decode data using Base64
        byte[] newData = Base64.decode(base64, Base64.NO_WRAP);
		
        return newData;
	}
}
