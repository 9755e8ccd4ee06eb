/*
 * Weak reference to a BaseFragment that yields the fragment only while it is still usable.
 * getRefIfAttached pairs the fragment with its activity when both are reachable and, unless
 * allowEarly is set, the view exists; otherwise it returns null. The overridden get applies a
 * stricter check of context, activity and view and returns the bare fragment.
 */
package base;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class FragmentRef<A extends BaseActivity<?>, F extends BaseFragment<?>> extends WeakReference {

	public FragmentRef(@NonNull F referent) {
		super(referent);
		BaseActivity act = referent.getBaseActivity();
		if (act == null) {
			Log.e(TAG, "BaseWeakRef(): frag.getAct() == null");
		}
	}


	@Nullable
	public RefPair getRef() {
		return getRefIfAttached(false);
	}


	@Nullable
	public RefPair getRefIfAttached(boolean allowEarly) {
		// super.get bypasses the stricter checks of the overridden get.
		F frag = (F) super.get();
		if (frag != null) {
			A act = (A) frag.getBaseActivity();
			// allowEarly lets callers use the pair before onCreateView has produced a view.
			boolean viewable =
				allowEarly || frag.getView() != null;
			if (viewable && act != null) {
				try {
					return new RefPair(act, frag);
				} catch (Exception e) {
					Log.e(TAG, getClass().getSimpleName() + ".getRef(): e = " + e);
				}
			}
		}
		return null;
	}


	@Override
	@Deprecated
	public Object get() {
		BaseFragment<?> frag = (BaseFragment<?>) super.get();
		if (frag == null) return null;
		Context ctx = frag.getContext();
		if (ctx == null) return null;
		Activity act = frag.getActivity();
		if (act == null) return null;
		View view = frag.getView();
		if (view == null) return null;
		return frag;
	}


	public class RefPair {

		@NonNull
		public final F fragment;
		@NonNull
		public final A activity;


		public RefPair(@NonNull A act, @NonNull F frag) {
			activity = act;
			fragment = frag;
		}

	}


	private static final String TAG = "Sam-E";

}
