package app.reader;

import app.ui2.UtilityKt;
import com.galmebex.readlib.reader.epub.EpubAct;

/**
 * Hands the message text to UtilityKt.sendEmail, with the other two arguments null. The task
 * displays nothing itself.
 */
public class ShowMessageTask implements Runnable {
    //---------------------------------------------------------------------------------------------
    // reader:
    public final EpubAct reader;

    // message:
    public final String message;


    //---------------------------------------------------------------------------------------------
    public ShowMessageTask(EpubAct aReader, String aMessage) {
        this.reader = aReader;
        this.message = aMessage;
    }


    /** Implements {@link Runnable}. */
    @Override
    public void run() {
        UtilityKt.sendEmail(this.reader, this.message, null, null);
    }
}
