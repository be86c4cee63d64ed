// Replacement for the transition-controller library (com.mrzk.transitioncontroller), which no
// registry serves: told when the enter transition starts, ends or is cancelled.
package com.mrzk.transitioncontroller;

import android.animation.Animator;

public interface TransitionListener {
    void onStart(Animator animator);

    void onEnd(Animator animator);

    void onCancel(Animator animator);
}
