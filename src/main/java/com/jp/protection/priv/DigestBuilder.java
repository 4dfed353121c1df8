/*
 * Computes a digest over a product's configured entries and reports progress and failures to
 * registered listeners. buildDigest fires buildStarted, runs buildDigestImpl only when the
 * product's runtime config type is 0, and always fires buildFinished and closes cached archives
 * afterwards. Each entry's bytes come either from a zip archive or from a file under a directory,
 * and go into one lazily created integrity host. Zip files are cached by archive name in
 * fEntryZipFileMap for the length of one build. The listener list is copy-on-write, so each fire
 * method walks a snapshot.
 */
package com.jp.protection.priv;

import com.jp.protection.priv.products.DigestBuildConfig;
import com.jp.protection.priv.products.DigestEntryBase;
import com.jp.protection.priv.products.Product;
import com.jp.protection.pub.pro.IntegrityHostPro;

import dev.util.StreamUtil;
import dev.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressWarnings("all")
public class DigestBuilder
{
	protected Product fProduct;

	/**
	 * Constructs an initialized Digest builder.
	 * 
	 * @param theProduct
	 *            Assigned product
	 */
	public DigestBuilder(Product theProduct)
	{
		fProduct = theProduct;
	}

	public Product getProduct()
	{
		return fProduct;
	}

	/**
	 * The name is chosen in order: the argument, then cfg's target name, then the runtime config
	 * value unless the target type is 1. The result can still have no value.
	 */
	public String getTargetName(DigestBuildConfig cfg, String targetFile)
	{
		String useTargetFile = targetFile;
		if (StringUtils.noValue(useTargetFile))
		{
			useTargetFile = cfg.getTargetName();
		}
		if (StringUtils.noValue(useTargetFile) && cfg.getTargetType() != 1)
		{
			useTargetFile = fProduct.getDigestRuntimeConfig().getValue();
		}
		return useTargetFile;
	}

	protected IntegrityHostExt fIntegrityHost;

	/**
	 * The host is created once and reused across builds. The product's algorithm is read only at
	 * creation.
	 */
	protected IntegrityHostExt getIntegrityHost()
	{
		if (fIntegrityHost == null)
		{
			fIntegrityHost = new IntegrityHostExt();
			fIntegrityHost.setAlgorithm(fProduct.getDigestAlgorithm());
		}
		return fIntegrityHost;
	}

	/**
	 * setArchiveName is applied to clones, not to the entries passed in. With a null cfg the
	 * clones keep their names. Example: if cfg maps an entry's archive name to a ParentMapEntry,
	 * the clone takes getNewParent() as its archive name.
	 */
	protected List applyBuildConfig(List digestEntries, DigestBuildConfig cfg)
	{
		List applyEntries = new ArrayList();
		for (Iterator it = digestEntries.iterator(); it.hasNext();)
		{
			DigestEntryBase curEntry = (DigestEntryBase)((DigestEntryBase)it.next()).clone();
			if (cfg != null)
			{
				DigestBuildConfig.ParentMapEntry parMapEntry = (DigestBuildConfig.ParentMapEntry)cfg.getParentMapEntries().get(curEntry.getArchiveName());
				if (parMapEntry != null)
				{
					curEntry.setArchiveName(parMapEntry.getNewParent());
				}
			}
			applyEntries.add(curEntry);
		}
		return applyEntries;
	}

	@SuppressWarnings("serial")
	protected class IntegrityHostExt extends IntegrityHostPro
	{
		public void updateDigest(File[] aFiles)
		{
			super.updateDigest(aFiles);
		}

		/**
		 * Errors still get the base handling first and are then passed on to this builder's
		 * listeners.
		 */
		protected void error(String message)
		{
			super.error(message);
			fireOnError(message);

		}

		protected void error(Throwable e)
		{
			super.error(e);
			fireOnError(e);
		}
	}

	/**
	 * If a close throws, the loop stops and clear() is not reached.
	 */
	protected void releaseBuildDigestResources() throws IOException
	{
		for (Iterator it = fEntryZipFileMap.values().iterator(); it.hasNext();)
		{
			ZipFile curZipFile = (ZipFile)it.next();
			curZipFile.close();
		}
		fEntryZipFileMap.clear();
	}

