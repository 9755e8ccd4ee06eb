/*
 * Appends the exception's string form to the builder and returns the builder's full text.
 */
package app.error;

public final class ExceptionFormatter
{
	public static String appendException(Exception err, StringBuilder stringBuilder) {
		stringBuilder.append(err.toString());
		return stringBuilder.toString();
	}
}
