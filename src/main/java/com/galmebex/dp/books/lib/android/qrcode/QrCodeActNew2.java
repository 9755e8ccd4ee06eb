/*
 * Turns scanned QR text into a ScanResult and sends it either to a lend-out request or to a detail
 * page in the main screen. For a rent scan, LendOutTask starts at once when the library is
 * accessible; otherwise a log-in prompt comes first. A detail scan may first fetch library data,
 * and for a union library it may then ask the user to pick a member library. The static caller
 * classes receive asynchronous replies and reach the activity through a holder. Results with
 * request codes 0 and 1 come back through onActivityResult, and the two nullable ScanResult fields
 * carry the pending scan across those activity round trips.
 */
package com.galmebex.dp.books.lib.android.qrcode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

import app.action.CookieHelper;
import app.common.ContextUtils;
import ref.ActivityHolder;
import app.libapi.BaseLibDataCaller;
import app.libapi.GetLibUnionCaller;
import app.libapi.SimpleUnionLibCaller;
import app.library.LibraryItem;
import report.ErrorReporter;
import app.request.LendOutTask;
import app.library3.LibraryListResponse;
import app.library2.ConfigBase;
import app.library2.LibraryResult;
import app.qrcode.BaseQrCodeActivity;
import app.qrcode.ResultDialogClickListener;
import app.qrcode.ScanResult;
import app.ui2.DialogUtils;
import app.ui2.UtilityKt;

import static app.libapi.GetLibDataCaller.fetchLibData;

/**
 * The camera is reported as disabled only for the ThirdPartyQrCodeActNew2 subclass, which is fed a
 * deep-link URI instead of a camera scan.
 */
public class QrCodeActNew2 extends BaseQrCodeActivity {
    /**
     * This result code is used when the scan has been handed to the main screen, so the caller
     * gets no ScanResult; its value 0 equals Activity.RESULT_CANCELED.
     */
    public static final int DEFAULT_CODE = 0;

    /**
     * Holds the scan that waits for the login activity. It is set just before
     * CookieHelper.startLogin, and prvOnActResultLoginAct reads it and clears it only after
     * starting the lend-out.
     */
    @Nullable
    public ScanResult mQrCodeParaForLogin;
    /**
     * Holds the scan that waits for the union-library choice. SelUnionLibCaller sets it, and
     * prvOnActResultSelUnionLibAct clears it before rewriting its title with the chosen library
     * uid.
     */
    @Nullable
    public ScanResult mQrCodeParaForSelUnionLib;


    @Override
    public boolean isCameraDisabled() {
        return this instanceof ThirdPartyQrCodeActNew2;
    }

    /**
     * The ScanResult is attached as the "qrCodePara" extra only when it is non-null; DEFAULT_CODE
     * and finishScan results carry no extra.
     */
    public void finishWithResult(int resultCode, @Nullable ScanResult qrCodePara) {
        Intent data = new Intent();
        if (qrCodePara != null) {
            data.putExtra("qrCodePara", qrCodePara);
        }
        ContextUtils.finishWithResult(this, resultCode, data, R.anim.translate_out_to_right_500);
    }

    @Override
    public void onBarcodeDecoded(@NonNull final String text) {
        handleQrCode(text, false);
    }

