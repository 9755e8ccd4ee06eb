/*
 * Runnable that, on each run, creates a new CheckFavTask for the fragment and request type and
 * executes it, so one instance can be posted more than once.
 */
package app.books.ui;

public class PresenterRunnable implements Runnable {

    public final BookDtlFrag presenter;

    public final int requestType;

    public PresenterRunnable(BookDtlFrag presenter, int requestType) {
        this.presenter = presenter;
        this.requestType = requestType;
    }

    @Override
    public void run() {
        BookDtlFrag.CheckFavTask task = new BookDtlFrag.CheckFavTask(presenter, requestType);
        task.execute();
    }
}
