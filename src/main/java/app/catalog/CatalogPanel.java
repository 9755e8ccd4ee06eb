/*
 * Drives a three-tab side panel over the reader. The constructor binds the list, the empty-state
 * text and the tab buttons to one shared click listener. selectTab then rebuilds the list for
 * contents, bookmarks or notes and swaps the item click and long-click handlers. Each selection
 * goes to the CatalogHost, whose subinterfaces decide how a contents entry opens (by URI or by
 * page index), and the panel hides itself after each choice. addOutlines fills outlineItems and
 * pageNumbers by a recursive walk that shares the depth and title fields. Each tab switch can also
 * log an analytics event and, for the 2B app type, a page view.
 */
package app.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.radaee.pdf.Document;
import com.galmebex.dp.books.lib.android.R;

import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;
import app.sync3.BaseSyncItem;
import app.books.UrlTemplate;
import app.ui2.UtilityKt;
import app.model.BookInfo;
import app.library2.LibraryData;
import app.util2.LogUtil;
import app.model3.Book;
import app.media.view.AbsPdfActivity;
import app.sync.model3.SyncItem;
import app.toc.TocEntry;
import app.toc.TocList;
import app.util3.AppContext;
import app.util3.UrlTemplates;

/**
 * Implements the "Catalog" view in the app's viewers. This panel provides access
 * to the book contents, bookmarks, and notes, and includes the menu to export notes.
 */
public class CatalogPanel {
    /**
     * Receives every user choice; its runtime subtype (UriHost or PageJumpHost) decides how a
     * contents entry is opened.
     */
    public final @NonNull CatalogHost host;
    public final @NonNull View view;
    public final @NonNull BookInfo book;
    /**
     * Cast to LibraryData.LendFormat wherever lend details are needed: export logging and the 2B
     * page-view names.
     */
    public final @NonNull Book source;
    /**
     * Supplies the settings and the possibly null Firebase instance passed to every logged event.
     */
    public final @NonNull AnalyticsTracker analytics;

    public ListView listView;
    public TextView emptyText;
    public Button contentsButton;
    public Button bookmarksButton;
    public Button notesButton;
    public Button outputButton;

    /**
     * Installed as is by selectTab(0), so it must be assigned before a contents item is clicked,
     * because the click handler reads its data list.
     */
    public TocAdapter outlineAdapter;
    /**
     * Replaced with a new adapter on every switch to the bookmarks tab; its items list is indexed
     * by click position.
     */
    public BookmarkListAdapter bookmarkAdapter;
    /**
     * Replaced on every switch to the notes tab; the delete dialog relies on this by re-clicking
     * the notes tab to show the shorter list.
     */
    public NoteAdapter noteAdapter;
    /**
     * Flat, indented contents entries appended by addOutlines; the method never clears it, so
     * repeated calls keep appending.
     */
    public @NonNull TocList outlineItems = new TocList(1);
    /**
     * One destination page per outline entry, appended in the same order as outlineItems so equal
     * indexes match.
     */
    public final @NonNull List<Integer> pageNumbers = new ArrayList<>();
    /**
     * Nesting level during addOutlines: -1 outside any walk, 0 for top-level entries, restored to
     * -1 when the walk returns.
     */
    public int depth = -1;
    /**
     * Scratch field holding the indented title of the entry currently being added.
     */
    public String title = "";

