/*
 * Handles the "skip" button by storing config.versionCode under "reminderVersion".
 * VersionCheckTask raises its baseline to that value, so this version and older ones are not
 * offered again.
 */
package reminder;

import android.content.DialogInterface;

/**
 * 版本更新弹窗。
 * <p>
 * 用户点击“不再提醒”后，记录该版本号，不再为此版本提醒。
 */
public class SkipVersionListener implements DialogInterface.OnClickListener {
    public final UpdateReminderDialog fragment;

    public SkipVersionListener(UpdateReminderDialog fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A versionCode of 0 is not stored, because the reader treats 0 as nothing skipped.
        if (fragment.prefs != null && fragment.config.versionCode != 0) {
            fragment.prefs.edit()
                    .putInt("reminderVersion", fragment.config.versionCode)
                    .apply();
        }
        dialog.dismiss();
    }
}
