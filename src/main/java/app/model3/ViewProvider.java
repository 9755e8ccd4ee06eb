package app.model3;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * Provides a {@code View}.
 */
public interface ViewProvider
{
    // -----------------------------------------------------------------------------------

    /**
     * @return The view, or {@code null} if there is none.
     */
    @Nullable
    View getAnchorView();
}
