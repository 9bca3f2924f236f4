/*
 * Keeps a count shown in a TextView and changed by two buttons from the inflated layout. Only the
 * buttons keep the count within 0 to buyMax; setCurrentNumber shows any value it is given.
 */
package com.telverio.renraria.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telverio.renraria.app.R;

/**
 * A counter with "-" and "+" buttons: it stays between 0 and the buy maximum, and a "+" at the
 * maximum tells the warn listener instead of counting.
 */
public class NumberButton extends LinearLayout {

    public interface OnWarnListener {
        void onWarningForInventory(int inventory);

        void onWarningForBuyMax(int buyMax);
    }

    private final TextView tv_count;
    private int number;
    /**
     * There is no cap until setBuyMax is called; because number must be below the cap before one
     * is added, the addition cannot overflow.
     */
    private int buyMax = Integer.MAX_VALUE;
    private OnWarnListener onWarnListener;

    public NumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the layout's views to this LinearLayout, so the findViewById calls below can
        // find them.
        LayoutInflater.from(context).inflate(R.layout.layout_number_button, this, true);
        tv_count = findViewById(R.id.nb_count);
        findViewById(R.id.nb_subtract).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (number > 0) {
                    setCurrentNumber(number - 1);
                }
            }
        });
        findViewById(R.id.nb_add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (number < buyMax) {
                    setCurrentNumber(number + 1);
                } else if (onWarnListener != null) {
                    onWarnListener.onWarningForBuyMax(buyMax);
                }
            }
        });
        setCurrentNumber(0);
    }

    public NumberButton setCurrentNumber(int currentNumber) {
        number = currentNumber;
        tv_count.setText(String.valueOf(currentNumber));
        return this;
    }

    /**
     * Leaves the current count alone: a lower cap leaves a larger count shown, and only "-" then
     * moves it.
     */
    public NumberButton setBuyMax(int buyMax) {
        this.buyMax = buyMax;
        return this;
    }

    public void setOnWarnListener(OnWarnListener onWarnListener) {
        this.onWarnListener = onWarnListener;
    }

    public int getNumber() {
        return number;
    }
}
