// Stand-in for com.tonicartos.superslim.GridSLM (SuperSLiM, not on Maven Central): the id of the
// grid section manager and its LayoutParams, which add the column width.
package com.tonicartos.superslim;

import android.view.ViewGroup;

public class GridSLM {
    public static final int ID = 0x02;

    public static class LayoutParams extends LayoutManager.LayoutParams {
        private int columnWidth = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                columnWidth = ((LayoutParams) source).columnWidth;
            }
        }

        /** Copies any layout params into grid section params; none gives full-size params. */
        public static LayoutParams from(ViewGroup.LayoutParams other) {
            if (other == null) {
                return new LayoutParams(MATCH_PARENT, MATCH_PARENT);
            }
            return new LayoutParams(other);
        }

        public void setColumnWidth(int width) {
            columnWidth = width;
        }
    }
}
