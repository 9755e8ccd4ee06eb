/*
 * Declares a RecyclerView view holder that only wraps its item view.
 */
package app.ui2

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
