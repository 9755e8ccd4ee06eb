/*
 * Shows an interstitial screen with an optional progress bar, configured from the launching
 * intent's "useAnim" flag and a required serializable "parameter" extra. While resumed it
 * publishes itself through ActivityHolder, and it drops that reference on pause. A back press
 * first dismisses the progress bar, and only a later press closes the activity with a cancelled
 * result.
 */
package com.galmebex.lib.hybridad.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.radaee.viewlib.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Objects;

public class InterstitialActivity
    extends Activity {
    public static class ActivityParameter implements Serializable {
    }

    public boolean useAnim;
    public ProgressBar progressBar;

    public final void finishActivity() {
        // Zero means no exit animation, so the transition override below is skipped.
        int exitAnimRes = (useAnim) ? R.anim.translate_out_to_bottom_500 : 0;
        setResult(RESULT_CANCELED);
        finish();
        if (exitAnimRes != 0) {
            // Called right after finish() so the override applies to this activity's exit.
            overridePendingTransition(0, exitAnimRes);
        }
    }

    @Override
    public void onBackPressed() {
        // When the progress bar was dismissed the press is consumed. The field is nulled, so the
        // next press falls through to finishActivity.
        boolean handled = false;

        //note: All processes for goBack
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar = null;
            handled = true;
        }

        //note: Cancel to close Activity
        if (handled) {
            return;
        }
        finishActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.galmebex.dp.books.lib.android.R.layout.activity_interstitial);

        Intent intent = getIntent();
        useAnim = intent.getBooleanExtra("useAnim", false);
        // A missing extra throws NullPointerException and an extra of another type throws
        // ClassCastException, so the activity cannot start without a valid parameter.
        Objects.requireNonNull((ActivityParameter) intent.getSerializableExtra("parameter"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // clear() empties the WeakReference object itself, so any code still holding that same
        // reference also sees null.
        ActivityHolder.instance.clear();
        ActivityHolder.instance = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityHolder.instance = new WeakReference<>(this);
    }
}