    /**
     * The action defaults to "rent". A launcher (deep-link) URI counts as detail when its host is
     * exactly "detail". A camera scan counts as detail when its path merely contains "detail", so
     * a path such as /book/detail or /details/x both qualify.
     */
    public void handleQrCode(@NonNull final String text, boolean isLauncherQrCode) {
        Uri    uri       = Uri.parse(text);
        String sActionStr = "rent";

        if (isLauncherQrCode) {
            if ("detail".equals(uri.getHost())) {
                sActionStr = "detail";
            }
        } else {
            String sPathSegments = uri.getPath();
            if (sPathSegments != null && sPathSegments.contains("detail")) {
                sActionStr = "detail";
            }
        }

        // The query parameters u_id, sort and Items_ID fill title, detail and footer; title is
        // used as the library uid from here on.
        ScanResult scanResult = new ScanResult(isLauncherQrCode, sActionStr);
        scanResult.title = uri.getQueryParameter("u_id");
        scanResult.detail = uri.getQueryParameter("sort");
        scanResult.footer = uri.getQueryParameter("Items_ID");

        // All three parameters are required. If any is missing, a rescan hint is shown and
        // scanning resumes with delay, without calling any server.
        if (scanResult.title == null || scanResult.detail == null || scanResult.footer == null) {
            String msg = getStringFormatted(R.string.qrcode_error_rescan);
            UtilityKt.showSnackbarMsg(this, getAnchorView(), msg, R.drawable.icon_remind_notice);
            setScanPaused(false, msg, true);
        } else {
            if (sActionStr.equals("detail")) {
                // Both branches reach loadLibDataAndProceed: directly when library JSON is cached,
                // or through GetLibDataCaller action 1 after fetching it.
                final String jsonLibData = app.getPrefs().getString("apiResultLibData", null);
                if (jsonLibData == null || jsonLibData.isEmpty()) {
                    GetLibDataCaller cb = new GetLibDataCaller(this, 1, scanResult);
                    fetchLibData(this, cb, null);
                } else {
                    loadLibDataAndProceed(scanResult);
                }
            } else {
                final String libUid2 = scanResult.title;
                if (libUid2 == null) {
                    Log.e("Eric-E", "prtHandleDecodeRent(): libUid == null");
                    Log.e("Eric-E", "prtHandleDecodeRent(): qrCodePara = " + scanResult);
                    setScanPaused(false, "prtHandleDecodeRent(): libUid == null", false);
                    return;
                }

                // An accessible library is recorded in history and lent out at once. Otherwise a
                // non-cancelable dialog offers Enter, which goes to the login path in
                // EnterClickListener, or Cancel, handled by ResultDialogClickListener.
                if (app.isLibAccessible(libUid2)) {
                    app.registerHistoryLib2(libUid2, null);
                    LendOutCaller cb = new LendOutCaller(this, scanResult);
                    LendOutTask.startLendOutFromQr(this, scanResult, cb);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    DialogInterface.OnClickListener listener1 = new EnterClickListener(this, scanResult);
                    DialogInterface.OnClickListener listener2 = new ResultDialogClickListener(this, scanResult);
                    alert
                            .setCancelable(false)
                            .setMessage(getStringFormatted(R.string.log_in_alert))
                            .setPositiveButton(getString(R.string.enter), listener1)
                            .setNegativeButton(getString(R.string.cancel), listener2)
                            .show();
                }
            }
        }
    }

    public static class ResultHandler {
        /**
         * Callback of a result dialog that only its confirm button closes: DialogUtils keeps
         * dialogs with this callback open on outside touches.
         */
        public static abstract class AlertCallback extends DialogUtils.DialogCallbackAdapter {
        }
    }

    /**
     * Receives the lend-out reply. It reaches the activity only through ActivityHolder and drops
     * the reply, with a log line, when the activity is gone.
     */
    public static class LendOutCaller implements LendOutTask.LendOutListener {
        @NonNull
        public final ActivityHolder activityRef;
        @NonNull
        public final ScanResult qrCodePara;

        public LendOutCaller(QrCodeActNew2 act, ScanResult qrCodePara) {
            this.activityRef = new ActivityHolder(act);
            this.qrCodePara = qrCodePara;
        }

        @Override
        public void onError(int statusCode, @NonNull String msg) {
            QrCodeActNew2 act = (QrCodeActNew2) activityRef.get();
            if (act == null) {
                Log.e("Eric-E", "PrvAsyncHttpPostLendOutCaller.onError(): act == null");
                return;
            }

            // Snackbar cases (409 and the default) resume scanning with delay. Dialog cases (410,
            // 411) resume without delay, only after the user confirms. The default shows the
            // server message text as is.
            switch (statusCode) {
                case 409:
                    UtilityKt.showSnackbarRes(act, act.getAnchorView(), R.string.books_lent_out, R.drawable.icon_remind_notice);
                    act.setScanPaused(false, msg, true);
                    break;
                case 410:
                    // AlertCallback keeps this dialog open on outside touches, so only confirming
                    // it resumes scanning.
                    DialogUtils.showSimpleTextDialog(
                            act,
                            act.getStringFormatted(R.string.maximum_borrowing_num),
                            act.getStringFormatted(R.string.returning_books),
                            1,
                            new ResultHandler.AlertCallback() {
                                @Override
                                public void onEnter(@Nullable String text) {
                                    act.setScanPaused(false, msg, false);
                                }
                            });
                    break;
                case 411:
                    Log.e("Eric-E", "PrvAsyncHttpPostLendOutCaller.onError(): case STATUS_411");
                    // Gives the same confirm-only behaviour as the 410 case, written inline by
                    // overriding isCancelableOnTouchOutside instead of using AlertCallback.
                    DialogUtils.showSimpleTextDialog(
                            act,
                            act.getStringFormatted(R.string.insufficient_points),
                            act.getStringFormatted(R.string.insufficient_points),
                            1,
                            new DialogUtils.DialogCallbackAdapter() {
                                @Override
                                public void onEnter(@Nullable String text) {
                                    act.setScanPaused(false, msg, false);
                                }

                                @Override
                                public boolean isCancelableOnTouchOutside() {
                                    return false;
                                }
                            });

                    break;
                default:
                    UtilityKt.showSnackbarMsg(act, act.getAnchorView(), msg, R.drawable.icon_remind_notice);
                    act.setScanPaused(false, msg, true);
                    break;
            }
        }

