/*
 * Turns touch gestures into moves and resizes of a crop box view, and fills the space around the
 * box with four surrounding views. onDown uses the touch point to choose between moving the box
 * (touch well inside it) and resizing it (touch within a 20dp band at its edges), and stores that
 * choice in isDragging or dragState. onScroll then posts a translate or resize task to run on the
 * next animation frame. Those tasks change the box and call layoutViews to re-place the
 * surrounding views.
 */
package app.crop;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ContextUtils;
import app.ui.ViewAnimator;

public class CropGestureListener extends GestureDetector.SimpleOnGestureListener {

  /**
   * Records which edges a resize gesture has grabbed, as a bitmask of LEFT, RIGHT, TOP and BOTTOM;
   * a corner touch sets one horizontal bit and one vertical bit. The remainder fields carry the
   * part of each scroll distance that was not applied yet.
   */
  public static class DragState {


    static public final int LEFT = 0x1;
    static public final int RIGHT = 0x2;
    static public final int TOP = 0x4;
    static public final int BOTTOM = 0x8;

    public int flags = 0;
    public float remainderX = 0;
    public float remainderY = 0;
  }


  public boolean isDragging = false;

  @Nullable
  public DragState dragState = null;

  @NonNull
  public final View topView;

  @NonNull
  public final View mainView;

  @NonNull
  public final View bottomView;

  @NonNull
  public final View leftView;

  @NonNull
  public final View rightView;

  /**
   * Inset in pixels between the box bounds and the surrounding views, subtracted on every side in
   * layoutViews.
   */
  public final int margin;

  /**
   * 50dp converted to pixels. ViewResizeTask skips any step that would make the width or height
   * smaller than this.
   */
  public final int minSize;

  public CropGestureListener(
      @NonNull View mainView,
      @NonNull View topView,
      @NonNull View bottomView,
      @NonNull View leftView,
      @NonNull View rightView,
      int margin
  ) {
    this.mainView = mainView;
    this.topView = topView;
    this.bottomView = bottomView;
    this.leftView = leftView;
    this.rightView = rightView;
    this.margin = margin;
    this.minSize = ContextUtils.dipToPxInt(mainView.getContext(), 50);
  }

  /**
   * Places the surrounding views around the box (x, y, w, h) after shrinking it by margin on every
   * side, using the parent's current size. For example, a 1000x800 parent, a box at (100, 100,
   * 400, 300) and margin 10 give an inner box of (110, 110, 380, 280). The top view is then 110
   * high; the bottom view starts at y 390 and is 410 high. The left view is 110 wide, and the
   * right view starts at x 490 and is 510 wide; both are 280 high.
   */
  public static void layoutViews(CropGestureListener listener, int x, int y, int w, int h) {
    int ww = ((View) listener.mainView.getParent()).getWidth();
    int wh = ((View) listener.mainView.getParent()).getHeight();
    int mx = x + listener.margin;
    int my = y + listener.margin;
    int mw = w - (2 * listener.margin);
    int mh = h - (2 * listener.margin);
    new ViewAnimator(listener.topView).setHeight(my);
    listener.bottomView.setY(my + mh);
    new ViewAnimator(listener.bottomView).setHeight(wh - my - mh);
    listener.leftView.setY(my);
    ViewAnimator.setLayoutSize(listener.leftView, mx, mh);
    listener.rightView.setX(mx + mw);
    listener.rightView.setY(my);
    ViewAnimator.setLayoutSize(listener.rightView, ww - mx - mw, mh);
  }


  /**
   * Returns the box bounds in parent coordinates, shrunk by margin on each side; a margin of 0
   * gives the full box.
   */
  public final RectF getInnerRect(int margin) {
    RectF rectF = new RectF();
    rectF.left = mainView.getX() + margin;
    rectF.right = mainView.getX() + mainView.getWidth() - margin;
    rectF.top = mainView.getY() + margin;
    rectF.bottom = mainView.getY() + mainView.getHeight() - margin;
    return rectF;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    // Both fields are reset for every gesture, so a move or resize state from an earlier gesture
    // never carries over.
    isDragging = false;
    dragState = null;
    if (getInnerRect(0).contains(e.getX(), e.getY())) {
      // Touches deeper than 20dp from every edge move the box, and touches nearer an edge resize
      // it.
      int margin = ContextUtils.dipToPxInt(mainView.getContext(), 20);
      RectF innerBox = getInnerRect(margin);
      if (innerBox.contains(e.getX(), e.getY())) {
        isDragging = true;
      } else {
        dragState = new DragState();
        // Left and right exclude each other, as do top and bottom, so at most one bit from each
        // pair is set.
        if (e.getX() < innerBox.left) {
          dragState.flags |= DragState.LEFT;
        } else if (e.getX() > innerBox.right) {
          dragState.flags |= DragState.RIGHT;
        }
        if (e.getY() < innerBox.top) {
          dragState.flags |= DragState.TOP;
        } else if (e.getY() > innerBox.bottom) {
          dragState.flags |= DragState.BOTTOM;
        }
      }
     return true;
    }
    // Touches outside the box return false, which reports to the caller that the gesture was not
    // handled here.
    return false;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    if (isDragging) {
      mainView.postOnAnimation((new ViewTranslateTask(this, distanceX, distanceY)));
      return true;
    } else if (dragState != null) {
      // Round each step down to an even number and carry the rest into the next scroll.
      float fdx = dragState.remainderX + distanceX;
      float fdy = dragState.remainderY + distanceY;
      // Example: a remainder of 0.4 plus a distance of 3.3 gives 3.7, which the cast makes 3; that
      // is odd, so it becomes 2 and 1.7 is carried. For negative values the cast truncates toward
      // zero and the decrement steps further down: -3.7 gives -3, then -4, with 0.3 carried.
      int dx = (int)fdx;
      if (dx % 2 != 0) dx--;
      int dy = (int)fdy;
      if (dy % 2 != 0) dy--;
      dragState.remainderX = fdx - dx;
      dragState.remainderY = fdy - dy;
      // The task gets this same dragState object and reads its flags when it runs.
      mainView.postOnAnimation(new ViewResizeTask(this, dragState, dx, dy));
      return true;
    }
    return false;
  }
}
