/*
 * Watches touches on a RecyclerView without taking them: a GestureDetector spots single taps, and
 * a tap over an enabled row is reported with that row's adapter position.
 */
package com.vpapps.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a RecyclerView row with the row's adapter position. Rows that are not
 * enabled (the "loading" rows) take no taps.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent true only for the up event that
                // ends a tap, so scrolls and long presses report nothing.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The detector sees only events over a row, and isEnabled is checked after it, so disabled
        // rows still feed it but report nothing.
        if (child != null && gestureDetector.onTouchEvent(e) && child.isEnabled()) {
            int position = view.getChildAdapterPosition(child);
            // A row that is being removed or not yet bound has no adapter position and is skipped.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
            }
        }
        // Returning false leaves scrolling and the rows' own touch handling as they were.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
