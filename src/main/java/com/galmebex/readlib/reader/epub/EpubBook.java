/*
 * Loads an unpacked EPUB for the reader and turns its chapters into HTML pages for a WebView. The
 * constructor takes the Book from the shelf entry and parses container.xml, the OPF package and
 * either the EPUB3 nav document or the EPUB2 NCX into a BookContext. It then flattens the TOC into
 * chapterList, and any parse failure ends construction with an EpubException. Page arithmetic, CFI
 * strings and base URLs all index the spine's ItemRefList by chapter number. composeHtmlCont2
 * reads a chapter file, decrypting it for non-unlimited books, shares the text through the static
 * AppContext.contentCache, and injects viewport, CSS and script assets that are read once and kept
 * in static UtilityKt fields.
 */
package com.galmebex.readlib.reader.epub;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.account.AccountInfo;
import com.galmebex.readlib.reader.epub.web_view_cont.FlUdnWebViewContainer;
import com.galmebex.readlib.v3.model.shelf.AbsShelfBook;
import app.epub.ManifestItemList;
import convert.TextConverter;
import app.util3.AppContext;
import app.util3.AppUtils;
import app.util3.LocaleTags;
import app.common.ContextUtils;
import download.BookFiles;
import app.util4.StringHelper;
import app.model.BookInfo;
import app.reader.FontSizes;
import app.reader.PageSource;
import app.library2.LibraryData;
import epub.manifest.ManifestItem;
import app.model3.Book;
import app.reader2.EpubLoadObserver;
import app.epub2.EpubPackage;
import app.device.ScreenUtils;
import epub.spine.ItemRef;
import epub.spine.ItemRefList;
import app.toc.BookContext;
import app.toc.TocEntry;
import app.toc.TocList;
import app.toc.TocNode;
import app.ui2.UtilityKt;
import app.math.FloatPair;
import app.video.UdnWebView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.crypto.engines.AESFastEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.helper.Validate;
import org.jsoup.nodes.Attributes;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * All public fields are final and set once in the constructor. navigation must exist before
 * chapterList, because the TOC list is built from navigation.toc.
 */
public class EpubBook {
    /**
     * Flat TOC in reading order, read by getChapterTitle and findChapterTitle. Its size is the
     * page count only for books where navigation.isVersionOne() holds.
     */
    @NonNull
    public final TocList chapterList;
    /**
     * Hosting reader activity. Its app supplies locale, day/night mode, text size and padding
     * settings, and it is the Context for asset reads and screen conversions.
     */
    @NonNull
    public final EpubAct act;
    /**
     * Parsed package plus TOC. Its spine itemRefs is the list that every chapter index in this
     * class refers to.
     */
    @NonNull
    public final BookContext navigation;
    @NonNull
    public final BookInfo bookContext;
    /**
     * Shelf entry whose epubFile field supplies epubFile below.
     */
    @NonNull
    public final AbsShelfBook<?> bookFile;
    /**
     * Cast to LibraryData.LendFormat wherever the unlimited flag, the simple-book flag, the item
     * id string or the localPath used as key input is needed.
     */
    @NonNull
    public final Book epubFile;
    /**
     * Passed with epubFile to BookFiles to locate the unpacked folder.
     */
    @NonNull
    public final AccountInfo settings;

    /**
     * Order matters here. epubFile must be resolved before parsing because the unpack folder path
     * is derived from it, and navigation must exist before chapterList is built. For books flagged
     * unlimited, the rendition version is forced to "2.0.0" right after parsing, before any other
     * method reads it.
     */
    public EpubBook(@NonNull EpubAct act, @NonNull BookInfo bookContext, @NonNull AccountInfo settings, @NonNull AbsShelfBook<?> bookFile) throws EpubException {
        this.act = act;
        this.bookContext = bookContext;
        this.settings = settings;
        this.bookFile = bookFile;
        Book epubFile = prvGetBookFile(bookFile);

        if (epubFile == null) {
            Log.e("Kai-E", "prvGetBookFile(): bookFile == null");
            throw new EpubException("prvGetBookFile(): bookFile == null");
        }

        this.epubFile = epubFile;
        BookContext navigation = prvParseEpubFile(act, settings, epubFile);
        if (((LibraryData.LendFormat) this.epubFile).isUnlimited()) {
            navigation.book.rendition.version = "2.0.0";
        }
        this.navigation = navigation;
        this.chapterList = prvInitChapterList(navigation);
    }

    /**
     * Builds a new TocList by letting each top-level entry of navigation.toc append itself through
     * TocNode.appendTo. The cast requires every entry to be a TocNode; otherwise a
     * ClassCastException stops construction.
     */
    @NonNull
    private static TocList prvInitChapterList(@NonNull BookContext navigation) {
        ArrayList<TocEntry> toc = navigation.toc;
        TocList catItemList = new TocList(1);
        for (TocEntry node : toc) {
            ((TocNode) node).appendTo(catItemList);
        }
        return catItemList;
    }

    /**
     * Returns null when the shelf entry has no Book, which the constructor turns into an
     * EpubException.
     */
    private static Book prvGetBookFile(@NonNull AbsShelfBook<?> bookFile) {
        return bookFile.epubFile;
    }

