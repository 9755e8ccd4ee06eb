/*
 * Stand-in for the Radaee PDF SDK's Document (com.radaee.pdf), which no registry serves. The
 * document facts (open, page count, page sizes, meta, outlines) are handed on to Apache PDFBox.
 */
package com.radaee.pdf;

import android.os.Bundle;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.io.IOException;

public class Document {
    PDDocument doc;

    /** One entry of the outline tree. */
    public class Outline {
        final PDOutlineItem item;

        Outline(PDOutlineItem item) {
            this.item = item;
        }

        public String GetTitle() {
            return item.getTitle();
        }

        /** The zero-based page the entry points at, or -1. */
        public int GetDest() {
            try {
                PDPage page = item.findDestinationPage(doc);
                return page == null ? -1 : doc.getPages().indexOf(page);
            } catch (IOException e) {
                return -1;
            }
        }

        public Outline GetNext() {
            PDOutlineItem next = item.getNextSibling();
            return next == null ? null : new Outline(next);
        }

        public Outline GetChild() {
            PDOutlineItem child = item.getFirstChild();
            return child == null ? null : new Outline(child);
        }
    }

    /**
     * Opens the file. Returns 0 when open, -1 when the password is wrong, -10 when the file
     * can't be read, -3 when it is not a readable PDF.
     */
    public int Open(String path, String password) {
        Close();
        File file = new File(path);
        if (!file.canRead()) return -10;
        try {
            doc = Loader.loadPDF(file, password);
            return 0;
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (IOException e) {
            return -3;
        }
    }

    public void Close() {
        if (doc == null) return;
        try {
            doc.close();
        } catch (IOException ignored) {
        }
        doc = null;
    }

    public boolean IsOpened() {
        return doc != null;
    }

    public int GetPageCount() {
        return doc == null ? 0 : doc.getNumberOfPages();
    }

    public float GetPageWidth(int pageno) {
        return pageBox(pageno).getWidth();
    }

    public float GetPageHeight(int pageno) {
        return pageBox(pageno).getHeight();
    }

    PDRectangle pageBox(int pageno) {
        if (doc == null || pageno < 0 || pageno >= doc.getNumberOfPages()) return PDRectangle.A4;
        return doc.getPage(pageno).getMediaBox();
    }

    /** The value of an entry of the document information ("Title", "Keywords", ...), or null. */
    public String GetMeta(String tag) {
        if (doc == null) return null;
        return doc.getDocumentInformation().getCustomMetadataValue(tag);
    }

    /** The first top-level outline entry, or null. */
    public Outline GetOutlines() {
        if (doc == null) return null;
        PDDocumentOutline outline = doc.getDocumentCatalog().getDocumentOutline();
        PDOutlineItem first = outline == null ? null : outline.getFirstChild();
        return first == null ? null : new Outline(first);
    }

    /** Saves the open document to a temporary file and names it in the bundle. */
    public static void BundleSave(Bundle bundle, Document doc) {
        if (doc == null || doc.doc == null) return;
        try {
            File dir = Global.tmpDir != null ? Global.tmpDir : new File(System.getProperty("java.io.tmpdir"));
            File tmp = File.createTempFile("bundle", ".pdf", dir);
            doc.doc.save(tmp);
            bundle.putString("pdf_doc_path", tmp.getAbsolutePath());
        } catch (IOException ignored) {
        }
    }

    /** Opens the document that BundleSave named in the bundle, or returns null. */
    public static Document BundleRestore(Bundle bundle) {
        String path = bundle.getString("pdf_doc_path");
        if (path == null) return null;
        Document doc = new Document();
        return doc.Open(path, "") == 0 ? doc : null;
    }
}
