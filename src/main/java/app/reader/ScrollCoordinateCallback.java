/*
 * Receives a JavaScript result holding a JSON object with x and y coordinates. It scales y with
 * JsInterface.scaleCssPx and posts a PageScrollTask through the activity's runOnUiThread to scroll
 * the same web view to that offset. Unparsable input is logged and ignored.
 */
package app.reader;

import android.util.Log;
import android.webkit.ValueCallback;

import app.callback.JsInterface;
import app.video.UdnWebView;
import com.galmebex.readlib.reader.epub.EpubAct;

import org.json.JSONException;
import org.json.JSONObject;

public class ScrollCoordinateCallback implements ValueCallback<String> {
    //---------------------------------------------------------------------------------------------
    // EpubAct
    public final EpubAct reader;

    // webView: The WebView in which the coordinate calculation was called.
    public final UdnWebView webView;


    //---------------------------------------------------------------------------------------------
    public ScrollCoordinateCallback(EpubAct anEpubAct, UdnWebView aWebView) {
        this.reader = anEpubAct;
        this.webView = aWebView;
    }


    @Override
    public void onReceiveValue(String aJsonCont) {
        boolean isValid = true;
        Float yFloat = 0f;

        try {
            JSONObject obj = new JSONObject(aJsonCont);

            // "x" must be present as well, though only "y" is used
            obj.getDouble("x");
            // A missing or non-numeric x or y throws JSONException, which marks the result
            // invalid; a script result of the literal text null fails the same way.
            Double yDouble = obj.getDouble("y");

            yFloat = yDouble.floatValue();
        }
        catch (JSONException e) {
            isValid = false;

            Log.e("Kai-E", "XYF.fromJsonCont(): e = " + e);
            Log.e("Kai-E", "XYF.fromJsonCont(): jsonCont = " + aJsonCont);
        }

        if (!isValid) {
            Log.e("Kai-E", "prvOnClickElemHrefInFileVert.onReceiveValue(): " +
                "!xy.fromJsonCont(value)");
            Log.e("Kai-E", "prvOnClickElemHrefInFileVert.onReceiveValue(): value = " + aJsonCont);
        }
        else {
            // For a value such as {"x":0,"y":250.5}, y becomes 250.5f before scaling, and the
            // scaled integer becomes the scroll target.
            int anchorPx = JsInterface.scaleCssPx(yFloat);

            PageScrollTask pageScrollTask = new PageScrollTask(this, anchorPx);
            // Exceptions during the scroll itself are handled inside PageScrollTask, not here.
            this.reader.runOnUiThread(pageScrollTask);
        }
    }
}
