/*
 * Base activity for the book detail screen. onCreate sets the detail layout. onResume calls the
 * overridable onResumeAgain hook on every resume except the first. goBack closes the screen with a
 * cancelled result and an exit animation. It also holds a progress dialog controller and an
 * optional serializable detail payload.
 */
package app.fenlevik;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.BaseActivity;
import app.common.ContextUtils;
import app.ui.common.ProgressDialogController;
import app.util3.AppContext;
import app.util4.StringHelper;

import com.galmebex.dp.books.lib.android.R;

import java.io.Serializable;

public abstract class BookDetailActivity<A extends AppContext> extends BaseActivity<A> {

    @NonNull
    public final ProgressDialogController presenter = new ProgressDialogController();
    @Nullable
    public BookDetailData fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_act_book_dtl);
    }

    /** False until the first resume; later resumes run onResumeAgain. */
    public boolean resumedOnce;

    @Override
    public void onResume() {
        super.onResume();
        if (resumedOnce) onResumeAgain();
        resumedOnce = true;
    }

    public void onResumeAgain() {
    }

    @Override
    public void goBack() {
        // Finishes with RESULT_CANCELED and no result data; BackClickListener reaches this through
        // the fragment's activity.
        ContextUtils.finishWithResult(this, RESULT_CANCELED, null, com.radaee.viewlib.R.anim.translate_out_to_right_500);
    }

    public static class BookDetailData implements Serializable {

        @NonNull
        public String content = "";

        @NonNull
        @Override
        public String toString() {
            return StringHelper.arrayToString(content, null);
        }

    }

}
