/*
 * Reads a stream into a UTF-8 string and wraps the Android log calls.
 */
package app.util5

import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

fun inputStreamToString3(inputStream: InputStream): String? {
	val stringBuilder = StringBuilder()
	val bufferedReader = BufferedReader(InputStreamReader(inputStream, StandardCharsets.UTF_8))
	try {
		var inputStr = bufferedReader.readLine()
		while (inputStr != null) {
			// Each line gets "\n" appended, so "a\r\nb" becomes "a\nb\n" and an empty stream gives
			// "".
			stringBuilder.append(inputStr).append("\n")
			inputStr = bufferedReader.readLine()
		}
		// At the end, after having read the entire stream, return the converted string.
		return stringBuilder.toString()
	} catch (e: IOException) {
		logError("inputStreamToString(): e = $e")
		return null
	} finally {
		try {
			// Both closes run even when reading failed, and a close failure is only logged.
			inputStream.close()
			bufferedReader.close()
		} catch (e: IOException) {
			logError("inputStreamToString(): e = $e")
		}
	}
}

/**
 * Logs at error level under one fixed tag; logWarn and logInfo do the same at their own levels.
 */
fun logError(msg: String) {
	Log.e("Alden-E", msg)
}

fun logWarn(msg: String) {
	Log.w("Alden-W", msg)
}

fun logInfo(msg: String) {
	Log.i("Alden-I", msg)
}
