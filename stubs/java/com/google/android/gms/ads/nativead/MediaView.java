// Stand-in for the ad SDK's MediaView (the SDK is not rebuilt here): an empty FrameLayout, since
// no ad media is ever loaded.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * No way to set media content here, unlike the SDK's MediaView.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
