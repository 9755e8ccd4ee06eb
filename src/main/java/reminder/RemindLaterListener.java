/*
 * Handles the "remind later" button by storing a time config.days days ahead under the dialog's
 * clickDateKey. UpdateReminderDialog.show() skips loading the config until that time has passed.
 */
package reminder;

import android.content.DialogInterface;

import java.util.Calendar;
import java.util.Date;

/**
 * 版本更新弹窗。
 * <p>
 * 用户点击“下次再說”后，在配置的天数内不再提醒。
 */
public class RemindLaterListener implements DialogInterface.OnClickListener {
    public final UpdateReminderDialog fragment;

    public RemindLaterListener(UpdateReminderDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int period = fragment.config.days;
        // 取当前系统时间点
        Calendar calender = Calendar.getInstance();
        Date date = new Date();
        calender.setTime(date);
        // add() on DAY_OF_YEAR carries into the next year, e.g. 7 days after day 362 of a 365-day
        // year gives day 4. A period of 0 stores the current time, so the next show() loads again.
        calender.add(Calendar.DAY_OF_YEAR, period);
        date = calender.getTime();
        // 将时间点保存到SharedPreferences
        fragment.prefs.edit().putLong(fragment.clickDateKey, date.getTime()).apply();
        dialog.dismiss();
    }
}
