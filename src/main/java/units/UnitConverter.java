package units;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import app.common.ContextUtils;

/**
 * Converts the CSS pixels a page reports into device pixels. The pages load with initial-scale 1,
 * so one CSS pixel is one density-independent pixel.
 */
public class UnitConverter {
    public static float cssPxToPx(@NonNull Context context, float cssPx) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cssPx, ContextUtils.getDisplayMetrics(context));
    }
}
