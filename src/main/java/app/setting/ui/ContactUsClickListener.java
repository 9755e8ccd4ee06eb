/*
 * Builds a feedback email for the settings screen's contact option and hands it to the shared
 * email helper. On click, it fetches the host activity from the fragment. It then formats the
 * recipient and a time-stamped subject from string resources. The body combines a prompt with app
 * version, OS release and SDK level, device brand and model, and a network-type label. It logs a
 * "contact_us" analytics event after the email is sent.
 */
package app.setting.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;

import base.BaseActivity;
import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.setting.SettingAct2b;
import app.common.ContextUtils;
import app.util3.AppContext;
import app.ui2.UtilityKt;
import app.util6.Intrinsics;

import java.util.Date;

public class ContactUsClickListener implements View.OnClickListener {

    public final SettingFragment fragment;

    public ContactUsClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SettingAct2b act2b = (SettingAct2b) this.fragment.getBaseActivity();
        // The fragment may no longer have an activity, for example when it is detached. In that
        // case the click does nothing, and neither an email nor an analytics event is produced.
        if (act2b != null) {
            String toAddr = act2b.getStringFormatted(R.string.contact_us_email);
            // These checks throw a NullPointerException whose message is the quoted expression
            // followed by " must not be null". A missing resource therefore fails here rather than
            // later inside the email helper.
            Intrinsics.checkNotNullWithMessage(toAddr, "act.getStringFormatted(R.string.contact_us_email)");
            String subject = act2b.getStringFormatted(R.string.customer_response, AppContext.dateFormatter.dateFormat.format(new Date()));
            Intrinsics.checkNotNullWithMessage(subject, "act.getStringFormatted(R.string.customer_response, DateUtil.DATE_FORMATTER_YYYYMMDDHHMMSS_24.format(Date()))");
            // The "none" string is the fallback label. It is kept when there is no active network
            // or the active one is not connected.
            String networkStatus = act2b.getStringFormatted(R.string.none);
            Intrinsics.checkNotNullWithMessage(networkStatus, "act.getStringFormatted(R.string.none)");
            // The result is the release name followed by the SDK level in parentheses.
            String androidVersion = Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
            StringBuilder sb = new StringBuilder();
            sb.append(act2b.getStringFormatted(R.string.leave_opinion));
            sb.append("\n\n\n\n");
            sb.append(act2b.getStringFormatted(R.string.app_version));
            sb.append(ContextUtils.getVersionName(act2b));
            sb.append('\n');
            sb.append(act2b.getStringFormatted(R.string.system_version));
            sb.append(androidVersion);
            sb.append('\n');
            sb.append(act2b.getStringFormatted(R.string.vehicle));
            sb.append(Build.BRAND);
            sb.append(',');
            sb.append(Build.MODEL);
            sb.append('\n');
            sb.append(act2b.getStringFormatted(R.string.network_status));
            // getActiveNetworkInfo can return null when nothing is active, which is why the null
            // test below comes before isConnected.
            NetworkInfo info = ((ConnectivityManager) act2b.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) act2b.getSystemService(Context.TELEPHONY_SERVICE);
                    // The numeric network type codes are grouped into three generation labels. Any
                    // code not listed falls through to the generic "Mobile" label.
                    switch (telephonyManager.getNetworkType()) {
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                        case 11:
                            networkStatus = "2G";
                            break;
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 14:
                        case 15:
                            networkStatus = "3G";
                            break;
                        case 13:
                            networkStatus = "4G";
                            break;
                        default:
                            networkStatus = "Mobile";
                            break;
                    }
                } else {
                    // Non-mobile connections report the connection's own type name instead of a
                    // generation label.
                    networkStatus = info.getTypeName();
                }
            }
            sb.append(networkStatus);
            // The body is built with "\n" separators, so each detail appears on its own line after
            // four blank-line breaks that follow the opening prompt.
            UtilityKt.sendEmail(act2b, toAddr, subject, sb.toString());
            BaseActivity.logEventParam(act2b.app, act2b.analytics, "contact_us", null, null);
        }
    }
}
