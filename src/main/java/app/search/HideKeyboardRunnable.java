package app.search;

/**
 * Runnable wrapper so SearchController.showKeyboard can be passed where a Runnable is expected.
 */
public class HideKeyboardRunnable implements Runnable {
    public final SearchController controller;

    public HideKeyboardRunnable(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        SearchController.showKeyboard(controller);
    }
}