	protected HashMap fEntryZipFileMap = new HashMap();

	protected void error(Throwable e)
	{
		e.printStackTrace();
	}

	/**
	 * Each archive is opened at most once per build. An unreadable file is reported and null is
	 * returned, which buildJar treats as failure.
	 */
	protected ZipFile getZipFile(DigestEntryBase aEntry) throws IOException
	{
		ZipFile result = (ZipFile)fEntryZipFileMap.get(aEntry.getArchiveName());
		if (result == null)
		{
			File curFile = new File(aEntry.getArchiveName());
			if (curFile.canRead())
			{
				result = new ZipFile(curFile);
				fEntryZipFileMap.put(aEntry.getArchiveName(), result);
			}
			else
			{
				cantReadFileError(curFile);
			}
		}
		return result;
	}

	private void cantReadFileError(File curFile)
	{
		fireOnError(stringTable[1] + curFile.getAbsolutePath());
	}

	public byte[] build(DigestBuildConfig cfg) throws IOException
	{
		return build(cfg, null);
	}

	public byte[] build(DigestBuildConfig cfg, String targetFile) throws IOException
	{
		return buildDigest(cfg);
	}

	/**
	 * result stays null unless the type is 0 and every entry succeeded. The finally block runs
	 * even when an IOException is rethrown.
	 */
	public byte[] buildDigest(DigestBuildConfig cfg) throws IOException
	{
		byte[] result = null;
		boolean success = false;
		fireBuildStarted(cfg);
		try
		{
			if (fProduct.getDigestRuntimeConfig().getType() == 0)
			{
				success = buildDigestImpl(cfg);
				if (success)
				{
					result = getIntegrityHost().getDigest();
				}
			}
			else
			{
				fireOnError(stringTable[2]);
			}

		}
		catch(IOException ex)
		{
			fireOnError(ex);
			throw ex;
		}
		finally
		{
			fireBuildFinished(cfg, success);
			releaseBuildDigestResources();
		}
		return result;
	}

	/**
	 * resetDigest keeps bytes from an earlier build out of this one. An empty entry list leaves
	 * success false, so buildDigest returns null.
	 */
	protected boolean buildDigestImpl(DigestBuildConfig cfg) throws IOException
	{
		boolean success = false;
		IntegrityHostExt host = getIntegrityHost();
		host.resetDigest();

		for (Iterator it = applyBuildConfig(fProduct.getDigestEntries(), cfg).iterator(); it.hasNext();)
		{
			DigestEntryBase curEntry = (DigestEntryBase)it.next();
			// Types 0 and 1 are read from a zip unless the archive name is a directory. Type 2 is
			// always read as a file. Any other type keeps the previous entry's success value,
			// which is false if it comes first.
			switch(curEntry.getType())
			{
				case 0:
				case 1:
					boolean isDir = (new File(curEntry.getArchiveName()).isDirectory());
					// an archive name that is a directory is read as a plain file tree
					if (isDir)
					{
						success = buildFile(host, curEntry);
					}
					else
					{
						success = buildJar(host, curEntry, cfg);
					}
					break;
				case 2:
					success = buildFile(host, curEntry);
					break;
			}
			if (!success)
			{
				break;
			}
		}
		return success;
	}

	/**
	 * buildJar looks up zip entries by the returned name, so a subclass can map names here.
	 */
	protected String getObfuscatedName(String compiledName, DigestBuildConfig cfg)
	{
		return compiledName;
	}

	protected boolean buildJar(IntegrityHostExt host, DigestEntryBase curEntry, DigestBuildConfig cfg) throws IOException
	{
		boolean success = false;
		String curEntryName = curEntry.getEntryName();
		if (curEntryName.startsWith(""))
		{
			curEntryName = curEntryName.substring(1, curEntryName.length());
		}
		// A null here means the archive was unreadable and has already been reported.
		ZipFile zipFile = getZipFile(curEntry);
		if (zipFile != null)
		{
			// A missing entry is reported as stringTable[0] followed by the entry name.
			ZipEntry curZipEntry = zipFile.getEntry(getObfuscatedName(curEntryName, cfg));
			if (curZipEntry != null)
			{
				InputStream in = zipFile.getInputStream(curZipEntry);
				try
				{
					host.updateDigest(StreamUtil.readB(in));
					success = true;
				}
				finally
				{
					// The stream is closed even if reading or the digest update throws.
					in.close();
				}
			}
			else
			{
				fireOnError(stringTable[0] + curEntryName);
			}
		}
		return success;
	}

