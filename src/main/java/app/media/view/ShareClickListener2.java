/*
 * Shares the part of the PDF page that lies inside the crop frame as an image, together with a
 * text message about the book. A click reads the crop view's bounds inside its border and copies
 * that rectangle out of the page view's drawing cache. The result is stored in the shared image
 * collection through MediaStore. The content URI returned is then sent with an ACTION_SEND
 * chooser. Each view, the activity and the book data are reached through the overlay's
 * pdfActivity.
 */
package app.media.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;

import app.common.ContextUtils;
import app.library2.LibraryData;
import app.media.view.AbsPdfActivity.CropOverlay;

public class ShareClickListener2 implements View.OnClickListener {

	//==============================================
	// reference object
	//----------------------------------------------

	public final CropOverlay callback;

	//==============================================
	// Constructors
	//----------------------------------------------

	public ShareClickListener2(@NonNull CropOverlay callback) {
		this.callback = callback;
	}

	//==============================================
	// Implements Methods
	//----------------------------------------------

	@Override
	public void onClick(@NonNull final View view) {
		// If the crop view is not in the activity's layout, nothing is shared.
		final View shareView = getCropView();
		if (shareView == null) {
			return;
		}
		final View pdfView = getPdfView();
		final AbsPdfActivity pdfActivity = getPdfActivity();

		// The crop frame is inset by cropBorder on every side. For example, with a border of 10, a
		// crop view 300 wide at x 50 gives a width of 280 starting at x 60.
		int shareWidth = shareView.getWidth() - callback.cropBorder * 2;
		int shareHeight = shareView.getHeight() - callback.cropBorder * 2;
		int start_x = (int) shareView.getX() + callback.cropBorder;
		int start_y = (int) shareView.getY() + callback.cropBorder;
		// A negative start is moved to 0, but the width and height are kept. Any overflow past the
		// right or bottom edge is trimmed later in generateBitmapFromView.
		if (start_x < 0) {
			start_x = 0;
		}
		if (start_y < 0) {
			start_y = 0;
		}

		// 產生 bitmap
		final Bitmap bitmap = generateBitmapFromView(pdfView, pdfActivity, start_x, start_y, shareWidth, shareHeight);
		// 分享圖片
		shareImageFile(pdfActivity, bitmap);
	}

	//==============================================
	// private functions for private request
	//----------------------------------------------

	private View getCropView() {
		// Unlike the two getters below, this may return null, and onClick checks for that.
		return callback.pdfActivity.findViewById(R.id.ivCrop);
	}

	@NonNull
	private View getPdfView() {
		return callback.pdfActivity.findViewById(R.id.rlPdfPage);
	}

	@NonNull
	private AbsPdfActivity getPdfActivity() {
		return callback.pdfActivity;
	}

	//==============================================
	// generate bitmap
	//----------------------------------------------

	@Nullable
	private static Bitmap generateBitmapFromView(@NonNull View view, @Nullable AbsPdfActivity activity, int x, int y, int w, int h) {
		// Returns null when the drawing cache is unavailable or the rectangle is invalid. The
		// caller treats null as nothing to share.
		Bitmap bitmap = null;
		view.setDrawingCacheEnabled(true); //啟用DrawingCache並建立點陣
		Bitmap cacheBitmap = view.getDrawingCache();        //取得影像

		if (cacheBitmap != null) {
			// Trims the size to fit the cache. For example, x 100 and w 600 against a cache 640
			// wide give w = 540.
			if (x + w > cacheBitmap.getWidth()) {
				w = cacheBitmap.getWidth() - x;
			}
			if (y + h > cacheBitmap.getHeight()) {
				h = cacheBitmap.getHeight() - y;
			}

			// createBitmap throws IllegalArgumentException when the trimmed width or height is
			// zero or less, for example when x lies past the cache's right edge. The error is
			// shown as a toast and null is returned.
			try {
				bitmap = Bitmap.createBitmap(cacheBitmap, x, y, w, h);
			} catch (IllegalArgumentException e) {
				Log.e("Dev-E", "generateBitmapFromView(): e = " + e);
				if (activity != null) {
					ContextUtils.showToast(activity, e.toString());
				}
			}
		} else {
			Log.e("Dev-E", "generateBitmapFromView(): cacheBitmap == null");
		}
		// Turns the drawing cache off again on every path, so the page view does not keep cached
		// bitmaps after sharing.
		view.setDrawingCacheEnabled(false);
		return bitmap;
	}

	private void shareImageFile(@NonNull AbsPdfActivity activity, @Nullable Bitmap bitmap) {
		if (bitmap != null) {
			// The activity's bookItem must be a LibraryData.LendFormat; any other type makes these
			// casts throw ClassCastException.
			final String bookItemCode = ((LibraryData.LendFormat) activity.bookItem).lendBook.sort;
			final String bookItemTitle = ((LibraryData.LendFormat) activity.bookItem).lendBook.title;
			final String bookItemAuthor = ((LibraryData.LendFormat) activity.bookItem).lendBook.auth;
			final int bookItemItemId = ((LibraryData.LendFormat) activity.bookItem).itemId;
			// 新增圖片至共用目錄
			final String bitmapPath = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, bookItemTitle, null);
			// insertImage returns the new image's content URI as a string, or null when the insert
			// fails. In that case nothing is shared.
			if (bitmapPath == null) {
				Log.e("Dev-E", "shareImageFile(): bitmapPath == null");
				return;
			}
			final Uri imageUri = Uri.parse(bitmapPath);
			final Intent shareIntent = new Intent();
			shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 讓接收 App 擁有讀取的權限
			shareIntent.setAction(Intent.ACTION_SEND);
			// The type is text/plain even though an image stream is attached below as
			// EXTRA_STREAM.
			shareIntent.setType("text/plain");
			// 標題
			final String title = bookItemTitle + "\n";
			// 作者
			final String author = (bookItemCode.equals("B") ? ("【作者】" + bookItemAuthor + "\n") : "");
			// 連結
			final String link = "https://reading.example/v2/ShareReading?iid=" + bookItemItemId + "\n";
			// 出處
			final String source = "──分享自 Sample Reader";
			// Text
			final String text = title + author + link + source;
			// 設定內容
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			// 分享的主旨: 訊息、電子郵件可用
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getLocalizedString(R.string.share_title_2) + bookItemTitle);
			// 分享的檔案(多媒體)
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			// 顯示分享選單
			activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getLocalizedString(R.string.share_title_2)), 0);
		}
	}
}