    /**
     * Every failure inside the labelled block leaves with break parse, keeping navigation null and
     * appending a reason to resultLog. The single check after the block then throws one
     * EpubException carrying all collected text. A null unpack folder path fails earlier with its
     * own exception.
     */
    @NonNull
    private static BookContext prvParseEpubFile(@NonNull EpubAct act, @NonNull AccountInfo settings, @NonNull Book epubFile) throws EpubException {
        String path = BookFiles.getUnpackEpubFolderPath2(act.app, settings, epubFile);
        if (path == null) {
            Log.e("Kai-E", "prvParseEpubFile(): path == null");
            throw new EpubException("prvParseEpubFile(): path == null");
        }

        BookContext navigation = null;
        StringBuffer resultLog = new StringBuffer();
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        dbFactory.setIgnoringElementContentWhitespace(true);
        parse:
        {
            DocumentBuilder dBuilder;
            try {
                // One DocumentBuilder is reused for container.xml, the OPF and the NCX, so all
                // three parse with the same settings.
                dBuilder = dbFactory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                Log.e("Kai-E", "from(): e = " + e);
                resultLog.append(e.getMessage());
                break parse;
            }

            // container.xml is read from its fixed place under the unpack folder. It is the only
            // entry point used to find the package document.
            File file = new File(UtilityKt.composePath(path, "META-INF/container.xml"));
            Document doc;
            try {
                doc = dBuilder.parse(file);
            } catch (IOException | SAXException e) {
                Log.e("Kai-E", "Epub.from(): e = " + e);
                resultLog.append(e.getMessage());
                break parse;
            }

            app.epub.ManifestItem opfItem = null;
            ArrayList<app.epub.ManifestItem> rootFileList = new ManifestItemList();
            Element rootElem = BookContext.getChildElement(doc, "container");
            if (rootElem != null) {
                Element rootfiles = BookContext.getChildElement(rootElem, "rootfiles");
                if (rootfiles != null) {
                    // Rootfile entries with an empty full-path are dropped here, so the chosen
                    // entry always has a non-empty fullPath to build a file from.
                    for (Element node : BookContext.getChildElements(rootfiles, "rootfile")) {
                        app.epub.ManifestItem item = new app.epub.ManifestItem(node);
                        if (!item.fullPath.isEmpty()) {
                            rootFileList.add(item);
                        }
                    }
                }
            }

            // Only the first rootfile whose media type is exactly application/oebps-package+xml is
            // used. Any further rootfiles listed in container.xml are ignored.
            for (app.epub.ManifestItem item : rootFileList) {
                if (item.mediaType.equals("application/oebps-package+xml")) {
                    opfItem = item;
                    break;
                }
            }

            if (opfItem == null) {
                Log.e("Kai-E", "Epub.from(): Can not find OPF file.");
                resultLog.append("Epub.from(): Can not find OPF file.");
                break parse;
            }

            File opfFile = new File(UtilityKt.composePath(path, opfItem.fullPath));
            Document opfDoc;
            try {
                opfDoc = dBuilder.parse(opfFile);
            } catch (SAXException | IOException e) {
                Log.e("Kai-E", "Epub.from(): e = " + e);
                resultLog.append(e.getMessage());
                break parse;
            }

            // The OPF's own directory is handed to EpubPackage as the base for the manifest paths
            // it holds.
            File opfDir = opfFile.getParentFile();
            if (opfDir != null) {
                EpubPackage epubPackage = new EpubPackage(opfDir.getAbsolutePath(), BookContext.getChildElement(opfDoc, "package"));

                // EPUB3
                ManifestItem navItem = null;
                // The first manifest item flagged as nav is taken as the navigation document.
                for (ManifestItem item : epubPackage.manifest.items) {
                    if (item.isNav()) {
                        navItem = item;
                        break;
                    }
                }
                // null here means no nav document was tried. An empty list means one was tried but
                // gave no entries. Both cases fall through to the NCX branch below.
                TocList catItemList = null;
                if (navItem != null) {
                    File file0 = new File(navItem.getFullPath());

                    org.jsoup.nodes.Document navDoc;
                    try {
                        // Jsoup reads the nav document as HTML in UTF-8, so the nav file need not
                        // be well-formed XML.
                        navDoc = Jsoup.parse(file0, StandardCharsets.UTF_8.name());
                    } catch (IOException e) {
                        Log.e("Kai-E", "Epub.from(): e = " + e);
                        resultLog.append(e.getMessage());
                        break parse;
                    }

                    File parentFile = file0.getParentFile();
                    if (parentFile == null) {
                        Log.e("Kai-E", "Epub.from(): file.getParentFile() == null.");
                        Log.e("Kai-E", "Epub.from(): file.getAbsolutePath() = " + file0.getAbsolutePath());
                        resultLog.append("Epub.from(): file.getParentFile() == null.");
                        break parse;
                    }

                    // TOC paths are resolved against the nav document's own directory, which may
                    // differ from the OPF directory.
                    String tocPath = parentFile.getAbsolutePath();
                    catItemList = new TocList(0);

                    org.jsoup.nodes.Element tocNavElem = null;
                    // Only nav elements directly under body are searched, and only the first whose
                    // epub:type is exactly "toc" is used. If none matches, catItemList stays empty
                    // and the NCX fallback runs.
                    for (Object navElem : BookContext.selectChildren(navDoc.body(), "nav")) {
                        org.jsoup.nodes.Element elem = (org.jsoup.nodes.Element) navElem;
                        if ("toc".equals(elem.attr("epub:type"))) {
                            tocNavElem = elem;
                            break;
                        }
                    }
                    if (tocNavElem != null) {
                        catItemList.parseNavHtml(tocPath, 1, BookContext.selectChildren(tocNavElem, "ol"));
                    }
                }

                // EPUB2
                if (catItemList == null || catItemList.size() == 0) {
                    // The spine's toc attribute names the NCX by manifest id. A missing or empty
                    // id leaves spineItem null and skips the NCX entirely.
                    String tocId = epubPackage.spine.toc;
                    ManifestItem spineItem = null;
                    if (tocId != null && !tocId.isEmpty()) {
                        for (ManifestItem item : epubPackage.manifest.items) {
                            // The id comparison is case-sensitive.
                            if (item.itemId.equals(tocId)) {
                                spineItem = item;
                                break;
                            }
                        }
                    }
                    if (spineItem != null) {
                        File file0 = new File(spineItem.getFullPath());

                        Document ncxDoc;
                        try {
                            ncxDoc = dBuilder.parse(file0);
                        } catch (SAXException | IOException e) {
                            Log.e("Kai-E", "Epub.from(): e = " + e);
                            resultLog.append(e.getMessage());
                            break parse;
                        }

                        File parentFile = file0.getParentFile();
                        if (parentFile == null) {
                            Log.e("Kai-E", "Epub.from(): file.getParentFile() == null.");
                            Log.e("Kai-E", "Epub.from(): file.getAbsolutePath() = " + file0.getAbsolutePath());
                            resultLog.append("Epub.from(): file.getParentFile() == null.");
                            break parse;
                        }

                        String tocPath = parentFile.getAbsolutePath();
                        // A fresh list replaces the empty one left by the nav attempt, so NCX
                        // entries never mix with nav entries.
                        catItemList = new TocList(0);
                        Element ncx = BookContext.getChildElement(ncxDoc, "ncx");
                        if (ncx != null) {
                            Element root = BookContext.getChildElement(ncx, "navMap");
                            if (root != null) {
                                // Only navPoint elements directly under navMap are passed in; any
                                // deeper levels are left to parseNcx.
                                catItemList.parseNcx(tocPath, 1, BookContext.getChildElements(root, "navPoint"));
                            }
                        }
                    }
                }

                // A non-null but empty list still yields a BookContext and only logs, so the book
                // opens with an empty chapterList. The else branch is reached only when there is
                // no nav item and no resolvable NCX item.
                if (catItemList != null) {
                    if (catItemList.size() == 0) {
                        Log.e("Kai-E", "Epub.from(): catItemList.size() == 0");
                    }
                    navigation = new BookContext(epubPackage, catItemList);
                } else {
                    resultLog.append("Epub.from(): Can not find TOC-NAV or NCX.");
                }
            } else {
                Log.e("Kai-E", "Epub.from(): file.getParentFile() == null.");
                Log.e("Kai-E", "Epub.from(): file.getAbsolutePath() = " + opfFile.getAbsolutePath());
                resultLog.append("Epub.from(): file.getParentFile() == null.");
            }
        }

        // A null navigation here means some step failed. The message joins every reason collected
        // in resultLog.
        if (navigation == null) {
            String message = "prvParseEpubFile(): " + resultLog;
            Log.e("Kai-E", message);
            throw new EpubException(message);
        }
        return navigation;
    }

