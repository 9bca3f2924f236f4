/*
 * Multi-select base bound to SubjectPojo, reporting each checked subject by get_id.
 */
package com.telverio.renraria.app.util;

import android.content.Context;
import android.util.AttributeSet;

import com.telverio.renraria.rest.pojo.SubjectPojo;

/**
 * Multi-select spinner of subjects (ids: SubjectPojo._id).
 */
public class MultiSelectSpinnerSubject extends MultiSelectSpinnerBase<SubjectPojo> {

    public MultiSelectSpinnerSubject(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null entry in the items list would throw here once checked, so setAdapter's items should
     * hold no nulls.
     */
    @Override
    protected String idOf(SubjectPojo item) {
        return item.get_id();
    }
}
