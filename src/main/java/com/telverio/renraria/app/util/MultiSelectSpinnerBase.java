/*
 * Shows the checked names as comma-joined text and, on click, opens a multiple-choice dialog over
 * all names. setAdapter must be called first; until then a click does nothing. mSelected, the
 * adapter's names and the items list are matched by index, so all three must keep the same order.
 * Each close of the dialog refreshes the text, passes the checks and flag to the listener, then
 * notifies AddUserStepTwoActivity.
 */
package com.telverio.renraria.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.telverio.renraria.app.activity.AddUserStepTwoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A spinner-like text that opens a multiple-choice dialog of the adapter's names. When the dialog
 * closes, the text shows the checked names, the listener gets the checks, and
 * AddUserStepTwoActivity.setSelectedItemIds takes the checked items' ids for the spinner's flag.
 * The subclasses (MultiSelectSpinnerBatch, ...Course, ...Branch, ...Subject, ...Role) say how an
 * item gives its id.
 */
public abstract class MultiSelectSpinnerBase<T> extends AppCompatTextView {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected, String flag);
    }

    /**
     * Holds one check per adapter position and stays empty until setAdapter.
     */
    public boolean[] mSelected = new boolean[0];
    private ArrayAdapter<String> adapter;
    private MultiSpinnerListener listener;
    private List<T> items;
    private String flag;

    public MultiSelectSpinnerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    protected abstract String idOf(T item);

    public void setAdapter(ArrayAdapter<String> adapter, boolean selectAll, MultiSpinnerListener listener, List<T> items, String flag) {
        this.adapter = adapter;
        this.listener = listener;
        this.items = items;
        this.flag = flag;
        // Resizing to the adapter's count drops any earlier checks; selectAll gives every box the
        // same starting value.
        mSelected = new boolean[adapter.getCount()];
        Arrays.fill(mSelected, selectAll);
        setSpinnerText(checkedNames());
    }

    public void setSelected(boolean[] selected) {
        // Keeps the caller's array itself rather than a copy, so later dialog clicks write into
        // that array.
        mSelected = selected;
        setSpinnerText(checkedNames());
    }

    public void setSpinnerText(String text) {
        setText(text);
    }

    /** The ids of the checked items. */
    public List<String> getSelectedItemId() {
        List<String> ids = new ArrayList<>();
        // Stops at the shorter of mSelected and items, and returns an empty list before
        // setAdapter.
        for (int i = 0; items != null && i < mSelected.length && i < items.size(); i++) {
            if (mSelected[i]) {
                ids.add(idOf(items.get(i)));
            }
        }
        return ids;
    }

    private String checkedNames() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; adapter != null && i < mSelected.length && i < adapter.getCount(); i++) {
            if (mSelected[i]) {
                // The separator is a comma and two spaces, so checks {true, false, true} over A,
                // B, C give "A,  C".
                names.append(names.length() > 0 ? ",  " : "").append(adapter.getItem(i));
            }
        }
        return names.toString();
    }

    private void showDialog() {
        if (adapter == null) {
            return;
        }
        CharSequence[] names = new CharSequence[adapter.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = adapter.getItem(i);
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getHint())
                .setMultiChoiceItems(names, mSelected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        mSelected[which] = isChecked;
                    }
                })
                .setPositiveButton("OK", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every close, whether by OK or a cancel, so checks made before a
                        // cancel are kept and reported too.
                        setSpinnerText(checkedNames());
                        if (listener != null) {
                            listener.onItemsSelected(mSelected, flag);
                        }
                        // This static call runs after the listener and passes only the flag; it
                        // runs even when no listener is set.
                        AddUserStepTwoActivity.setSelectedItemIds(flag);
                    }
                })
                .show();
    }
}
