package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the EnchantedViewPager library (tiagosantos), which no package registry serves:
 * a plain androidx ViewPager. The library's two page-effect switches, a0() and b0(), are kept as
 * plain switches that only record that they were turned on; no page effect is drawn.
 */
public class EnchantedViewPager extends ViewPager {

    private boolean firstEffect;
    private boolean secondEffect;

    public EnchantedViewPager(Context context) {
        super(context);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns on the first page effect (recorded only). */
    public void a0() {
        firstEffect = true;
    }

    /** Turns on the second page effect (recorded only). */
    public void b0() {
        secondEffect = true;
    }

    public boolean isFirstEffectOn() {
        return firstEffect;
    }

    public boolean isSecondEffectOn() {
        return secondEffect;
    }
}
