/*
 * Base for a download-format panel inside an activity's layout. removeDownloadFormat animates the
 * panel out and detaches it from the container, and does nothing when no panel is present.
 */
package shelf.view;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.ui.ViewAnimator;
import base.BaseActivity;
import com.galmebex.dp.books.lib.android.R;

public abstract class DownloadFormatView {
    @NonNull public final BaseActivity adapter;
    @NonNull public final RelativeLayout container;

    public DownloadFormatView(@NonNull BaseActivity paadapter, @NonNull RelativeLayout parootView) {
        this.adapter = paadapter;
        this.container = parootView;
    }

    public void removeDownloadFormat() {
        // The panel is looked up by id on every call, so a second call finds nothing and returns.
        RelativeLayout mrView = container.findViewById(R.id.rlShelfDownloadFormat);
        if (mrView == null) {
            return;
        }
        ViewAnimator.fadeOutAndSetVisibility(mrView, -1L, View.GONE, null);
        ViewAnimator.slideOutToBottom(mrView.findViewById(R.id.llDownloadFormat));
        container.removeView(mrView);
    }
}
