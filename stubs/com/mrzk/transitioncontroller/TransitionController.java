// Replacement for the transition-controller library (com.mrzk.transitioncontroller), which no
// registry serves: the enter transition fades the activity's content in and tells the listener
// when it ends; the exit shows the exit picture over the content, shrinks it away and finishes
// the activity.
package com.mrzk.transitioncontroller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class TransitionController {

    private static final TransitionController instance = new TransitionController();

    private TransitionListener listener;
    private Bitmap exitBitmap;

    public static TransitionController getInstance() {
        return instance;
    }

    public void setTransitionListener(TransitionListener listener) {
        this.listener = listener;
    }

    public void setExitBitmap(Bitmap exitBitmap) {
        this.exitBitmap = exitBitmap;
    }

    /**
     * fade true fades the content in; false shows it at once. The listener's end is called either
     * way.
     */
    public void enter(Activity activity, Intent intent, boolean fade) {
        View content = activity.findViewById(android.R.id.content);
        ObjectAnimator animator = ObjectAnimator.ofFloat(content, "alpha", fade ? 0f : 1f, 1f);
        animator.setDuration(fade ? 300L : 0L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onCancel(animation);
                }
            }
        });
        animator.start();
    }

    public void exit(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View target = content;
        if (exitBitmap != null) {
            ImageView picture = new ImageView(activity);
            picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
            picture.setImageBitmap(exitBitmap);
            content.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            target = picture;
        }
        target.animate().scaleX(0.2f).scaleY(0.2f).alpha(0f).setDuration(300L).withEndAction(activity::finish).start();
        exitBitmap = null;
    }

    /**
     * Drops what the controller holds of a finished activity.
     */
    public void release(Activity activity) {
        exitBitmap = null;
    }
}
