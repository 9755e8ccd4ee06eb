/*
 * Fetches the version config through HttpGetTask and routes the result in onPostExecute. A failed
 * request, an empty body or a failed parse is reported to ConfigLoadCallback.onError with code -1.
 * A parsed config is stored on the dialog, which is then added only when the config is enabled,
 * its version is newer than the baseline and the device SDK level is high enough. The callback is
 * cast to UpdateReminderDialog.ConfigLoadCallback, so it must be of that type.
 */
package reminder;

import android.util.Log;

import androidx.annotation.Nullable;

import base.BaseActivity;
import app.http.TaskResult;
import network.HttpGetTask;

public class VersionCheckTask extends HttpGetTask<BaseActivity<?>> {
    @Nullable
    public final ConfigResultListener callback;
    
    /**
     * 版本配置加载结果的接收者
     */
    public interface ConfigResultListener {
    }
    
    public VersionCheckTask(@Nullable BaseActivity activity
            , @Nullable ConfigResultListener callback) {
        super(activity);
        this.callback = callback;
    }
    
    @Override
    public void onPostExecute(TaskResult taskResult) {
        VersionConfig jsonVerConfig;

        // 关闭ProgressDialog
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A non-zero code counts as a failure, and the task's own message is passed on.
        if (taskResult.code != 0) {
            if (callback != null) {
                String msg = taskResult.getMessage();
                ((UpdateReminderDialog.ConfigLoadCallback) callback).onError(-1, msg);
            }
        } else if (taskResult.body == null) {
            if (callback != null) {
                String msg = "AsyncHttpGetVerConfig.onPostExecute(): result.getCont() == null";
                ((UpdateReminderDialog.ConfigLoadCallback) callback).onError(-1, msg);
            }
        } else if (contextRef.get() != null) {
            jsonVerConfig = new VersionConfig();
            if (!jsonVerConfig.fromJsonCont(taskResult.body)) {
                if (callback != null) {
                    String msg = "AsyncHttpGetVerConfig.onPostExecute(): jsonVerConfig.fromJsonCont() fail";
                    ((UpdateReminderDialog.ConfigLoadCallback) callback).onError(-1, msg);
                }
            } else if (callback != null) {
                // 初始化配置数据
                UpdateReminderDialog dialFrag = ((UpdateReminderDialog.ConfigLoadCallback) callback).fragmentRef.get();
                if (dialFrag == null) {
                    Log.e("Sam-E", "PrvAsyncHttpGetVerConfigCaller.onResult(): dialFrag == null");
                } else {
                    dialFrag.config = jsonVerConfig;
                    // 获取上次跳过提醒的版本号
                    int version = dialFrag.prefs.getInt("reminderVersion", 0);
                    // The newer of the stored skipped version and the current version is the
                    // baseline, and only versions newer than it are offered. A stored 0 means
                    // nothing was skipped.
                    version = Math.max(version, dialFrag.getCurrentVersion());
                    // Example: a stored skip of 12 and a current version of 10 give a baseline of
                    // 12. versionCode 13 with status "on" and deviceSdkLevel >= minSdkLevel adds
                    // the dialog, while versionCode 12 does not.
                    if (jsonVerConfig.status.equals("on")
                            && jsonVerConfig.versionCode > version
                            && dialFrag.deviceSdkLevel >= jsonVerConfig.minSdkLevel) {
                        // commitAllowingStateLoss lets the add go ahead even after the activity
                        // has saved its state, where commit() would throw.
                        dialFrag.fragmentManager.beginTransaction()
                                .add(dialFrag, dialFrag.tag)
                                .commitAllowingStateLoss();
                    }
                }
            }
        }
    }
}
