/*
 * Handles deep links from outside the app: onCreate passes the Intent's data URI to handleQrCode
 * as a launcher code. setScanPaused is overridden so that a failure, success false, starts
 * MainAct2b and closes this activity, after one second when delay is requested. The result dialogs
 * still show first.
 */
package com.galmebex.dp.books.lib.android.qrcode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.main.MainAct2b;

import app.qrcode.ScanResult;

/** Adapter for deep link purpose.
*   來自掃描功能的外部系統之 deep link。 */
public class ThirdPartyQrCodeActNew2 extends QrCodeActNew2 {
    public static final int THIRD_PARTY_DEFAULT_CODE = 0;


    @Override
    public void setScanPaused(final boolean success, @NonNull String msg, boolean delay) {
        super.setScanPaused(success, msg, delay);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!success) {
                    MainAct2b.start(ThirdPartyQrCodeActNew2.this, null);
                    finishScan();
                }
            }
        };
        if (delay) {
            // Handler() binds to the calling thread's looper, so the redirect runs on that same
            // thread one second later.
            new Handler().postDelayed(r, 1000);
        } else {
            r.run();
        }
    }

    @Override
    public void openLibPage(@NonNull ScanResult qrCodePara) {
        MainAct2b.startWithQrCode(this, qrCodePara);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("Eric-D", "ThirdPartyQrCodeActNew2.onCreate(): Start");

        super.onCreate(savedInstanceState);

        Uri uri;
        boolean fromRecent;
        {
            Intent intent = getIntent();
            if (intent != null) {
                uri = intent.getData();
                int flags = intent.getFlags();
                // A launch from the recent-apps list comes back with the old Intent and its URI,
                // so such launches go to the main screen instead of handling the link again.
                fromRecent = (flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
            } else {
                uri = null;
                fromRecent = false;
            }
        }

        // No URI, or a launch from history, goes straight to the main screen with no scan.
        if (uri != null && !fromRecent) {
            handleQrCode(uri.toString(), true);
        } else {
            MainAct2b.start(ThirdPartyQrCodeActNew2.this, null);
            finishScan();
        }
    }
}
