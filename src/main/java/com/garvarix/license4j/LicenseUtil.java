package com.garvarix.license4j;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import unnamed.StringDecryptor;

/**
 * <p>LicenseUtil - the text form of a license and its RSA signature.</p>
 * <p>The text is the version on the first line, then a line per feature: '+' if it is signed or
 * '-' if not, 'S' for a plain string or 'O' for a serialized value in hex, then the URL-encoded
 * name, '=' and the value. Strings are serialized too in licenses of the legacy version.</p>
 */
final class LicenseUtil {

	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

	private LicenseUtil() {
	}

	/**
	 * Returns the text of a license.
	 * 
	 * @param license license
	 * @param unsigned whether the unsigned features are written too
	 * @param ownVersion whether the license's version is written (as read back) rather than the
	 *            one that LicenseManager.isSerializeStrings chooses
	 */
	static String licenseToString(License license, boolean unsigned,
			boolean ownVersion) throws IOException {
		int version = ownVersion ? license.getVersion()
				: (LicenseManager.isSerializeStrings() ? License.LEGACY_VERSION
						: License.DEFAULT_VERSION);
		StringBuilder text = new StringBuilder().append(version).append('\n');
		List names = license.getFeatureList();
		List flags = license.getFeatureFlags();
		for (int i = 0; i < names.size(); i++) {
			boolean signed = ((Boolean) flags.get(i)).booleanValue();
			if (signed || unsigned) {
				String name = (String) names.get(i);
				Object value = license.getFeature(name);
				boolean plain = value instanceof String
						&& version != License.LEGACY_VERSION;
				text.append(signed ? '+' : '-').append(plain ? 'S' : 'O')
						.append(URLEncoder.encode(name, StandardCharsets.UTF_8))
						.append('=')
						.append(plain ? URLEncoder.encode((String) value,
								StandardCharsets.UTF_8) : serialize(value))
						.append('\n');
			}
		}
		return text.toString();
	}

	/**
	 * Reads a license that LicenseManager.saveLicense wrote: the text up to its last line break,
	 * then the separator and the signature.
	 */
	static License readLicense(InputStream in) throws IOException,
			ClassNotFoundException {
		String content = new String(in.readAllBytes(), Charset.defaultCharset());
		int end = content.lastIndexOf('\n') + 1;
		String[] lines = content.substring(0, end).split("\n");
		License license = new License();
		license.setVersion(Integer.parseInt(lines[0].trim()));
		for (int i = 1; i < lines.length; i++) {
			String line = lines[i];
			int eq = line.indexOf('=');
			String name = URLDecoder.decode(line.substring(2, eq), StandardCharsets.UTF_8);
			String text = line.substring(eq + 1);
			Object value = line.charAt(1) == 'S' ? URLDecoder.decode(text,
					StandardCharsets.UTF_8) : deserialize(text);
			if (line.charAt(0) == '+') {
				license.addFeature(name, value);
			} else {
				license.addUnsignedFeature(name, value);
			}
		}
		String signature = content.substring(end);
		String separator = StringDecryptor.decrypt("");
		if (signature.startsWith(separator)) {
			signature = signature.substring(separator.length());
		}
		license.setSignature(signature.trim());
		return license;
	}

	/**
	 * Signs the text with the hex of a PKCS#8 encoded RSA private key; returns the signature in
	 * hex.
	 */
	static String sign(String text, String privateKey)
			throws GeneralSecurityException {
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(HexUtil.decodeHex(privateKey))));
		signature.update(text.getBytes(StandardCharsets.UTF_8));
		return HexUtil.encodeHex(signature.sign());
	}

	/**
	 * Verifies a hex signature of the text with the hex of an X.509 encoded RSA public key.
	 */
	static boolean verify(String text, String signature, String publicKey)
			throws GeneralSecurityException {
		Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
		verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(HexUtil.decodeHex(publicKey))));
		verifier.update(text.getBytes(StandardCharsets.UTF_8));
		return verifier.verify(HexUtil.decodeHex(signature));
	}

	private static String serialize(Object value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(value);
		out.close();
		return HexUtil.encodeHex(bytes.toByteArray());
	}

	private static Object deserialize(String hex) throws IOException,
			ClassNotFoundException {
		return new ObjectInputStream(new ByteArrayInputStream(
				HexUtil.decodeHex(hex))).readObject();
	}
}
