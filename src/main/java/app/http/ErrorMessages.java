/*
 * Joins a prefix with the exception's string form to build error messages.
 */
package app.http;

public final class ErrorMessages
{
	public static String concatError(String prefix, Exception err) {
		return prefix + err;
	}
}
