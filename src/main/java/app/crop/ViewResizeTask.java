/*
 * Applies one resize step to the crop box on an animation frame. It moves only the edges named in
 * the drag flags, then calls layoutViews to re-place the surrounding views.
 */
package app.crop;

import app.ui.ViewAnimator;

public class ViewResizeTask implements Runnable{

  public final CropGestureListener listener;
  public final CropGestureListener.DragState state;
  public final int dw;
  public final int dh;


  public ViewResizeTask(CropGestureListener listener, CropGestureListener.DragState state, int dw, int dh) {
    this.listener = listener;
    this.state = state;
    this.dw = dw;
    this.dh = dh;
  }

  @Override
  public void run() {
    int w = listener.mainView.getWidth();
    int h = listener.mainView.getHeight();
    float x = listener.mainView.getX();
    float y = listener.mainView.getY();
    // A left-edge drag grows the width by dw and shifts x by the same amount, so the right edge
    // stays in place; a positive dw means the finger moved left. A step that would bring the size
    // below minSize is skipped entirely.
    if ((state.flags & CropGestureListener.DragState.LEFT) == CropGestureListener.DragState.LEFT) {
      if ((w + dw) >= listener.minSize) {
        w += dw;
        x -= dw;
      }
    } else if ((state.flags & CropGestureListener.DragState.RIGHT) ==
        CropGestureListener.DragState.RIGHT) {
      // A right-edge drag keeps x and subtracts dw from the width, so a leftward finger movement
      // (positive dw) shrinks the box.
      if ((w - dw) >= listener.minSize) {
        w -= dw;
      }
    }
    if ((state.flags & CropGestureListener.DragState.TOP) == CropGestureListener.DragState.TOP) {
      if ((h + dh) >= listener.minSize) {
        h += dh;
        y -= dh;
      }
    } else if ((state.flags & CropGestureListener.DragState.BOTTOM) ==
        CropGestureListener.DragState.BOTTOM) {
      if ((h - dh) >= listener.minSize) {
        h -= dh;
      }
    }
    ViewAnimator.setLayoutSize(listener.mainView, w, h);
    listener.mainView.setX(x);
    listener.mainView.setY(y);
    // x and y are truncated to whole pixels for the surrounding views, while the box itself keeps
    // its fractional position.
    CropGestureListener.layoutViews(listener, (int)x, (int)y, w, h);
  }

}
