/*
 * Runs ViewPropertyAnimator translation and alpha animations on a view, with overloads that fill
 * in a 300 ms default duration, zero delay and no callback. Each animation first jumps the view to
 * its start value and then animates to the target. When a callback is given, setCallback attaches
 * an end listener that passes the view back. playFadeInAndOut chains fades through the shared
 * instance's methods, carrying the duration in each callback's JiePassObject.
 */
package com.evsafen.ui.util;

import android.animation.Animator;
import android.view.View;

import com.evsafen.ui.handler.JieCallback;

public class JieAnimation {

    /**
     * Lets the static playFadeInAndOut reach the instance methods playFadeIn and playFadeOut.
     */
    private static JieAnimation sharedInstance = new JieAnimation();

    public static void move(View view, float fromX, float toX, float fromY, float toY, long duration) {
        move(view, fromX, toX, fromY, toY, duration, 0, null);
    }

    public static void move(View view, float fromX, float toX, float fromY, float toY, long duration, long delay) {
        move(view, fromX, toX, fromY, toY, duration, delay, null);
    }

    public static void move(View view, float fromX, float toX, float fromY, float toY, long duration, long delay, JieCallback response) {
        // Setting the start translation first makes the move begin from fromX and fromY wherever
        // the view currently sits.
        view.setTranslationX(fromX);
        view.setTranslationY(fromY);
        view.animate().translationX(toX).translationY(toY).setDuration(duration).setStartDelay(delay).start();
        if (response != null) {
            setCallback(view, response);
        }
    }

    public static void fadeIn(View view) {
        fadeIn(view, 300);
    }

    public static void fadeIn(View view, long duration) {
        fadeIn(view, duration, 0);
    }

    public static void fadeIn(View view, long duration, long delay) {
        fadeIn(view, duration, delay, null);
    }

    public static void fadeIn(View view, long duration, long delay, JieCallback response) {
        alpha(view, 0, 1, duration, delay, response);
    }

    public static void fadeOut(View view) {
        fadeOut(view, 300);
    }

    public static void fadeOut(View view, long duration) {
        fadeOut(view, duration, 0);
    }

    public static void fadeOut(View view, long duration, long delay) {
        fadeOut(view, duration, delay, null);
    }

    public static void fadeOut(View view, long duration, long delay, JieCallback response) {
        alpha(view, 1, 0, duration, delay, response);
    }

    /**
     * Always starts from fully opaque: alphaTo(view, 0.5f) jumps to 1 and then fades to 0.5 over
     * 300 ms.
     */
    public static void alphaTo(View view, float alpha) {
        alpha(view, 1, alpha, 300);
    }

    public static void alpha(View view, float fromAlpha, float toAlpha, long duration) {
        alpha(view, fromAlpha, toAlpha, duration, null);
    }

    public static void alpha(View view, float fromAlpha, float toAlpha, long duration, JieCallback response) {
        alpha(view, fromAlpha, toAlpha, duration, 0, response);
    }

    public static void alpha(View view, float fromAlpha, float toAlpha, long duration, long delay, JieCallback response) {
        view.setAlpha(fromAlpha);
        view.animate().alpha(toAlpha).setDuration(duration).setStartDelay(delay).start();
        if (response != null) {
            setCallback(view, response);
        }
    }

    public static void playFadeInAndOut(View view, long duration) {
        // The duration given to the JieCallback constructor is read back with
        // passObject.getLong(0); this first fade-in hands off to playFadeIn, which fades in once
        // more before the first fade-out.
        fadeIn(view, duration, 0, new JieCallback(duration) {
            @Override
            public void onComplete(Object value, JiePassObject passObject) {
                sharedInstance.playFadeIn(value, passObject);
            }
        });
    }

    /**
     * view is the value passed back by setCallback's end listener, hence the cast to View.
     */
    public void playFadeIn(Object view, JiePassObject passObject) {
        final long duration = passObject.getLong(0);
        fadeIn((View) view, duration, 0, new JieCallback(duration) {
            @Override
            public void onComplete(Object value, JiePassObject passObject) {
                sharedInstance.playFadeOut(value, passObject);
            }
        });
    }

    public void playFadeOut(Object view, JiePassObject passObject) {
        final long duration = passObject.getLong(0);
        fadeOut((View) view, duration, 0, new JieCallback(duration) {
            @Override
            public void onComplete(Object value, JiePassObject passObject) {
                // Each fade-out is followed by a fade-in, so the two keep alternating.
                sharedInstance.playFadeIn(value, passObject);
            }
        });
    }

    private static void setCallback(final View view, final JieCallback response) {
        // The listener goes on the view's ViewPropertyAnimator, replacing any listener set earlier
        // on that view; only onAnimationEnd acts, passing the view as the callback value.
        view.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                response.onComplete(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
