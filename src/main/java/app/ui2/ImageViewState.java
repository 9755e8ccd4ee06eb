/*
 * Attaches one mutable ImageViewState to an ImageView through its tag: getOrCreate returns the
 * stored instance or, when the tag holds nothing or another object, replaces the tag with a new
 * one.
 */
package app.ui2;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.util4.StringHelper;

public class ImageViewState {
    public boolean flag;

    @NonNull
    public static ImageViewState getOrCreate(@NonNull ImageView paramImgView) {
        Object objTag = paramImgView.getTag();
        if (!(objTag instanceof ImageViewState)) {
            ImageViewState imgViewState = new ImageViewState();
            paramImgView.setTag(imgViewState);
            return imgViewState;
        } else {
            return (ImageViewState) objTag;
        }
    }

    @Override
    @NonNull
    public String toString() {
        return StringHelper.arrayToString(
                this.flag
        );
	}
}
