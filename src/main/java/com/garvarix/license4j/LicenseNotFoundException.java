/*
 * Checked exception for a license that cannot be loaded, with a default or given message.
 */
package com.garvarix.license4j;

import unnamed.StringDecryptor;

public class LicenseNotFoundException extends Exception {

	public LicenseNotFoundException() {
		super(StringDecryptor.decrypt(""));
	}

	public LicenseNotFoundException(String message) {
		super(message);
	}
}
