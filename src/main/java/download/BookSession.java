/*
 * Bundles the app, account and book that a download or decrypt needs. From them it derives the
 * book's storage paths, the session cookies and the account key, with the app type as the deciding
 * input throughout. The book is cast to LibraryData.LendFormat wherever paths are built.
 */
package download;

import androidx.annotation.NonNull;

import app.model.account.AccountInfo;
import app.library2.LibraryData;
import app.model3.Book;
import app.util3.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.cookie.BasicClientCookie;

// The book and related info used to download/decrypt the book.
public class BookSession
{
  public final @NonNull AppContext app;
  public final @NonNull AccountInfo account;
  public final @NonNull Book book;

  public BookSession(@NonNull AppContext app, @NonNull AccountInfo account, @NonNull Book book)
  {
    this.app = app;
    this.account = account;
    this.book = book;
  }

  @NonNull
  public String getPrimaryPath()
  {
    // The app type is passed as the cp argument that BookFiles path methods take.
    return ((LibraryData.LendFormat)book).composeBookFilePath2(app.getAppType(), account);
  }

  public @NonNull String getSecondaryPath()
  {
    return ((LibraryData.LendFormat)book).composeBookFolderPath(app.getAppType(), account);
  }

  @NonNull
  public List<BasicClientCookie> getCookies()
  {
    // Only the cookie name depends on app type 101. Both branches set path "/" and a null expiry,
    // which makes it a session cookie.
    int cp = app.getAppType();
    ArrayList<BasicClientCookie> list = new ArrayList<>();
    if (cp != 101)
    {
      BasicClientCookie cookie = new BasicClientCookie("um2", account.cookieValue);
      cookie.setPath("/");
      cookie.setDomain(".reader.example");
      cookie.setExpiryDate(null);
      list.add(cookie);
    }
    else
    {
      BasicClientCookie cookie = new BasicClientCookie("2Bum2", account.cookieValue);
      cookie.setPath("/");
      cookie.setDomain(".reader.example");
      cookie.setExpiryDate(null);
      list.add(cookie);
    }
    return list;
  }

  @NonNull
  public String getCookieString()
  {
    // This makes the same name choice as getCookies, returned as a single name=value string.
    String cookieName = (app.getAppType() == 101) ? "2Bum2=" : "um2=";
    return cookieName + account.cookieValue;
  }

  @NonNull
  public String getAccountKey()
  {
    return account.getKey(app.getAppType());
  }
}
