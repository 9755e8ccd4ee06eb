/*
 * Collects static helpers for the book list and dialog UI. They size book cover ImageViews from
 * dimension resources, drawable proportions or display metrics, and choose a grid column count
 * from the screen width. They also build and show custom dialogs: showTextDialog or
 * showCustomImageDialog inflate a layout into a CustomDialog and set up the title, then wire the
 * enter and cancel buttons from a bit mask and a DialogCallback, with setupCancelButton showing
 * the dialog. Smaller helpers build a download URL, join strings, compare cover styles and book
 * keys, and turn brightness and cache progress into percentages.
 */
package app.ui2;

import base.BaseActivity;
import app.books.ui.TouchListenerBinder;
import app.common.ContextUtils;
import app.common.ErrorLogger;
import app.ui.ViewAnimator;
import app.util3.AppContext;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DimenRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.qrcode.QrCodeActNew2;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;

public class DialogUtils {
    public static LinearLayoutManager createHorizontalLayoutManager(@NonNull Context paramContext) {
		return new LinearLayoutManager(paramContext, LinearLayoutManager.HORIZONTAL, false);
    }

	/**
	 * Fills the iid and media placeholders with the given values as they are, without URL
	 * encoding. With a device id the uuid placeholder is filled too; with null the whole
	 * "&uuid=[devId]" parameter is removed, so the URL ends after media.
	 */
	@NonNull
	public static String buildMepubUrl(@NonNull String paramIid, @NonNull String paramMedia, @Nullable String paramDevId) {
		String rawUrl = "https://books.example/api/downloadMepub?iid=[iid]&media=[media]&uuid=[devId]";
		rawUrl = rawUrl.replace("[iid]", paramIid).replace("[media]", paramMedia);
		if (paramDevId != null) {
			return rawUrl.replace("[devId]", paramDevId);
		} else {
			return rawUrl.replace("&uuid=[devId]", "");
		}
	}
	
    /**
     * Puts "_" between the parts, so ("a", "b", "c") gives "a_b_c" and a single part is returned
     * alone. At least one part is needed: an empty call fails on c[0] with
     * ArrayIndexOutOfBoundsException.
     */
    @NonNull
    public static String joinWithUnderscore(@NonNull String... c) {
        StringBuilder sb = new StringBuilder(c[0]);
        for (int i = 1; i < c.length; i++) {
            sb.append("_");
            sb.append(c[i]);
        }
        return sb.toString();
    }
	
	/**
	 * Sets the view to the pixel sizes of the two dimension resources and shows a plain color
	 * placeholder. The view must already have layout params, because they are fetched and edited
	 * in place, not created.
	 */
	public static void setCoverSize(@NonNull ImageView paramImgView, @DimenRes int paramWidth, @DimenRes int paramHeight) {
		Context ctx = paramImgView.getContext();
		Resources resource = ctx.getResources();

		int width = resource.getDimensionPixelSize(paramWidth), height = resource.getDimensionPixelSize(paramHeight);
		ViewGroup.LayoutParams layoutParams = paramImgView.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		paramImgView.setLayoutParams(layoutParams);
		paramImgView.setImageResource(R.color.temp_book_cover);
	}

	public static void setDefaultCover(@NonNull ImageView paramBookCover) {
		setCoverSize(paramBookCover,
				R.dimen.book_cover_width_88,
				R.dimen.book_cover_height_124);
	}

	/**
	 * Fits as many covers of projectedCoverWidth pixels as the screen width minus both outer
	 * margins allows, capped at 9. It then drops columns while the even gap (free width divided by
	 * columnCount + 1) is below the check margin. Example: a width of 1048 after margins with a
	 * cover of 240 gives 4; with a check margin of 40, (1048 - 960) / 5 = 17 is too small, so it
	 * settles on 3 with a gap of 82. minCount only stops the reduction: a first count already
	 * below it is returned unchanged.
	 */
	public static int calcColumnCount(@NonNull Context ctx, int projectedCoverWidth, int minCount) {
		DisplayMetrics dispMetrics = ContextUtils.getDisplayMetrics(ctx);
		int outerMargins = ctx.getResources().getDimensionPixelSize(R.dimen.book_list_outer_margin_left_and_right) * 2;

		int recyclerViewWidth = dispMetrics.widthPixels - outerMargins;
		int columnCount = recyclerViewWidth / projectedCoverWidth;

		int max = 9;
		if (columnCount > max) {
			columnCount = max;
		}
		
		// verify cover margins
		// if margins between covers are too close, reduce column count to a possible optimal layout
		int checkMargin = ctx.getResources().getDimensionPixelSize(R.dimen.book_list_check_margin);
		while (columnCount > minCount &&
				((recyclerViewWidth - projectedCoverWidth * columnCount) / (columnCount + 1)) < checkMargin) {
			columnCount--;
		}

		return columnCount;
	}

