/*
 * Turns one LibraryBookInfo lending record into a BookInfo that carries its own account, sort,
 * item id and lend date. The account is built from the record's uid and libName, and author,
 * publisher and translator are set to empty strings.
 */
package app.library2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.library.LibraryItem;

public class LibraryBook extends BookInfo {
	@NonNull
	public final LibraryItem account;
	@Nullable
	public final String sort;
	public final String lendDate;

	public LibraryBook(@NonNull LibraryBookList.LibraryBookInfo book) {
		this.bookName = book.bookName;
		this.bookId = book.bookId;
		this.cover = book.cover;
		this.auth = "";
		this.publisher = "";
		this.translator = "";
		this.account = new LibraryItem(book.uid, book.libName);
		this.sort = book.sort;
		this.itemsId = book.itemId;
		this.lendDate = book.lendDate;
	}
}
