package com.jp.protection.security;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * <p>SecurityProviderFactory - makes the ciphers and keys of an algorithm given as "ALGORITHM - PROVIDER - KEYSIZE", e.g. "RSA - SunJCE - 512"</p>
 */
public class SecurityProviderFactory {

  public static final String BOUNCY_CASTLE_PROVIDER="BC";

  protected static boolean fUseBouncyCastleSecurityProvider=false;

  public static void setUseBouncyCastleSecurityProvider(boolean aUse) {
    fUseBouncyCastleSecurityProvider=aUse;
  }

  /**
   * @return the provider that the algorithm names, or Bouncy Castle where it is chosen and installed
   */
  public static Provider getProvider(String aAlgorithm) throws GeneralSecurityException {
    Provider provider=fUseBouncyCastleSecurityProvider ? Security.getProvider(BOUNCY_CASTLE_PROVIDER) : null;
    if(provider==null) {
      String name=getPart(aAlgorithm,1);
      provider=Security.getProvider(name);
      if(provider==null) {
        throw new GeneralSecurityException("No security provider "+name);
      }
    }
    return provider;
  }

  public static Cipher getCipher(String aAlgorithm) throws GeneralSecurityException {
    return Cipher.getInstance(getPart(aAlgorithm,0),getProvider(aAlgorithm));
  }

  /**
   * @param aEncodedKey the X.509 encoding of the key
   */
  public static PublicKey getPublicKey(String aAlgorithm,byte[] aEncodedKey) throws GeneralSecurityException {
    return KeyFactory.getInstance(getPart(aAlgorithm,0)).generatePublic(new X509EncodedKeySpec(aEncodedKey));
  }

  protected static String getPart(String aAlgorithm,int aIndex) throws GeneralSecurityException {
    String[] parts=aAlgorithm!=null ? aAlgorithm.split("-") : new String[0];
    if(parts.length<=aIndex || parts[aIndex].trim().length()==0) {
      throw new GeneralSecurityException("Not an algorithm of the form ALGORITHM - PROVIDER - KEYSIZE: "+aAlgorithm);
    }
    return parts[aIndex].trim();
  }
}
