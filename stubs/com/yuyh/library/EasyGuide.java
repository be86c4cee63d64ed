// Replacement for the EasyGuide library (com.yuyh.library), which no registry serves: a dimmed
// overlay over the activity with clear holes at the highlighted views and the given views placed
// at x, y; a tap anywhere closes it when dismissAnyWhere is set.
package com.yuyh.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class EasyGuide {

    private final Activity activity;
    private final Overlay overlay;

    private EasyGuide(Builder builder) {
        activity = builder.activity;
        overlay = new Overlay(activity, builder.highLights);
        for (int i = 0; i < builder.views.size(); i++) {
            View view = builder.views.get(i);
            RelativeLayout.LayoutParams params = builder.params.get(i);
            params.leftMargin = builder.positions.get(i)[0];
            params.topMargin = builder.positions.get(i)[1];
            overlay.addView(view, params);
        }
        if (builder.dismissAnyWhere) {
            overlay.setOnClickListener(v -> dismiss());
        }
    }

    public void show() {
        if (overlay.getParent() == null) {
            ((FrameLayout) activity.getWindow().getDecorView()).addView(overlay,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    public boolean isShowing() {
        return overlay.getParent() != null;
    }

    public static class Builder {
        private final Activity activity;
        private final List<View> highLights = new ArrayList<>();
        private final List<View> views = new ArrayList<>();
        private final List<int[]> positions = new ArrayList<>();
        private final List<RelativeLayout.LayoutParams> params = new ArrayList<>();
        private boolean dismissAnyWhere;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * shape 0 is the view's rectangle.
         */
        public Builder addHighLightArea(View view, int shape) {
            // The shape argument is ignored here, so every highlight is the view's rectangle,
            // unlike EasyGuide, which can also cut round highlights.
            highLights.add(view);
            return this;
        }

        public Builder addView(View view, int x, int y, RelativeLayout.LayoutParams layoutParams) {
            views.add(view);
            positions.add(new int[]{x, y});
            params.add(layoutParams);
            return this;
        }

        public Builder dismissAnyWhere(boolean dismissAnyWhere) {
            this.dismissAnyWhere = dismissAnyWhere;
            return this;
        }

        public EasyGuide build() {
            return new EasyGuide(this);
        }
    }

    private static class Overlay extends RelativeLayout {
        private final List<View> highLights;

        Overlay(Context context, List<View> highLights) {
            super(context);
            this.highLights = highLights;
            setWillNotDraw(false);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int[] own = new int[2];
            getLocationOnScreen(own);
            canvas.save();
            for (View view : highLights) {
                int[] loc = new int[2];
                view.getLocationOnScreen(loc);
                Rect hole = new Rect(loc[0] - own[0], loc[1] - own[1],
                        loc[0] - own[0] + view.getWidth(), loc[1] - own[1] + view.getHeight());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canvas.clipOutRect(hole);
                }
            }
            canvas.drawColor(Color.argb(0xB0, 0, 0, 0));
            canvas.restore();
        }
    }
}
