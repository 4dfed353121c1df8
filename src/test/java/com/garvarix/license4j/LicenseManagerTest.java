/*
 * Tests that LicenseManager saves signed licenses that load back with the same features and order,
 * that a change to a signed feature or to the saved text makes isValid fail, and that licenses it
 * cannot sign are refused. A single 1024-bit RSA pair, made once before all tests, is handed to
 * LicenseManager as hex strings. All tests share that static key and the static serialize-strings
 * setting, so each test sets that setting before it saves.
 */
package com.garvarix.license4j;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LicenseManagerTest {

	@BeforeAll
	static void keys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		LicenseManager.setPublicKey(HexFormat.of().formatHex(pair.getPublic().getEncoded()));
		LicenseManager.setPrivateKey(HexFormat.of().formatHex(pair.getPrivate().getEncoded()));
	}

	/**
	 * The name value mixes quotes, an equals sign, a line break, a plus and a percent, so the save
	 * format has to carry them intact. The date, Boolean and enum values check that non-string
	 * features come back equal. Note is the only unsigned feature.
	 */
	private static License sample() {
		License license = new License();
		license.addFeature("name", "Ann = \"A\"\nB+C %");
		license.addFeature("expiration", new Date(1700000000000L));
		license.addFeature("renewal", Boolean.TRUE);
		license.addFeature("state", Thread.State.BLOCKED);
		license.addUnsignedFeature("note", "free");
		return license;
	}

	private static License load(String text) throws Exception {
		return LicenseManager.loadLicense(new ByteArrayInputStream(text.getBytes(Charset.defaultCharset())));
	}

	@Test
	void savedLicenseLoadsBackValidAndTamperingIsCaught() throws Exception {
		LicenseManager.setSerializeStrings(false);
		File file = new File("target/home/test.license");
		file.getParentFile().mkdirs();
		LicenseManager.saveLicense(sample(), file.getPath());
		License loaded = LicenseManager.loadLicense(file.getPath());

		// Loading keeps the order in which sample added the features, signed and unsigned
		// together.
		assertEquals(Arrays.asList("name", "expiration", "renewal", "state", "note"), loaded.getFeatureList());
		for (Object name : loaded.getFeatureList()) {
			assertEquals(sample().getFeature((String) name), loaded.getFeature((String) name));
		}
		assertFalse(loaded.isFeatureSigned("note"));
		assertTrue(LicenseManager.isValid(loaded));

		// Replacing the unsigned note leaves the license valid, while replacing the signed renewal
		// value makes it invalid.
		loaded.removeFeature("note");
		loaded.addUnsignedFeature("note", "changed");
		assertTrue(LicenseManager.isValid(loaded), "unsigned features are not signed");
		loaded.removeFeature("renewal");
		loaded.addFeature("renewal", Boolean.FALSE);
		assertFalse(LicenseManager.isValid(loaded));

		String text = Files.readString(file.toPath(), Charset.defaultCharset());
		// The last character is swapped between 0 and 1, so the saved text always changes: a
		// trailing 0 becomes 1, and any other character becomes 0.
		String damaged = text.substring(0, text.length() - 1) + (text.endsWith("0") ? "1" : "0");
		assertFalse(LicenseManager.isValid(load(damaged)));
		// Changing the minus in front of the unsigned note's line to a plus must also make the
		// loaded license fail isValid.
		assertFalse(LicenseManager.isValid(load(text.replace("-Snote=free", "+Snote=free"))));
		// A path with no file raises LicenseNotFoundException instead of returning a license.
		assertThrows(LicenseNotFoundException.class, () -> LicenseManager.loadLicense("target/home/none"));
	}

	@Test
	void serializedStringsStayValidWhateverTheSettingWhenRead() throws Exception {
		StringWriter plain = new StringWriter();
		LicenseManager.setSerializeStrings(false);
		LicenseManager.saveLicense(sample(), plain);
		// With serializing off, the plain value is readable in the saved text; with it on, the
		// value no longer appears as text at all.
		assertTrue(plain.toString().contains("note=free"));

		StringWriter serialized = new StringWriter();
		LicenseManager.setSerializeStrings(true);
		LicenseManager.saveLicense(sample(), serialized);
		assertFalse(serialized.toString().contains("free"));

		// Serializing is switched off again before loading, which shows the reader decodes
		// serialized values whatever the current setting, keeping the line break and quotes of the
		// name and a valid signature.
		LicenseManager.setSerializeStrings(false);
		License loaded = load(serialized.toString());
		assertEquals("Ann = \"A\"\nB+C %", loaded.getFeature("name"));
		assertTrue(LicenseManager.isValid(loaded));
	}

	@Test
	void unsignableLicensesAreRefused() throws Exception {
		// A license with only unsigned features has nothing to sign, so saving it throws
		// IllegalArgumentException.
		License unsigned = new License();
		unsigned.addUnsignedFeature("note", "x");
		assertThrows(IllegalArgumentException.class, () -> LicenseManager.saveLicense(unsigned, new StringWriter()));

		// The static private key is cleared through reflection and put back in finally, because
		// the other tests sign with it.
		Field key = LicenseManager.class.getDeclaredField("privateKey");
		key.setAccessible(true);
		Object saved = key.get(null);
		key.set(null, null);
		try {
			assertThrows(GeneralSecurityException.class, () -> LicenseManager.saveLicense(sample(), new StringWriter()));
		} finally {
			key.set(null, saved);
		}
	}
}
