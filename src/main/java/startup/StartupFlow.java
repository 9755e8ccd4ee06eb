package startup;

import reminder.UpdateReminderDialog;

/**
 * The start-up step that waits for the update reminder: told once the reminder is done, whether
 * it was dismissed, failed to load, or not due.
 */
public interface StartupFlow extends UpdateReminderDialog.DismissListener {
    void onReminderFinished();
}
