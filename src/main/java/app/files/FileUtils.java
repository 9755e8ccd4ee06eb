package app.files;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.library2.LibraryData;
import download.BookSession;

public class FileUtils {
	/**
	 * Copies the stream to the book's path in 512-byte chunks, then unzips it when the path
	 * contains ".zip". A failed copy is rethrown, and nothing is unzipped.
	 */
	public static void saveStream(@NonNull BookSession session,
			@NonNull InputStream inputStream) throws IOException {
		LibraryData.LendFormat book = (LibraryData.LendFormat) session.book;
		String fileName = book.composeZipPath(session.app.getAppType(), session.account);
		try (FileOutputStream fileOutputStream = new FileOutputStream(fileName);
				InputStream source = inputStream) {
			int index;
			byte[] readBytes = new byte[512];

			while ((index = inputStream.read(readBytes, 0, 512)) != -1) {
				fileOutputStream.write(readBytes, 0, index);
			}

			fileOutputStream.close();
			inputStream.close();
		} catch (IOException e) {
			Log.e("Eric-E", "saveInputStreamInFile(): e = " + e);
			throw e;
		}
		if (fileName.contains(".zip")) {
			ZipManager zipManager = new ZipManager();
			// replace treats ".zip" as literal text, and every occurrence is removed.
			zipManager.unzipFile(new File(fileName), new File(fileName.replace(".zip", "")));
		}
	}


	/**
	 * Lines are joined without separators. Read errors are logged, and the text read so far is
	 * returned, which is empty if the file cannot be opened.
	 */
	public static String readFile(String filePath) throws IOException {
		File file = new File(filePath);
		FileInputStream is = null;
		StringBuffer sb = new StringBuffer();
		String line = "";

		try {
			is = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));

			while ((line = reader.readLine()) != null)
				sb.append(line);

			reader.close();
		} catch (Exception e) {
			Log.e("Eric-E", "getStringFromFile(): e = " + e);
		} finally {
			if (is != null)
				is.close();
		}

		return sb.toString();
	}
}
