/*
 * Moves the crop box by one scroll step on an animation frame. The scroll distances are subtracted
 * because they measure the previous touch position minus the current one.
 */
package app.crop;

public class ViewTranslateTask implements Runnable {

  public final CropGestureListener listener;
  public final float xd;
  public final float yd;

  public ViewTranslateTask(CropGestureListener listener, float xd, float yd) {
    this.listener = listener;
    this.xd = xd;
    this.yd = yd;
  }

  @Override
  public void run() {
    // The position is truncated to whole pixels, so fractional parts of each step are dropped.
    int x = (int)(listener.mainView.getX() - xd);
    int y = (int)(listener.mainView.getY() - yd);
    listener.mainView.setX(x);
    listener.mainView.setY(y);
    CropGestureListener.layoutViews(listener, x, y, listener.mainView.getWidth(), listener.mainView.getHeight());
  }

}
