/*
 * Gathers each library account's favourites into favList by fetching them one account at a time on
 * a single-thread coroutine dispatcher. downloadNext takes the next library off the given list and
 * skips accounts without an email. For the others it starts a fetch whose FavFetchCallback
 * collects pages and then calls downloadNext again. Changes made during the download go to
 * tmpFavList and are merged into favList once the list runs out, when status becomes 2. An error
 * or an account mismatch sets status to 999, closes the dispatcher and empties both lists.
 */
package app.books.ui2;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.app.App;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import app.libapi.GetFavCaller;
import app.library.LibraryItem;
import app.library.LibraryKey;
import app.library.LibraryList;
import app.library2.FavDataList;
import app.model.account.AccountInfo;
import app.ui2.DialogUtils;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ThreadPoolDispatcherKt;
import app.util3.AppContext;
import model.ResponseInfo;

public class FavDataController
{
	/**
	 * Per-account favourite lists whose static helpers lock on the list itself, so their changes
	 * are serialized against one another.
	 */
	public static class SyncJsonFavList extends ArrayList<FavDataList>
	{
		public static final int flag = 0;

		/**
		 * Adds src to the first entry whose account matches uid and label; when none matches, a
		 * new entry for that account holding src is appended. Exceptions are logged and swallowed.
		 */
		public static void addSync(final SyncJsonFavList target, final String uid, final String label, final FavDataList.FavData src) {
			synchronized(target) {
				try {
					boolean isNewItem = true;
					FavDataList favData;
					for(final Iterator<FavDataList> iterator = target.iterator(); iterator.hasNext();) {
						favData = iterator.next();
						if(favData.libAcct.matches(uid, label)) {
							isNewItem = false;
							favData.addFavorite(src);
							break;
						}
					}

					if(isNewItem) {
						final FavDataList jsonFav = new FavDataList(uid, label);
						jsonFav.addFavorite(src);
						target.add(jsonFav);
					}
				}
				catch(final Exception e) {
					Log.e("Devon-E", "PrvJsonFavList.addEx(): e = " + e);
				}
			}
		}

		public static void removeSync(final SyncJsonFavList target, final String uid, final String label, final DialogUtils.CoverStyle src) {
			synchronized(target) {
				try {
					for(final Iterator<FavDataList> iterator = target.iterator(); iterator.hasNext();) {
						final FavDataList fav = iterator.next();
						if(fav.libAcct.matches(uid, label)) fav.removeFavorite(src);
					}
				}
				catch(final Exception e) {
					Log.e("Devon-E", "PrvJsonFavList.removeSync(): e = " + e);
				}
			}
		}

		/** Only the first entry of the matching account is searched. */
		public static boolean containsSync(final SyncJsonFavList target, final String uid, final String label, final DialogUtils.CoverStyle src) {
			synchronized(target) {
				for(final Iterator<FavDataList> iterator = target.iterator(); iterator.hasNext();) {
					final FavDataList fav = iterator.next();
					if(fav.libAcct.matches(uid, label)) {
						// The inner list is locked as well, since prvAddFromTmpList and
						// onFavoritesLoaded lock on favorites while reading or appending.
						synchronized(fav.favorites) {
							for(final Iterator<FavDataList.FavData> listIterator = fav.favorites.iterator(); listIterator.hasNext();) {
								if(DialogUtils.isSameStyle(listIterator.next(), src)) return true;
							}
						}

						return false;
					}
				}
			}

			return false;
		}

		public static void clearSync(final SyncJsonFavList target) {
			synchronized(target) {
				try {
					target.clear();
				}
				catch(final Exception e) {
					Log.e("Devon-E", "PrvJsonFavList.clearSync(): e = " + e);
				}
			}
		}
	}

	@NonNull public final App app;
	@NonNull public final SyncJsonFavList favList = new SyncJsonFavList();
	@NonNull public final SyncJsonFavList tmpFavList = new SyncJsonFavList();
	/**
	 * Set to 2 after the pending merge and to 999 after a failure; the callback stops early when
	 * it reads -1.
	 */
	public int status = 0;
	/**
	 * Created lazily by ensureRequest and closed and nulled when the queue empties or a fetch
	 * fails.
	 */
	@Nullable public ExecutorCoroutineDispatcher request;

	public FavDataController(@NonNull final App app) {
		this.app = app;
	}

