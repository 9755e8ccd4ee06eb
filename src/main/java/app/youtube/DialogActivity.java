/*
 * A YouTube player activity base with no title bar and the soft keyboard hidden, which keeps at
 * most one message dialog in the dialog field. set_and_show_dialog reuses the builder created in
 * onCreate and replaces any showing dialog. Pause, destroy and cancel each dismiss it.
 */
package app.youtube;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubeBaseActivity;

import app.util3.AppContext;

public class DialogActivity extends YouTubeBaseActivity {
	public AlertDialog.Builder dialogBuilder = null; 
	public AlertDialog dialog; 

	public AppContext app;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		app = (AppContext)getApplication();
		// set_and_show_dialog uses this builder, so it must not be called before onCreate.
		dialogBuilder = new AlertDialog.Builder(this); 	
	}
	
	public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			// Dismisses whatever dialog the field holds at that moment, which is the most recent
			// one shown.
			if (DialogActivity.this.dialog != null) { 
				DialogActivity.this.dialog.dismiss(); 
			}
		}
	};	
	
	/**
	 * Shows msg in a dialog built from dialogBuilder; the dialog is kept in the field so pause,
	 * destroy and cancelListener can close it.
	 */
	public void set_and_show_dialog(String msg) {
		dialogBuilder.setMessage(msg);
		dialogBuilder.setOnCancelListener(cancelListener);
		// The old dialog is dismissed before the field is overwritten, so it cannot be left
		// showing with no reference to it.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = dialogBuilder.create();
		dialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing on pause means a dialog shown before pausing does not come back on resume.
		if(dialog != null) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		app = (AppContext)getApplication();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(dialog != null) {
			dialog.dismiss();
		}		
	}
}
