/*
 * Specialises the multi-select spinner for RolePojo entries.
 */
package com.telverio.renraria.app.util;

import android.content.Context;
import android.util.AttributeSet;

import com.telverio.renraria.rest.pojo.RolePojo;

/**
 * Multi-select spinner of roles (ids: RolePojo._id).
 */
public class MultiSelectSpinnerRole extends MultiSelectSpinnerBase<RolePojo> {

    public MultiSelectSpinnerRole(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives the value that getSelectedItemId adds for a checked role at the same index.
     */
    @Override
    protected String idOf(RolePojo item) {
        return item.get_id();
    }
}