    /**
     * Looks up the panel's child views and routes the back button and all four tab buttons through
     * tabClickListener. The output button keeps its layout text, while the other three take
     * localized labels from the host.
     */
    public CatalogPanel(
        final @NonNull CatalogHost host,
        final @NonNull View view,
        final @NonNull BookInfo book,
        final @NonNull Book source,
        final @NonNull AnalyticsTracker analytics
    ) {
        this.host = host;
        this.view = view;
        this.book = book;
        this.source = source;
        this.analytics = analytics;

        listView = view.findViewById(R.id.catalog_list);
        emptyText = view.findViewById(R.id.catalog_tv);
        // The back button gets no field; tabClickListener recognises it by its view id alone.
        view.findViewById(R.id.catalog_ib_back).setOnClickListener(tabClickListener);

        contentsButton = view.findViewById(R.id.catalog_btn_catelog);
        contentsButton.setOnClickListener(tabClickListener);
        contentsButton.setText(host.getString3(R.string.contents));
        bookmarksButton = view.findViewById(R.id.catalog_btn_tag);
        bookmarksButton.setOnClickListener(tabClickListener);
        bookmarksButton.setText(host.getString3(com.radaee.viewlib.R.string.bookmarks));
        notesButton = view.findViewById(R.id.catalog_btn_note);
        notesButton.setOnClickListener(tabClickListener);
        notesButton.setText(host.getString3(R.string.notes));
        outputButton = view.findViewById(R.id.catalog_btn_output);
        outputButton.setOnClickListener(tabClickListener);
    }

    /**
     * Only acts while the panel is on screen, so calling it again after it is hidden changes
     * nothing.
     */
    public void hide() {
        if (view.isShown()) view.setVisibility(View.GONE);
    }

    /**
     * Flattens the outline tree into the outline list, indenting each title by its depth.
     */
    public final void addOutlines(Document.Outline outline) {
        // A null child ends the recursion for that branch before depth changes, which keeps each
        // increment paired with the decrement below.
        if (outline == null) return;
        depth++;
        // Walks siblings with GetNext and recurses into GetChild first, so entries come out in
        // pre-order: a parent, then all its descendants, then its next sibling.
        while (outline != null) {
            int dest = outline.GetDest();

            // Appended once per entry, like the TocEntry below, keeping pageNumbers aligned with
            // outlineItems.
            pageNumbers.add(dest);
            title = outline.GetTitle();

            // Prepends two ideographic spaces per level; e.g. at depth 2 the title gets four
            // full-width spaces in front, and at depth 0 none.
            for (int i = 0; i < depth; i++) {
                title = "　　" + title;
            }
            final TocEntry entry = new TocEntry();
            entry.title = title;
            outlineItems.add(entry);

            addOutlines(outline.GetChild());
            outline = outline.GetNext();
        }
        depth--;
    }

    /**
     * Shows the selected state only by swapping the background drawable; no checked flag is stored
     * anywhere.
     */
    public final void setTabChecked(Button tab, boolean checked) {
        if (checked) {
            tab.setBackgroundResource(R.drawable.v3_btn_botton_check);
        } else {
            tab.setBackgroundResource(R.drawable.zzz_btn_botton);
        }
    }

