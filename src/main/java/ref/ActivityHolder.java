package ref;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Holds an activity or a fragment weakly, so that a task that outlives its screen does not keep it
 * alive. get() gives null once the screen is gone.
 */
public class ActivityHolder<T> {
	private final WeakReference<T> ref;

	public ActivityHolder(@Nullable T target) {
		ref = new WeakReference<>(target);
	}

	@Nullable
	public T get() {
		return ref.get();
	}
}
