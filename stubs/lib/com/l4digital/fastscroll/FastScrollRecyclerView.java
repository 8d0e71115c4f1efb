/*
 * Stand-in for FastScrollRecyclerView (com.l4digital.fastscroll), which is not served here. A
 * plain RecyclerView that can be inflated from XML; it draws no fast-scroll handle. Not the real
 * library.
 */
package com.l4digital.fastscroll;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class FastScrollRecyclerView extends RecyclerView {
    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
