package com.telverio.renraria.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One text row per item, the text taken from the item by the given label. setFilter replaces the
 * rows shown, so a screen can show a filtered copy of its list and later hand back the full one.
 */
public class PlainListAdapter<T> extends RecyclerView.Adapter<PlainListAdapter.RowHolder> {

    public interface Label<T> {
        String of(T item);
    }

    public interface OnRowClick<T> {
        void onClick(T item);
    }

    private final Label<T> label;
    private List<T> rows = new ArrayList<>();
    private OnRowClick<T> onRowClick;

    /** A tap on a row hands its item to the listener. */
    public void setOnRowClick(OnRowClick<T> onRowClick) {
        this.onRowClick = onRowClick;
    }

    public PlainListAdapter(Label<T> label) {
        this.label = label;
    }

    public void setFilter(List<T> list) {
        rows = new ArrayList<>();
        if (list != null) {
            rows.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** The item shown on row position. */
    public T getItem(int position) {
        return rows.get(position);
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.text.setText(label.of(rows.get(position)));
        final T item = rows.get(position);
        if (onRowClick != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick.onClick(item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        final TextView text;

        RowHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
