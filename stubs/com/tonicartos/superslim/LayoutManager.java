// Stand-in for com.tonicartos.superslim.LayoutManager (SuperSLiM, not on Maven Central): only its
// LayoutParams, which carry each row's section data (header display and margins, section manager id,
// first position of the section) on top of RecyclerView.LayoutParams.
package com.tonicartos.superslim;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class LayoutManager {

    public static class LayoutParams extends RecyclerView.LayoutParams {
        public static final int HEADER_INLINE = 0x01;
        public static final int HEADER_ALIGN_START = 0x02;
        public static final int HEADER_ALIGN_END = 0x04;
        public static final int HEADER_OVERLAY = 0x08;
        public static final int HEADER_STICKY = 0x10;

        public int headerDisplay = HEADER_INLINE | HEADER_STICKY;
        public boolean headerStartMarginIsAuto;
        public boolean headerEndMarginIsAuto;
        private int sectionManager;
        private int firstPosition;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) source;
                setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            }
            if (source instanceof LayoutParams) {
                LayoutParams other = (LayoutParams) source;
                headerDisplay = other.headerDisplay;
                headerStartMarginIsAuto = other.headerStartMarginIsAuto;
                headerEndMarginIsAuto = other.headerEndMarginIsAuto;
                sectionManager = other.sectionManager;
                firstPosition = other.firstPosition;
            }
        }

        public boolean isHeaderInline() {
            return (headerDisplay & HEADER_INLINE) != 0;
        }

        public boolean isHeaderOverlay() {
            return (headerDisplay & HEADER_OVERLAY) != 0;
        }

        public void setSlm(int id) {
            sectionManager = id;
        }

        /**
         * Any position is accepted here, negative ones too, whereas SuperSLiM's setFirstPosition
         * throws MissingFirstPositionException when the position is below zero.
         */
        public void setFirstPosition(int position) {
            firstPosition = position;
        }
    }
}
