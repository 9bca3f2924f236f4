/*
 * Ties the multi-select spinner to UserFolderGroup items.
 */
package com.telverio.renraria.app.util;

import android.content.Context;
import android.util.AttributeSet;

import com.telverio.renraria.rest.pojo.UserFolderGroup;

/**
 * Multi-select spinner of batches (ids: UserFolderGroup._id).
 */
public class MultiSelectSpinnerBatch extends MultiSelectSpinnerBase<UserFolderGroup> {

    public MultiSelectSpinnerBatch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * getSelectedItemId calls this for each checked index, so items must follow the adapter's name
     * order.
     */
    @Override
    protected String idOf(UserFolderGroup item) {
        return item.get_id();
    }
}
