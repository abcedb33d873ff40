/*
 * ViewPager subclass that adds no behaviour; its two constructors only pass through, so it can be
 * built in code or inflated from layout XML.
 */
package com.MiroVan.xe_app.home.utilities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class FCViewPager extends ViewPager {

    public FCViewPager(Context context) {
        super(context);
    }

    public FCViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