	protected boolean buildFile(IntegrityHostExt host, DigestEntryBase curEntry)
	{
		boolean success = false;
		// The entry name is resolved under the archive name as the parent. Example: archive "lib"
		// and entry "a.txt" give lib/a.txt.
		File loadFile = new File(curEntry.getArchiveName(), curEntry.getEntryName());
		if (loadFile.canRead())
		{
			host.updateDigest(new File[] { loadFile });
			success = true;
		}
		else
		{
			cantReadFileError(loadFile);
		}
		return success;
	}

	/*************************************
	 * Events caused by the class
	 *************************************/
	transient Vector fDigestBuilderListeners;

	public synchronized void addDigestBuilderListener(DigestBuilderListener l)
	{
		// The field is replaced by a modified clone rather than changed in place, so a fire loop
		// already holding the old Vector is unaffected. Adding a listener that is already present
		// does nothing.
		Vector v = fDigestBuilderListeners == null ? new Vector(2) : (Vector)fDigestBuilderListeners.clone();

		if (!v.contains(l))
		{
			v.addElement(l);
			fDigestBuilderListeners = v;
		}
	}

	public synchronized void removeDigestBuilderListener(DigestBuilderListener l)
	{
		if (fDigestBuilderListeners != null && fDigestBuilderListeners.contains(l))
		{
			Vector v = (Vector)fDigestBuilderListeners.clone();
			v.removeElement(l);
			fDigestBuilderListeners = v;
		}
	}

	protected void fireBuildStarted(DigestBuildConfig cfg)
	{
		if (fDigestBuilderListeners != null)
		{
			// A listener added or removed during this loop does not change the snapshot being
			// walked.
			Vector list = fDigestBuilderListeners;
			int cnt = list.size();
			for (int i = 0; i < cnt; i++)
			{
				((DigestBuilderListener)list.elementAt(i)).buildStarted(this, cfg);
			}
		}
	}

	protected void fireBuildFinished(DigestBuildConfig cfg, boolean success)
	{
		if (fDigestBuilderListeners != null)
		{
			Vector list = fDigestBuilderListeners;
			int cnt = list.size();
			for (int i = 0; i < cnt; i++)
			{
				((DigestBuilderListener)list.elementAt(i)).buildFinished(this, cfg, success);
			}
		}
	}

	protected void fireOnError(String message)
	{
		if (fDigestBuilderListeners != null)
		{
			Vector list = fDigestBuilderListeners;
			int cnt = list.size();
			for (int i = 0; i < cnt; i++)
			{
				((DigestBuilderListener)list.elementAt(i)).onError(this, message);
			}
		}
	}

	protected void fireOnError(Throwable e)
	{
		if (fDigestBuilderListeners != null)
		{
			Vector list = fDigestBuilderListeners;
			int cnt = list.size();
			for (int i = 0; i < cnt; i++)
			{
				((DigestBuilderListener)list.elementAt(i)).onError(this, e);
			}
		}
	}

	/**
	 * Decoded once at class load. stringTable[0] is the missing-zip-entry prefix, stringTable[1]
	 * is the unreadable-file prefix, and stringTable[2] is reported when the runtime config type
	 * is not 0.
	 */
	private static final String[] stringTable = new String[3];
	static
	{
		stringTable[0] = decodeString("".toCharArray());
		stringTable[1] = decodeString("".toCharArray());
		stringTable[2] = decodeString("".toCharArray());
	}

	// XOR every character with a five-element repeating key
	private static String decodeString(char[] convertChars) {
		for (int i = 0; i < convertChars.length; i++)
		{
			switch(i % 5)
			{
				case 0:
					convertChars[i] ^= 3;
					break;
				case 1:
					convertChars[i] ^= 8;
					break;
				case 2:
					convertChars[i] ^= 76;
					break;
				case 3:
					convertChars[i] ^= 72;
					break;
				default:
					convertChars[i] ^= 126;
			}
		}
		return new String(convertChars).intern();
	}
}
