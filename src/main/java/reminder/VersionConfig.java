/*
 * Holds one version-update config read from JSON. fromJson fills each field from a fixed key,
 * several of which differ from the field names (support_SDK_level, day, selector_type,
 * Android_url, body). VersionCheckTask reads status, versionCode and minSdkLevel, while the dialog
 * and its listeners use title, content, selectorType, days and versionCode.
 */
package reminder;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import app.util4.StringHelper;

/**
 * 版本配置数据。
 */
public class VersionConfig extends JsonEntity {
    /**
     * 版本状态，"on" 为开启
     */
    public @NonNull String status = "";
    /**
     * 版本号
     */
    public int versionCode;
    /**
     * 版本名称
     */
    public @NonNull String versionName = "";
    /**
     * 下载 URL
     */
    public @NonNull String downloadUrl = "";
    /**
     * 再次提醒的时间差，天为单位
     */
    public int days;
    /**
     * 按钮类型
     * 1: 三个按钮（升级、稍后、不再提醒）
     * 2: 两个按钮（升级、稍后）
     * 3: 两个按钮（升级、不再提醒）
     * 其他: 一个按钮（升级）
     */
    public int selectorType;
    /**
     * 支持的最低 SDK 版本
     */
    public int minSdkLevel;
    /**
     * 要显示的标题
     */
    public @NonNull String title = "";
    /**
     * 要显示的内容
     */
    public @NonNull String content = "";
    
    @NonNull
    @Override
    public String toString() {
        // Includes only status, versionCode, versionName, days and selectorType.
        return StringHelper.arrayToString(status, versionCode, versionName, days, selectorType);
    }
    
    @Override
    public void fromJson(@NonNull JSONObject jsonObj)
            throws JSONException {
        // Each get call throws JSONException when its key is missing or cannot be converted.
        // Fields assigned before the failure keep their new values, and the later ones keep their
        // previous values.
        status = jsonObj.getString("status");
        versionName = jsonObj.getString("versionName");
        versionCode = jsonObj.getInt("versionCode");
        minSdkLevel = jsonObj.getInt("support_SDK_level");
        days = jsonObj.getInt("day");
        selectorType = jsonObj.getInt("selector_type");
        downloadUrl = jsonObj.getString("Android_url");
        title = jsonObj.getString("title");
        content = jsonObj.getString("body");
    }
}