	/**
	 * Label "N" gets the 110 cover width and at least 2 columns; any other label, null included,
	 * gets the 88 width and at least 3.
	 */
	public static int getColumnCount(@Nullable String paramLabel, @NonNull Context ctx) {
		if (paramLabel != null && paramLabel.equals("N")) {
			return calcColumnCount(ctx, ctx.getResources().getDimensionPixelSize(R.dimen.book_cover_width_110), 2);
		}
		return calcColumnCount(ctx, ctx.getResources().getDimensionPixelSize(R.dimen.book_cover_width_88), 3);
	}
	
	public static int getCoverWidth(@NonNull Context ctx) {
		return ctx.getResources().getDimensionPixelSize(R.dimen.book_cover_width_88);
	}
	
	/**
	 * Sizes the view to paramWidth by paramWidth * paramRatio and picks how the cover fills it by
	 * comparing aspect ratios. A cover flatter than the frame uses FIT_END, scaled whole and
	 * aligned to the bottom end. Otherwise the matrix scales it to the frame width from the top
	 * left, so extra height is cut at the bottom: a width of 200 and ratio 1.5 give a 200x300
	 * frame, and a 400x800 cover scales by 0.5 to 200x400, losing 100 pixels. Returns false with
	 * nothing changed for a null cover.
	 */
	public static boolean setScaledImage(@NonNull ImageView paramImgView, @Nullable Drawable paramCover, int paramWidth, double paramRatio) {
		if (paramCover == null) {
			return false;
		}

		int originW = paramCover.getIntrinsicWidth();
		int originH = paramCover.getIntrinsicHeight();

		if (((double) originH / originW) < paramRatio) {
			paramImgView.setScaleType(ImageView.ScaleType.FIT_END);
		} else {
			paramImgView.setScaleType(ImageView.ScaleType.MATRIX);
			Matrix matrix = new Matrix();
			float scaleX = (float) paramWidth / paramCover.getIntrinsicWidth();
			matrix.setScale(scaleX, scaleX);
			paramImgView.setImageMatrix(matrix);
		}

		ViewGroup.LayoutParams layoutParams = paramImgView.getLayoutParams();
		int width = paramWidth;
		int height = (int) (paramWidth * paramRatio);
		layoutParams.width = width;
		layoutParams.height = height;
		paramImgView.setLayoutParams(layoutParams);
		paramImgView.setImageDrawable(paramCover);

		return true;
	}
	
	/**
	 * Keeps the cover's aspect ratio at the given height: width = height / (minimum height /
	 * minimum width), truncated. Example: height 124 and a 100x150 cover give ratio 1.5 and width
	 * 82. Returns false without touching the view for a null cover.
	 */
	public static boolean setCoverByHeight(@NonNull ImageView paramImgView, @Nullable Drawable paramCover, int paramHeight) {
		if (paramCover == null) {
			return false;
		}

		double coverRatio = (double) paramCover.getMinimumHeight() / paramCover.getMinimumWidth();
		
		ViewGroup.LayoutParams layoutParams = paramImgView.getLayoutParams();
		layoutParams.width = (int) (paramHeight / coverRatio);
		layoutParams.height = paramHeight;
		paramImgView.setLayoutParams(layoutParams);
		paramImgView.setImageDrawable(paramCover);

		return true;
	}
	
	/**
	 * setCoverSmall and setCoverLarge differ only in the height dimension they pass to
	 * setCoverByHeight.
	 */
	public static boolean setCoverSmall(@NonNull ImageView paramImgView, @Nullable Drawable paramCover) {
		Context ctx = paramImgView.getContext();
		int height = ctx.getResources().getDimensionPixelSize(R.dimen.book_cover_height_124);
		return setCoverByHeight(paramImgView, paramCover, height);
	}
	
