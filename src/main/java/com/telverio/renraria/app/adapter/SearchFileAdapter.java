/*
 * Backs a search box with study-material rows. getView shows each row's name and an icon picked
 * from its type, and a tap hands the row to MainActivity. The full list is copied once, at
 * construction. The filter builds a new list of the rows whose name contains the typed text,
 * ignoring case, and publishResults makes that list the one shown. Every element must be a
 * FileDetailView and the context must be a MainActivity, or binding and taps throw
 * ClassCastException.
 */
package com.telverio.renraria.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telverio.renraria.app.R;
import com.telverio.renraria.app.activity.MainActivity;
import com.telverio.renraria.app.util.CoreEnum;
import com.telverio.renraria.rest.pojo.FileDetailView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions of the study-material search: the synced rows whose name contains the typed text.
 * Picking one opens it through MainActivity.onSearchItemClick.
 */
public class SearchFileAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    /**
     * This copy is never changed, so each search starts from the full set. items points at it
     * until the first filter result arrives.
     */
    private final List<Object> allItems;
    private final Resources resources;
    private List<Object> items;

    public SearchFileAdapter(Context context, ArrayList items, Resources resources) {
        this.context = context;
        // A null list gives an empty adapter rather than a failure.
        this.allItems = items == null ? new ArrayList<Object>() : new ArrayList<Object>(items);
        this.items = this.allItems;
        this.resources = resources;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused, so the name, the icon and the click handler are set again
        // on every call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_search_file, parent, false);
        final FileDetailView item = (FileDetailView) items.get(position);
        ((TextView) view.findViewById(R.id.tv_SearchName)).setText(item.getTvcname());
        ((ImageView) view.findViewById(R.id.iv_SearchIcon)).setImageDrawable(resources.getDrawable(iconOf(item)));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).onSearchItemClick(item);
            }
        });
        return view;
    }

    private static int iconOf(FileDetailView item) {
        // Checks run in order: directory, then quiz, then the attached file's content type. A type
        // such as "video/mp4" gets the video icon, and a type starting with "link" gets the
        // web-link icon. Everything else falls back to the PDF icon, including rows with no file
        // or no content type.
        if (CoreEnum.FILE_TYPE.DIRECTORY.name().equalsIgnoreCase(item.getTvcftype())) {
            return R.drawable.ic_folder_black_24dp;
        } else if (CoreEnum.FILE_TYPE.QUIZ.name().equalsIgnoreCase(item.getTvcftype())) {
            return R.drawable.ic_eomr_icon;
        } else if (item.getFilePojo() != null && item.getFilePojo().getFileContentType() != null) {
            String type = item.getFilePojo().getFileContentType().toLowerCase(Locale.US);
            if (type.startsWith("video/")) {
                return R.drawable.ic_video_icon;
            } else if (type.startsWith("link")) {
                return R.drawable.ic_weblink_icon;
            }
        }
        return R.drawable.ic_pdf_icon;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or empty constraint becomes "", which every named row contains, so
                // clearing the box shows all rows that have a name.
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                List<Object> found = new ArrayList<>();
                for (Object o : allItems) {
                    FileDetailView item = (FileDetailView) o;
                    // A row with a null name never matches.
                    if (item.getTvcname() != null && item.getTvcname().toLowerCase(Locale.getDefault()).contains(text)) {
                        found.add(o);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (List<Object>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
