package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;


import app.library2.AnnouncementData;
import app.library2.AppMessageData;
import app.library2.BookInfo;
import app.library2.BookListData;
import app.library2.BookListResult;
import app.library2.LibraryDetail;
import app.library2.LibraryDetailData;
import app.library2.ThemeListData;
import app.library2.SearchResultData;
import book.catalog.CategoryResponse;
import model.KeyValue;
import model.Quota;
import app.util3.AppContext;
import base.BaseActivity;
import libserver.LibraryServer;

/** The app's own request tasks against the replacement server, as the screens start them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestTasksTest {
    /** A screen to hold the tasks' context (every BaseActivity of the build is abstract). */
    public static class Host extends BaseActivity<AppContext> {
    }

    private Host host;
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        LibraryServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = Robolectric.buildActivity(Host.class).get();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void libDataFetchesOneLibraryOrReportsTheServersError() {
        LibDataTask.LibDataListener l = new LibDataTask.LibDataListener() {
            @Override public void onSuccess(LibraryDetail data) { got.add(data); }
            @Override public void onError2(int code, String msg) { got.add(code + ":" + msg); }
        };
        LibDataTask.fetchLibData(host, "citylib", l);
        LibDataTask.fetchLibData(host, "nolib", l);
        settle();
        LibraryDetail d = (LibraryDetail) got.get(0);
        assertEquals("城市公共圖書館", d.libName);
        assertEquals(1, d.authList.size());
        assertEquals("404:查無此圖書館", got.get(1));
    }

    @Test
    public void categoriesGiveTheStoresTreeAndAMovedLibrarysRedirect() {
        LibCategoryTask.LibCategoryListener l = new LibCategoryTask.LibCategoryListener() {
            @Override public void onSuccess(AppMessageData data) { got.add(data); }
            @Override public void onError(int code, String msg) { got.add(code + ":" + msg); }
        };
        LibCategoryTask.fetchLibCategories(host, "citylib", null, false, l);
        LibCategoryTask.fetchLibCategories(host, "oldlib", null, false, l);
        settle();
        AppMessageData city = (AppMessageData) got.get(0);
        CategoryResponse.BookSubCategory travel = (CategoryResponse.BookSubCategory) city.bookCategory.itemFactory.get(0);
        assertEquals("旅遊", travel.name);
        assertEquals(2, travel.total);
        assertEquals(2, travel.subItemFactory.size());
        assertEquals(4, city.bookCategory.total);
        assertEquals(1, city.newsCategory.total);
        assertEquals("Y", city.appMessage.display);
        AppMessageData old = (AppMessageData) got.get(1);
        assertEquals("citylib", old.appMessage.redirectUid);
        assertEquals("N", old.appMessage.display);
    }

    @Test
    public void announcementsSortImportantFirstThenByOrderDescending() {
        AppAnnouncementTask.fetchAnnouncements(host, "citylib", null, false, new AppAnnouncementTask.AppAnnouncementListener() {
            @Override public void onSuccess(AnnouncementData data) { got.add(data); }
            @Override public void onError(int code, String msg) { got.add(code + ":" + msg); }
        });
        settle();
        AnnouncementData.AnnouncementList list = ((AnnouncementData) got.get(0)).announcements;
        list.sort(null);
        List<Integer> ids = new ArrayList<>();
        for (AnnouncementData.Announcement a : list) ids.add(a.announcementId);
        assertEquals(List.of(1, 4, 3, 2), ids);
        assertTrue(list.get(1).hasTarget());
        assertTrue(!list.get(0).hasTarget());
    }

    @Test
    public void bookListPagesWhileAPageComesBackFull() {
        Quota q = new Quota("citylib", "B", 195, Integer.MIN_VALUE, Integer.MIN_VALUE);
        q.max = 1;
        LibBookListTask.LibBookListListener l = new LibBookListTask.LibBookListListener() {
            @Override public void onSuccess(BookListResult bookList, boolean hasNext, Quota query) { got.add(bookList.books.size() + "/" + hasNext + "/" + query.current); }
            @Override public void onError(int code, String message) { got.add(code + ":" + message); }
        };
        for (int i = 0; i < 3; i++) {
            LibBookListTask.fetchLibBooks(host, q, l);
            settle();
        }
        assertEquals(List.of("1/true/2", "1/true/3", "0/false/3"), got);
        got.clear();
        LibBookListTask.fetchLibBooks(host, new Quota("citylib", "N", 0, Integer.MIN_VALUE, Integer.MIN_VALUE), l);
        settle();
        assertEquals("1/false/1", got.get(0));
    }

    @Test
    public void searchPagesUntilTheTotalIsReached() {
        KeyValue q = new KeyValue("citylib", "by");
        q.max = 1;
        AsyncHttpSearchBookData.Callback c = new AsyncHttpSearchBookData.Callback() {
            @Override public void onSuccess(SearchResultData r, boolean hasMore, int loadedCount, KeyValue p) {
                got.add(((SearchResultData.SearchBook) r.bookList.get(0)).bookName + "/" + hasMore + "/" + loadedCount + "/" + p.current);
            }
            @Override public void onError(int status, String errMsg) { got.add(status + ":" + errMsg); }
        };
        AsyncHttpSearchBookData.start(host, q, 0, c);
        settle();
        AsyncHttpSearchBookData.start(host, q, 1, c);
        settle();
        assertEquals(List.of("山海慢旅行/true/1/2", "歐洲火車行/false/2/2"), got);
    }

    @Test
    public void quotaListsEachHoldingMemberAndTheChosenOneMovesFirst() {
        AsyncHttpGetQuotaData.start(host, "unionlib", "B", 100104, false, new AsyncHttpGetQuotaData.Callback() {
            @Override public void onSuccess(LibraryDetailData ret) { got.add(ret); }
            @Override public void onError(int status, String errMsg) { got.add(status + ":" + errMsg); }
        }, null);
        settle();
        LibraryDetailData.DetailList rows = ((LibraryDetailData) got.get(0)).detailData;
        assertEquals(2, rows.size());
        rows.moveToFront("westlib");
        LibraryDetailData.DetailItem first = (LibraryDetailData.DetailItem) rows.get(0);
        assertEquals("westlib", first.uid);
        assertEquals(1, first.quota);
        assertEquals(336, first.lendTime);
        assertEquals("eastlib", ((LibraryDetailData.DetailItem) rows.get(1)).uid);
    }

    @Test
    public void themesHoldingABookComeAsAnArray() {
        AsyncHttpGetProdInThemes.start(host, "citylib", 100101, false, new AsyncHttpGetProdInThemes.Callback() {
            @Override public void onSuccess(ThemeListData themes) { got.add(themes); }
            @Override public void onError(int status, String errMsg) { got.add(status + ":" + errMsg); }
        }, null);
        settle();
        ThemeListData.ThemeList themes = ((ThemeListData) got.get(0)).themeList;
        assertEquals(1, themes.size());
        assertEquals(31, ((ThemeListData.Theme) themes.get(0)).index);
        assertEquals("夏日閱讀", ((ThemeListData.Theme) themes.get(0)).label);
    }

    private static List<Integer> ids(List<?> books) {
        List<Integer> l = new ArrayList<>();
        for (Object b : books) l.add(((BookInfo) b).itemsId);
        return l;
    }

    @Test
    public void newBooksFillTheNewestAndTheEditorsSectionsApartFromMagazines() {
        AsyncHttpGetLibNewBookData.start(host, "citylib", null, false, new AsyncHttpGetLibNewBookData.Callback() {
            @Override public void onSuccess(BookListData bookList) { got.add(bookList); }
            @Override public void onError(int status, String errMsg) { got.add(status + ":" + errMsg); }
        });
        settle();
        BookListData d = (BookListData) got.get(0);
        assertEquals(List.of(100104, 100101, 100103, 100102), ids(d.newBooks.books));
        assertEquals(List.of(400101, 300301, 300202, 300201), ids(d.newBooks.magazines));
        assertEquals(List.of(100101, 100103), ids(d.editorBooks.books));
        assertEquals(List.of(300202), ids(d.editorBooks.magazines));
    }

    @Test
    public void aReplyForAScreenThatIsGoneReachesNoListener() {
        LibDataTask.fetchLibData(null, "citylib", new LibDataTask.LibDataListener() {
            @Override public void onSuccess(LibraryDetail data) { got.add(data); }
            @Override public void onError2(int code, String msg) { got.add(code + ":" + msg); }
        });
        settle();
        assertTrue(got.isEmpty());
    }
}
