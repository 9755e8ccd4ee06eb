/*
 * Runs an HTTP request through the parent's sendRequest, passing 1 as the final parent constructor
 * argument where SimpleHttpTask passes 0.
 */
package network;

import androidx.annotation.Nullable;

import app.http.HttpMethodTask;
import app.http.HttpRequestTask;
import app.http.TaskResult;
import base.LocaleActivity;

public class RetryHttpTask<A extends LocaleActivity> extends HttpMethodTask<A> {
    public RetryHttpTask(@Nullable A activity, boolean useProgressBar, @Nullable String title) {
        super(activity, useProgressBar, title, 1);
    }

    @Override
    public TaskResult doInBackground(HttpRequestTask.RequestParams[] params) {
        return super.sendRequest(params);
    }
}
