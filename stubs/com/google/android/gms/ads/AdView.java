// Stand-in for Play Services AdView: a plain banner view that asks no server for an ad; like a real banner it is
// 50dp high (AdSize.BANNER), not as high as its parent allows.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(0, widthSpec),
                resolveSize((int) (50 * getResources().getDisplayMetrics().density), heightSpec));
    }
}
