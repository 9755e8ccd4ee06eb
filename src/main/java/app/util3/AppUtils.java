/*
 * Collects static helpers: a network check, decryption of a Base64 license string with AES-CBC
 * under a key derived from device, account and item ids, reading an asset file to text, and
 * forcing the soft keyboard closed. The helpers share no state.
 */
package app.util3;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.commons.codec.binary.Base64;
import app.common.ErrorLogger;

import app.library2.LibraryData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import download.BookSession;

import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.crypto.engines.AESFastEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class AppUtils {

    /**
     * Returns true whenever the system reports any active network, without checking whether it is
     * connected.
     */
    public static boolean isNetworkConnected(final Activity activity) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null;
    }

    public static String decodeLicense2(@NonNull BookSession session, @NonNull String l) {
        String userId=session.getAccountKey();
        String devConstant=session.app.getUuid();
        String decodeKey = "";
        // The key is 10 uuid characters, then 2 account characters, then 4 item-id characters;
        // e.g. "ABCDEFGHIJ" + "u1" + "1234" gives a 16-character key.
        if (devConstant.length()>=10&&userId.length()>=2){
            // This runs before the try, so session.book must be a LibraryData.LendFormat whose
            // item id has at least four characters, or an exception reaches the caller.
            decodeKey = devConstant.substring(0, 10) + userId.substring(0, 2) +
                    ((LibraryData.LendFormat) session.book).getItemIdString().substring(0, 4);
        }else{
            Log.e("Dev-E", "getDecodeKey(): Fail to compose Decode-Key.");
            Log.e("Dev-E", "getDecodeKey(): userId = " + userId);
            Log.e("Dev-E", "getDecodeKey(): devId = " + devConstant);
        }
        byte[] dec = Base64.decodeBase64(l);
        try{
            String k = decodeKey;
            // MD5 yields 16 bytes, so the cipher runs as AES-128.
            byte[] aes = DigestUtils.md5(k.getBytes("UTF-8"));
            final int BUFFER_SIZE = 1024;
            ByteArrayInputStream bais = new ByteArrayInputStream(dec);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            int n = -1;
            byte[] buffer = new byte[BUFFER_SIZE];

            // set up cipher
            PaddedBufferedBlockCipher aesCipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESFastEngine()));
            // Passing false selects decryption.
            aesCipher.init(false, new KeyParameter(aes));
            // The cipher sizes this buffer for a full 1024-byte chunk plus any block it held back.
            byte[] cipherBuffer = new byte[aesCipher.getOutputSize(BUFFER_SIZE)];
            int cLen = 0;
            while ((n = bais.read(buffer)) > -1) {
                // processBytes may write fewer bytes than it reads, keeping the last block until
                // doFinal removes the padding.
                cLen = aesCipher.processBytes(buffer, 0, n, cipherBuffer, 0);
                if (cLen > 0)
                    bao.write(cipherBuffer, 0, cLen);
            }
            // Bad padding or a wrong key makes doFinal throw, and the catch turns that into an
            // empty result.
            cLen = aesCipher.doFinal(cipherBuffer, 0);
            if (cLen > 0)
                bao.write(cipherBuffer, 0, cLen);
            byte[] decByte = bao.toByteArray();
            String decryptText = new String(decByte, StandardCharsets.UTF_8);
            return decryptText;
        }catch (Exception e){
            ErrorLogger.logWithException("decodeLicense(): e = ", e, "Dev-E");
        }
        return "";
    }

    /** Read the content of an asset text file into a string. */
    @NonNull
    public static String readAssetText(@Nullable Context context, @NonNull String filePath) {
        // A null context or any read failure yields an empty string rather than an exception.
        if (context == null) return "";
        AssetManager am = context.getAssets();

        // Read the whole file into a byte array
        String text;
        try {
            InputStream inputStream = am.open(filePath);

            final int DEFAULT_BUFFER_SIZE = 1024;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int n = 0;
            while (-1 != (n = inputStream.read(buffer))) {
                output.write(buffer, 0, n);
            }
            output.close();
            inputStream.close();
            // Decodes the bytes with the platform default charset.
            text = output.toString();
        } catch (Exception e) {
            ErrorLogger.logWithException("readAssetContent(): e = ", e, "Dev-E");
            text = "";
        }
        return text;
    }

    /**
     * Hiding soft keyboard by force!
     * @param editView - the editText control which you expect to be focused in non-input mode.
     */
    public static void hideKeyboard(final Activity activity, final View editView) {
        // A null view makes this a no-op.
        if (null != editView) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            // Forcibly shows the keyboard for the view, then hides it using the view's window
            // token and drops focus.
            imm.showSoftInput(editView, InputMethodManager.SHOW_FORCED);
            imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
            editView.clearFocus();
        }
    }
}
