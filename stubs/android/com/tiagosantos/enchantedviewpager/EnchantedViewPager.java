package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the EnchantedViewPager library (tiagosantos), which no package registry serves:
 * a plain androidx ViewPager. The library's two page-effect switches, a0() and b0(), are kept as
 * plain switches; no page effect is drawn.
 */
public class EnchantedViewPager extends ViewPager {

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns on the first page effect, which this stand-in does not draw. */
    public void a0() {
    }

    /** Turns on the second page effect, which this stand-in does not draw. */
    public void b0() {
    }
}