    @NonNull
    public String getChapterTitle(int chapter) {
        if (chapter < 0 || chapter >= chapterList.size()) {
            return "?";
        }

        TocEntry catItem = chapterList.get(chapter);
        return catItem.title.replaceAll("\u3000", "");
    }

    /**
     * Maps a spine index to a TOC title and returns "" when nothing matches. For pre-paginated
     * books it walks backward from chapter to 0 and returns the title of the first spine item
     * whose path equals a TOC path, compared with case ignored. So if pages 4 and 5 have no TOC
     * entry but page 3 does, chapter 5 gets page 3's title. Reflowable books match only the given
     * spine item, with a case-sensitive compare after cutting any fragment.
     */
    @NonNull
    public String findChapterTitle(int chapter) {
        if (navigation.isPrePaginated()) {
            // Indices with no ItemRef are skipped rather than ending the search.
            for (int index = chapter; index >= 0; --index) {
                ItemRef itemRef = getItemRef(index);
                if (itemRef == null) {
                    continue;
                }

                String itemPath = itemRef.item.getFullPath();
                TocEntry catItem = null;

                for (Object entry : chapterList) {
                    TocEntry item = (TocEntry) entry;
                    // Unlike the reflowable branch, no fragment is cut here before comparing.
                    String path = UtilityKt.composePathCanonical(item.id, item.href);
                    if (StringHelper.equalsWithCaseOption(path, itemPath, false)) {
                        catItem = item;
                        break;
                    }
                }
                if (catItem != null) {
                    return catItem.title.replaceAll("\u3000", "");
                }
            }
        } else {
            ItemRef itemRef = getItemRef(chapter);
            if (itemRef != null) {
                for (Object entry : chapterList) {
                    TocEntry catItem = (TocEntry) entry;
                    String path = UtilityKt.composePathCanonical(catItem.id, catItem.href);
                    // Example: ".../ch2.xhtml#sec1" becomes ".../ch2.xhtml", so every anchor
                    // inside a file maps to that file's spine item. The first such TOC entry in
                    // list order wins.
                    int index = path.indexOf("#");
                    if (index >= 0) {
                        try {
                            path = path.substring(0, index);
                        } catch (Exception e) {
                            Log.e("Kai-E", "getCanonicalPath2(): e = " + e);
                        }
                    }

                    if (path.equals(itemRef.item.getFullPath())) {
                        return catItem.title.replaceAll("\u3000", "");
                    }
                }
            }
        }
        return "";
    }

    /**
     * For books that are not version one, the count is the number of spine items; otherwise it is
     * the number of TOC entries. calChapterPage2 and getPageRatio use it as the chapter count.
     */
    public int getPageCount() {
        if (!navigation.isVersionOne()) {
            return getItemRefList().size();
        }
        return chapterList.size();
    }

    /**
     * Returns the page count stored on the spine item once it has been set. An unset count or an
     * unknown index gives 0, which the page arithmetic treats as a chapter with no pages.
     */
    public int getChapterPages(int chapter) {
        ItemRef itemRef = getItemRef(chapter);
        
        if (itemRef == null) {
            Log.e("Kai-E", "prvGetChapterPages(): itemRef == null");
            Log.e("Kai-E", "prvGetChapterPages(): chapter = " + chapter);
            return 0;
        }
        
        if (itemRef.hasPages()) {
            return itemRef.getPages();
        }
        
        return 0;
    }

    /**
     * Converts a book-wide page number into (chapter, page within chapter) by subtracting each
     * chapter's page count until the remainder fits. Example with counts 5, 0, 4 and page 7:
     * chapter 0 leaves 2, chapter 1 is skipped for having 0 pages, and chapter 2 yields (2, 2). A
     * page at or past the total returns null.
     */
    @Nullable
    public FloatPair calChapterPage2(int page) {
        int chapterCount = getPageCount();

        for (int chapter = 0; chapter < chapterCount; ++chapter) {
            int chapterPageSum = getChapterPages(chapter);

            if (chapterPageSum > 0) {
                if (page < chapterPageSum) {
                    return new FloatPair(Integer.valueOf(chapter), Integer.valueOf(page), 0);
                }

                page -= chapterPageSum;
            }
        }

        Log.e("Kai-E", "calChapterPage(): return null");
        return null;
    }

    /**
     * Inverse of calChapterPage2: sums the page counts of all earlier chapters and adds the page
     * within the chapter. Example with counts 5 and 4 and chapterPage (2, 3): the sum is 9,
     * decremented to 8, and 3 + 1 + 8 gives 12, the same as 9 + 3. Chapter 0 returns the page
     * directly without the loop.
     */
    public int getPageIndex(@NonNull FloatPair chapterPage) {
        if (((Integer) chapterPage.first).intValue() == 0) {
            return ((Integer) chapterPage.second).intValue();
        }

        int pageCount = 0;
        for (int chapter = 0; chapter < ((Integer) chapterPage.first).intValue(); ++chapter) {
            pageCount += getChapterPages(chapter);
        }

        pageCount--;
        return ((Integer) chapterPage.second).intValue() + 1 + pageCount;
    }

