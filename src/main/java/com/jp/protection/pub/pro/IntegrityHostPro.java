package com.jp.protection.pub.pro;

import dev.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p>
 * IntegrityHostPro - builds a digest with a chosen algorithm over bytes and files
 * </p>
 */
public class IntegrityHostPro implements Serializable
{
	public static final long serialVersionUID = 1L;

	protected String fAlgorithm;
	protected transient MessageDigest fDigest;

	/**
	 * Sets the java.security.MessageDigest algorithm and starts a new digest with it.
	 */
	public void setAlgorithm(String algorithm)
	{
		fAlgorithm = algorithm;
		resetDigest();
	}

	public void resetDigest()
	{
		fDigest = null;
		try
		{
			fDigest = MessageDigest.getInstance(fAlgorithm);
		}
		catch(NoSuchAlgorithmException ex)
		{
			error(ex);
		}
	}

	public void updateDigest(byte[] aBytes)
	{
		if (fDigest != null)
		{
			fDigest.update(aBytes);
		}
	}

	public void updateDigest(File[] aFiles)
	{
		for (int i = 0; i < aFiles.length; i++)
		{
			try
			{
				InputStream in = new FileInputStream(aFiles[i]);
				try
				{
					updateDigest(StreamUtil.readB(in));
				}
				finally
				{
					in.close();
				}
			}
			catch(IOException ex)
			{
				error(ex);
			}
		}
	}

	/**
	 * @return the digest of all bytes given since the last reset, or null without an algorithm; starts
	 *         a new digest
	 */
	public byte[] getDigest()
	{
		return fDigest == null ? null : fDigest.digest();
	}

	protected void error(String message)
	{
		System.err.println(message);
	}

	protected void error(Throwable e)
	{
		System.err.println(e);
	}
}
