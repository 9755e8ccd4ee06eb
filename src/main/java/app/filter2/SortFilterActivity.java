/*
 * Filter activity that adds a sort option group. When one radio is tapped, SortClickListener
 * unchecks the others and passes the tapped radio's IntTag value to onOrderTypeChanged(). By
 * default that method only logs, so subclasses override it.
 */
package app.filter2;

import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import java.util.List;

import app.util3.AppContext;

public abstract class SortFilterActivity<A extends AppContext> extends FilterActivity<A> {


    /**
     * Inner class, so it uses the enclosing activity's getRadioValue() and onOrderTypeChanged().
     */
    public class SortClickListener extends CheckGroupListener {

        public SortClickListener(List radios) {

            super(radios);
        }

        @Override
        public void onClick(View source) {

            super.onClick(source);

            Integer sType = getRadioValue(source);

            // A radio without an IntTag is unchecked like the others but triggers no order change.
            if (sType != null) onOrderTypeChanged(sType);
        }
    }


    @Nullable
    public RadioButton sortRadio;


    public void onOrderTypeChanged(int orderType) {
        Log.e("AppLog-E", "prtOnOrdTypeChanged(): Should be overwrite.");
    }
}
