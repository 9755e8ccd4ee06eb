/*
 * RecyclerView decoration that spaces the items of a LinearLayoutManager list and, when a non-zero
 * color was given, paints a coloured bar in the gap between neighbouring children. getItemOffsets
 * reserves spacing around each item plus trailing space after the last adapter item; onDraw then
 * fills a strip one spacing wide inside each gap.
 */
package decor;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * DividerDecoration < RecyclerView.ItemDecoration()
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

	public int horizontalSpacing;
	public int verticalSpacing;
	public Drawable divider;


	public DividerDecoration(int horizontalSpacing, int verticalSpacing, int color) {
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
		// A color of 0 leaves divider null, so onDraw draws nothing and only the spacing remains.
		if (color != 0) {
			divider = new ColorDrawable(color);
		}
	}


	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// The cast requires a LinearLayoutManager; any other manager throws ClassCastException.
		LinearLayoutManager lm = (LinearLayoutManager) parent.getLayoutManager();
		if (lm.getOrientation() == RecyclerView.VERTICAL) {
			// Only the last adapter position gets a bottom offset, so the list ends with spacing
			// after its final item.
			if(parent.getChildAdapterPosition(view) == lm.getItemCount() - 1) {
				outRect.bottom = verticalSpacing;
			}
			outRect.top = outRect.left = outRect.right = verticalSpacing;
			outRect.left = outRect.right = horizontalSpacing;
		} else {
			if(parent.getChildAdapterPosition(view) == lm.getItemCount() - 1) {
				outRect.right = horizontalSpacing;
			}
			outRect.bottom = outRect.top = verticalSpacing;
			outRect.left = horizontalSpacing;
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		LinearLayoutManager lm = (LinearLayoutManager) parent.getLayoutManager();
		if (divider == null || lm.getChildCount() == 0) {
			return;
		}
		int childCount = parent.getChildCount();
		if (lm.getOrientation() == RecyclerView.VERTICAL) {
			// Stopping at childCount - 1 skips the last visible child, so no bar trails it.
			for (int i = 0; i < childCount - 1; i++) {
				View child = parent.getChildAt(i);
				RecyclerView.LayoutParams dividerParams = (RecyclerView.LayoutParams) child.getLayoutParams();
				int leftMargin = lm.getLeftDecorationWidth(child);
				int rightMargin = parent.getWidth() - (lm.getLeftDecorationWidth(child));
				// Centres the bar in the gap: a top decoration of 20 with verticalSpacing 8 gives
				// spacing 6, so the bar spans from 6 to 14 pixels below the child's bottom margin.
				float spacing = (lm.getTopDecorationHeight(child) - verticalSpacing) / 2;
				int top = (int) (child.getBottom() + dividerParams.bottomMargin + spacing);
				int bottom = top + verticalSpacing;
				divider.setBounds(leftMargin, top, rightMargin, bottom);
				divider.draw(c);
			}
		}else{
			for (int i = 0; i < childCount - 1; i++) {
				View child = parent.getChildAt(i);
				RecyclerView.LayoutParams dividerParams = (RecyclerView.LayoutParams) child.getLayoutParams();
				float spacing = (lm.getLeftDecorationWidth(child)- horizontalSpacing) / 2;
				int left = (int) (child.getRight() + dividerParams.rightMargin + spacing);
				int right = left + horizontalSpacing;
				int top =  lm.getTopDecorationHeight(child);
				int bottom = parent.getHeight() - (lm.getTopDecorationHeight(child));
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}
	}
}
