/*
 * Shows an update prompt in two phases. First, show() checks the remind-later time and starts a
 * VersionCheckTask. When that task succeeds, it stores the parsed VersionConfig in config and adds
 * this fragment through the saved fragmentManager and tag. onCreateDialog then builds the buttons
 * from config.selectorType. activity must be set before show() is called. Subclasses supply the
 * current version, the icon and the config URL. When the reminder ends, dismissListener is cast to
 * StartupFlow and notified: on dismissal, on a load error, or when show() decides not to load.
 */
package reminder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import base.BaseActivity;
import app.http.SimpleTask;
import startup.StartupFlow;

import com.galmebex.dp.books.lib.android.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executor;

public abstract class UpdateReminderDialog extends DialogFragment {
    /**
     * Activity 引用
     */
    public BaseActivity<?> activity;
    /**
     * 片段管理器，配置加载后用于添加弹窗
     */
    public FragmentManager fragmentManager;
    /**
     * 标签，添加片段时使用
     */
    public String tag;
    
    /**
     * SharedPreferences 对象
     */
    public SharedPreferences prefs;
    /**
     * 记录下次提醒时间的键名
     */
    public String clickDateKey = "reminderClickDate";
    /**
     * 升级按钮文字
     */
    public String updateButtonText = "立即更新";
    /**
     * 稍后提醒按钮文字
     */
    public String laterButtonText = "下次再說";
    /**
     * 不再提醒按钮文字
     */
    public String skipButtonText = "不再提醒";
    
    /**
     * 版本配置信息
     */
    public VersionConfig config;
    
    /**
     * 获取当前应用版本
     *
     * @return 版本号
     */
    public abstract int getCurrentVersion();
    
    /**
     * 获取应用图标
     */
    @Nullable
    public abstract Drawable getIcon();
    
    /**
     * 获取 URL
     *
     * @return 配置文件 URL
     */
    public abstract @NonNull String getConfigUrl();
    
    /**
     * 设备 SDK 版本，低于要求的最低版本会忽略更新提醒
     */
    public int deviceSdkLevel = 0;
    
    /**
     * Keeps the flag instead of passing it to DialogFragment. onStart applies it to the created
     * Dialog.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
    
    /**
     * 是否可取消
     */
    public boolean cancelable = false;
    /**
     * 主题色
     */
    public int themeColor = -1;
    /**
     * 监听器
     */
    public DismissListener dismissListener;
    
    /**
     * 提醒结束（关闭或未显示）时通知的对象
     */
    public interface DismissListener {
    }
    
    /**
     * 用于异步加载版本配置文件并在回调中更新 UI 元素的静态类。
     */
    public static class ConfigLoadCallback implements VersionCheckTask.ConfigResultListener {
        /**
         * Held weakly so that a pending request does not keep a closed fragment alive, which means
         * every use must check get() for null.
         */
        public final WeakReference<UpdateReminderDialog> fragmentRef;
        
        /**
         * 用于异步加载版本配置文件的构造函数。
         *
         * @param fragment 要关联到此调用者的 UpdateReminderDialog 片段
         */
        public ConfigLoadCallback(UpdateReminderDialog fragment) {
            // 使用 WeakReference 来防止内存泄漏
            this.fragmentRef = new WeakReference<>(fragment);
        }
        
        /**
         * Logs the failure and, if the fragment still exists, ends the reminder step through
         * dismissListener. That listener must be a StartupFlow for the cast to succeed.
         */
        public void onError(int code, @NonNull String msg) {
            UpdateReminderDialog dialFrag;
            Log.e("Sam-E", "PrvAsyncHttpGetVerConfigCaller.onError(): "
                    + code + " - " + msg);
            dialFrag = fragmentRef.get();
            if (dialFrag == null) return;
            if (dialFrag.dismissListener != null) {
                ((StartupFlow) dialFrag.dismissListener).onReminderFinished();
            }
        }
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Type 1 adds later and skip, 2 adds only later and 3 adds only skip. Any other value
        // leaves only the update button added below.
        int type = config.selectorType;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        switch (type) {
            case 1:
                builder.setNegativeButton(laterButtonText, new RemindLaterListener(this));
                builder.setNeutralButton(skipButtonText, new SkipVersionListener(this));
                break;
            case 2:
                builder.setNegativeButton(laterButtonText, new RemindLaterListener(this));
                break;
            case 3:
                builder.setNeutralButton(skipButtonText, new SkipVersionListener(this));
                break;
        }
        builder.setPositiveButton(updateButtonText, new UpdateNowListener(this));
        // 绑定视图对象
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_update_reminder, null);
        if (getIcon() != null) ((ImageView) layout.findViewById(R.id.reminder_icon)).setImageDrawable(getIcon());
        TextView textView = layout.findViewById(R.id.reminder_title);
        textView.setText(config.title);
        // A themeColor of -1 means no theme colour, so the layout's own colours are kept.
        if (themeColor != -1) textView.setTextColor(themeColor);
        textView = layout.findViewById(R.id.reminder_content);
        textView.setText(config.content);
        LinearLayout linearLayout = layout.findViewById(R.id.reminder_cover_layout);
        // An alpha of 76 out of 255 is about 30%, so the cover becomes a faint tint of the theme
        // colour.
        if (themeColor != -1) linearLayout.setBackgroundColor(ColorUtils.setAlphaComponent(themeColor, 76));
        builder.setView(layout);
        return builder.create();
    }
    
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            ((StartupFlow) dismissListener).onReminderFinished();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // DialogFragment shows its dialog in super.onStart(), so the AlertDialog's buttons are
        // reachable here for recolouring.
        if (dialog instanceof AlertDialog && themeColor != -1) {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColor);
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(themeColor);
        }
        if (dialog != null) {
            // Applies the flag kept by setCancelable. With the default false, the back key does
            // not close the prompt.
            dialog.setCancelable(cancelable);
        }
    }
    
    /**
     * 显示弹窗：到达提醒时间后异步加载版本配置，满足条件时再添加弹窗。
     *
     * @param manager 片段管理器
     * @param tag     标签
     */
    @Override
    public void show(@NonNull final FragmentManager manager, String tag) {
        // show() does not add the fragment itself. It keeps manager and tag so that
        // VersionCheckTask can add the fragment once the config has loaded.
        this.fragmentManager = manager;
        this.tag = tag;
        this.prefs = activity.getSharedPreferences("reminderData", Context.MODE_PRIVATE);
        // 取得时间点
        if (prefs != null) {
            Calendar last = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            // With no stored time, 0 gives the epoch, so the first call always goes on to load the
            // config.
            last.setTimeInMillis(prefs.getLong(clickDateKey, 0));
            calendar.setTime(new Date());
            // 判断是否需要更新，等待异步回调
            if (calendar.after(last)) {
                String url = getConfigUrl();
                ConfigLoadCallback callback = new ConfigLoadCallback(this);
                // THREAD_POOL_EXECUTOR runs the request in parallel, rather than queuing it behind
                // other tasks as execute() does.
                Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                SimpleTask.UrlOnlyRequest request = new SimpleTask.UrlOnlyRequest(url);
                VersionCheckTask task = new VersionCheckTask(activity, callback);
                task.delayMillis = 0L;
                if (executor != null) {
                    task.executeOnExecutor(executor, request);
                    return;
                }
                task.execute(request);
                return;
            }
        }
        // Reached when the remind-later time has not passed, so the startup flow continues without
        // a network request.
        if (dismissListener != null) {
            ((StartupFlow) dismissListener).onReminderFinished();
        }
    }
}
