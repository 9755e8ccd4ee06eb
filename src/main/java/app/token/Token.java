/*
 * Identity token whose id comes from View.generateViewId at construction. Two tokens are equal
 * when their ids match, and equals logs every call.
 */
package app.token;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import app.util4.StringHelper;

public class Token {
    public final long id;
    public Token() {
        id = View.generateViewId();
    }

    @Override
    public boolean equals(Object obj) {
        Log.i("Eric-I", "Token.equals() was called. obj = " + obj);
        if (obj instanceof Token) {
            return id == ((Token) obj).id;
        } else {
            // Objects that are not Tokens fall back to reference equality.
            return super.equals(obj);
        }
    }

    @Override @NonNull
    public String toString() {
        return StringHelper.arrayToString(id);
    }
}
