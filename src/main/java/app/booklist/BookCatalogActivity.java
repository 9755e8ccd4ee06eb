/*
 * Base screen for a book catalog: it inflates the catalog layout on create, exposes its rlMain
 * RelativeLayout as the anchor view that ViewProvider asks for, and closes with a canceled result.
 * Subclasses supply the AppContext type.
 */
package app.booklist;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;

import base.BaseActivity;

import app.common.ContextUtils;
import app.model3.ViewProvider;
import app.util3.AppContext;

public abstract class BookCatalogActivity<A extends AppContext> extends BaseActivity<A> implements ViewProvider {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getAnchorView looks up rlMain in this layout, so it returns null until this call has
        // run.
        setContentView(R.layout.v3_act_mag_pass_catalog);
    }

    @Nullable
    @Override
    public View getAnchorView() {
        return (RelativeLayout) findViewById(R.id.rlMain);
    }

    /**
     * Finishes with RESULT_CANCELED, no data, and the slide-out-to-right animation.
     */
    @Override
    public void goBack() {
        ContextUtils.finishWithResult(this, RESULT_CANCELED, null, com.radaee.viewlib.R.anim.translate_out_to_right_500);
    }
}
