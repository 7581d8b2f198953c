package com.tq.base;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies asset folders out of the app's package file into a folder the engine reads.
 */
public class C3LocationUtils {
	private static final String ASSETS = "assets/";
	private static final String VERSION_SUFFIX = ".ver";

	/**
	 * Copies each named asset folder out of the package file apkPath into destDir, only when the
	 * copy there is older than version. The version of each copy is kept beside it, in
	 * destDir/<folder>.ver. Each folder that fails is appended to strError. Returns whether all
	 * succeeded.
	 */
	public static boolean CopyAssets(String apkPath, String destDir, String[] folders, long version, StringBuffer strError) {
		boolean bResult = true;
		for (String folder : folders) {
			folder = folder.trim();
			File versionFile = new File(destDir, folder + VERSION_SUFFIX);
			if (readVersion(versionFile) >= version) {
				continue;
			}
			try {
				if (copyFolder(apkPath, ASSETS + folder + "/", new File(destDir, folder)) == 0) {
					throw new IOException("no asset folder " + folder);
				}
				writeVersion(versionFile, version);
			} catch (IOException e) {
				Log.e("TwAndroid", "CopyAssets " + folder + ": " + e.getMessage());
				strError.append(" ").append(folder);
				bResult = false;
			}
		}
		return bResult;
	}

	/** Copies every file under prefix in the package file, returning how many it copied. */
	private static int copyFolder(String apkPath, String prefix, File dest) throws IOException {
		int nCount = 0;
		ZipFile apk = new ZipFile(apkPath);
		try {
			Enumeration<? extends ZipEntry> entries = apk.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory() || !entry.getName().startsWith(prefix)) {
					continue;
				}
				File target = new File(dest, entry.getName().substring(prefix.length()));
				File parent = target.getParentFile();
				if (!parent.isDirectory() && !parent.mkdirs()) {
					throw new IOException("cannot create " + parent);
				}
				InputStream in = apk.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int nRead;
					while ((nRead = in.read(buffer)) != -1) {
						out.write(buffer, 0, nRead);
					}
				} finally {
					out.close();
					in.close();
				}
				nCount++;
			}
		} finally {
			apk.close();
		}
		return nCount;
	}

	/** The version kept beside a copy, or -1 when there is none. */
	private static long readVersion(File versionFile) {
		try {
			InputStream in = new FileInputStream(versionFile);
			try {
				byte[] data = new byte[32];
				int nRead = in.read(data);
				return Long.parseLong(new String(data, 0, Math.max(nRead, 0), "UTF-8").trim());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static void writeVersion(File versionFile, long version) throws IOException {
		OutputStream out = new FileOutputStream(versionFile);
		try {
			out.write(String.valueOf(version).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
