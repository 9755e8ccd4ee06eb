/*
 * Static Android helpers used across the app: a lazily created preferences holder, display-unit
 * conversions, version lookup, toasts and dialogs, stream reading, network and permission checks,
 * folder creation, activity finishing, URL encoding, animation loading and a TLS socket factory.
 * The helpers share no state except the SettingsStore singleton. The dip-to-pixel conversions read
 * getDisplayMetrics, while pxToDp uses the resources' metrics. Toast cancellation hands a
 * ToastCanceller to a Handler. The TLS factory wraps the platform's default X509 trust manager in
 * one that logs each certificate chain before delegating the check.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.AnimRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.util3.AppContext;

public final class ContextUtils
{

    /**
     * Wraps the default SharedPreferences of the context it was built with; getInstance keeps one
     * shared instance of it.
     */
    public static final class SettingsStore
    {
        /**
         * Set by the first getInstance call; it is public and non-final, so other code can also
         * replace or clear it.
         */
        public static SettingsStore instance = null;
        public final SharedPreferences prefs;

        public SettingsStore(@NonNull Context context)
        {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        /**
         * The first call builds the store from its context; later calls return that same store and
         * ignore their context argument.
         */
        @NonNull
        public static SettingsStore getInstance(@NonNull Context context)
        {
            if (instance == null)
            {
                instance = new SettingsStore(context);
            }

            return instance;
        }
    }


    /**
     * Fills a new DisplayMetrics from the window service's default display, and throws
     * NullPointerException with the message below if the context yields no window manager.
     */
    @NonNull
    public static DisplayMetrics getDisplayMetrics(@NonNull Context context)
    {
        DisplayMetrics dm = new DisplayMetrics();
        final WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Objects.requireNonNull(winMgr, "getDisplayMetrics(): winMgr == null");
        winMgr.getDefaultDisplay().getMetrics(dm);
        return dm;
    }


    /**
     * Truncates toward zero rather than rounding: 3 dip at density 1.5 gives 4.5 px, returned as
     * 4.
     */
    public static int dipToPxInt(@NonNull Context context, final int dip)
    {
        return (int)ContextUtils.dipToPx( context, dip );
    }

    /**
     * Scales by the default display's density, so 10 dip at density 2.0 gives 20.0 px.
     */
    public static float dipToPx(@NonNull Context context, final int dip)
    {
        return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dip, getDisplayMetrics(context) );
    }



    /**
     * Returns the versionName of this context's own package, or an empty string when the package
     * manager cannot find it.
     */
    public static String getVersionName(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager()
                                        .getPackageInfo( context.getPackageName(), 0 );
            return packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("App-E", "getVersionName(): " + e);
            return "";
        }
    }



    /**
     * Always uses the long toast duration; showToastAndCancel can end it sooner.
     */
    public static void showToast(@NonNull Context context, @NonNull String message)
    {

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();

    }



    /**
     * The dialog can be dismissed by back or an outside touch only when no OK listener is given,
     * so with a listener the user can leave only through OK.
     */
    public static void showAlert(@NonNull Context context, @NonNull String message,
                                 @Nullable final DialogInterface.OnClickListener onClickPositiveButton)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final boolean cancelable = (onClickPositiveButton != null) ? false : true;

        builder.setMessage(message)
               .setPositiveButton(context.getString(android.R.string.ok),onClickPositiveButton)
               .setCancelable(cancelable)
               .show();

    }



    /**
     * Yes and No buttons; the dialog stays cancelable only while no No listener is given, so once
     * one is supplied the user must pick a button. A null listener just lets its button dismiss
     * the dialog.
     */
    public static void showConfirm(@NonNull Context context, @NonNull String message,
                                   @Nullable final DialogInterface.OnClickListener onClickPositiveButton,
                                   @Nullable final DialogInterface.OnClickListener onClickNegativeButton)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final boolean cancelable = (onClickNegativeButton != null) ? false : true;

        builder.setMessage(message)
               .setPositiveButton(context.getString(android.R.string.yes), onClickPositiveButton)
               .setNegativeButton(context.getString(android.R.string.no), onClickNegativeButton)
               .setCancelable(cancelable)
               .show();

    }



    public static void showMessageDialog(@NonNull Context context, @NonNull String title,
                                         @NonNull String msg,
                                         @Nullable DialogInterface.OnClickListener onClick)
    {
        // Always cancelable; OK runs onClick, if given, and dismisses the dialog.
        new android.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(context.getString(android.R.string.ok), onClick)
                .setCancelable(true)
                .show();
    }



    /**
     * Shows a long toast and, when duration is positive, posts a ToastCanceller that cancels it
     * after duration milliseconds; for example, 1500 ends it after 1.5 seconds. Zero or less
     * leaves the toast its full long length.
     */
    public static void showToastAndCancel(@NonNull Context context, @NonNull String message, long duration)
    {
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
        if (duration > 0)
        {

            ToastCanceller canceller = new ToastCanceller(toast);
            // new Handler() binds to the calling thread's Looper, so the caller's thread needs
            // one.
            Handler hander = new Handler();
            hander.postDelayed(canceller, duration);
        }
    }




    /**
     * Reads the whole stream as UTF-8 line by line and ends every line with \n, so "a\r\nb"
     * becomes "a\nb\n" and an empty stream gives "". Returns null if the charset is unsupported or
     * a read fails. Closing the reader also closes the caller's stream.
     */
    @Nullable
    public static String inputStreamToString(@NonNull InputStream inputStream)
    {
        String text = "";
        StringBuilder sb = new StringBuilder();
        boolean isResultOk = false;

        BufferedReader br;
        try
        {
            br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            // Set once the reader exists and cleared if reading fails, so a failed read returns
            // null rather than partial text.
            isResultOk = true;
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("App-E", "inputStreamToString(): " + e.toString());
            return null;
        }

        try
        {
            if (isResultOk)
            {
                String line;
                while ((line = br.readLine()) != null)
                {
                    sb.append(line).append("\n");
                }
                br.close();
                text = sb.toString();
            }
        }
        catch (IOException e)
        {
            isResultOk = false;
            Log.e("App-E", "inputStreamToString(): " + e.toString());
        }
        finally
        {
            // Runs on both the success and failure paths; a close error is only logged and does
            // not change the result.
            try
            {
                br.close();
            }
            catch (IOException e)
            {
                Log.e("App-E", "inputStreamToString(): " + e.toString());
            }
        }

        if (isResultOk)
        {
            return text;
        }

        return null;
    }





    /**
     * Divides by the screen density and rounds up: 10 px at density 3.0 is 3.33, returned as 4 dp.
     */
    public static int pxToDp(@NonNull Context context, final int px)
    {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) Math.ceil(px / density);
    }






    /**
     * Returns false for a null context, a missing connectivity service or no active network;
     * otherwise it reports whether the active network is available.
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetworkAvailable(@Nullable Context context)
    {
        if (context != null)
        {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr != null)
            {
                NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
                if (networkInfo != null)
                {
                    return networkInfo.isAvailable();
                }
            }
        }

        return false;
    }






    /**
     * Below Build.VERSION_CODES.M, where permissions are granted at install, it returns true
     * without checking; from M on it asks checkSelfPermission.
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission)
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
               ||
               context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }





    /**
     * Returns true when the path already exists or mkdirs creates it along with any missing
     * parents. On failure it appends a message naming the path to the caller's sbErrMsg and
     * returns false.
     */
    public static boolean createFolder(String path, @NonNull StringBuffer sbErrMsg)
    {
        boolean isOk = true;
        File fileFolder = new File(path);
        if (!fileFolder.exists())
        {
            if (!fileFolder.mkdirs())
            {
                isOk = false;
                sbErrMsg.append("CreateFolder(): mkdirs() fail. path = ");
                sbErrMsg.append(path);
            }
        }
        return isOk;
    }





    /**
     * Sets the result, with data only when resultData is non-null, then finishes the activity. A
     * non-zero exitAnimId is applied right after finish as the exit transition with no enter
     * animation; 0 keeps the default transition.
     */
    public static void finishWithResult(Activity activity, final int resultCode, Intent resultData, int exitAnimId)
    {
        if (resultData == null)
        {
            activity.setResult(resultCode);
        }
        else
        {
            activity.setResult(resultCode, resultData);
        }
        activity.finish();
        if (exitAnimId != 0)
        {
            activity.overridePendingTransition(0, exitAnimId);
        }
    }






    /**
     * Encodes form-style in UTF-8, so spaces become '+' and "a b&c" becomes "a+b%26c"; if UTF-8
     * were unsupported, the value is returned unchanged.
     */
    public static String urlEncode(final String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return value;
        }

    }





    /**
     * Loads the animation and attaches a listener that runs endAnimation when the animation ends.
     * A null endAnimation makes the listener do nothing, and start and repeat events are ignored.
     */
    public static Animation loadAnimationWithListener(Context context,
                                                      @AnimRes int animId,
                                                      final Runnable endAnimation)
    {
        Animation animation = AnimationUtils.loadAnimation(context, animId);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }
            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (endAnimation != null)
                {
                    endAnimation.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        return animation;
    }






    /**
     * Builds a TLS SSLContext whose only trust manager logs each chain and then defers to the
     * platform's default X509 trust manager, so certificates are accepted or rejected as the
     * platform decides. isLogWantTo turns on the per-certificate log, while a missing chain or
     * auth type is warned about regardless.
     */
    public static SSLSocketFactory createTlsSocketFactory(final boolean isLogWantTo) throws KeyManagementException, NoSuchAlgorithmException
    {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        // the platform's default trust manager does the actual certificate validation
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try
        {
            // A null KeyStore makes the factory use the system's default trust store; a
            // KeyStoreException is rethrown wrapped as the declared KeyManagementException.
            tmf.init((KeyStore) null);
        }
        catch (KeyStoreException e)
        {
            throw new KeyManagementException(e);
        }
        X509TrustManager defaultTrustManager = null;
        // Takes the first X509TrustManager the factory returns; without one the method fails with
        // NoSuchAlgorithmException.
        for (TrustManager tm : tmf.getTrustManagers())
        {
            if (tm instanceof X509TrustManager)
            {
                defaultTrustManager = (X509TrustManager) tm;
                break;
            }
        }
        if (defaultTrustManager == null)
        {
            throw new NoSuchAlgorithmException("No X509TrustManager available");
        }
        // A final copy, so the anonymous trust manager below can capture it.
        final X509TrustManager platformTrustManager = defaultTrustManager;

        // logs the certificate chain, then delegates validation to the platform trust manager
        X509TrustManager xtm = new X509TrustManager() {
            /**
             * @param methodName "checkServerTrusted(): " or "checkClientTrusted(): "
             */
            public final void prvCheck(@NonNull final String methodName,
                                  @Nullable X509Certificate[] chain, @Nullable String authType,
                                  final boolean isLogWantTo)
            {
                // Only logs and never throws, so an empty chain or auth type still reaches the
                // platform check, which decides whether to reject it.
                if ( (chain == null || chain.length == 0) )
                {
                    Log.w("App-W", "X509TrustManager.prvCheck(): methodName = " + methodName);
                    Log.w("App-W", "X509TrustManager.prvCheck(): chain == null || chain.length == 0");
                }
                if ( authType == null || authType.isEmpty() )
                {
                    Log.w("App-W", "X509TrustManager.prvCheck(): methodName = " + methodName);
                    Log.w("App-W", "X509TrustManager.prvCheck(): authType == null || authType.isEmpty()");
                }
                // Per-certificate details are logged only when isLogWantTo is set, and dates are
                // formatted with the app's shared date formatter.
                if (isLogWantTo)
                {
                    Log.i("App-I", "================================================");
                    Log.i("App-I", "X509TrustManager.prvCheck(): methodName = " + methodName);
                    Log.i("App-I", "X509TrustManager.prvCheck(): authType = " + authType);
                    if (chain != null)
                    {
                        Log.i("App-I", "X509TrustManager.prvCheck(): chain.length = " + chain.length);
                        for (X509Certificate cert : chain)
                        {
                            Log.i("App-I", "------------------------------------------------");
                            Log.i("App-I", "X509TrustManager.prvCheck(): cert = " + cert);
                            Log.i("App-I", "X509TrustManager.prvCheck(): cert.getType() = " + cert.getType());
                            Log.i("App-I", "X509TrustManager.prvCheck(): cert.getSigAlgName() = " + cert.getSigAlgName());
                            Log.i("App-I", "X509TrustManager.prvCheck(): cert.getSigAlgOID() = " + cert.getSigAlgOID());
                            Date notBefore = cert.getNotBefore();
                            if (notBefore != null)
                            {
                                String dateText = AppContext.dateFormatter.dateFormat.format(notBefore);
                                Log.i("App-I", "X509TrustManager.prvCheck(): notBefore = " + dateText);
                            }
                            else
                            {
                                Log.i("App-I", "X509TrustManager.prvCheck(): notBefore == null");
                            }
                            Date notAfter = cert.getNotAfter();
                            if (notAfter != null)
                            {
                                String dateText = AppContext.dateFormatter.dateFormat.format(notAfter);
                                Log.i("App-I", "X509TrustManager.prvCheck(): notAfter = " + dateText);
                            }
                            else
                            {
                                Log.i("App-I", "X509TrustManager.prvCheck(): notAfter == null");
                            }
                        } // for
                    }
                    else
                    {
                        Log.i("App-I", "X509TrustManager.prvCheck(): chain == null");
                    }
                }
            } // prvCheck()


            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
            {
                // Logging runs first; the platform call then throws CertificateException if the
                // chain is not trusted, which fails the handshake.
                prvCheck("checkClientTrusted()", chain, authType, isLogWantTo);
                platformTrustManager.checkClientTrusted(chain, authType);
            }


            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
            {
                prvCheck("checkServerTrusted(): ", chain, authType, isLogWantTo);
                platformTrustManager.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers()
            {
                return platformTrustManager.getAcceptedIssuers();
            }
        };

        // wrap it in an array
        TrustManager[] trustManager = new TrustManager[]{xtm};
        // Passing null for key managers leaves the client keys to the provider's default, and a
        // new SecureRandom seeds the context.
        sslContext.init(null, trustManager, new SecureRandom());

        // Every socket from this factory checks trust through the logging trust manager above.
        return sslContext.getSocketFactory();
    }



}
