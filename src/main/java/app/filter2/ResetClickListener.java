/*
 * Click listener that forwards every click to its owner's onReset().
 */
package app.filter2;

import android.view.View;

public class ResetClickListener implements View.OnClickListener {
    public final FilterActivity owner;
    public ResetClickListener(FilterActivity owner) { this.owner = owner; }
    @Override public void onClick(View v) { owner.onReset(); }
}
