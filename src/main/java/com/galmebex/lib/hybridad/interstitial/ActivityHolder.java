/*
 * Holds a weak static reference to the currently resumed InterstitialActivity.
 */
package com.galmebex.lib.hybridad.interstitial;

import java.lang.ref.WeakReference;

public class ActivityHolder {
    public static WeakReference<InterstitialActivity> instance = null;
}