	public static boolean setCoverLarge(@NonNull ImageView paramImgView, @Nullable Drawable paramCover) {
		Context ctx = paramImgView.getContext();
		int height = ctx.getResources().getDimensionPixelSize(R.dimen.book_cover_height_155);
		return setCoverByHeight(paramImgView, paramCover, height);
	}
	
	/**
	 * The width comes from getCoverWidth and the height follows the cover's ratio, so a width of
	 * 88 and a 100x150 cover give 132. A null cover returns false with the view unchanged.
	 */
	public static boolean setFullWidthCover(@NonNull ImageView paramImgView, @Nullable Drawable paramCover) {
		Context ctx = paramImgView.getContext();
		int width = DialogUtils.getCoverWidth(ctx);
		
		if (paramCover == null) {
			return false;
		}

		double coverRatio = (double) paramCover.getMinimumHeight() / paramCover.getMinimumWidth();
		
		ViewAnimator.setLayoutSize(paramImgView, width, (int) (width * coverRatio));
		paramImgView.setImageDrawable(paramCover);

		return true;
	}
	
	/**
	 * Scales the cover to the largest size that keeps its aspect ratio and fits in paramWidth by
	 * paramHeight. It uses the full width when the matching height fits and otherwise the full
	 * height. In a 900x700 box a 600x300 cover becomes 900x450, while a 300x450 cover would need a
	 * height of 1350 and so becomes 466x700.
	 */
	public static void setFittedImage(@NonNull ImageView paramImgView, @NonNull Drawable paramCover, int paramWidth, int paramHeight) {
		double coverRatio = (double) paramCover.getMinimumHeight() / paramCover.getMinimumWidth();
		if ((int) (paramWidth * coverRatio) <= paramHeight) {
			int width = paramWidth;
			int height = (int) (paramWidth * ((double) paramCover.getMinimumHeight() / paramCover.getMinimumWidth()));
			
			ViewGroup.LayoutParams layoutParams = paramImgView.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			paramImgView.setLayoutParams(layoutParams);
			paramImgView.setImageDrawable(paramCover);
		} else {
			int width = (int) (paramHeight / ((double) paramCover.getMinimumHeight() / paramCover.getMinimumWidth()));
			int height = paramHeight;

			ViewGroup.LayoutParams layoutParams = paramImgView.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			paramImgView.setLayoutParams(layoutParams);
			paramImgView.setImageDrawable(paramCover);
		}
	}
	
	/**
	 * Height is the width times the ratio, truncated, so 100 and 1.5 give 100x150; the C3 color
	 * stands in as a placeholder.
	 */
	public static void setCoverRatio(@NonNull ImageView paramImgView, int paramWidth, double paramRatio) {
		ViewGroup.LayoutParams layoutParams = paramImgView.getLayoutParams();
		layoutParams.width = paramWidth;
		layoutParams.height = (int) (paramWidth * paramRatio);
		paramImgView.setLayoutParams(layoutParams);
		paramImgView.setImageResource(R.color.C3);
	}

	/**
	 * The last index comes first in the arguments. It returns visibleCount consecutive indices
	 * that start at last minus ((last - first) % visibleCount), so the range always includes the
	 * last visible index. Example: first 3, last 10, count 4 gives 7 % 4 = 3, start 7 and [7, 8,
	 * 9, 10]; first 3, last 5, count 4 gives [3, 4, 5, 6], past the last one. Returns null when
	 * first is after last. visibleCount must be positive, because zero fails the modulo with
	 * ArithmeticException.
	 */
	@Nullable
	public static int[] createRange(int paramLastItemVisibleIdx, int paramFirstItemVisibleIdx, int paramVisibleCount) {
		int firstVisible = paramFirstItemVisibleIdx;
		int lastVisible = paramLastItemVisibleIdx;
		int visibleCount = paramVisibleCount;

		if (firstVisible > lastVisible) {
			return null; // nothing to update
		}

		int remainder = (lastVisible - firstVisible) % visibleCount;
		firstVisible = lastVisible - remainder;

		int[] arr = new int[visibleCount];
		for (int i = 0; i < arr.length; i++)
		{
			arr[i] = firstVisible + i;
		}

		return arr;
	}

