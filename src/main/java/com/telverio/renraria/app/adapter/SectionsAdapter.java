/*
 * Binds each QuizSectionPojo of the caller's list to a numbered row with an editable title. The
 * list is held by reference, so an edit lands directly in the section object that the row shows.
 * Each holder installs one TextWatcher when it is created and keeps a pointer to the section it
 * currently shows. Rebinding swaps that pointer, so the watcher always writes to the section on
 * screen.
 */
package com.telverio.renraria.app.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telverio.renraria.rest.pojo.quiz.QuizSectionPojo;
import com.telverio.renraria.app.R;

import java.util.List;

/**
 * The quiz-creation screen's section list: one editable title per section. Typing changes the
 * title of that section object in the given list, which the screen reads back when it saves.
 */
public class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.SectionHolder> {

    private final Activity activity;
    /**
     * Held by reference and never replaced, so additions or removals only appear after a notify
     * call on this adapter.
     */
    private final List<QuizSectionPojo> sections;

    public SectionsAdapter(Activity activity, List<QuizSectionPojo> sections) {
        this.activity = activity;
        this.sections = sections;
    }

    @NonNull
    @Override
    public SectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_section, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionHolder holder, int position) {
        // The section must be set before setText, because setText fires afterTextChanged. That
        // call then writes the section's own title back to itself rather than into the section
        // this recycled holder showed before.
        holder.section = sections.get(position);
        // Rows are numbered from 1, so position 0 shows "1".
        holder.tv_SectionNo.setText(String.valueOf(position + 1));
        holder.et_SectionName.setText(holder.section.getTitle());
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    static class SectionHolder extends RecyclerView.ViewHolder {
        TextView tv_SectionNo;
        EditText et_SectionName;
        /**
         * The section currently bound to this holder; it is null until the first bind, which is
         * why the watcher checks it.
         */
        QuizSectionPojo section;

        SectionHolder(View itemView) {
            super(itemView);
            tv_SectionNo = itemView.findViewById(R.id.tv_SectionNo);
            et_SectionName = itemView.findViewById(R.id.et_SectionName);
            // Added once per holder rather than per bind, so a recycled row never collects extra
            // watchers.
            et_SectionName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (section != null) {
                        section.setTitle(s.toString());
                    }
                }
            });
        }
    }
}
