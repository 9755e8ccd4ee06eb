/*
 * Dialog button listener that only cancels the dialog it belongs to. The activity argument is not
 * kept.
 */
package app.reader;

import android.content.DialogInterface;

import com.galmebex.readlib.reader.epub.EpubAct;

public class DialogCancelListener implements DialogInterface.OnClickListener {
    public DialogCancelListener(EpubAct activity) {
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