	/**
	 * Grid layout of a cover list, identified by its label; isSameStyle decides whether columns
	 * and spacing matter for each label.
	 */
	public interface CoverStyle {
		int getSpacing();
		int getColumns();
		String getLabel();
	}

	/**
	 * Immutable holder whose getters return the constructor values unchanged.
	 */
	public static class CoverStyleImpl implements CoverStyle {
		public final int columns;
		public final int spacing;
		@NonNull
		public final String label;

		public CoverStyleImpl(@NonNull String paramLabel, int paramColumns, int paramSpacing) {
			this.label = paramLabel;
			this.columns = paramColumns;
			this.spacing = paramSpacing;
		}

		@Override
		public int getSpacing() {
			return spacing;
		}

		@Override
		public int getColumns() {
			return columns;
		}

		@NonNull
		@Override
		public String getLabel() {
			return label;
		}
	}
    
    public static class CustomDialog extends Dialog {
        public CustomDialog(Context context) {
			super(context);
        }
        
        /**
         * Hides the keyboard of a visible etVal input before dismissing, while the input still has
         * a window token. Layouts without etVal get null here and dismiss directly.
         */
        @Override
        public void dismiss() {
            EditText etVal = findViewById(R.id.etVal);
            if (etVal != null && etVal.getVisibility() == View.VISIBLE) {
                hideSoftInput(etVal);
            }
            
            super.dismiss();
        }
    }
	
	/**
	 * The listener's constructor takes the child id, then the pressed color, then the normal
	 * color, an order that differs from this method's parameters. A null normal color restores
	 * transparency on release.
	 */
	public static void registerTouchEffect(@NonNull View paramTarget,
                                            @Nullable Integer paramNormalColor,
                                            @ColorInt int paramPressedColor,
                                            @IdRes final int paramChildIv) {
		paramTarget.setOnTouchListener(new TouchEffectListener(
				paramChildIv,
				paramPressedColor,
				paramNormalColor)
		);
	}
    
    /**
     * The dialog layout must contain tvTitle. With a title it is shown at wrap-content height with
     * all four margins. Without one it is either GONE, taking no space, or INVISIBLE at 1 pixel
     * high with the top margin kept and no bottom margin, so the dialog keeps its top spacing.
     */
    public static void setupDialogTitle(@NonNull BaseActivity<?> paramActivity, @NonNull Dialog paramDialog, @Nullable String paramTitle, boolean paramHideTitle) {
        TextView tvTitle = paramDialog.findViewById(R.id.tvTitle);
        
        int topMargin = paramActivity.getDimenPixels(R.dimen.custom_alert_title_margin_top);
        int bottomMargin = paramActivity.getDimenPixels(R.dimen.custom_alert_title_margin_bottom);
		int leftMargin = paramActivity.getDimenPixels(R.dimen.custom_alert_title_margin_left);
		int rightMargin = paramActivity.getDimenPixels(R.dimen.custom_alert_title_margin_right);

        if (paramTitle != null) {
            // VISIBLE
			tvTitle.setVisibility(View.VISIBLE);
			new ViewAnimator(tvTitle).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            new ViewAnimator(tvTitle).setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        
            tvTitle.setText(paramTitle);
        } else {
            if (paramHideTitle) {
                // GONE
				tvTitle.setVisibility(View.GONE);
            } else {
                // INVISIBLE
				tvTitle.setVisibility(View.INVISIBLE);
				new ViewAnimator(tvTitle).setHeight(1);
                new ViewAnimator(tvTitle).setMargins(leftMargin, topMargin, rightMargin, 0);
            }
        }
    }

	/**
	 * Opens the URL in InAppBrowserActivity with the app's close icon and without the loading
	 * spinner or the share action.
	 */
	public static void openInAppBrowser(@NonNull Context paramContext, @NonNull String paramUrl) {
		InAppBrowserActivity.BrowserParameter browserImg = new InAppBrowserActivity.BrowserParameter();
		browserImg.closeIcon.setResourceId(R.drawable.icon_colse);

		browserImg.showSpinner = false;
		browserImg.showShare = false;

		InAppBrowserActivity.start(paramContext, paramUrl, 0, browserImg);
	}

