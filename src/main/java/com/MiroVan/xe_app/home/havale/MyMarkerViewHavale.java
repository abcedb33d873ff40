/*
 * Chart marker that shows the highlighted entry's value, formatted by UtilsMarker, in a single
 * text view, centred both horizontally and vertically on the point. Its constructor also sets up a
 * process-wide ViewPump with a Calligraphy default font.
 */
package com.MiroVan.xe_app.home.havale;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.home.havale.chart.UtilsMarker;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

/**
 * Custom implementation of the MarkerView.
 */
@SuppressLint("ViewConstructor")
public class MyMarkerViewHavale extends MarkerView {

    private final TextView tvContent;
    private int pos = 0;

    public MyMarkerViewHavale(Context context, int layoutResource) {
        super(context, layoutResource);

        // this markerview only displays a textview
        tvContent = findViewById(R.id.tvContent);

        // ViewPump.init is global, so every marker built reinstalls the same font interceptor for
        // the whole app.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/IRANSans(FaNum).ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        tvContent.setText(UtilsMarker.formatNumber(e.getVal(), 0, true)); // set the entry-value as the display text
    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // this will center the marker-view vertically
        return -(getHeight() / 2);
    }
}
