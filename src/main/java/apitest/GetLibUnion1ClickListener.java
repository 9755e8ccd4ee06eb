package apitest;

import android.view.View;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import app.http2.HttpFetchTask;
import app.libapi.GetLibUnion1Caller;

/**
 * Union configuration: every union with its member libraries, as UnionConfig reads them. The code
 * names no address of its own for it, so the union address without an id is used.
 */
public class GetLibUnion1ClickListener implements View.OnClickListener {
    @NonNull
    public final TestApiAct2b act;

    public GetLibUnion1ClickListener(@NonNull TestApiAct2b act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        String url = "https://library.example/libService/getLibraryUnion";
        new GetLibUnion1Caller(act, new TestApiAct2b.LibBookDataCaller(act)).launch2(new HttpFetchTask.UrlRequest(url), null);
    }
}
