/*
 * Plays the eleven-bitmap shutter animation forward and then backward, one step per render call,
 * drawing the chosen bitmap at the canvas origin. At the turning point it calls onClosedCover, and
 * when the counter returns to zero it resets and calls onAnimationEnd, so the next render starts a
 * new cycle.
 */
package com.nordador.mrtime155;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.nordador.watchlib.DrawUtils;

public class ShutterRenderer {

    Bitmap[] shutters;
    int tick;
    int frame;
    int speed;
    int MAXVALUE;
    boolean increase;
    AnimationListener animationListener;
    public ShutterRenderer(Bitmap[] shutters, AnimationListener animationListener)
    {
        this.shutters = shutters;
        this.tick = 0;
        this.frame = 0;
        this.increase = true;
        this.animationListener = animationListener;
        speed = 1;
        // With speed 1 this is 10; tick climbs to it, is stepped back by speed and then counts
        // down, so frame = tick / speed stays inside the array.
        MAXVALUE = speed * 11 - 1;
    }

    public void update()
    {
        if(increase) {
            tick++;

            if (tick >= MAXVALUE) {
                tick = tick - speed;
                increase = false;
                animationListener.onClosedCover();
            }

        }else {
            tick--;

            if (tick <= 0) {
                animationListener.onAnimationEnd();
                increase = true;
                tick = 0;
                frame = 0;

            }
        }
        frame = tick / speed;
    }

    public void render(Canvas ctx)
    {
        update();
        ctx.drawBitmap(shutters[frame], 0,0, DrawUtils.getInstance().getAntiPaint());
    }

    public interface AnimationListener
    {
        void  onAnimationEnd();
        void  onClosedCover();
    }
}