	/**
	 * A missing input method service is skipped without an error.
	 */
	public static void hideSoftInput(@NonNull View paramView) {
        InputMethodManager inpMthMgr = (InputMethodManager)
                paramView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inpMthMgr != null) {
            inpMthMgr.hideSoftInputFromWindow(paramView.getWindowToken(), 0);
        }
    }

	// brightness as a 0..100 seek bar value, the app's own setting first, else the system setting
	public static int getScreenBrightnessSeekBarValue(@NonNull Activity paramActivity) {
		// A stored app brightness is used as it is and only capped at 100 after scaling. Otherwise
		// the system value is clamped to 255 and divided by 255, so 128 gives 0.502 and a seek bar
		// value of 50. An unreadable setting falls back to 0.6, which gives 60.
		Float brightness = AppContext.screenBrightness;
		if (brightness == null) {
			Integer systemBrightness;
			try {
				systemBrightness = Settings.System.getInt(paramActivity.getContentResolver(), "screen_brightness");
			} catch (Settings.SettingNotFoundException e) {
				Log.e("Dev-E", "Utility.getScreenBrightness(): e = " + e);
				systemBrightness = null;
			}

			if (systemBrightness != null) {
				if (systemBrightness.intValue() > 255) {
					Log.e("Dev-E", "getScreenBrightnessSeekBarValue(): b > 255");
					Log.e("Dev-E", "getScreenBrightnessSeekBarValue(): b = " + systemBrightness);
					systemBrightness = 255;
				}
				brightness = systemBrightness.intValue() / 255.0F;
			} else {
				Log.e("Dev-E", "getScreenBrightnessSeekBarValue(): b == null");
				brightness = 0.6F;
			}
		}

		return Math.min(Math.round(brightness.floatValue() * 100.0F), 100);
	}
	
	/**
	 * Focuses the view first so that the keyboard targets it, then toggles the soft input with a
	 * forced show. Any exception is logged and swallowed, so callers never see a failure.
	 */
	public static void showSoftInput(@NonNull final View paramView) {
		try {
			paramView.requestFocus();

			InputMethodManager inpMthMgr = (InputMethodManager) paramView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (inpMthMgr != null) {
				inpMthMgr.toggleSoftInputFromWindow(paramView.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			} else {
				Log.e("Dev-E", "showSoftInputFromWindow(): inpMthMgr == null");
			}
		} catch (Exception e) {
			ErrorLogger.logWithException("showSoftInputFromWindow(): e = ", e, "Dev-E");
		}
	}
	
	/**
	 * Null button texts keep the labels from the layout. onEnter gets the typed text, or null when
	 * there is no visible input, and both callbacks run before the dialog is dismissed.
	 */
	public interface DialogCallback {
		boolean isCancelableOnTouchOutside();
		@Nullable String getCancelText();
		@Nullable String getEnterText();
		void onEnter(@Nullable String paramInput);
		void onCancel();
	}
    
    /**
     * Default texts are null, the cancel action does nothing, and touching outside cancels except
     * for QrCodeActNew2.ResultHandler.AlertCallback instances. Subclasses must still implement
     * onEnter.
     */
    public static abstract class DialogCallbackAdapter implements DialogCallback {
		@Override
		@Nullable
		public String getCancelText() {
			return null;
		}

		@Override
		@Nullable
		public String getEnterText() {
			return null;
		}

		@Override
		public void onCancel() {
        }
		
		@Override
        public boolean isCancelableOnTouchOutside() {
            return !(this instanceof QrCodeActNew2.ResultHandler.AlertCallback);
        }
    }

	/**
	 * False for a null target or different labels. Labels M and N must also match columns and
	 * spacing, while F and B only need matching columns. Any other label is never the same style,
	 * even when compared with itself.
	 */
	public static boolean isSameStyle(@NonNull CoverStyle paramSource, @Nullable CoverStyle paramTarget) {
		if (paramTarget == null
				|| !paramSource.getLabel().equals(paramTarget.getLabel())) {
			return false;
		}

		switch (paramSource.getLabel()) {
			case "M":
			case "N":
				return paramSource.getColumns() == paramTarget.getColumns()
						&& paramSource.getSpacing() == paramTarget.getSpacing();
			case "F":
			case "B":
				return paramSource.getColumns() == paramTarget.getColumns();

			default:
				return false;
		}
	}
	
	/**
	 * Values 1 to 8 map to themselves; everything else, including 0, negatives and anything above
	 * 8, becomes 9.
	 */
	public static int normalizeLevel(int paramIntensity) {
		switch (paramIntensity) {
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 5;
			case 6:
				return 6;
			case 7:
				return 7;
			case 8:
				return 8;
			default:
				return 9;
		}
	}

	/**
	 * Whole percent of the cache, truncated and capped at 99, so 50 of 200 gives 25 and 200 of 200
	 * gives 99. A total of zero or less returns -1 instead of dividing.
	 */
	public static int calcPercent(long paramCacheSize, long paramTotalSize) {
		if (paramTotalSize <= 0) {
			return -1;
		}

		int percent = (int) ((float) paramCacheSize / paramTotalSize * 100);
		if (percent >= 100) {
			percent = 99;
		}

		return percent;
	}

    /**
     * Bit 1 of paramBtnSetting enables the enter button, and without it the button is hidden; 3
     * enables both buttons. The layout must contain tvEnter.
     */
    public static void setupEnterButton(@NonNull Dialog paramDialog, int paramBtnSetting, @Nullable DialogCallback paramCallback, @Nullable EditText etVal) {
        TextView tvEnter = paramDialog.findViewById(R.id.tvEnter);
        if ((paramBtnSetting & 1) == 1) {
            if (paramCallback != null && paramCallback.getEnterText() != null) {
				tvEnter.setText(paramCallback.getEnterText());
            }
            tvEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String etValVal = null;
                    // With a visible input, an empty entry keeps the dialog open and skips the
                    // callback; a hidden or absent input passes null.
                    if (etVal != null && etVal.getVisibility() == View.VISIBLE) {
                        etValVal = etVal.getText().toString();
                        if (etValVal.isEmpty()) {
                            return;
                        }
                    }
    
                    if (paramCallback != null) {
                        paramCallback.onEnter(etValVal);
                    }
                    paramDialog.dismiss();
                }
            });
    
            TouchListenerBinder.attachTouchListener(AppContext.tintColor, tvEnter);
        } else {
			tvEnter.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Bit 2 of paramBtnSetting enables the cancel button. The method ends by showing the dialog,
	 * so it must run after the content and the enter button are set up.
	 */
	public static void setupCancelButton(@NonNull Dialog paramDialog, int paramBtnSetting, @Nullable DialogCallback paramCallback) {
        TextView tvCancel = paramDialog.findViewById(R.id.tvCancel);
        if ((paramBtnSetting & 2) == 2) {
            if (paramCallback != null && paramCallback.getCancelText() != null) {
				tvCancel.setText(paramCallback.getCancelText());
            }
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this button calls onCancel; the callback is not told when touching
                    // outside closes the dialog.
                    if (paramCallback != null) {
                        paramCallback.onCancel();
                    }
                    paramDialog.dismiss();
                }
            });
    
            TouchListenerBinder.attachTouchListener(AppContext.tintColor, tvCancel);
        } else {
			tvCancel.setVisibility(View.GONE);
        }
    
        paramDialog.show();
    }
    
    /**
     * paramContent chooses one of two modes. Null gives an input dialog: the description is
     * hidden, the field is prefilled with paramExistInput, and paramMaxLength, if set, makes the
     * field single line and caps the typed characters. Non-null gives a message dialog with the
     * input and its separator hidden, and an empty message hides the description too. Touching
     * outside cancels unless the callback says otherwise.
     */
    public static void showTextDialog(@NonNull final BaseActivity<?> paramActivity,
                                @Nullable String paramTitle,
                                @Nullable String paramContent,
                                @Nullable final String paramExistInput,
                                @Nullable Integer paramMaxLength,
                                int paramBtnSetting,
                                @Nullable final DialogCallback paramCallback) {
        Dialog alertDialog = new CustomDialog(paramActivity);
    
        alertDialog.setContentView(R.layout.ll_cust_alert_text);
        setupDialogTitle(paramActivity, alertDialog, paramTitle, false);
    
        TextView tvDesc = alertDialog.findViewById(R.id.tvDesc);
        final EditText etVal = alertDialog.findViewById(R.id.etVal);
    
        if (paramContent == null) {
			tvDesc.setVisibility(View.GONE);
			if (paramExistInput != null) {
				etVal.setText(paramExistInput);
			}
    
            // Posted so that it runs on a later pass of the UI loop, after the dialog is shown and
            // the field is attached to its window.
            etVal.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showSoftInput(etVal);
                }
            });
    
            if (paramMaxLength != null) {
				etVal.setSingleLine();
				etVal.setMaxEms(paramMaxLength);
				// The length filter is what caps the text; maxEms only limits the field's width.
				etVal.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(paramMaxLength) });
            }
        } else {
            if (paramContent.isEmpty()) {
				tvDesc.setVisibility(View.GONE);
            }
			etVal.setVisibility(View.GONE);
			alertDialog.findViewById(R.id.vSepEtVal).setVisibility(View.GONE);
            tvDesc.setText(paramContent);
        }
    
        setupEnterButton(alertDialog, paramBtnSetting, paramCallback, etVal);
        setupCancelButton(alertDialog, paramBtnSetting, paramCallback);
    
        boolean cancelableOnTouchOutside = paramCallback != null
                ? paramCallback.isCancelableOnTouchOutside() : true;
        alertDialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        alertDialog.show();
    }

	/**
	 * Shows the drawable without a title, fitted within 90% of the display width and 40% of its
	 * height, which is 972x960 on a 1080x2400 display. Touching outside never cancels. If the
	 * layout lacks ivImg, the error is logged and nothing is shown.
	 */
	public static void showCustomImageDialog(
			@NonNull BaseActivity<?> paramActivity,
			@Nullable String paramTitle,
			@NonNull Drawable paramDrawable,
			int paramBtnSetting,
			@Nullable final DialogCallback paramCallback) {

		Dialog alertDialog = new CustomDialog(paramActivity);
		alertDialog.setContentView(R.layout.ll_cust_alert_img);
		setupDialogTitle(paramActivity, alertDialog, null, true);

		ImageView ivImg = alertDialog.findViewById(R.id.ivImg);
		if (ivImg == null) {
			Log.e("Dev-E", "prvShowCustDialog(): ivImg == null");
			return;
		}

		DisplayMetrics dispMetrics = ContextUtils.getDisplayMetrics(paramActivity);
		int availableWidth = (int)(dispMetrics.widthPixels * 0.9);
		int availableHeight = (int)(dispMetrics.heightPixels * 0.4);

		DialogUtils.setFittedImage(ivImg, paramDrawable, availableWidth, availableHeight);
		setupEnterButton(alertDialog, paramBtnSetting, paramCallback, null);
		setupCancelButton(alertDialog, paramBtnSetting, paramCallback);

		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	
	/**
	 * Shortcut with no prefilled input and no length limit.
	 */
	public static void showSimpleTextDialog(@NonNull final BaseActivity<?> paramActivity,
											@Nullable String paramTitle,
											@Nullable String paramContent,
											int paramBtnSetting,
											@Nullable final DialogCallback paramCallback) {
		showTextDialog(paramActivity, paramTitle, paramContent, null, null, paramBtnSetting, paramCallback);
	}

	/**
	 * Identifies a book by its sort, product id and item id.
	 */
	public static class BookKey {
		@NonNull public final String sort;
		public final int prodId;
		public final int itemId;

		public BookKey(@NonNull String sort, int prodId, int itemId) {
			this.sort = sort;
			this.prodId = prodId;
			this.itemId = itemId;
		}
	}

	/**
	 * Same sort and the same item or the same product.
	 */
	public static boolean isSameBook(@NonNull BookKey key, @NonNull BookKey other) {
		// Example: ("a", 1, 5) and ("a", 1, 6) match on the product id, while ("a", 1, 5) and
		// ("b", 1, 5) never match.
		return key.sort.equals(other.sort) && (key.itemId == other.itemId || key.prodId == other.prodId);
	}
}
