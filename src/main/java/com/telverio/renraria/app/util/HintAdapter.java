package com.telverio.renraria.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter whose null entry stands for the hint. Both the closed spinner and its drop-down
 * rows are drawn by getCustomView, which callers override to bind their own row layout.
 */
public class HintAdapter<T> extends ArrayAdapter<T> {

    private final int layoutResource;
    private final String hint;

    public HintAdapter(Context context, int layoutResource, String hint, List<T> data) {
        super(context, layoutResource, data);
        this.layoutResource = layoutResource;
        this.hint = hint;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * One row: the item's text, or the hint for the null entry, in the layout's TextView.
     */
    protected View getCustomView(int position, View convertView, ViewGroup parent) {
        View view = inflateLayout(parent, false);
        TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
        T item = getItem(position);
        text.setText(item == null ? hint : item.toString());
        return view;
    }

    protected View inflateLayout(ViewGroup parent, boolean attachToRoot) {
        return LayoutInflater.from(getContext()).inflate(layoutResource, parent, attachToRoot);
    }
}
