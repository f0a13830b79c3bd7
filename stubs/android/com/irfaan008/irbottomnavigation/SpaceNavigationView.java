package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the SpaceNavigationView library (irfaan008), which no package registry serves:
 * a plain horizontal bottom bar. Each tab is a TextView with its title and icon; a "Music"
 * button sits in the middle, between the first and the second half of the tabs. The selected
 * tab's text has a different colour.
 */
public class SpaceNavigationView extends LinearLayout {

    private static final int TEXT_COLOR = Color.rgb(0x61, 0x61, 0x61);
    private static final int SELECTED_COLOR = Color.rgb(0xE9, 0x1E, 0x63);

    private final ArrayList<k> items = new ArrayList<>();
    private final ArrayList<TextView> tabs = new ArrayList<>();
    private int selected = 0;
    private l listener;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0xFA, 0xFA, 0xFA));
    }

    /**
     * Starts the bar afresh: no tabs, the first one selected. Nothing is saved, so the bundle is
     * not read.
     */
    public void m(Bundle savedInstanceState) {
        items.clear();
        selected = 0;
        rebuild();
    }

    /** Adds a tab at the end. */
    public void f(k item) {
        items.add(item);
        rebuild();
    }

    public void setSpaceOnClickListener(l listener) {
        this.listener = listener;
    }

    /** Selects the tab at index and reports it as a tab click. */
    public void changeCurrentItem(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        select(index);
        if (listener != null) {
            listener.a(index, items.get(index).getTitle());
        }
    }

    public int getCurrentItem() {
        return selected;
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == selected ? SELECTED_COLOR : TEXT_COLOR);
        }
    }

    private void onTabClick(int index) {
        if (listener == null) {
            select(index);
        } else if (index == selected) {
            listener.c(index, items.get(index).getTitle());
        } else {
            select(index);
            listener.a(index, items.get(index).getTitle());
        }
    }

    /** Makes the children again: the first half of the tabs, the centre button, the rest. */
    private void rebuild() {
        removeAllViews();
        tabs.clear();
        int half = (items.size() + 1) / 2;
        for (int i = 0; i < items.size(); i++) {
            if (i == half) {
                addCentreButton();
            }
            addTab(i);
        }
        if (items.size() == half) {
            addCentreButton();
        }
        select(selected);
    }

    private void addTab(final int index) {
        k item = items.get(index);
        TextView tab = new TextView(getContext());
        tab.setText(item.getTitle());
        tab.setTextSize(12);
        tab.setGravity(Gravity.CENTER);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
        tab.setClickable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(index);
            }
        });
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private void addCentreButton() {
        Button centre = new Button(getContext());
        centre.setText("Music");
        centre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.b();
                }
            }
        });
        addView(centre, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
