package com.evtavio.ysc.dongdongdaojia.widgets.circularprogressbutton;

/**
 * Listener notified when an animation has completed.
 */
public interface OnAnimationEndListener {
    /**
     * Called with no arguments once the animation has finished.
     */
    void onAnimationEnd();
}
