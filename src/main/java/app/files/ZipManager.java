/*
 * Extracts a zip archive into a target directory. unzipFile delegates to unzip, which walks every
 * entry, makes folders for directory entries and copies each file entry in 1024-byte chunks. Any
 * exception during extraction is logged rather than thrown.
 */
package app.files;

import android.util.Log;

import androidx.annotation.NonNull;

import app.common.ContextUtils;
import app.common.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public  class ZipManager {

	/**
	 * An empty subDir creates only dir itself. Otherwise backslashes become slashes and each
	 * segment is made with mkdir under the running dir path, which moves down only when a segment
	 * was newly created.
	 */
	public final void createDirectory(String dir, String subDir) {
		File fl = new File(dir);
		try {
			if (subDir.equals("") && fl.exists() != true) {
				fl.mkdir();
			} else if (!subDir.equals("")) {
				subDir = subDir.replace('\\', '/');
				String Dirkind[] = subDir.split("/");
				for (int i = 0; i < Dirkind.length; i++) {
					File subfile = new File(dir + File.separator + Dirkind[i]);
					if (!subfile.exists()) {
						subfile.mkdir();
						dir += File.separator + Dirkind[i];
					}
					if (Dirkind.length > 1)
						dir += File.separator + "OEBPS/";
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
			Log.e("Eric-E", "ZipManager.createDirectory(): e = " + err);
		}
	}


	public final void unzip(@NonNull File zipFile, @NonNull String newPath) {
		try (ZipFile zfile = new ZipFile(zipFile)) {
			Enumeration zList = zfile.entries();
			ZipEntry ze = null;
			byte[] buf = new byte[1024];
			// This canonical root drives the containment check below: an entry named ../x resolves
			// above the root and is skipped.
			String rootPath = new File(newPath).getCanonicalPath();
			while (zList.hasMoreElements()) {
				ze = (ZipEntry) zList.nextElement();
				if (ze.isDirectory()) {
					String dirstr = ze.getName();
					// Directory entry names end in a slash, so "OEBPS/" becomes "OEBPS" before
					// mkdirs.
					dirstr = dirstr.substring(0, dirstr.length() - 1);
					File f = new File(newPath + File.separator + dirstr);
					f.mkdirs();
				} else {
					String strFilePath = ze.getName().replace('\\', '/');
					String strFileName = "";

					if (strFilePath.indexOf("/") != -1) {
						createDirectory(newPath, strFilePath.substring(0, strFilePath.lastIndexOf("/")));
						strFileName = strFilePath.substring(strFilePath.lastIndexOf("/")+1, strFilePath.length());
					}

					File f = new File(newPath + File.separator + ze.getName());
					// Skip entries that would be written outside the target directory
					if (!f.getCanonicalPath().startsWith(rootPath + File.separator)) {
						Log.e("Eric-E", "unZip(): skipped entry = " + ze.getName());
						continue;
					}
					File f1 = f.getParentFile();

					// A failure to create the folder is only logged. The createNewFile that
					// follows then throws, which ends the whole extraction.
					if (!f1.exists()) {
						StringBuffer sb = new StringBuffer();
						boolean isoK = ContextUtils.createFolder(f1.getAbsolutePath(), sb);
						if (!isoK)
							Log.e("Eric-E", "unZip(): msg = " + sb);
					}

					f.createNewFile();
					try (InputStream in = zfile.getInputStream(ze);
						 FileOutputStream out = new FileOutputStream(f)) {
						int readLen = 0;
						while ((readLen = in.read(buf)) != -1) {
							out.write(buf, 0, readLen);
						}
					}
				}
			}
		} catch (Exception err) {
			ErrorLogger.logWithException("ZipManager.unZip(): e = ", err,  "Eric-E");
		}
	}

	/**
	 * Because unzip logs its own exceptions, this returns false only when the call itself throws,
	 * such as for a null targetdir.
	 */
	public boolean unzipFile(File zipFiles, File targetdir) {

		try {
			unzip(zipFiles, targetdir.getAbsolutePath());
		} catch (Exception err) {
			ErrorLogger.logWithException("ZipManager.unzipFile(): e = ", err,  "Eric-E");
			return false;
		}

		return true;
	}
}