    /**
     * When every spine item has a page count, the ratio is (global index + 1) / total pages, so
     * the last page gives exactly 1; for example, index 11 of 12 pages gives 1.0. A total of 0
     * returns 0 instead of dividing. Otherwise it falls back to chapter number / getPageCount, a
     * coarse ratio in which the first chapter reports 0.
     */
    public float getPageRatio(@NonNull FloatPair chapterPage) {
        int totalPages = getPageCount();
        int curPageIndex;

        ItemRefList itemRefList = getItemRefList();
        if (itemRefList.allPagesSet()) {
            totalPages = itemRefList.getTotalPages();

            if (totalPages == 0) {
                return 0f;
            }

            curPageIndex = getPageIndex(chapterPage);
            curPageIndex += 1;
            return (float) curPageIndex / totalPages;
        } else {
            Log.w("Kai-W", "calPageRatio(): !itemRefList.isCalPageFinished()");

            curPageIndex = ((Integer) chapterPage.first).intValue();
            return (float) curPageIndex / totalPages;
        }
    }

    @Nullable
    public String composeBaseUrl2(int chapter) {
        ItemRef itemRef = getItemRef(chapter);
        if (itemRef == null) {
            Log.e("Kai-E", "composeBaseUrl(): itemRef == null");
            Log.e("Kai-E", "composeBaseUrl(): chapter = " + chapter);
            return null;
        }

        String path = itemRef.item.getFullPath();
        File parentFile = new File(path).getParentFile();
        
        if (parentFile == null) {
            Log.e("Kai-E", "composeBaseUrl(): parentFile == null");
            return null;
        }

        return "file://" + parentFile.getAbsolutePath() + "/";
    }

    /* EPUB CFI */

    @Nullable
    public String composeCfiStrHtml2(int chapter) {
        // Fills a template with the item id string and the spine step, then removes the HTML part
        // entirely, so the result points at the spine item itself. Example for chapter 0 whose
        // itemref id is "c1": "<item id>.epub#epubcfi(/6/2[c1]!)". Returns null when the chapter
        // has no ItemRef.
        String itemRefSeg = composeItemRefCfiSeg2(chapter);
        if (itemRefSeg == null) {
            Log.e("Kai-E", "composeCfiStrHtml(): itemRefSeg == null");
            Log.e("Kai-E", "composeCfiStrHtml(): chapter = " + chapter);
            return null;
        }

        return "[file-name].epub#epubcfi(/6/[itemRef-cfi-seg]!/[html-cfi-seg])"
                .replace("[file-name]", ((LibraryData.LendFormat) epubFile).getItemIdString())
                .replace("[itemRef-cfi-seg]", itemRefSeg)
                .replace("/[html-cfi-seg]", "");
    }

    /**
     * Element steps in a CFI are even numbers, so spine index n becomes step (n + 1) * 2: chapter
     * 0 gives "2" and chapter 3 gives "8". A non-empty itemref id is appended in brackets, as in
     * "8[ch4]"; an empty id gives the bare step.
     */
    @Nullable
    public String composeItemRefCfiSeg2(int chapter) {
        ItemRef itemRef = getItemRef(chapter);
        if (itemRef == null) {
            Log.e("Kai-E", "composeItemRefCfiSeg(): itemRef == null");
            return null;
        }

        String seg = String.valueOf((chapter + 1) * 2);
        return !itemRef.id.isEmpty() ? seg + "[" + itemRef.id + "]" : seg;
    }

    /**
     * All chapter-indexed methods go through here. A null result is logged by callers, which then
     * return a neutral value such as 0, "" or null.
     */
    @Nullable
    public ItemRef getItemRef(int chapter) {
        return navigation.book.spine.itemRefs.getItemRef(chapter);
    }

    /**
     * Returns the spine list held by navigation itself, so the selected flags set in
     * composeHtmlCont2 are seen by every caller of this method.
     */
    @NonNull
    public ItemRefList getItemRefList() {
        return navigation.book.spine.itemRefs;
    }

    /* HTML Contents */

