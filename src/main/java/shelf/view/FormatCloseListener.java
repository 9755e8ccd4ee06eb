/*
 * On any click, closes the download-format panel through removeDownloadFormat, which does nothing
 * once the panel is gone.
 */
package shelf.view;

import android.view.View;

public class FormatCloseListener implements View.OnClickListener {
    public final DownloadFormatView holder;
    public FormatCloseListener(DownloadFormatView paholder) {
        this.holder = paholder;
    }

    @Override public void onClick(View view) {
        holder.removeDownloadFormat();
    }
}
