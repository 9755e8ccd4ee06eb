/*
 * Runnable that, when run, asks the reader activity to load the stored chapter, passing null as
 * the second argument of loadChapter.
 */
package app.reader;

import com.galmebex.readlib.reader.epub.EpubAct;

public class ChapterJumpTask implements Runnable {
    //---------------------------------------------------------------------------------------------
    // reader:
    public final EpubAct reader;

    // chapter:
    public final Integer chapter;


    //---------------------------------------------------------------------------------------------
    public ChapterJumpTask(EpubAct aReader, Integer aChapter) {
        this.reader = aReader;
        this.chapter = aChapter;
    }


    /** Implements {@link Runnable}. */
    @Override
    public void run() {
        // The chapter is an Integer and is handed to loadChapter without a null check.
        this.reader.loadChapter(this.chapter, null);
    }
}
