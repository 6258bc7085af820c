/*
 * Hashes a string with SHA-1 and returns the digest as 40 lowercase hex characters, or null if
 * hashing throws.
 */
package com.brivirel.appmessages;

import android.util.Log;

import java.security.MessageDigest;

final class Sha1Hasher {
	static String sha1Hex(String in) {
		String result;
		try {
		    MessageDigest digest = MessageDigest.getInstance("SHA-1");
		    // Encodes the string as ISO-8859-1 and hashes in.length() bytes of it.
		    digest.update(in.getBytes("iso-8859-1"),
		    0, in.length());
		    byte[] sha1hash = digest.digest();
		    
		    StringBuffer hexString = new StringBuffer();
		    for (int i=0; i<sha1hash.length; i++) {
		        int digit;
		        // Each byte yields two hex digits, high nibble first. For example, byte 0x3A gives
		        // digit 3, appended as '3' (3+48), then digit 10, appended as 'a' (10-10+97).
		        digit = (sha1hash[i] >>> 4) & 0xf;
		        for(int j = 0; j < 2; j++){
		            if (digit >= 0 && digit <= 9){
		                hexString.append((char)(digit + 48));
		            } else {
		                hexString.append((char)(digit - 10 + 97));
		            }
		            digit = sha1hash[i] & 0xf;
		        }
		    }
		    result = hexString.toString();
		}
		catch(Exception e) {
			Log.i("ODIN", "Error generating generating SHA-1: ", e);
			result = null;
		}
		return result;
	}
}
