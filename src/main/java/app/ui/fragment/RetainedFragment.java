/*
 * A fragment that calls setRetainInstance(true) in onCreate, so the instance and its payload
 * survive activity recreation on configuration changes instead of being rebuilt.
 */
package app.ui.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class RetainedFragment extends Fragment {
    public static final int DEFAULT_MODE = 0;

    public @Nullable
    SerializableModel payload;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
