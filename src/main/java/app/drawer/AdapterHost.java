/*
 * Base activity for screens built around a left navigation drawer and a main fragment container.
 * onCreate inflates v3_act_main, adds the subclass's drawer layout as a START drawer and wires a
 * DrawerToggleHelper, then calls initContent. onPostCreate and onConfigurationChanged use that
 * toggle, so they rely on onCreate having run. Drawer clicks can queue a CloseAction on the
 * toggle, which runs once the drawer has closed. busy, pendingTask and pendingCallback track one
 * book-opening request, and OpenBookCallback clears all three when it either opens the book or
 * reports an error.
 */
package app.drawer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galmebex.readlib.reader.epub.EpubAct;
import com.galmebex.readlib.v3.model.shelf.AbsShelfBook;

import java.util.Timer;
import java.util.TimerTask;

import base.BaseActivity;
import app.library2.LibraryData;
import app.media.view.AbsPdfActivity;
import app.model.account.AccountInfo;
import app.model.BookInfo;
import app.model3.Book;
import app.model3.ViewProvider;
import app.ui.common.ProgressDialogController;
import app.ui.fragment.SerializableModel;
import app.ui2.UtilityKt;
import app.util3.AppContext;
import download.CallbackAdapter;

public abstract class AdapterHost<A extends AppContext> extends BaseActivity<A> implements ViewProvider {

    /**
     * Progress dialog for the book-opening request; OpenBookCallback dismisses it on either
     * outcome.
     */
    @NonNull
    public ProgressDialogController pendingTask = new ProgressDialogController();

    /**
     * OpenBookCallback resets this to false whether the book opened or an error was shown.
     */
    public boolean busy = false;
    public @Nullable OpenBookCallback pendingCallback;

    /**
     * Used by onBackPressed for its reset task; finish and onDestroy cancel it and set it to null,
     * so it is unusable afterwards.
     */
    public Timer timer = new Timer();
    /**
     * Back presses counted since the last reset; the scheduled timer task puts it back to 0.
     */
    public int timerCount;
    /**
     * Holds the version code saved under "verCode" before onCreate overwrites it (0 when none was
     * saved), so it keeps the previous value even after prefs are updated.
     */
    public @Nullable Integer verCode;

    public DrawerLayout drawerLayout;
    public DrawerToggleHelper drawerToggle;

    /**
     * True only when a fragment with this tag is attached and currently visible; an unknown tag
     * gives false.
     */
    public boolean isFragmentVisible(@NonNull String str){
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(str);
        return fragment != null && fragment.isVisible();
    }

