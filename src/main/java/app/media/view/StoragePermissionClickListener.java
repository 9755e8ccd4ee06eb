/*
 * Share entry point that depends on permission to write to external storage. It hides the toolbar,
 * then builds the crop view, requests the permission, or explains how to grant it in system
 * settings.
 */
package app.media.view;

import android.view.View;

import com.galmebex.dp.books.lib.android.R;

import org.apache.commons.lang3.StringUtils;

import app.common.ContextUtils;
import app.common.ContextUtils.SettingsStore;

public class StoragePermissionClickListener implements View.OnClickListener {
    public final AbsPdfActivity reader;

    public StoragePermissionClickListener(AbsPdfActivity pdfReader) {
        this.reader = pdfReader;
    }

    @Override
    public void onClick(View v) {
        AbsPdfActivity activity = this.reader;
        activity.hideToolBar();
        // With the permission granted, the crop view is built and any stored
        // doNotAskStoragePermForShare flag is removed.
        if (ContextUtils.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            activity.generateCropView();
            SettingsStore.getInstance(activity).prefs.edit().remove("doNotAskStoragePermForShare").commit();
        } else if (activity.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
            activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
        } else if (SettingsStore.getInstance(activity).prefs.getBoolean("doNotAskStoragePermForShare", false)) {
            ContextUtils.showMessageDialog(activity, activity.getLocalizedString(R.string.not_allowed_storage), activity.getLocalizedString(R.string.steps_to_permit) + StringUtils.LF + activity.getLocalizedString(R.string.open_phone_settings) + StringUtils.LF + activity.getLocalizedString(R.string.click_on_apps) + StringUtils.LF + activity.getLocalizedString(R.string.click_on_udn_library) + StringUtils.LF + activity.getLocalizedString(R.string.click_on_permissions) + StringUtils.LF + activity.getLocalizedString(R.string.turn_on_storage) + StringUtils.LF + activity.getLocalizedString(R.string.restart_the_app), null);
        } else {
            // With no rationale needed and no stored flag, the permission is requested directly
            // with code 0.
            activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
        }
    }
}
