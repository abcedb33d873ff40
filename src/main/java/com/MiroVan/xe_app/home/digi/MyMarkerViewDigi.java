package com.MiroVan.xe_app.home.digi;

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
 * Chart marker that shows the highlighted value with four digits, in the app font.
 */
public class MyMarkerViewDigi extends MarkerView {

    private final TextView tvContent;
    private int pos = 0;

    public MyMarkerViewDigi(Context context, int layoutResource) {
        super(context, layoutResource);

        // ViewPump.init is global, so creating each marker resets the app-wide font setup.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/IRANSans(FaNum).ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // this markerview only displays a textview
        tvContent =  findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        tvContent.setText(UtilsMarker.formatNumberDigi(e.getVal(), 4, true));
    }

    @Override
    public int getXOffset(float xpos)
    {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos)
    {
        // this will center the marker-view vertically
        return -(getHeight() / 2);
    }
}
