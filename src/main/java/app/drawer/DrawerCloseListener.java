/*
 * Click handler that queues its CloseAction on the host's drawer toggle and then closes the left
 * drawer. The action is set before closeDrawer, so it is in place when onDrawerClosed fires.
 */
package app.drawer;

import android.view.View;

import com.galmebex.dp.books.lib.android.R;

public class DrawerCloseListener implements View.OnClickListener {
    public final AdapterHost activity;
    public final AdapterHost.CloseAction closeAction;

    public DrawerCloseListener(AdapterHost activity, AdapterHost.CloseAction closeAction) {
        this.activity = activity;
        this.closeAction = closeAction;
    }

    @Override
    public void onClick(View view) {
        this.activity.drawerToggle.pendingAction = this.closeAction;
        this.activity.drawerLayout.closeDrawer(this.activity.findViewById(R.id.llLeftDrawer));
    }
}