    @Nullable
    public HtmlContent composeHtmlCont2(int chapter, boolean useDirectScroll, @Nullable EpubLoadObserver.StartPara startPara) {
        // Builds the page for one spine item in two stages. First it gets the text from the shared
        // cache or from disk, decrypting when needed. Then it wraps the text in a fixed XHTML
        // template for version-one books, or rewrites the chapter's own head and body with Jsoup
        // otherwise. A missing ItemRef or a read, key or decrypt failure yields null.
        String cont = null;
        StringBuilder stringBuffer = new StringBuilder();
        ItemRef itemRef = getItemRef(chapter);

        if (itemRef != null) {
            String path = itemRef.item.getFullPath();
            // The converted text is served only when the UI locale is simplified Chinese and the
            // book is flagged as simple; both conditions are required.
            boolean isSimplifiedLocale = act.app.getLocaleTag().equals(LocaleTags.simplifiedChineseTag);

            boolean isSimplifiedChinese = isSimplifiedLocale && ((LibraryData.LendFormat) epubFile).isSimpleBook();

            AppContext.CacheEntry cacheEntry = null;
            // The cache is a static list shared across books, searched linearly by the chapter
            // file's full path under its own lock.
            synchronized (AppContext.contentCache) {
                for (Object entry : AppContext.contentCache) {
                    AppContext.CacheEntry item = (AppContext.CacheEntry) entry;
                    if (item.key.equals(path)) {
                        cacheEntry = item;
                        break;
                    }
                }
            }

            if (cacheEntry != null) {
                // Cached entries already hold the version-one trim and the converted text, so a
                // hit skips reading, decryption and trimming.
                cont = isSimplifiedChinese ? cacheEntry.altContent : cacheEntry.content;
            } else {
                boolean readFailed = false;
                // Without an explicit charset, the reader uses the platform default, which is
                // UTF-8 on Android.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(path)))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuffer.append(line);

                        // readLine drops line terminators. They are restored only for books that
                        // are not version one, so version-one text is joined into a single line.
                        if (!navigation.isVersionOne()) {
                            stringBuffer.append("\n");
                        }
                    }
                } catch (IOException e) {
                    Log.e("Kai-E", "prvReadHtmlCont(): e = " + e);
                    Log.e("Kai-E", "prvReadHtmlCont(): chapter = " + chapter);
                    readFailed = true;
                }

                if (!readFailed) {
                    // Decryption applies to every chapter of a non-unlimited book except the nav
                    // document. Unlimited books and nav files are used as read.
                    if (!((LibraryData.LendFormat) epubFile).isUnlimited() && !itemRef.item.isNav()) {
                        String key = ((LibraryData.LendFormat) epubFile).localPath;

                        // A missing or empty localPath leaves no key input, so cont stays null and
                        // the method returns null.
                        if (key == null || key.isEmpty()) {
                            Log.e("Kai-E", "prvReadHtmlCont(): key = " + key);
                            Log.e("Kai-E", "prvReadHtmlCont(): chapter = " + chapter);
                        } else {
                            // The file text is Base64. The decoded bytes go through AES in CBC
                            // mode with padding, using as key the 16-byte MD5 digest of localPath
                            // in UTF-8.
                            byte[] inputBuf = Base64.decodeBase64(stringBuffer.toString());
                            byte[] outputBuf;

                            try {
                                byte[] keyBuf = DigestUtils.md5(key.getBytes("UTF-8"));
                                PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
                                        new CBCBlockCipher(new AESFastEngine()));
                                cipher.init(false, new KeyParameter(keyBuf));

                                ByteArrayInputStream bin = new ByteArrayInputStream(inputBuf);
                                ByteArrayOutputStream bout = new ByteArrayOutputStream();

                                int cachCount = 1024;
                                byte[] bufCach = new byte[cachCount];
                                byte[] inBufCach = new byte[cipher.getOutputSize(cachCount)];

                                int revCount;
                                // The input is fed in 1024-byte chunks. processBytes may hold back
                                // the last block, so doFinal below is needed to emit it and remove
                                // the padding.
                                while ((revCount = bin.read(bufCach)) > -1) {
                                    int outBufCount = cipher.processBytes(bufCach, 0, revCount, inBufCach, 0);

                                    if (outBufCount > 0) {
                                        bout.write(inBufCach, 0, outBufCount);
                                    }
                                }

                                int outBufCount = cipher.doFinal(inBufCach, 0);
                                if (outBufCount > 0) {
                                    bout.write(inBufCach, 0, outBufCount);
                                }

                                outputBuf = bout.toByteArray();
                                cont = new String(outputBuf, StandardCharsets.UTF_8);
                            } catch (Exception e) {
                                Log.e("Kai-E", "prvReadHtmlCont(): e = " + e);
                            }
                        }
                    } else {
                        cont = stringBuffer.toString();
                    }
                }

