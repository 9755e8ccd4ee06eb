/*
 * Abstract fragment base that inflates its view through the hosting BaseActivity's localized,
 * themed inflater and separates the first resume from later ones. viewCreated is set in
 * onCreateView and consumed by the next onResume, so only resumes without a fresh view call
 * onResumeAgain. Two lazily created single-thread executors are shut down in onDestroy.
 * postRunnable hands an action to DelayedPostTask, which ticks every 100 ms in the background and
 * posts the action onto the fragment's view once the fragment has one, giving up after the
 * expiration period.
 */
package base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ref.ActivityHolder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseFragment<A extends BaseActivity<?>> extends Fragment {

	public static class DelayedPostTask extends AsyncTask<Void, Void, Void> {

		public DelayedPostTask(BaseFragment frag, Runnable run, int sched, int wait) {
			fragmentHolder = new ActivityHolder(frag);
			runnable = run;
			expiration = sched;
			delay = wait;
		}


		@Override
		protected Void doInBackground(Void... voids) {
			// Each tick publishes progress so onProgressUpdate can try posting on the main thread;
			// after a successful post runnable is null and the loop ends. With expiration 10000
			// there are at most 100 ticks.
			int millis = 0;
			while (millis < expiration) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e(TAG, "PrvAsyncPost.doInBackground(): e = " + e);
					break;
				}
				publishProgress();
				if (runnable == null) {
					break;
				}
				millis += 100;
			}
			if (millis >= 1000) {
				Log.i("Sam-I", "PrvAsyncPost.doInBackground(): millis >= 1000");
			}
			// A remaining runnable means the fragment never had a view during the whole period;
			// the action is dropped and only logged.
			if (runnable != null) {
				Log.e(TAG, "PrvAsyncPost.doInBackground()"
					+ ": mExpirationInterval = " + expiration);
				Log.e(TAG, "PrvAsyncPost.doInBackground(): mRunnable not run");
			}
			return null;
		}


		@Override
		protected void onProgressUpdate(Void... values) {
			BaseFragment frag = (BaseFragment) fragmentHolder.get();
			// When not ready, runnable stays set so the next tick retries.
			if (frag == null || frag.getView() == null || runnable == null) {
				return;
			}
			if (delay > 0) {
				frag.getView().postDelayed(runnable, delay);
			} else {
				frag.getView().post(runnable);
			}
			// Cleared so the action is posted once and the background loop stops.
			runnable = null;
		}


		@NonNull
		public final ActivityHolder fragmentHolder;
		public final int expiration;
		public final int delay;
		@Nullable
		public Runnable runnable;
	}


	private final static String TAG = "Sam-E";
	@Nullable
	public ExecutorService executor;
	@Nullable
	public ExecutorService secondaryExecutor;
	public boolean viewCreated = false;


	@Nullable
	public A getBaseActivity() {
		try {
			// The cast is checked only against the erased bound BaseActivity; a host that is not
			// one throws here and yields null.
			return (A) getActivity();
		} catch (Exception e) {
			Log.e(TAG, getClass().getSimpleName() + ".getAct(): e = " + e);
			return null;
		}
	}


	@NonNull
	public ExecutorService getExecutor() {
		// create on demand
		if (executor == null) {
			executor = Executors.newFixedThreadPool(1);
		}
		return executor;
	}


	@NonNull
	public ExecutorService getSecondaryExecutor() {
		// create on demand
		if (secondaryExecutor == null) {
			secondaryExecutor = Executors.newFixedThreadPool(1);
		}
		return secondaryExecutor;
	}


	public void postRunnable(@NonNull Runnable action) {
		new BaseFragment.DelayedPostTask(this, action, 10000, 0)
			.execute();
	}


	@Override
	@Nullable
	public final View onCreateView(
		@NonNull LayoutInflater inflater,
		@Nullable ViewGroup container,
		@Nullable Bundle savedInstanceState)
	{
		// Marks that the coming onResume follows a fresh view, so onResumeAgain is skipped for it.
		viewCreated = true;
		A act = getBaseActivity();
		if (act != null) {
			// The activity's inflater applies the app locale and AppTheme; the inflater passed in
			// is not used.
			LayoutInflater inflater2 = act.getThemedInflater();
			return createView(act, inflater2, container, savedInstanceState);
		}
		Log.e(TAG, "AbsBaseFrag.onCreateView(): act == null");
		// Without a host activity the fragment gets no view.
		return null;
	}


	@Override
	@CallSuper
	public void onResume() {
		super.onResume();
		// The first resume after view creation only clears the flag; later resumes, e.g. returning
		// from another screen, call onResumeAgain.
		if (viewCreated) {
			viewCreated = false;
		} else {
			onResumeAgain();
		}
	}


	public void onResumeAgain() {}


	@Override
	@CallSuper
	public void onDestroy() {
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
		if (secondaryExecutor != null) {
			secondaryExecutor.shutdown();
			secondaryExecutor = null;
		}
		super.onDestroy();
	}


	@NonNull
	public abstract View createView(
		@NonNull A act,
		@NonNull LayoutInflater inflater,
		@Nullable ViewGroup container,
		@Nullable Bundle savedInstanceState);

}
