/*
 * Sizes a control panel that sits beside a 4:3 preview. When the parent offers an AT_MOST width,
 * the panel takes what is left after a preview as wide as height × 4/3 plus a 16-pixel margin.
 * That width is raised to the suggested minimum, capped at the offered width, and then forced as
 * an exact width for the children.
 */
package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class ControlPanelLayout extends RelativeLayout {
    private static final String TAG = "ControlPanelLayout";

    public ControlPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For this layout, we must restrict the wrap_content for ControlPanel. If
     * user specifies wrap_content, we should use 4/3 aspect ratio for preview
     * window. So we will measure the width of preview by
     * (main_width - control_height). To validate this assumption the
     * layout_width of ControlPanel must be set to wrap_content.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int main_width = View.MeasureSpec.getSize(widthSpec);
        int main_height = View.MeasureSpec.getSize(heightSpec);
        int width_mode = View.MeasureSpec.getMode(widthSpec);
        int width = 0;

        // Only an AT_MOST width with both sizes known gives a usable width; otherwise width stays
        // 0 and only the minimum below applies. Example: 1280×720 gives 1280 − 720/3×4 − 16 = 1280
        // − 960 − 16 = 304.
        if (main_width > 0 && main_height > 0
                && (width_mode == View.MeasureSpec.AT_MOST)) {
            // Main width to accommodate preview window based on wrap_content
            width = (int) (main_width - (double) main_height / 3 * 4 - 16);
        } else {
            Log.e(TAG, "layout_width of ControlPanelLayout"
                    + " should be wrap_content");
        }

        // Keep at least the suggested minimum width
        int min_width = this.getSuggestedMinimumWidth();
        if (min_width > width) {
            width = min_width;
        }
        // The minimum may exceed the space offered, so the AT_MOST bound is applied last and wins.
        if ((width_mode == View.MeasureSpec.AT_MOST) && (width > main_width)) {
            width = main_width;
        }
        // Passing EXACTLY makes RelativeLayout lay out its children at the computed width, while
        // the height spec passes through unchanged.
        super
                .onMeasure(View.MeasureSpec.makeMeasureSpec(width,
                        View.MeasureSpec.EXACTLY), heightSpec);
    }
}
