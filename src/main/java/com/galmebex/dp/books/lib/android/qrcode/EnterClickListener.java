/*
 * Handles the confirm button of the log-in prompt that QrCodeActNew2 shows for a scanned library
 * the user cannot access yet. Either way it ends in the login flow, and the login result is
 * handled in prvOnActResultLoginAct.
 */
package com.galmebex.dp.books.lib.android.qrcode;

import android.content.DialogInterface;

import com.galmebex.dp.books.lib.android.app.App;

import app.action.CookieHelper;
import app.libapi.GetLibDataCaller;
import app.library2.LibraryResult;
import app.qrcode.ScanResult;

public class EnterClickListener implements DialogInterface.OnClickListener {
    public final QrCodeActNew2 activity;
    public final ScanResult qrCodePara;

    public EnterClickListener(QrCodeActNew2 activity, ScanResult qrCodePara) {
        this.activity = activity;
        this.qrCodePara = qrCodePara;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        String jsonLibData = activity.app.getPrefs().getString("apiResultLibData", null);
        // Cached library JSON lets login start at once. Without it, the data is fetched first, and
        // GetLibDataCaller with action 0 stores the scan and starts the same login.
        if (jsonLibData != null && !jsonLibData.isEmpty()) {
            activity.mQrCodeParaForLogin = this.qrCodePara;
            CookieHelper.startLogin(activity, LibraryResult.accountOf(activity.app, this.qrCodePara.title), 0, false);
        } else {
            GetLibDataCaller.fetchLibData(activity, new QrCodeActNew2.GetLibDataCaller(activity, 0, qrCodePara), null);
        }
    }

}
