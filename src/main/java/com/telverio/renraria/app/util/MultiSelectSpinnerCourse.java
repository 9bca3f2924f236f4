/*
 * Concrete spinner for CoursePojo items; only the id lookup differs from the base.
 */
package com.telverio.renraria.app.util;

import android.content.Context;
import android.util.AttributeSet;

import com.telverio.renraria.rest.pojo.CoursePojo;

/**
 * Multi-select spinner of courses (ids: CoursePojo._id).
 */
public class MultiSelectSpinnerCourse extends MultiSelectSpinnerBase<CoursePojo> {

    public MultiSelectSpinnerCourse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns whatever get_id holds; the ids are collected in list order, not in click order.
     */
    @Override
    protected String idOf(CoursePojo item) {
        return item.get_id();
    }
}
