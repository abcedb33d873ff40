package com.MiroVan.xe_app.settings.support.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.MiroVan.xe_app.R;
import com.bumptech.glide.Glide;

/**
 * Shows a picture full screen in a popup over the anchor's window: the bitmap when one is given,
 * else the image at imageUrl, until the close button (or back) dismisses it.
 */
public class PhotoFullPopupWindow extends PopupWindow {

    public PhotoFullPopupWindow(Context ctx, int layout, View anchor, String imageUrl, Bitmap bitmap) {
        // Inflated with no parent, so the full-screen size given here applies. Focusable true lets
        // back dismiss the popup.
        super(LayoutInflater.from(ctx).inflate(layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        View view = getContentView();
        ImageView image = view.findViewById(R.id.image);
        // A given bitmap wins over imageUrl. Glide loads the URL only when the bitmap is null.
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            Glide.with(ctx).load(imageUrl).fitCenter().into(image);
        }
        view.findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The constructor shows the popup itself, so constructing one is enough to display it.
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
