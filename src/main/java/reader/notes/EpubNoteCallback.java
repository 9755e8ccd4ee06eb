/*
 * Callback tied to one note-creation request in an EpubAct. Each result method first compares the
 * token it receives with the stored one, and it logs and ignores a mismatch. A matching success
 * stores the returned id on the note if the activity is still reachable; a matching failure is
 * only logged.
 */
package reader.notes;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sync.model3.EpubNote;
import app.util2.LogUtil;
import com.galmebex.readlib.reader.epub.EpubAct;

import java.lang.ref.WeakReference;

public class EpubNoteCallback extends TokenHolder {

    @NonNull
    public final EpubNote note;

    @NonNull
    public final WeakReference<EpubAct> actRef;

    public EpubNoteCallback(@NonNull EpubAct act, @NonNull EpubNote note) {
        // View.generateViewId gives a new id on each call, so each callback's token differs from
        // other ids generated in the process.
        super(View.generateViewId());
        // Held weakly so a pending callback does not keep the activity alive; once the activity is
        // collected, results are dropped.
        this.actRef = new WeakReference<>(act);
        this.note = note;
    }

    public void onNoteCreated(int currentToken, @Nullable String noteId) {
        if (token != currentToken) {
            String strMark = "Kai-E";
            String strMessage = LogUtil.logAndAppend(
                    strMark, "onCreateNote(): mToken != token", "onCreateNote(): mToken = ").append(token).toString();
            Log.e(strMark, strMessage);

            String strPatten = "onCreateNote(): token = %s";
            Log.e(strMark, String.format(strPatten, currentToken));
            return;
        }

        EpubAct act = getEpubAct(currentToken);
        if (act == null) {
            String strMark = "Kai-E";
            String strPatten = "onCreateNote(): epubAct == null";
            Log.e(strMark, String.format(strPatten, token));
            return;
        }

        // Written even when null, overwriting any earlier value.
        note.bookId2 = noteId;
    }

    public void onNoteFailed(int currentToken) {
        if (token != currentToken) {
            String strMark = "Kai-E";
            String strMessage = LogUtil.logAndAppend(
                    strMark, "onCreateNoteFail(): mToken != token", "onCreateNoteFail(): mToken = ").append(token).toString();
            Log.e(strMark, strMessage);

            String strPatten = "onCreateNoteFail(): token = %s";
            Log.e(strMark, String.format(strPatten, currentToken));
            return;
        }

        String strMark = "Kai-E";
        String strPatten = "onGetElemPosFail(): token = %s";
        Log.e(strMark, String.format(strPatten, token));
    }

    @Nullable
    public EpubAct getEpubAct(int currentToken) {
        // Returns null both on a token mismatch and when the weak reference is cleared; callers
        // cannot tell the two apart.
        if (token != currentToken) {
            String strMessage = LogUtil.logAndAppend("Kai-E",
                    "prtCheckExecOnCreateNote(): mToken != token", "prtCheckExecOnCreateNote(): mToken = ").append(token).toString();
            Log.e("Kai-E", strMessage);

            String strPatten = "prtCheckExecOnCreateNote(): token = %s";
            Log.e("Kai-E", String.format(strPatten, currentToken));
            return null;
        }
        return actRef.get();
    }
}
