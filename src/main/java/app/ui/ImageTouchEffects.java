package app.ui;

import android.widget.ImageView;

import androidx.annotation.ColorInt;

/**
 * 圖形元件的觸碰視覺回應
 *
 */
@SuppressWarnings("unused") // Open API
public class ImageTouchEffects
    {
    /**
     * 設定觸碰後透明
     * <p>
     * 圖形元件按下時降低透明度，放開時還原
     *
     * @param iv 圖形元件
     */
    public static void applyAlphaOnTouch(final ImageView iv)
        {
        // A view holds one touch listener, so this and the tint effect replace each other.
        iv.setOnTouchListener(new AlphaTouchListener());
        }

    /**
     * 設定觸碰時套用顏色濾鏡
     *
     * @param iv 圖形元件
     * @param color 按下時的顏色
     */
    public static void applyTintOnTouch(final ImageView iv, @ColorInt final int color)
        {
        // The argument order is swapped for the helper, which takes color first.
        ImageTintHelper.applyTintOnTouch(color, iv);
        }
    }
