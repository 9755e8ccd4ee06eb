/*
 * Holds the httpStatus and message fields parsed from an upload response body, printable through
 * toString.
 */
package app.readstat;

import androidx.annotation.NonNull;

import app.util4.StringHelper;

public class HttpPostResult {
    public int httpStatus;
    public String message;

    @Override
    @NonNull
    public String toString() {
        return StringHelper.arrayToString(httpStatus, message);
    }
}
