package activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every activity of the app. resumed is true between onResume and onPause, so callers
 * can tell whether a fragment transaction may still be committed normally.
 */
public abstract class AppActivity extends AppCompatActivity {

	public boolean resumed;

	/**
	 * Hook for (re)loading the screen's content. Subclasses that build their content here
	 * override it; the base does nothing.
	 */
	public void onLoad() {
	}

	/** Applies the brightness the reader saved to the window; the base leaves the window as it is. */
	public void applyScreenBrightness() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		applyScreenBrightness();
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}
}