	public final void addPending(@NonNull final String uid, @NonNull final String label, final FavDataList.FavData src) {
		synchronized(tmpFavList) {
			// The check runs under the tmpFavList lock, which prvAddFromTmpList holds while
			// merging and setting status to 2. An addition therefore either lands in tmpFavList
			// before the merge or goes straight to favList afterwards.
			if(status != 2) /* STATUS_FINISHED = 2 */ {
				Log.i("Devon-I", "GetFavDataCtl.prvAdd(): mStatus != STATUS_FINISHED");
				SyncJsonFavList.addSync(tmpFavList, uid, label, src);
				return;
			}
		}

		SyncJsonFavList.addSync(favList, uid, label, src);
	}

	public void removeFav(@NonNull final String uid, @NonNull final String label, @NonNull final DialogUtils.CoverStyle src) {
		// Removals are routed the same way as addPending: to tmpFavList until status is 2, and to
		// favList afterwards.
		if(status != 2) /* STATUS_FINISHED = 2 */ {
			Log.i("Devon-I", "GetFavDataCtl.add(): mStatus != STATUS_FINISHED");
			SyncJsonFavList.removeSync(tmpFavList, uid, label, src);
			return;
		}

		SyncJsonFavList.removeSync(favList, uid, label, src);
	}

	/**
	 * Copies each pending favourite into favList through addSync, so it joins the matching
	 * account's entry, and then marks the download finished; tmpFavList itself is left as it is.
	 */
	private void prvAddFromTmpList() {
		synchronized(tmpFavList) {
			if(tmpFavList.size() > 0) Log.i("Devon-I", "prvAddFromTmpList(): mTmpJsonFavList.size() = " + tmpFavList.size());
			final Iterator<FavDataList> jsonFavListIterator = tmpFavList.iterator();
			while(jsonFavListIterator.hasNext()) {
				final FavDataList jsonFav = jsonFavListIterator.next();
				synchronized(jsonFav.favorites) {
					final Iterator<FavDataList.FavData> favDataIterator = jsonFav.favorites.iterator();
					while(favDataIterator.hasNext()) {
						final FavDataList.FavData data = favDataIterator.next();
						SyncJsonFavList.addSync(favList, jsonFav.libAcct.uid, jsonFav.libAcct.label, data);
					}
				}
			}

			status = 2; /* STATUS_FINISHED = 2 */
		}
	}

	/**
	 * Consumes hisLibList from the front, one account per call. The callback calls this again
	 * after an account's last page, so once the list is empty the dispatcher is closed and pending
	 * changes are merged.
	 */
	public final void downloadNext(@NonNull final LibraryList hisLibList) {
		if(hisLibList.size() <= 0) {
			if(request != null) {
				request.close();
				request = null;
			}

			prvAddFromTmpList();
			return;
		}

		final LibraryItem ent = hisLibList.remove(0);
		if(ent == null) {
			Log.e("Devon-E", "GetFavDataCtl.prvDownload(): hisLibList.size() <= 0");
			status = 999;
			closeRequest();
			SyncJsonFavList.clearSync(favList);
			SyncJsonFavList.clearSync(tmpFavList);
			return;
		}

		final AccountInfo info = app.getAccount(ent.uid);

		// Accounts without an email are skipped by recursing straight to the next entry.
		if(!info.hasEmail()) {
			downloadNext(hisLibList);
			return;
		}

		final FavFetchCallback callback = new FavFetchCallback(this, hisLibList, info);
		GetFavCaller.fetchFavorites(null, new ResponseInfo(info), callback, ensureRequest());
	}

	@NonNull
	public final CoroutineDispatcher ensureRequest() {
		if(request == null) {
			// There is one thread only, so fetches for all accounts run one after another; its
			// name is the class name, a hyphen and the formatted current date.
			final String reqStr = FavDataController.class.getSimpleName() + "-" + AppContext.dateFormatter.dateFormat.format(new Date());
			request = ThreadPoolDispatcherKt.newFixedThreadPoolContext(1, reqStr);
		}

		return request;
	}

	private void closeRequest() {
		if(request != null) {
			request.close();
			request = null;
		}
	}

	/**
	 * Collects one account's pages into tmpFav, keyed by the account's businessId and account. The
	 * controller is held weakly, so a callback that outlives it only logs and stops.
	 */
	public static class FavFetchCallback implements GetFavCaller.GetFavCallback
	{
		@NonNull
		public final WeakReference<FavDataController> ctlRef;
		@NonNull
		public final LibraryList libList;
		@NonNull
		public final FavDataList tmpFav;

