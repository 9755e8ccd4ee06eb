/*
 * Font-size lookup: sizeFor maps the app's EPUB padding setting to one of three values, so padding
 * 0 gives 12, padding 1 gives 24, and any other value, negatives included, gives 36.
 */
package app.reader;

import androidx.annotation.NonNull;

import app.util3.AppContext;

public class FontSizes {
    public static final Integer[] sizeOptions = {32, 34, 35};

    @NonNull public static int[] sizeValues = {12, 24, 36};



    public static int sizeFor(@NonNull AppContext appContext) {
        switch (appContext.getEpubPadding()) {
        case 0:
            return FontSizes.sizeValues[0];

        case 1:
            return FontSizes.sizeValues[1];

        default:
            return FontSizes.sizeValues[2];
        }
    }
}
