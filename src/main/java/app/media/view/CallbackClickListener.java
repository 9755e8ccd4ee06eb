/*
 * Click handler that forwards every click to the crop overlay it was built with by calling
 * setInitialLocation. The clicked view is ignored, so one instance can serve several views that
 * share one overlay.
 */
package app.media.view;

import android.view.View;

import androidx.annotation.NonNull;

import app.media.view.AbsPdfActivity.CropOverlay;

public class CallbackClickListener implements View.OnClickListener {

	//==============================================
	// reference object
	//----------------------------------------------

	public final CropOverlay callback;

	//==============================================
	// Constructors
	//----------------------------------------------

	public CallbackClickListener(@NonNull CropOverlay callback) {
		this.callback = callback;
	}

	//==============================================
	// Implements Methods
	//----------------------------------------------

	@Override
	public void onClick(@NonNull final View view) {
		callback.setInitialLocation();
	}
}
