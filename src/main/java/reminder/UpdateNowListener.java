/*
 * The address comes from the dialog fragment's config, and the intent is started from the
 * fragment's activity rather than from the dialog.
 */
package reminder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 版本更新弹窗。
 * <p>
 * 用户点击“立即更新”后，打开配置的下载网址。
 */
public class UpdateNowListener implements DialogInterface.OnClickListener {
    public final UpdateReminderDialog fragment;

    public UpdateNowListener(UpdateReminderDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.config.downloadUrl));
        fragment.activity.startActivity(intent);
        // The dialog is dismissed only after startActivity returns; if no app can handle the view
        // intent, startActivity throws and the dialog stays open.
        dialog.dismiss();
    }
}
