/*
 * Plain Activity subclass whose only addition is the public constant DEFAULT_CODE, zero.
 */
package app.ui.common;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicInteger;

public class PlainActivity extends Activity {

    public static final int DEFAULT_CODE = 0;

    static {
        new AtomicInteger(DEFAULT_CODE + 1);
    }
}
