/*
 * Handles a click on the scan-result dialog: marks the result hidden, opens its page only when it
 * has an action, resumes scanning without delay, then navigates back.
 */
package app.qrcode;

import android.content.DialogInterface;

import com.galmebex.dp.books.lib.android.qrcode.QrCodeActNew2;

public class ResultDialogClickListener implements DialogInterface.OnClickListener {
  public final QrCodeActNew2 activity;
  public final ScanResult result;

  public ResultDialogClickListener(QrCodeActNew2 activity, ScanResult result) {
    this.activity = activity;
    this.result = result;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.result.visible = false;

    if (this.result.hasAction) {
      this.activity.openLibPage(this.result);
    }

    this.activity.setScanPaused(false, "", false);
    this.activity.goBack();
  }
}
