// Stand-in for com.search.material.library.MaterialSearchView (a material search overlay library that is not
// on Maven Central): an overlay with a query field and a suggestion list. Showing it opens the overlay, typing
// filters the suggestions through the adapter's Filter and reports the text to the query listener, and closing
// it clears the text and hides the overlay.
package com.search.material.library;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final EditText searchSrcText;
    private final ListView suggestionsListView;
    private ListAdapter adapter;
    private OnQueryTextListener onQueryTextListener;
    private SearchViewListener searchViewListener;
    private boolean searchOpen;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        searchSrcText = new EditText(context);
        searchSrcText.setSingleLine(true);
        searchSrcText.setHint("Search");
        searchSrcText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        suggestionsListView = new ListView(context);
        suggestionsListView.setVisibility(GONE);
        box.addView(searchSrcText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        box.addView(suggestionsListView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);

        searchSrcText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!searchOpen) {
                    return;
                }
                if (adapter instanceof Filterable) {
                    ((Filterable) adapter).getFilter().filter(s);
                }
                suggestionsListView.setVisibility(adapter != null && s.length() > 0 ? VISIBLE : GONE);
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchSrcText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String query = searchSrcText.getText().toString();
                if (query.length() > 0 && (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(query))) {
                    closeSearch();
                }
                return true;
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        suggestionsListView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        suggestionsListView.setOnItemClickListener(listener);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    public void showSearch() {
        if (searchOpen) {
            return;
        }
        searchOpen = true;
        searchSrcText.setText(null);
        searchSrcText.requestFocus();
        setVisibility(VISIBLE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        searchOpen = false;
        searchSrcText.setText(null);
        suggestionsListView.setVisibility(GONE);
        clearFocus();
        setVisibility(GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }
}
