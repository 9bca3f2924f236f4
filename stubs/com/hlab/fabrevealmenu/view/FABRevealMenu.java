// Stand-in for com.hlab.fabrevealmenu.view.FABRevealMenu (the FABRevealMenu library by hlab, not on
// Maven Central): the members the answer-sheet screen calls. setMenu builds one row (icon and title)
// per item of a menu resource; the bound anchor view (a FAB) shows and hides the rows; a tap on a
// row closes the menu and hands the item id to the listener.
package com.hlab.fabrevealmenu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.hlab.fabrevealmenu.listeners.OnFABMenuSelectedListener;

public class FABRevealMenu extends FrameLayout {

    private final LinearLayout rows;
    private OnFABMenuSelectedListener listener;

    public FABRevealMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(0xFF424242);
        addView(rows, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setVisibility(GONE);
    }

    /** One row per item of the menu resource, each with the item's id, title and icon. */
    public void setMenu(int menuRes) {
        rows.removeAllViews();
        Menu menu = new PopupMenu(getContext(), this).getMenu();
        new android.view.MenuInflater(getContext()).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView row = new TextView(getContext());
            row.setId(item.getItemId());
            row.setText(item.getTitle());
            row.setTextColor(Color.WHITE);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(32, 24, 32, 24);
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(24);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenu();
                    if (listener != null) {
                        listener.onMenuItemSelected(v, item.getItemId());
                    }
                }
            });
            rows.addView(row);
        }
    }

    /** The anchor's click shows the menu, or closes it when it is showing. */
    public void bindAncherView(View anchor) {
        anchor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    closeMenu();
                } else {
                    showMenu();
                }
            }
        });
    }

    public void setOnFABMenuSelectedListener(OnFABMenuSelectedListener listener) {
        this.listener = listener;
    }

    public void showMenu() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void closeMenu() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
