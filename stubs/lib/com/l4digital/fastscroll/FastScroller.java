/*
 * Stand-in for FastScroller (com.l4digital.fastscroll), which is not served here. Only the nested
 * SectionIndexer interface that adapters implement. Not the real library.
 */
package com.l4digital.fastscroll;

public class FastScroller {
    private FastScroller() {
    }

    /**
     * Gives the text shown in the fast-scroll bubble for an adapter position.
     */
    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }
}
