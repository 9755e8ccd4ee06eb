/*
 * Click handler that opens the host's left drawer, found by the llLeftDrawer id that AdapterHost
 * assigns to it, and does nothing when the drawer is already open.
 */
package app.drawer;

import android.view.View;

import com.galmebex.dp.books.lib.android.R;

public class DrawerOpenListener implements View.OnClickListener {
    public final AdapterHost activity;

    public DrawerOpenListener(AdapterHost activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        View findViewById = this.activity.findViewById(R.id.llLeftDrawer);
        if (!this.activity.drawerLayout.isDrawerOpen(findViewById)) {
            this.activity.drawerLayout.openDrawer(findViewById);
        }
    }
}