    /**
     * Shared by the back button and all four tabs, and dispatches on the clicked view's id. The
     * output button asks the host to export first and only then may log the export.
     */
    public final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.catalog_ib_back) {
                hide();
            } else if (view.getId() == R.id.catalog_btn_catelog) {
                selectTab(0);
            } else if (view.getId() == R.id.catalog_btn_tag) {
                selectTab(1);
            } else if (view.getId() == R.id.catalog_btn_note) {
                selectTab(2);
            } else if (view.getId() == R.id.catalog_btn_output) {
                host.onExport();

                // Logs only when tracking is enabled. source must be a LendFormat here, or the
                // cast throws.
                if (host.getSettings().isAnalyticsEnabled()) {
                    // PDF activities log a PDF-specific event name; any other activity logs the
                    // EPUB name.
                    String item_name = host.getActivity() instanceof AbsPdfActivity ? "pdf_export_note" : "epub_export_note";
                    final LibraryData.LendBook lendBook = ((LibraryData.LendFormat) source).lendBook;
                    // The logged parameter is a book URL built from the book info and the lent
                    // book's sort and title.
                    BaseActivity.logEventParam(analytics.settings, analytics.firebase, item_name, "item_name", UrlTemplates.buildBookUrl(book, lendBook.sort, lendBook.title));
                }
            }
        }
    };

    /**
     * Switches the list to the contents (0), bookmarks (1) or notes (2) tab.
     */
    public final void selectTab(final int position) {
        // Cleared first so a tab that has items never keeps the previous tab's empty message.
        emptyText.setVisibility(View.GONE);
        switch (position) {
            case 0: //Outlines
                setTabChecked(contentsButton, true);
                setTabChecked(bookmarksButton, false);
                setTabChecked(notesButton, false);
                // The export button is visible only while the notes tab is selected.
                outputButton.setVisibility(View.GONE);

                listView.setAdapter(outlineAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions beyond the end of the list are ignored and only hide the panel.
                        final TocAdapter ad = outlineAdapter;
                        final OutlineItem outlineItem;
                        if (position < ad.data.size()) {
                            outlineItem = ad.data.get(position);
                        } else {
                            outlineItem = null;
                        }

                        if (outlineItem != null) {
                            // UriHost is tested before PageJumpHost, so a host implementing both
                            // always opens by URI, composed from the entry's id and href.
                            if (host instanceof UriHost) {
                                final UriHost uriHost1 = (UriHost) host;
                                uriHost1.openUri(UtilityKt.composePathCanonical(outlineItem.id, outlineItem.href));
                            } else if (host instanceof PageJumpHost) {
                                final PageJumpHost pageHost = (PageJumpHost) host;
                                final TocAdapter current = outlineAdapter;
                                // Starts as the list position. When the adapter has no page data,
                                // the position is mapped through bookmarkList instead, falling
                                // back to page 0 when that list is missing or too short. E.g.
                                // position 3 with bookmarkList [0, 4, 9, 12] opens page 12.
                                int pageIndex = position;
                                if (current.page == null) { // This tab is Catalog.
                                    if (current.bookmarkList != null && current.bookmarkList.size() > position) {
                                        pageIndex = current.bookmarkList.get(position);
                                    } else {
                                        pageIndex = 0;
                                    }
                                }

                                pageHost.openPage(pageIndex);
                            } else {
                                // A host that implements neither subinterface only produces an
                                // error log; the panel still hides below.
                                Log.e("Alex-A", LogUtil.logAndAppend("Alex-A",
                                    "mListView.onItemClick(): Unexpected mHolder",
                                    "mListView.onItemClick(): mHolder = ").append(host).toString());
                            }
                        }
                        hide();
                    }
                });

                // Removes any long-click handler left by the notes tab, the only tab that sets
                // one.
                listView.setOnItemLongClickListener(null);
                break;
            case 1: //Book mark
                setTabChecked(contentsButton, false);
                setTabChecked(bookmarksButton, true);
                setTabChecked(notesButton, false);
                outputButton.setVisibility(View.GONE);

                // Built from the host activity each time this tab is opened.
                bookmarkAdapter = new BookmarkListAdapter(host.getActivity());

                listView.setAdapter(bookmarkAdapter);
                // An empty list shows the no-bookmarks message, and the empty adapter stays
                // installed.
                if (bookmarkAdapter.getCount() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(host.getString3(com.radaee.viewlib.R.string.no_bookmarks));
                }

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click position indexes the adapter's items directly, so it must
                        // match the adapter built just above.
                        host.openBookmark(bookmarkAdapter.items.get(position));
                        hide();
                    }
                });

                listView.setOnItemLongClickListener(null);
                break;
            case 2: //Note
                setTabChecked(contentsButton, false);
                setTabChecked(bookmarksButton, false);
                setTabChecked(notesButton, true);
                outputButton.setVisibility(View.VISIBLE);

                // Rebuilt on every switch; this is how a deletion becomes visible when the delete
                // dialog re-clicks the notes tab.
                noteAdapter = new NoteAdapter(host.getActivity());
                listView.setAdapter(noteAdapter);
                if (noteAdapter.getCount() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(host.getString3(R.string.no_notes));
                }

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        host.openNote(noteAdapter.notes.get(position));

                        hide();
                    }
                });

                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                        // Asks for confirmation in a dialog that cannot be cancelled by tapping
                        // outside; only the positive button deletes.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(host.getActivity());
                        dialog.setMessage(host.getString3(R.string.delete_note));
                        dialog.setCancelable(false);

                        dialog.setPositiveButton(host.getString3(R.string.enter), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Looks the note up when the button is pressed, using the position
                                // captured at long-press time.
                                host.deleteNote4(noteAdapter.getNote(position));

                                //notify the note list to refresh
                                notesButton.performClick();
                            }
                        });
                        // Cancel has no listener, so it only closes the dialog.
                        dialog.setNegativeButton(host.getString3(R.string.cancel), null);

                        dialog.show();
                        // Reports the long press as consumed.
                        return true;
                    }
                });
                break;
        }

        // Analytics point
        if (host.getSettings().isAnalyticsEnabled()) {
            String item_name = host.getActivity() instanceof AbsPdfActivity ? "pdf_menu" : "epub_menu";
            // Each tab logs one fixed content-type label under the PDF or EPUB event name;
            // positions other than 0, 1 and 2 log nothing.
            final String contentType = position == 0 ? "目錄主頁" : position == 1 ? "書籤主頁" : position == 2 ? "筆記主頁" : null;
            if (contentType != null) {
                BaseActivity.logEventParam(analytics.settings, analytics.firebase, item_name, "content_type", contentType);
            }
        }

        // Page view tracking
        if (host.getSettings().getAppType() == AppContext.APP_TYPE_2B) {
            final String pageName;
            switch (position) {
                case 0: {
                    final LibraryData.LendBook lendBook = ((LibraryData.LendFormat) source).lendBook;
                    pageName = UrlTemplate.buildUrl("\u6211\u7684\u66f8\u6ac3/[libName]/\u76ee\u9304/[sortName]/[cateName]/[subCateName]/[bookName]", book, lendBook.sort, "[cateName]", lendBook.mainCategory, "[subCateName]", lendBook.subCategory).replace("[bookName]", lendBook.title);
                    break;
                }
                case 1: {
                    final LibraryData.LendBook lendBook = ((LibraryData.LendFormat) source).lendBook;
                    pageName = UrlTemplate.buildUrl("\u6211\u7684\u66f8\u6ac3/[libName]/\u66f8\u7c64/[sortName]/[cateName]/[subCateName]/[bookName]", book, lendBook.sort, "[cateName]", lendBook.mainCategory, "[subCateName]", lendBook.subCategory).replace("[bookName]", lendBook.title);
                    break;
                }
                case 2: {
                    final LibraryData.LendBook lendBook = ((LibraryData.LendFormat) source).lendBook;
                    pageName = UrlTemplate.buildUrl("\u6211\u7684\u66f8\u6ac3/[libName]/\u7b46\u8a18/[sortName]/[cateName]/[subCateName]/[bookName]", book, lendBook.sort, "[cateName]", lendBook.mainCategory, "[subCateName]", lendBook.subCategory).replace("[bookName]", lendBook.title);
                    break;
                }
                default:
                    // Any other position leaves here without a page view; this is the method's
                    // last step, so nothing else is skipped.
                    return;
            }
            app.analytics.AnalyticsTracker.sendPageView2(host.getSettings(), pageName);
        }
    }

    /**
     * Host that opens a contents entry by the page index derived in the contents tab's click
     * handler.
     */
    public interface PageJumpHost extends CatalogHost {
        void openPage(final int page);
    }

    /**
     * Host that opens a contents entry by a URI built from the entry's id and href; it is checked
     * before PageJumpHost.
     */
    public interface UriHost extends CatalogHost {
        void openUri(final @NonNull String url);
    }

    /**
     * Everything the panel needs from its owner: settings, the activity for dialogs and adapters,
     * open and delete callbacks, export, and formatted strings.
     */
    public interface CatalogHost {
        @NonNull AppContext getSettings();

        @NonNull Activity getActivity();

        void openBookmark(@NonNull final BaseSyncItem<?> bookmark);

        void openNote(@NonNull final SyncItem<?> note);

        void deleteNote4(@NonNull final SyncItem<?> note);

        void onExport();

        @NonNull
        String getString3(final @StringRes int resId, final Object... args);
    }
}
