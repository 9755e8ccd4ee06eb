/*
 * Serializable scan result: the action flag and message are fixed at construction, while title,
 * detail, footer and the visible flag, which starts true and the dialog listener clears, can
 * change later.
 */
package app.qrcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util4.StringHelper;

import java.io.Serializable;

public class ScanResult implements Serializable {
  public final boolean hasAction;
  @NonNull public final String message;
  @Nullable public String title;
  @Nullable public String detail;
  @Nullable public String footer;
  public boolean visible = true;

  public ScanResult(boolean hasAction, @NonNull String message) {
    super();
    this.hasAction = hasAction;
    this.message = message;
  }

  @NonNull
  @Override
  public String toString() {
    return StringHelper.arrayToString(hasAction, message, title, detail, footer, visible);
  }
}
