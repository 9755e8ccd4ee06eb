/*
 * Runs an HTTP request by handing the params to the parent's sendRequest; the three-argument
 * constructor passes 0 as the parent's final argument, and the one-argument constructor uses the
 * parent's own.
 */
package network;

import androidx.annotation.Nullable;

import app.http.HttpMethodTask;
import app.http.HttpRequestTask;
import app.http.TaskResult;
import base.LocaleActivity;

public class SimpleHttpTask<A extends LocaleActivity> extends HttpMethodTask<A> {
    public SimpleHttpTask(@Nullable A activity) {
        super(activity);
    }

    public SimpleHttpTask(@Nullable A activity, boolean useProgressBar, @Nullable String title) {
        super(activity, useProgressBar, title, 0);
    }

    @Override
    public TaskResult doInBackground(HttpRequestTask.RequestParams[] params) {
        return super.sendRequest(params);
    }
}
