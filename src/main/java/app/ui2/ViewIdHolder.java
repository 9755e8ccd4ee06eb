/*
 * Holds a view id with visible and selected flags; generateId stores and returns a fresh id.
 */
package app.ui2;

import android.view.View;

public class ViewIdHolder {
    public int viewId;
    public boolean visible;
    public boolean selected;

    public int generateId() { return viewId = View.generateViewId(); }
}