		private FavFetchCallback(final FavDataController ctl, final LibraryList libList, final AccountInfo info) {
			this.ctlRef = new WeakReference<>(ctl);
			this.libList = libList;
			this.tmpFav = new FavDataList(info.businessId, info.account);
		}

		@Override
		public void handleCanceled(final int status, @NonNull final String msg) {
			Log.e("Devon-E", "PrvHttpApiGetFavCaller.onError(): status = " + status);
			Log.e("Devon-E", "PrvHttpApiGetFavCaller.onError(): errMsg = " + msg);
			final FavDataController ctl = ctlRef.get();
			if(ctl == null) {
				Log.e("Devon-E", "PrvHttpApiGetFavCaller.onError(): ctl == null");
				return;
			}

			// A failure resets everything and does not call downloadNext, so no further accounts
			// are fetched.
			ctl.status = 999;
			ctl.closeRequest();
			SyncJsonFavList.clearSync(ctl.favList);
			SyncJsonFavList.clearSync(ctl.tmpFavList);
		}

		@Override
		public void logInfo(@NonNull final String msg) {
			Log.w("Devon-W", "PrvHttpApiGetFavCaller.onCanceled(): msg = " + msg);
		}

		@Override
		public void onFavoritesLoaded(@NonNull final FavDataList jsonFav, final boolean hasMore, @NonNull final ResponseInfo info) {
			final FavDataController ctl = ctlRef.get();
			if(ctl == null) {
				Log.e("Devon-E", "PrvAsyncHttpGetFavCaller.onResult(): ctl == null");
				return;
			}

			final LibraryKey tmpAcct = tmpFav.libAcct;
			final LibraryKey acct = jsonFav.libAcct;
			// A page must belong to this callback's account; a page with a different uid or label
			// aborts the whole download with the same reset as a failure.
			final boolean isSame = tmpAcct.uid.equals(acct.uid) && tmpAcct.label.equals(acct.label);
			if(!isSame) {
				Log.e("Devon-E", "PrvHttpApiGetFavCaller.onResult(): !(mTmpJsonFav.getLibAcct().equalEx(jsonFav.getLibAcct()))");
				Log.e("Devon-E", "PrvHttpApiGetFavCaller.onResult(): mTmpJsonFav.getLibAcct() = " + tmpFav.libAcct);
				Log.e("Devon-E", "PrvHttpApiGetFavCaller.onResult(): jsonFav.getLibAcct() = " + jsonFav.libAcct);
				ctl.status = 999;
				ctl.closeRequest();
				SyncJsonFavList.clearSync(ctl.favList);
				SyncJsonFavList.clearSync(ctl.tmpFavList);
				return;
			}

			// The total is taken from the first page that reports a positive count; for example, a
			// first page with count 25 and 10 favourites leaves 15 to fetch.
			if(tmpFav.count <= 0) tmpFav.count = jsonFav.count;
			// Append the fetched favourites to the pending entry
			synchronized(tmpFav.favorites) {
				try {
					tmpFav.favorites.addAll(jsonFav.favorites);
				}
				catch(final Exception e) {
					Log.e("Devon-E", "JsonFav.mergeSync(): e = " + e);
				}
			}

			// When canceled, the page is kept in tmpFav, but the dispatcher closes and tmpFav is
			// neither stored nor followed by the next account.
			if(ctl.status == -1) /* STATUS_CANCELED = -1 */ {
				Log.i("Devon-I", "PrvHttpApiGetFavCaller.onResult(): ctl.mStatus == STATUS_CANCELED");
				ctl.closeRequest();
				return;
			}

			// The account is complete when no more pages are reported or the collected size
			// reaches the count (25 of 25). tmpFav is then appended to favList directly, not
			// merged through addSync. Otherwise the next page is requested with the returned info
			// on the same dispatcher.
			if(!hasMore || tmpFav.favorites.size() >= tmpFav.count) {
				synchronized(ctl.favList) {
					try {
						ctl.favList.add(tmpFav);
					}
					catch(final Exception e) {
						Log.e("Devon-E", "PrvJsonFavList.addSync(): e = " + e);
					}
				}

				ctl.downloadNext(libList);
				return;
			}

			GetFavCaller.fetchFavorites(null, info, this, ctl.ensureRequest());
		}
	}
}
