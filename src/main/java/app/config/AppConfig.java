/*
 * Supplies the three values the update reminder dialog asks for: the launcher icon, a fixed config
 * URL and a fixed current version number.
 */
package app.config;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.radaee.viewlib.R;

import reminder.UpdateReminderDialog;

/**
 * Supplies the icon, the config URL and the current version to the update reminder.
 */
public class AppConfig extends UpdateReminderDialog
{
    // -----------------------------------------------------------------------------------
    @Nullable
    @Override
    public Drawable getIcon()
    {
        // getActivity returns null when the dialog has no activity attached, so the icon is null
        // then and no resource lookup runs without a context.
        FragmentActivity ctx = getActivity();
        return (ctx != null) ? ContextCompat.getDrawable(ctx, R.drawable.ic_launcher) : null;
    }

    @NonNull
    @Override
    public String getConfigUrl()
    {
        return "https://config.example/app/books_lib/version/config_Android.json";
    }

    @Override
    public int getCurrentVersion()
    {
        // This number is a constant, so the reported version changes only when this line does.
        return 32;
    }
}
