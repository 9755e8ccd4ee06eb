package ref;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Holds an activity or a fragment weakly, so that a task that outlives its screen does not keep it
 * alive. get() gives null once the screen is gone, typed as the caller expects.
 */
public class ActivityHolder {
	private final WeakReference<Object> ref;

	public ActivityHolder(@Nullable Object target) {
		ref = new WeakReference<>(target);
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public <T> T get() {
		return (T) ref.get();
	}
}
