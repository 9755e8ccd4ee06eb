/*
 * Base activity for filter screens. It builds option rows that pair a RadioButton with a label
 * from v3_rl_filter_opt. CheckGroupListener makes a list of radios act as a single-choice group,
 * and each radio's IntTag holds the value that getRadioValue() reads back. setDefaultRadio() and
 * clickRadio() select options from code. Subclasses override onReset(), which here only logs.
 */
package app.filter2;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;

import java.util.List;

import app.util3.AppContext;
import base.BaseActivity;

public abstract class FilterActivity<A extends AppContext> extends BaseActivity<A> {


    public static class TagValue<V> {

        /**
         * The value is declared non-null, so a tag never stands for an absent choice.
         */
        @NonNull public final V value;

        public TagValue(@NonNull V v) { value = v; }
    }


    public static class IntTag extends TagValue<Integer> {

        public IntTag(@NonNull Integer val) {
            super(val);
        }
    }


    public static class OptionRow {

        @NonNull public final RelativeLayout container;
        @NonNull public final RadioButton radioButton;

        public OptionRow(RelativeLayout c, RadioButton rb, TextView tv) {
            container = c; radioButton = rb;
        }
    }


    /**
     * The radios are not inside a RadioGroup, so this listener keeps the selection exclusive by
     * hand.
     */
    public abstract static class CheckGroupListener implements View.OnClickListener {

        @NonNull public final List<RadioButton> radioButtons;

        public CheckGroupListener(@NonNull List<RadioButton> radioButtons) {
            this.radioButtons = radioButtons;
        }

        @CallSuper
        @Override public void onClick(View source) {
            // Every radio except the clicked one is unchecked. The clicked radio keeps the checked
            // state Android gave it, so subclasses must call super before reading the choice.
            for (RadioButton rb: radioButtons) { if (rb != source) { rb.setChecked(false); } }
        }
    }

    @NonNull
    public OptionRow createOptionRow(int gravity, @NonNull ViewGroup container,
                                  @NonNull String optName, int sepBottomVisibility) {
        OptionRow l;
        // NO_GRAVITY puts the label at the left with margin_20 and the radio at the right edge.
        // Any other gravity puts the radio at the left and the label to its right.
        if (gravity == Gravity.NO_GRAVITY) { // right
            RelativeLayout optionLayout = inflateOptionLayout(container, optName, sepBottomVisibility);

            TextView tvOptName = optionLayout.findViewById(R.id.tvOptName);
            
            // The label gets a generated id, so rows added to the same container do not share
            // R.id.tvOptName.
            tvOptName.setId(View.generateViewId());

            ViewGroup.LayoutParams tp = tvOptName.getLayoutParams();

            // The layout params are adjusted only when they are RelativeLayout params. Otherwise
            // the label keeps its inflated position.
            if (tp instanceof RelativeLayout.LayoutParams) {

                RelativeLayout.LayoutParams tnp = (RelativeLayout.LayoutParams) tp;
                tnp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                tnp.setMargins(getDimenPixels(R.dimen.margin_20),0,0,0);

                tvOptName.setLayoutParams(tnp);
            }

            RadioButton rbOpt = new RadioButton(this);
            int rbOptId = View.generateViewId();
            rbOpt.setId(rbOptId);
            RelativeLayout.LayoutParams crLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            crLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            crLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            crLp.setMargins(0,0,getDimenPixels(R.dimen.margin_20),0);
            optionLayout.addView(rbOpt, crLp);

            l = new OptionRow(optionLayout, rbOpt, tvOptName);
        } else {
            RelativeLayout optionRow = inflateOptionLayout(container, optName, sepBottomVisibility);
            
            RadioButton rbOpt = new RadioButton(this);
            int rbOptId = View.generateViewId();
            // The id must be set before the label's RIGHT_OF rule below refers to it.
            rbOpt.setId(rbOptId);
            RelativeLayout.LayoutParams crLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            crLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            crLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            crLp.setMargins(getDimenPixels(R.dimen.margin_20),0,0,0);
            optionRow.addView(rbOpt, crLp);
            
            TextView tvOptName = optionRow.findViewById(R.id.tvOptName);
            
            ViewGroup.LayoutParams tp = tvOptName.getLayoutParams();
            
            if (tp instanceof RelativeLayout.LayoutParams) {

                RelativeLayout.LayoutParams tnp = (RelativeLayout.LayoutParams) tp;
                tnp.addRule(RelativeLayout.RIGHT_OF, rbOptId);
                tnp.setMargins(getDimenPixels(R.dimen.margin_3),0,0,0);
                tvOptName.setLayoutParams(tnp);
            }

            l = new OptionRow(optionRow, rbOpt, tvOptName);
        }
        return l;
    }


    public void clickRadio(@Nullable RadioButton radioBtn) {
        if (radioBtn != null) {
            // callOnClick() runs the radio's listener, so sibling radios are unchecked and any
            // subclass handling fires, just as for a user tap.
            radioBtn.setChecked(true); radioBtn.callOnClick();
        } else {
            Log.e("AppLog-E", "prvReset(): radioBtn == null");
        }
    }


    /**
     * Returns null, and logs an error, when the view is not a RadioButton or its tag is not an
     * IntTag.
     */
    @Nullable
    public Integer getRadioValue(@NonNull View source) {

        if (!(source instanceof RadioButton)) {

            Log.e("AppLog-E", "prtGetRadioBtnTagValInt(): !(v instanceof RadioButton)");

            return null;
        }

        Object obj = source.getTag();

        if (!(obj instanceof IntTag)) {

            Log.e("AppLog-E", "prtGetRadioBtnTagValInt(): !(obj instanceof PrtRadioBtnTagInt)");

            return null;
        }

        IntTag tag = (IntTag) obj;

        return tag.value;
    }


    /**
     * Checks the first radio whose tag equals checkValue and stops there. It does not uncheck
     * other radios or call their listeners, and it logs an error when no tag matches.
     */
    public void setDefaultRadio(@NonNull List<RadioButton> radios, int checkValue) {

        for (RadioButton rb: radios) {

            Integer value = getRadioValue(rb);

            // checkValue is boxed to Integer, so the comparison is by value and not by reference.
            if (value != null && value.equals(checkValue)) {

                rb.setChecked(true); return;
            }
        }

        Log.e("AppLog-E", "prtSetDefaultRadioBtnInt(): Unexpected checkVal <" + checkValue + ">");
    }


    public void onReset() { Log.e("AppLog-E", "prtOnReset(): Should be overwrite."); }


    @NonNull
    public final RelativeLayout
    inflateOptionLayout(@NonNull ViewGroup container, @NonNull String optName, int sepBottomVisibility) {

        // attachToRoot is false, so the row gets the container's layout params but the caller must
        // add it to the container.
        RelativeLayout optionRow = (RelativeLayout) getThemedInflater().inflate(R.layout.v3_rl_filter_opt,
                container, false);
        TextView tvOptName = optionRow.findViewById(R.id.tvOptName);
        tvOptName.setText(optName);

        View vSepBottom = optionRow.findViewById(R.id.vSepBottom);
        // sepBottomVisibility is passed to setVisibility as is, so it must be View.VISIBLE,
        // INVISIBLE or GONE.
        vSepBottom.setVisibility(sepBottomVisibility);

        return optionRow;
    }


    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.v3_act_filter);

        bindBackButton();
    }
}