        @Override
        public void onSuccess(@NonNull ConfigBase config) {
            QrCodeActNew2 act = (QrCodeActNew2) activityRef.get();
            if (act == null) {
                Log.e("Eric-E", "PrvAsyncHttpPostLendOutCaller.onResult(): act == null");
                return;
            }

            // Success pauses scanning with success true before the activity leaves, so no second
            // code is handled meanwhile.
            act.setScanPaused(true, "", true);

            ScanResult qrCodePara = this.qrCodePara;
            // With an action, the main screen opens the page and the caller gets DEFAULT_CODE with
            // no data; without one, the caller receives the ScanResult under RESULT_OK.
            if (qrCodePara.hasAction) {
                act.openLibPage(qrCodePara);
                act.finishWithResult(DEFAULT_CODE, null);
            } else {
                act.finishWithResult(RESULT_OK, qrCodePara);
            }
        }
    }

    /**
     * Continues the scan flow after a library-data fetch; actionNo picks the continuation, 0 for
     * login and 1 for loadLibDataAndProceed, and any other value does nothing.
     */
    public static class GetLibDataCaller extends BaseLibDataCaller<QrCodeActNew2> {

        public final int actionNo;
        @NonNull
        public final ScanResult qrCodePara;

        public GetLibDataCaller(QrCodeActNew2 act, int actionNo, @NonNull ScanResult qrCodePara) {
            super(act, false);
            this.actionNo = actionNo;
            this.qrCodePara = qrCodePara;
        }


        /**
         * Cancel, load and failure all end in deliverResult, so the flow continues even when the
         * fetch did not succeed.
         */
        @Override
        public void logInfo(@Nullable String msg) {
            cancelTask();
            ErrorReporter.report("HttpApiGetLibDataCaller.onCanceled(): msg = " + msg);
            Log.e("Eric-E", "onCanceled(): msg = " + msg);
            deliverResult();
        }

        @Override
        public void onLibDataLoaded(LibraryResult lrsp) {
            super.onLibDataLoaded(lrsp);
            deliverResult();
        }

        @Override
        public void handleCanceled(int statusCode, String msg) {
            super.handleCanceled(statusCode, msg);
            showErrorSnackbar(null, msg);
            deliverResult();
        }


        /**
         * Does nothing once the activity is gone. Case 0 stores the scan before starting login, so
         * the login result can find it.
         */
        public final void deliverResult() {
            QrCodeActNew2 act = actRef.get();
            if (act == null) {
                return;
            }

            switch (actionNo) {
                case 0:
                    act.mQrCodeParaForLogin = this.qrCodePara;
                    CookieHelper.startLogin(act, LibraryResult.accountOf(act.app, this.qrCodePara.title), 0, false);
                    break;
                case 1:
                    act.loadLibDataAndProceed(this.qrCodePara);
                    break;
            }
        }
    }

    /**
     * Looks up the library by the scan's title. A union library first needs a member library
     * chosen, so its members are fetched with SelUnionLibCaller in mode 1; any other library
     * proceeds at once.
     */
    public final void loadLibDataAndProceed(@NonNull ScanResult qrCodePara) {
        String libUid = qrCodePara.title;
        LibraryItem libItem = LibraryResult.accountOf(app, libUid);
        if (libItem.isUnion2()) {
            SelUnionLibCaller cb = new SelUnionLibCaller(this, libItem, 1, qrCodePara);
            GetLibUnionCaller.fetchUnion(this, libItem.uid, cb);
        } else {
            proceedWithPara(qrCodePara);
        }
    }

    public static class SelUnionLibCaller extends SimpleUnionLibCaller<QrCodeActNew2> {
        @NonNull
        public final ScanResult qrCodePara;

        public SelUnionLibCaller(QrCodeActNew2 act, LibraryItem library, int initialMode, ScanResult qrCodePara) {
            super(act, library, initialMode);
            this.qrCodePara = qrCodePara;
        }


        /**
         * The pending scan is stored only when launchSelUnion returns a live activity; a null
         * return leaves the field untouched.
         */
        @Override
        public void onUnionLoaded(@NonNull LibraryListResponse rspn) {
            QrCodeActNew2 act = launchSelUnion(rspn);
            if (act != null) {
                act.mQrCodeParaForSelUnionLib = qrCodePara;
            }
        }
    }

    /**
     * Same branching as LendOutCaller.onSuccess, but the pause uses no delay.
     */
    public final void proceedWithPara(@NonNull ScanResult qrCodePara) {
        setScanPaused(true, "", false);
        if (qrCodePara.hasAction) {
            openLibPage(qrCodePara);
            finishWithResult(DEFAULT_CODE, null);
        } else {
            finishWithResult(RESULT_OK, qrCodePara);
        }
    }

