/*
 * Screen for choosing one member library of a union library. start passes the union uid and its
 * library list response, and opens the screen for a result. onCreate builds unionLib from them
 * only when both extras are present. The adapter copies the member libraries from unionLib when it
 * is created. UnionLibSearchWatcher refilters that list as the user types, and
 * UnionLibItemClickListener saves the choice and finishes with RESULT_OK. goBack finishes with
 * RESULT_CANCELED and no data.
 */
package com.galmebex.dp.books.lib.android.store.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import app.common.ContextUtils;
import app.melvatix.SearchToggleListener;
import app.books.ui.TouchListenerBinder;
import app.ui.TintTouchListener;
import app.ui2.ItemViewHolder;
import app.library3.LibraryList;
import app.library3.LibraryListResponse;
import app.util3.AppContext;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 選擇聯合館圖書館
 */
public class SelUnionLibAct extends BaseActivity<App> {
    //<editor-fold desc="Fields">
    //region ==== Fields ====
    @Nullable public UnionLibInfo unionLib;
    //endregion
    //</editor-fold>

    //<editor-fold desc="Intent">
    //region ==== Intent ====
    public static void start(@NonNull Activity activity
        , @NonNull String unionLibUid, @NonNull LibraryListResponse jsonLibUnion, int reqCode) {
        // The caller receives the outcome in onActivityResult under reqCode; this screen slides in
        // from the bottom while the caller's screen uses the steady animation.
        Intent intent = new Intent(activity, SelUnionLibAct.class);
        intent.putExtra("unionLibUid", unionLibUid);
        intent.putExtra("jsonLibUnion", jsonLibUnion);
        activity.startActivityForResult(intent, reqCode);
        activity.overridePendingTransition(R.anim.translate_in_from_bottom_500, R.anim.steady);
    }
    //endregion
    //</editor-fold>

    //<editor-fold desc="Initialization">
    //region ==== Initialization  ====
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //region set view
        setContentView(R.layout.act_sel_union_lib);
        //endregion

        //region create `unionLib`.
        Intent intent = getIntent();
        String unionLibUid = intent.getStringExtra("unionLibUid");
        // unionLib stays null when either extra is missing; the list is then empty, and search
        // does nothing.
        if (unionLibUid != null) {
            LibraryListResponse info = (LibraryListResponse) intent.getSerializableExtra("jsonLibUnion");
            if (info != null) unionLib = new UnionLibInfo(unionLibUid, info);
        }
        //endregion

        //region bind UI
        bindCloseButton();

        //region set `searchView`
        final EditText searchInput = findViewById(R.id.etSearch);
        searchInput.addTextChangedListener(new UnionLibSearchWatcher(this));

        final ImageView searchImageView = findViewById(R.id.ivSearch);
        searchImageView.setOnClickListener(new SearchToggleListener(this));
        searchImageView.setOnTouchListener(new TintTouchListener(AppContext.tintColor));
        //endregion

        //region set `rvLibList`
        RecyclerView recyclerView = findViewById(R.id.rvLibList);
        // The adapter is created after unionLib is set, because its constructor copies unionLib's
        // libraries; created any earlier, it would start empty.
        RecyclerView.Adapter adapter = new UnionLibAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //endregion
        //endregion
    }
    //endregion
    //</editor-fold>

    //<editor-fold desc="Event Handler">
    //region ==== Event Handler ====
    @Override public void goBack() {
        int resultCode = RESULT_CANCELED;
        Intent data = null;
        int animId = R.anim.translate_out_to_bottom_500;
        ContextUtils.finishWithResult(this, resultCode, data, animId);
    }
    //endregion
    //</editor-fold>

    //<editor-fold desc="Types">
    //region ==== Types ====
    /**
     * 列舉連合館中的個別圖書館
     */
    public class UnionLibAdapter extends RecyclerView.Adapter {
        /**
         * Kept so the click listener and the search watcher can reach unionLib and the activity.
         */
        final SelUnionLibAct activity;
        /**
         * The list currently shown. The search watcher clears and refills it, so it may hold a
         * filtered subset of the union's libraries.
         */
        @NonNull public final List<LibraryList.Library> libs = new ArrayList<>();

        public UnionLibAdapter() {
            this.activity = SelUnionLibAct.this;
            if (unionLib != null) {
                LibraryListResponse lib = unionLib.libInfo;
                libs.addAll(lib.libraries);
            }
        }

        @Override public int getItemCount() {
            return libs.size();
        }

        /**
         * Each bind attaches a new click listener. The listener keeps the holder, so a click reads
         * the holder's current position rather than the position bound here.
         */
        @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            LibraryList.Library data = libs.get(position);
            TextView view = holder.itemView.findViewById(R.id.tvLibName);
            view.setText(data.libname);
            view.setOnClickListener(new UnionLibItemClickListener(this, holder, data));

            TouchListenerBinder.attachTouchListener(2011028957, view);
        }

        @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layoutResId = R.layout.ll_lib_list_item;
            // Item views come from the themed inflater with attachToRoot set to false, because
            // RecyclerView attaches them itself.
            LayoutInflater inflator = getThemedInflater();
            View view = inflator.inflate(layoutResId, parent, false);
            return new ItemViewHolder(view);
        }
    }

    /**
     * 儲存已選擇的聯合館資訊
     */
    public static class UnionLibInfo {
        /**
         * uid names the union whose chosen member is saved under App.unionLoginKey; libInfo
         * supplies the full member list used for filtering.
         */
        @NonNull public final String uid;
        @NonNull public final LibraryListResponse libInfo;
        public UnionLibInfo(String uid, LibraryListResponse libInfo) {
            this.uid = uid;
            this.libInfo = libInfo;
        }
    }
    //endregion
    //</editor-fold>
}
