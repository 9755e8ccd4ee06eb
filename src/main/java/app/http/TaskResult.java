package app.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TaskResult
{
	/**
	 * Status code.
	*/
	public int code;

	@Nullable
	public String body;
	@Nullable
	public String message;

	/**
	 * Every failure code is negative and OK is 0, so a negative code means failure.
	 */
	public static final int MALFORMED_URL = -2;
	public static final int SOCKET_TIMEOUT = -3;
	public static final int CALL_ARG_ERR = -1;
	public static final int OK = 0;

	/**
	 * Exception.
	*/
	public static final int EXCEPTION = Integer.MIN_VALUE;

	/**
	 * TaskResult construction helper function. It cannot have a
	 * description similar to the exception case.
	*/
	public TaskResult(int code, @Nullable String msg, @Nullable String body) {
		this.code = code;
		message = null;
		this.body = body;
	}
	/**
	 * TaskResult construction helper function. One parameter is a tag,
	 * one is a description.
	*/
	public TaskResult(int code, @Nullable String msg) {
		this.code = code;
		message = msg;
	}

	/**
	 * Never returns null: a missing message comes back as the text "null".
	 */
	@NonNull public String getMessage() {
		String out = message;
		return out == null ? "null" : out;
	}
}
