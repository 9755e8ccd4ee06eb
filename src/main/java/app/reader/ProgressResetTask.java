/*
 * Runnable that puts the owner's seek bar into an empty, disabled state: range 0 to 1, position 0,
 * and not draggable.
 */
package app.reader;

public class ProgressResetTask implements Runnable {
    public final ReaderProgressBar owner;

    public ProgressResetTask(ReaderProgressBar owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.seekBar.setMax(1);
        owner.seekBar.setProgress(0);
        owner.seekBar.setEnabled(false);
    }
}
