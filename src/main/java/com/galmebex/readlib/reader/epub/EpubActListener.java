/*
 * Keeps the EpubAct it was built with and stands as an EpubAct.LoadHtmlTask.LoadDoneCallback; its
 * constructor only stores that reference.
 */
package com.galmebex.readlib.reader.epub;

// ******** ******** ******** ******** ******** ******** ******** ********
//  EpubAct 載入完成的 callback
// ******** ******** ******** ******** ******** ******** ******** ********

public class EpubActListener implements EpubAct.LoadHtmlTask.LoadDoneCallback {

    // fields ---------------- ---------------- ---------------- ----------------

    public final EpubAct activity;

    // constructors ---------------- ---------------- ---------------- ----------------

    public EpubActListener(EpubAct rdrAct) {

        this.activity = rdrAct;

    }

}
