package firstopen;

import android.content.Intent;
import android.view.View;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.main.FirstOpenAct;
import com.galmebex.dp.books.lib.android.store.lib.SelLibAct;

/**
 * FirstOpenAct's Go button: opens the library picker for result 1, which
 * FirstOpenAct.onActivityResult hands on to the main screen.
 */
public class GoClickListener implements View.OnClickListener {
    public final FirstOpenAct activity;

    public GoClickListener(FirstOpenAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivityForResult(new Intent(activity, SelLibAct.class), 1);
        activity.overridePendingTransition(R.anim.translate_in_from_right_500, R.anim.steady);
    }
}
