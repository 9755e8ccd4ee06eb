/*
 * Builds two lent formats that differ only in their ids and checks that composeBookFilePath2 gives
 * them different paths for the same account and app type.
 */
package app.library2;

import static org.junit.Assert.assertNotEquals;

import app.model.account.AccountInfo;
import app.util3.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The book file of a lent format, which the download writes and the shelf's downloaded check reads. */
@RunWith(RobolectricTestRunner.class)
public class LendFormatTest {

    /**
     * Returns a format whose book, lend and item ids all equal the given id; the book is built
     * with null and every other field keeps its default.
     */
    static LibraryData.LendFormat unlimited(int id) {
        LibraryData.LendBook book = new LibraryData.LendBook(null);
        book.bookId = id;
        book.lendId = id;
        LibraryData.LendFormat format = new LibraryData.LendFormat(book);
        format.itemId = id;
        return format;
    }

    @Test
    public void unlimitedBooksKeepTheirOwnFiles() {
        AccountInfo account = new AccountInfo(false);
        // The two ids differ only in their last digit, and both calls share one default
        // AccountInfo, so only the id can make the paths differ.
        assertNotEquals(unlimited(999999901).composeBookFilePath2(AppContext.APP_TYPE_2B, account),
                unlimited(999999902).composeBookFilePath2(AppContext.APP_TYPE_2B, account));
    }
}