    public void openLibPage(@NonNull ScanResult qrCodePara) {
        MainAct2b.startWithQrCode(this, qrCodePara);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case 1:
                // Cancelling the union selection resumes scanning and keeps
                // mQrCodeParaForSelUnionLib set.
                if (resultCode == RESULT_CANCELED) {
                    setScanPaused(false, "prvOnActResultSelUnionLibAct(): resultCode == Activity.RESULT_CANCELED", false);
                } else {
                    prvOnActResultSelUnionLibAct();
                }
                break;
            case 0:
                prvOnActResultLoginAct(data);
                break;
            default:
                Log.i("Eric-I", "QrCodeActNew2.onActivityResult(): super.onActivityResult()");
                Log.i("Eric-I", "QrCodeActNew2.onActivityResult(): requestCode = " + requestCode);
                Log.i("Eric-I", "QrCodeActNew2.onActivityResult(): resultCode = " + resultCode);
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The checks run in order: intent data, a returned library, logged in, a pending scan, and a
     * matching uid. Lend-out starts only when the returned library is logged in and equals the
     * pending scan's title. Early returns leave mQrCodeParaForLogin as it was.
     */
    private void prvOnActResultLoginAct(@Nullable Intent data) {
        if (data == null) {
            Log.e("Eric-E", "prvOnActResultLoginAct(): data == null");
            setScanPaused(false, "prvOnActResultLoginAct(): data == null", false);
            return;
        }

        LibraryItem simpLib = (LibraryItem) data.getSerializableExtra("simpLib");
        if (simpLib == null) {
            Log.e("Eric-E", "prvOnActResultLoginAct(): simpLib == null");
            setScanPaused(false, "prvOnActResultLoginAct(): simpLib == null", false);
            return;
        }
        if (!app.isLoggedIn(simpLib.uid)) {
            setScanPaused(false, "prvOnActResultLoginAct(): !app.isLoggedIn(simpLib.getUid())", false);
            return;
        }
        // History is recorded right after a successful login, even if the pending-scan checks
        // below then stop the lend-out.
        app.registerHistoryLib2(simpLib.uid, null);
        if (mQrCodeParaForLogin == null) {
            Log.e("Eric-E", "prvOnActResultLoginAct(): mQrCodeParaForLogin == null");
            setScanPaused(false, "prvOnActResultLoginAct(): mQrCodeParaForLogin == null", false);
            return;
        }
        if (!simpLib.uid.equals(mQrCodeParaForLogin.title)) {
            Log.e("Eric-E", "prvOnActResultLoginAct(): !simpLib.equalEx(mQrCodeParaForLogin.getLibUid())");
            Log.e("Eric-E", "prvOnActResultLoginAct(): simpLib = " + simpLib);
            Log.e("Eric-E", "prvOnActResultLoginAct(): mQrCodeParaForLogin.getLibUid() = " + mQrCodeParaForLogin.title);
            setScanPaused(false, "prvOnActResultLoginAct(): !simpLib.equalEx(mQrCodeParaForLogin.getLibUid())", false);
            return;
        }

        ScanResult paraLocal = this.mQrCodeParaForLogin;
        LendOutCaller cb = new LendOutCaller(this, paraLocal);
        LendOutTask.startLendOutFromQr(this, paraLocal, cb);

        // Cleared only after the lend-out request starts; LendOutCaller keeps its own reference to
        // the scan.
        mQrCodeParaForLogin = null;
    }

    /**
     * 以選定之聯合館的 libUid 取代 QR code 參數中的 libUid。
     */
    private void prvOnActResultSelUnionLibAct() {
        if (mQrCodeParaForSelUnionLib == null) {
            Log.e("Eric-E", "prvOnActResultSelUnionLibAct(): mQrCodeParaForSelUnionLib == null");
            setScanPaused(false, "prvOnActResultSelUnionLibAct(): mQrCodeParaForSelUnionLib == null", false);
            return;
        }

        ScanResult para = this.mQrCodeParaForSelUnionLib;
        // Cleared before the lookup, so a repeated result cannot reuse this scan even when no
        // library uid is found.
        mQrCodeParaForSelUnionLib = null;

        // The union entry's title is replaced by whatever getStoredLibUid returns for it, and the
        // flow then proceeds as with a plain library; a null uid resumes scanning instead.
        LibraryItem library = LibraryResult.accountOf(app, para.title);
        String newLibUid = library.getStoredLibUid(app);
        if (newLibUid != null) {
            para.title = newLibUid;
            proceedWithPara(para);
        } else {
            setScanPaused(false, "prvOnActResultSelUnionLibAct(): libUid == null", false);
        }
    }

    /**
     * Finishing a scan without a decoded code returns result code 0 with no data.
     */
    @Override
    public void finishScan() {
        finishWithResult(0, null);
    }
}