    /**
     * Swaps the fragment in flMain under the given tag, fading unless noAnimation is set. While
     * resumed is false, commitAllowingStateLoss is used, because a plain commit after the state
     * has been saved throws IllegalStateException.
     */
    public void replaceFragment(boolean noAnimation, @NonNull DrawerFragment<?> fragment, @NonNull String str) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!noAnimation) {
            transaction.setCustomAnimations(com.radaee.viewlib.R.anim.alpha_in, com.radaee.viewlib.R.anim.alpha_out);
        }
        transaction.replace(com.galmebex.dp.books.lib.android.R.id.flMain, fragment, str);
        if (!resumed) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * Locked keeps the drawer closed and stops the user from swiping it open; unlocked restores
     * normal gestures.
     */
    public void setDrawerLocked(boolean locked) {
        if (locked) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Serializable holder for an optional book session of type S.
     */
    public static class SessionHolder<S extends BookInfo> extends SerializableModel {
        public @Nullable S session;

    }

    /**
     * Rebuilds the content through initContent; overriding subclasses must call super.
     */
    @Override
    @CallSuper
    public void onLoad() {
        initContent();
    }

    @Override
    public void finish(){

        // Cancelling drops any pending back-press reset, and nulling the field turns the same step
        // in onDestroy into a no-op.
        Timer timer = this.timer;
        if (timer != null){
            timer.cancel();
            this.timer = null;
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){

        // the first press only warns; a second press within two seconds leaves
        if (this.timerCount < 1) {
            // First press takes timerCount from 0 to 1, and the task below returns it to 0 after
            // 2000 ms; a press while it is still 1 reaches goBack.
            this.timerCount++;
            Toast.makeText(this, com.galmebex.dp.books.lib.android.R.string.press_again_exit, Toast.LENGTH_SHORT).show();
            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    timerCount = 0;
                }
            };
            // The reset runs on the Timer's own background thread, not the UI thread.
            this.timer.schedule(timerTask, 2000);
            return;
        }
        goBack();
    }

    /**
     * Drawer toggle that can run one queued CloseAction after the drawer has fully closed.
     */
    public class DrawerToggleHelper extends ActionBarDrawerToggle {

        /**
         * Set by DrawerCloseListener just before it closes the drawer.
         */
        public @Nullable CloseAction pendingAction;

        public DrawerToggleHelper(Activity activity , DrawerLayout layout) {
            super(activity, layout, com.galmebex.dp.books.lib.android.R.string.drawer_open, com.galmebex.dp.books.lib.android.R.string.drawer_close);
        }

        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            Runnable runnable = this.pendingAction;
            if (runnable != null) {
                runnable.run();
            }
            // Cleared after running so that a later close, such as one from a swipe, doesn't
            // repeat the action.
            this.pendingAction = null;
        }
    }

    /**
     * Factory used by onCreate; subclasses can override it to supply their own toggle.
     */
    @NonNull
    public DrawerToggleHelper createDrawerToggle() {
        return new DrawerToggleHelper(this, this.drawerLayout);
    }

    @Override
    @TargetApi(23)
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Read before the write below, so verCode still holds the previously stored version.
        verCode = app.getPrefs().getInt("verCode", 0);
        int intVal = app.getVersionCode();
        if (intVal != verCode) {
            // commit() writes synchronously, so the new version is stored before layout setup
            // continues.
            app.getPrefs().edit().putInt("verCode", intVal).commit();
        }

        setContentView(com.galmebex.dp.books.lib.android.R.layout.v3_act_main);
        AppContext.registerActivity(this);
        drawerLayout = (DrawerLayout) findViewById(com.galmebex.dp.books.lib.android.R.id.dlMain);
        // Inflated with drawerLayout as parent for its layout params but not attached; it is added
        // below with explicit DrawerLayout params.
        View leftDrawer = getThemedInflater().inflate(getDrawerLayoutResId(), this.drawerLayout, false);
        leftDrawer.setId(com.galmebex.dp.books.lib.android.R.id.llLeftDrawer);
        // Width comes from drawer_width and height is MATCH_PARENT. START gravity makes
        // DrawerLayout treat the view as the left drawer.
        DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(getDimenPixels(com.galmebex.dp.books.lib.android.R.dimen.drawer_width), DrawerLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = GravityCompat.START;
        this.drawerLayout.addView(leftDrawer, layoutParams);
        // Passing null still marks the view clickable, so touches on empty drawer space are
        // consumed instead of reaching the content behind it.
        leftDrawer.setOnClickListener(null);
        this.drawerLayout.setDrawerShadow(com.galmebex.dp.books.lib.android.R.drawable.drawer_shadow, GravityCompat.START);
        this.drawerToggle = createDrawerToggle();
        // Registering the toggle as a listener is what makes onDrawerClosed, and with it the
        // queued CloseAction, run.
        this.drawerLayout.addDrawerListener(this.drawerToggle);
        // initContent also runs from onLoad, so it may be called again after creation.
        initContent();
    }

    /**
     * Layout resource inflated as the left drawer's content.
     */
    public abstract int getDrawerLayoutResId();

    /**
     * Builds the main content; it runs after the drawer is in place.
     */
    public abstract void initContent();

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Syncing after state restore makes the toggle indicator match whether the drawer is open.
        this.drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.drawerToggle.onConfigurationChanged(configuration);
    }

    @Override
    @Nullable
    public View getAnchorView() {
        // The ViewProvider anchor is the rlMain layout; it is null when the current layout has no
        // such view.
        return getMainLayout();
    }

    public @Nullable RelativeLayout getMainLayout(){
        return (RelativeLayout) findViewById(com.galmebex.dp.books.lib.android.R.id.rlMain);
    }

    /**
     * Callback for one book-opening request. Whichever method ends it, the host's progress dialog
     * is dismissed and busy and pendingCallback are cleared, so a new request can start.
     */
    public static class OpenBookCallback extends CallbackAdapter<AdapterHost<?>> {
        public OpenBookCallback(@NonNull AdapterHost<?> host, @NonNull BookInfo bookInfo, @NonNull AccountInfo accountInfo) {
            super(host, bookInfo, accountInfo, 10001, 10002);
        }

        @Override
        public void showError(@Nullable String str) {
            AdapterHost adapterHost = null;
            BaseActivity baseActivity = ownerRef.get();
            // The snackbar is shown only when there is a message to show. The host is reset
            // either way.
            if (baseActivity != null) {
                if (str != null) {
                    UtilityKt.showSnackbarMsg(baseActivity, UtilityKt.findRootView(baseActivity), str, com.galmebex.dp.books.lib.android.R.drawable.icon_remind_notice);
                }
                adapterHost = (AdapterHost) baseActivity;
            }

            // If the owner activity has already been collected, nothing is reset.
            if (adapterHost != null) {
                adapterHost.pendingTask.dismiss();
                adapterHost.busy = false;
                adapterHost.pendingCallback = null;
            }
        }

        @Override
        public void openBook(@NonNull Book book, @NonNull AbsShelfBook<?> absShelfBook) {
            AdapterHost adapterHost = null;
            BaseActivity baseActivity = ownerRef.get();
            if (baseActivity != null) {
                // "UDF" goes to the PDF reader and any other format to EpubAct. The cast expects a
                // LibraryData.LendFormat.
                if (((LibraryData.LendFormat) book).formatType.equals("UDF")) {
                    // The reader class comes from the app and is cast to an AbsPdfActivity
                    // subclass; the PDF and EPUB paths launch with different request codes.
                    AbsPdfActivity.launch(baseActivity, bookInfo, accountInfo, absShelfBook, (Class<? extends AbsPdfActivity>) baseActivity.app.getReaderClass(), pdfRequestCode);
                    adapterHost = (AdapterHost) baseActivity;
                } else {
                    EpubAct.launch(baseActivity, bookInfo, accountInfo, absShelfBook, epubRequestCode);
                    adapterHost = (AdapterHost) baseActivity;
                }
            }

            if (adapterHost != null) {
                adapterHost.pendingTask.dismiss();
                adapterHost.busy = false;
                adapterHost.pendingCallback = null;
            }
        }
    }

    /**
     * Runnable queued on DrawerToggleHelper to run after the drawer closes; afterClose is false
     * unless given.
     */
    public static abstract class CloseAction implements Runnable {
        public final boolean afterClose;

        public CloseAction() {
            afterClose = false;
        }

        public CloseAction(boolean z) {
            this.afterClose = z;
        }
    }
}
