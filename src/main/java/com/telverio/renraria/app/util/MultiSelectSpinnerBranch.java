/*
 * Lets MultiSelectSpinnerBase report branches by their get_id values.
 */
package com.telverio.renraria.app.util;

import android.content.Context;
import android.util.AttributeSet;

import com.telverio.renraria.rest.pojo.BranchPojo;

/**
 * Multi-select spinner of branches (ids: BranchPojo._id).
 */
public class MultiSelectSpinnerBranch extends MultiSelectSpinnerBase<BranchPojo> {

    public MultiSelectSpinnerBranch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called only for checked positions that lie within both the check array and the items list.
     */
    @Override
    protected String idOf(BranchPojo item) {
        return item.get_id();
    }
}