                if (cont != null) {
                    if (navigation.isVersionOne()) {
                        // Keeps only the part between the first closing '>' and the last 7 characters
                        try {
                            // The trim acts on the converter's output. Example: "<x>abc</root>"
                            // keeps "abc", since "</root>" is exactly 7 characters. Text too short
                            // for the range throws, and the chapter then becomes "".
                            TextConverter converter = new TextConverter(5);
                            cont = "" + converter.convert(cont).substring(converter.convert(cont).indexOf(">") + 1,
                                    converter.convert(cont).length() - 7);
                        } catch (Exception e) {
                            Log.e("Kai-E", "prvReadHtmlCont(): e = " + e);
                            cont = "";
                        }
                    }

                    // Both forms are cached together, so a later locale switch is served from the
                    // cache. The original text is cached even when the converted one is returned.
                    String altCont = AppContext.toSimplifiedChinese(cont);
                    synchronized (AppContext.contentCache) {
                        AppContext.CacheEntry newCacheEntry = new AppContext.CacheEntry(path, cont, altCont);
                        AppContext.contentCache.add(newCacheEntry);
                    }

                    if (isSimplifiedChinese) {
                        cont = altCont;
                    }
                }
            }
        } else {
            Log.e("Kai-E", "prvReadHtmlCont(): itemRef == null");
            Log.e("Kai-E", "prvReadHtmlCont(): chapter = " + chapter);
        }

        if (cont == null) {
            Log.e("Kai-E", "composeHtmlCont(): cont == null");
            return null;
        }

        HtmlContent htmlCont;

        // The version-one page gets an inline viewport and CSS, the shared and reflow scripts, a
        // day_mode or night_mode body class, the indicator div and the reader script. Its viewport
        // is a reflowable PageSize with no original size.
        if (navigation.isVersionOne()) {
            try {
                String bodyClass = "class='[class]'".replace("[class]", act.app.isDayMode() ? "day_mode" : "night_mode");
                String page = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n<html id='udn_document' xmlns=\"http://www.w3.org/1999/xhtml\">\n<head><title></title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>"
                        + prvComposeViewportMeta(false) + "<style>\n" + prvComposeCss()
                        + "</style>\n<script src=\"file:///android_asset/js/epub_common.js\"></script>\n<script src=\"file:///android_asset/js/epub_reflow.js\"></script>\n<script src=\"file:///android_asset/test.js\"></script>\n<script src=\"file:///android_asset/EpubSearchFunc.js\"></script>\n</head>\n<body "
                        + bodyClass + ">\n" + cont + "\n<div id=\"indicator\"></div>\n" + composeScriptCont(chapter, startPara) + "</body></html>";
                htmlCont = new HtmlContent(page);
                htmlCont.viewport = new PageSize(act, false, false);
            } catch (Exception e) {
                Log.d("Kai-D", "prvComposeHtmlContV1(): e = " + e);
                htmlCont = null;
            }
        } else {
            // The chapter's fixed or reflowable layout decides the viewport meta, the stylesheet
            // and which layout script is injected.
            org.jsoup.nodes.Document doc = Jsoup.parse(cont);
            org.jsoup.nodes.Element head = doc.head();

            PageSize viewportSize = null;
            boolean isFix = navigation.isFixedChapter(chapter);

            if (head != null) {
                boolean hasViewport = false;

                // Only direct children of head are checked. Every meta named viewport, compared
                // with case ignored, is rewritten, and the last one decides viewportSize.
                for (Object child : head.select(">*")) {
                    org.jsoup.nodes.Element elem = (org.jsoup.nodes.Element) child;
                    if (!elem.tagName().toLowerCase().equals("meta")) {
                        continue;
                    }

                    if (StringHelper.equalsWithCaseOption(elem.attr("name"), "viewport", false)) {
                        hasViewport = true;

                        viewportSize = new PageSize(act, isFix, useDirectScroll);
                        FloatPair originWh = new FloatPair(2);
                        String viewportCont = elem.attr("content");

                        // Parses the original width and height from the viewport content
                        boolean result = false;
                        // Example: "width=600, height=800" is split on commas, each segment is
                        // trimmed and split on '=', giving 600 and 800. Unknown keys such as
                        // initial-scale only log. A segment without '=' or a non-numeric value
                        // throws and is caught, leaving result false.
                        try {
                            Float width = null;
                            Float height = null;
                            for (String seg : viewportCont.split(",")) {
                                String[] keyValue = seg.trim().split("=");
                                switch (keyValue[0]) {
                                    case "height":
                                        height = Float.parseFloat(keyValue[1]);
                                        break;
                                    case "width":
                                        width = Float.parseFloat(keyValue[1]);
                                        break;
                                    default:
                                        Log.w("Kai-W", "WHF.fromViewportCont(): Unexpected strArr2[0]: " + keyValue[0]);
                                        Log.w("Kai-W", "WHF.fromViewportCont(): cont = " + viewportCont);
                                        break;
                                }
                            }
                            if (width != null && height != null) {
                                originWh.first = width;
                                originWh.second = height;
                                result = true;
                            } else {
                                Log.e("Kai-E", "WHF.fromViewportCont(): w == null || h == null");
                                Log.e("Kai-E", "WHF.fromViewportCont(): cont = " + viewportCont);
                                Log.e("Kai-E", "WHF.fromViewportCont(): w = " + width);
                                Log.e("Kai-E", "WHF.fromViewportCont(): h = " + height);
                            }
                        } catch (Exception e) {
                            Log.e("Kai-E", "WHF.fromViewportCont(): e = " + e);
                            Log.e("Kai-E", "WHF.fromViewportCont(): cont = " + viewportCont);
                        }

                        // Fits the original aspect ratio inside the expected box. For an original
                        // of 600×800 the ratio is 0.75; with a box of 400×700 the height becomes
                        // 400 / 0.75 ≈ 533.3, which fits, so only the height shrinks. With a box
                        // of 600×400 the height would be 800, too tall, so the width becomes 400 ×
                        // 0.75 = 300.
                        if (result) {
                            float ratio = (Float) originWh.first / (Float) originWh.second;
                            float expectedHeight = (Float) viewportSize.expWh.first / ratio;
                            if (expectedHeight <= (Float) viewportSize.expWh.second) {
                                viewportSize.expWh.second = expectedHeight;
                            } else {
                                float expectedWidth = (Float) viewportSize.expWh.second * ratio;
                                if (expectedWidth <= (Float) viewportSize.expWh.first) {
                                    viewportSize.expWh.first = expectedWidth;
                                } else {
                                    Log.e("Kai-E", "prvProcViewportElemV2(): Can't find expected width/height");
                                }
                            }
                            viewportSize.originWh = originWh;
                        } else {
                            Log.e("Kai-E", "prvProcViewportElemV2(): !originWh.fromViewportCont(elemViewport.attr(Const.CONTENT))");
                        }

                        // The meta is rewritten to the fitted size with scaling disabled,
                        // replacing the book's own values. When parsing failed, it carries the
                        // unfitted expected size.
                        String content = "width=[width],height=[height],user-scalable=no,initial-scale=1"
                                .replace("[width]", String.valueOf((Float) viewportSize.expWh.first))
                                .replace("[height]", String.valueOf((Float) viewportSize.expWh.second));
                        elem.attr("content", content);
                    }
                }

                // Without a viewport meta, a default one is appended and originWh stays null.
                if (!hasViewport) {
                    if (isFix) {
                        Log.e("Kai-E", "prvComposeHtmlCont2(): isFix && !hasViewport");
                    }
                    viewportSize = new PageSize(act, isFix, useDirectScroll);
                    String content = prvComposeViewportMeta(isFix);
                    head.append(content);
                } else if (!isFix) {
                    Log.i("Kai-I", "************************************************");
                    Log.i("Kai-I", "prvComposeHtmlCont2(): !isFix && hasViewport");
                    Log.i("Kai-I", "************************************************");
                }

                head.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");

                // The bundled stylesheet is added only for reflowable chapters; fixed ones keep
                // their own layout.
                if (!isFix) {
                    head.append("<link href=\"file:///android_asset/epub_simp.css\" type=\"text/css\" rel=\"stylesheet\"/>");
                }

                head.append("<script src=\"file:///android_asset/js/epub_common.js\"></script>");

                // Fixed chapters get epub_fix.js, and reflowable ones get epub_reflow.js plus
                // test.js. epub_common.js and EpubSearchFunc.js are added in both cases.
                if (isFix) {
                    head.append("<script src=\"file:///android_asset/js/epub_fix.js\"></script>");
                } else {
                    head.append("<script src=\"file:///android_asset/js/epub_reflow.js\"></script>");
                    head.append("<script src=\"file:///android_asset/test.js\"></script>");
                }

                head.append("<script src=\"file:///android_asset/EpubSearchFunc.js\"></script>");
            }

            org.jsoup.nodes.Element body = doc.body();
            if (body != null) {
                // In night mode, "night_mode" is added to the body's class list without
                // duplicates. For example, "chapter  night_mode" becomes "chapter night_mode" and
                // an empty class becomes "night_mode". Day mode leaves the classes untouched.
                if (!act.app.isDayMode()) {
                    Validate.notNull("night_mode");
                    String oldClassValue = body.attr("class").trim();
                    Set<String> setList = new LinkedHashSet<>(Arrays.asList(oldClassValue.split("\\s+")));
                    setList.remove("");
                    setList.add("night_mode");

                    Validate.notNull(setList);

                    if (setList.isEmpty()) {
                        Attributes elementAttrs = body.attributes();
                        if (elementAttrs.hasKey("class")) {
                            elementAttrs.remove("class");
                        }
                    } else {
                        body.attributes().put("class", StringUtil.join(setList, " "));
                    }
                }

                // A body with its own inline style is left unchanged and its ItemRef is marked
                // selected. Otherwise the font scale is text size over 16: a text size of 20 gives
                // "font-size:1.25em" and clears selected. At exactly 16 no style is written and
                // selected keeps its previous value.
                if (!body.attr("style").isEmpty()) {
                    ItemRef styledItemRef = getItemRef(chapter);
                    if (styledItemRef != null) {
                        styledItemRef.selected = true;
                    }
                } else {
                    float defaultFontSize = 16.0f;
                    float fontScale = act.app.getEpubTextSize() / defaultFontSize;
                    if (fontScale != 1.0f) {
                        ItemRef scaledItemRef = getItemRef(chapter);
                        if (scaledItemRef != null) {
                            scaledItemRef.selected = false;
                        }
                        String bodyContent = "font-size:[fontSize]".replace("[fontSize]", fontScale + "em");
                        body.attr("style", bodyContent);
                    }
                }

                // Fixed pages get a script that defines the item id, the chapter and the original
                // and expected viewport sizes before the fix-init script. The ORIGIN values print
                // as null when no viewport size was parsed.
                if (isFix) {
                    if (viewportSize == null) {
                        Log.e("Kai-E", "prvComposeHtmlCont2(): viewportWhData == null");
                        viewportSize = new PageSize(act, isFix, useDirectScroll);
                    }

                    StringBuilder jsScriptContent = new StringBuilder("<script type=\"text/javascript\">\nvar TARGET_ITEM_ID = '");
                    jsScriptContent.append(((LibraryData.LendFormat) epubFile).getItemIdString())
                            .append("';\nvar TARGET_CHAPTER = ").append(chapter)
                            .append(";\nvar ORIGIN_VIEWPORT_WIDTH = ").append(viewportSize.originWh != null ? (Float) viewportSize.originWh.first : null)
                            .append(";\nvar ORIGIN_VIEWPORT_HEIGHT = ").append(viewportSize.originWh != null ? (Float) viewportSize.originWh.second : null)
                            .append(";\nvar EXP_VIEWPORT_WIDTH = ").append((Float) viewportSize.expWh.first)
                            .append(";\nvar EXP_VIEWPORT_HEIGHT = ").append((Float) viewportSize.expWh.second).append(";\n");

                    // The init script is read from assets on first use and kept in a static field
                    // for all later pages.
                    String fixInitJs = UtilityKt.fixInitScript;
                    if (fixInitJs == null) {
                        fixInitJs = AppUtils.readAssetText(act, "js/epub_fix_init.js");
                        UtilityKt.fixInitScript = fixInitJs;
                    }

                    String scriptContent = jsScriptContent.append(fixInitJs).append("</script>").toString();
                    body.append(scriptContent);
                } else {
                    // Reflowable pages get the indicator div and the reader script. A failure
                    // while building the script is logged, and the page is still returned without
                    // it.
                    body.append("<div id=\"indicator\"></div>");

                    try {
                        body.append(composeScriptCont(chapter, startPara));
                    } catch (Exception e) {
                        Log.e("Kai-E", "prvComposeHtmlCont2(): e = " + e);
                    }
                }
            }

            // The rewritten document is serialized whole, with the added head and body parts
            // included.
            htmlCont = new HtmlContent(doc.outerHtml());
            htmlCont.viewport = viewportSize;
        }
        return htmlCont;
    }

    /**
     * Builds the inline script that passes layout settings and the start position to the reader
     * JavaScript, then appends the bundled reader scripts. Width is UdnWebView.reflowPadding and
     * height is viewHeight / density, so 1920 / 3 gives 640. The note padding is density times the
     * chosen padding option.
     */
    @NonNull
    public final String composeScriptCont(int chapter, @Nullable EpubLoadObserver.StartPara startPara) {
        AppContext app = act.app;
        int columnPaddingGap;
        // Padding settings 0 and 1 pick the first two size options; any other value picks the
        // third.
        switch (app.getEpubPadding()) {
            case 0:
                columnPaddingGap = FontSizes.sizeOptions[0];
                break;
            case 1:
                columnPaddingGap = FontSizes.sizeOptions[1];
                break;
            default:
                columnPaddingGap = FontSizes.sizeOptions[2];
                break;
        }

        StringBuilder scriptContent = new StringBuilder();
        scriptContent.append("<script type=\"text/javascript\">\nvar WIDTH_VIEWPORT = ").append(UdnWebView.reflowPadding)
                .append(";\nvar HEIGHT_VIEWPORT = ").append((int) (EpubAct.viewHeight / AppContext.density))
                .append(";\nvar TARGET_ITEM_ID = '").append(((LibraryData.LendFormat) epubFile).getItemIdString())
                .append("';\nvar TARGET_CHAPTER = ").append(chapter)
                .append(";\nvar PADDING_GAP_GROUP = 0;\nvar PAGE_MARGIN = ").append(FontSizes.sizeFor(act.app))
                .append(";\nvar PADDING_NOTE_GROUP = ").append(AppContext.density * columnPaddingGap).append(";\n");

        // Start position variants are checked in this order: an element reference as JSON with id
        // and startPos, then a paragraph index written as page=N, then a scroll position JSON with
        // x, y and useDirectScroll written as pos=.... Example: paraIndex 4 gives var mStartPara =
        // 'page=4';. A null startPara declares mStartPara as null, while a non-null one matching
        // no variant adds only an empty line.
        String startParaContent;
        if (startPara != null) {
            startParaContent = "";
            if (startPara.chapterRef != null) {
                EpubLoadObserver.ChapterRef elemIdInfo = startPara.chapterRef;
                String jsonCont = "";
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", elemIdInfo.id);
                    jsonObject.put("startPos", elemIdInfo.index);
                    jsonCont = jsonObject.toString();
                } catch (JSONException e) {
                    Log.e("Kai-E", "ElemIdInfo.toJsonCont(): e = " + e);
                }
                startParaContent = "var mStartPara = '[startPara]';".replace("[startPara]", "elemIdInfo=" + jsonCont);
            } else if (startPara.paraIndex >= 0) {
                startParaContent = "var mStartPara = '[startPara]';".replace("[startPara]", "page=" + startPara.paraIndex);
            } else if (startPara.pageSource != null) {
                PageSource scrollPos = startPara.pageSource;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("x", scrollPos.x);
                    jsonObject.put("y", scrollPos.y);
                    jsonObject.put("useDirectScroll", scrollPos.useDirectScroll);
                    startParaContent = jsonObject.toString();
                } catch (JSONException e) {
                    Log.e("Kai-E", "toJsonCont(): e = " + e);
                }
                // On a JSON error the text stays empty, giving 'pos='.
                startParaContent = "var mStartPara = '[startPara]';".replace("[startPara]", "pos=" + startParaContent);
            }
        } else {
            startParaContent = "var mStartPara = '[startPara]';".replace("'[startPara]'", "null");
        }
        scriptContent.append(startParaContent).append("\n");

        // The three reader scripts are joined in this order and read once into a static field.
        String jsContent = UtilityKt.readerScript;
        if (jsContent == null) {
            jsContent = AppUtils.readAssetText(act, "EpubJSFunction.js") + AppUtils.readAssetText(act, "reader_adapter.js")
                    + AppUtils.readAssetText(act, "reader.js");
            UtilityKt.readerScript = jsContent;
        }
        return scriptContent.append(jsContent).append("\n</script>").toString();
    }

    /**
     * Fixed layout uses device width and height. Reflowable pages set width to
     * UdnWebView.reflowPadding and height to the view height over density. With viewHeight 1920,
     * density 3 and reflowPadding 400, the content starts "width=400,height=640".
     */
    @NonNull
    public final String prvComposeViewportMeta(boolean isFix) {
        if (isFix) {
            return "<meta name='viewport' content='width=device-width,height=device-height,user-scalable=no,initial-scale=1.0'/>\n";
        }
        return "<meta name='viewport' content='width=device-width,height=[height],user-scalable=no,initial-scale=1.0'/>\n"
                .replace("[height]", String.valueOf((int) (EpubAct.viewHeight / AppContext.density)))
                .replace("device-width", String.valueOf(UdnWebView.reflowPadding));
    }

    @NonNull
    public final String prvComposeCss() {
        String cssStr = UtilityKt.epubCss;
        if (cssStr == null) {
            cssStr = AppUtils.readAssetText(act, "epub_0921.css");
            UtilityKt.epubCss = cssStr;
        }

        StringBuilder cssContentBuilder = new StringBuilder();
        cssContentBuilder.append("height: [height];\n".replace("[height]", getPageHeightPx()));

        // Horizontal scrolling lays the text out in CSS columns with a gap of twice the page
        // margin; a margin of 20 gives a gap of 40px.
        if (act.app.isEpubScrollHorizontal()) {
            int columnGap = FontSizes.sizeFor(act.app) * 2;
            cssContentBuilder.append("    -webkit-column-width: [webkit-column-width];\n    -webkit-column-gap: [webkit-column-gap];\n"
                    .replace("[webkit-column-width]", getColumnWidth(columnGap) + "px")
                    .replace("[webkit-column-gap]", columnGap + "px"));
        }

        cssContentBuilder.append("    font-size: [font-size];\n".replace("[font-size]", act.app.getEpubTextSize() + "px"))
                .append("    margin-top: [margin-top];\n".replace("[margin-top]", "3em"))
                .append("    margin-bottom: [margin-bottom];\n".replace("[margin-bottom]", "0em"));

        // Left and right margins both equal the page margin in px.
        String fontSizeMargin = FontSizes.sizeFor(act.app) + "px";
        cssContentBuilder.append("    margin-left: [margin-left];\n".replace("[margin-left]", fontSizeMargin))
                .append("    margin-right: [margin-right];".replace("[margin-right]", fontSizeMargin));

        return cssStr.replace("/*[%body_css%]*/", cssContentBuilder.toString())
                .replace("/*[Android_Def_Locker_1]", "")
                .replace("[Android_Def_Locker_2]*/", "");
    }

    /**
     * On extra-large screens in landscape, two columns share the width minus three gaps:
     * reflowPadding 1000 and gap 40 give (1000 − 120) / 2 = 440. Otherwise one column spans the
     * full reflowPadding.
     */
    public float getColumnWidth(int columnGap) {
        boolean enablePadding = ScreenUtils.isXLargeScreen(act) && ScreenUtils.isLandscape(act);
        if (enablePadding) {
            return (UdnWebView.reflowPadding - columnGap * 3) / 2.0f;
        }
        return UdnWebView.reflowPadding;
    }

    /**
     * The view height is divided by density as a float, so 1920 / 3 gives "640.0px".
     */
    public static String getPageHeightPx() {
        return EpubAct.viewHeight / AppContext.density + "px";
    }

    /* Html Content */

    public static class HtmlContent {
        /**
         * The full page text handed to the WebView. viewport is the size the page was laid out
         * for, or null.
         */
        @NonNull
        public final String content;
        @Nullable public PageSize viewport;

        /**
         * Private, so pages are created only by composeHtmlCont2.
         */
        private HtmlContent(String content) {
            this.content = content;
        }
    }

    /* Underlying types */

    public static class PageSize {
        // Original viewport width and height of the page content
        @Nullable public FloatPair originWh;
        // Expected viewport width and height
        @NonNull
        public final FloatPair expWh;
        
        /**
         * The expected size is derived from the container's screen rectangle, converted with
         * pxToDp. Height comes from its bottom edge. Width comes from its right edge for fixed
         * layout, halved when useDirectScroll is set, and is reflowPadding for reflowable pages.
         * For example, a right edge that converts to 360 gives 180 with direct scroll.
         */
        private PageSize(Context context, boolean isFix, boolean useDirectScroll) {
            float expectedWidth;
            if (isFix) {
                if (useDirectScroll) {
                    expectedWidth = ContextUtils.pxToDp(context, FlUdnWebViewContainer._screenRect.getRightInt()) / 2.0f;
                } else {
                    expectedWidth = ContextUtils.pxToDp(context, FlUdnWebViewContainer._screenRect.getRightInt());
                }
            } else {
                expectedWidth = UdnWebView.reflowPadding;
            }

            float expectedHeight = ContextUtils.pxToDp(context, FlUdnWebViewContainer._screenRect.getBottomInt());
            expWh = new FloatPair(Float.valueOf(expectedWidth), Float.valueOf(expectedHeight));
        }

        /**
         * Lists both pairs, with originWh possibly null, for log output.
         */
        @NonNull
        @Override
        public String toString() {
            return StringHelper.arrayToString(originWh, expWh);
        }
    }

    /**
     * The constructor is private, so only EpubBook raises this exception; callers can only catch
     * it.
     */
    public static class EpubException extends Exception {
        private EpubException(String message) {
            super(message);
        }
    }
}
