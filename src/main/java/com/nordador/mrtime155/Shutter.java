/*
 * Draws a ring of eight copies of one bitmap around (x, y), each tilted by an angle that depends
 * on an animation frame, and advances that frame by one tick per render call. The tick also drives
 * the listener: at tick 25 it reports onClosedCover and jumps to 32, and on reaching 60 it resets
 * to 0 and reports onAnimationEnd.
 */
package com.nordador.mrtime155;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.nordador.watchlib.DrawUtils;

public class Shutter {

    Frames frames;
    Slices slices;
    Bitmap image;
    float scale;
    float x;
    float y;

    float rotateStep;
    float rotateDeg;

    int tick;
    int frame;

    AnimationListener animationListener;
    public Shutter(float scale,Bitmap image,float x, float y, AnimationListener animationListener)
    {
        this.scale = scale;
        this.frames = new Frames(scale);
        this.slices = new Slices(scale,frames.num);
        this.x = x;
        this.y = y;

        // 2π / 8 radians, applied in render as 45 degrees between slices.
        this.rotateStep = (float)(2 * Math.PI / slices.num);
        this.rotateDeg =30.0f;

        this.frame = 0;
        this.tick = 0;

        this.image = image;
        this.animationListener = animationListener;
    }

    public void render(Canvas ctx)
    {

        tick++;

        if(tick >= 60) {
            tick = 0;
            animationListener.onAnimationEnd();
        }

        if(tick == 25)
        {
            animationListener.onClosedCover();
            tick = 32;
        }
        // Two render calls per frame, e.g. tick 24 gives frame 12.
        frame = tick / 2;

        float toDegree = 180.0f / (float) Math.PI;
        float halfFrameHeight = frames.height / 2;
        ctx.save();
        ctx.translate(x, y);



        for(int i = 0 ; i < slices.num ; i++) {

            ctx.rotate(-rotateStep * toDegree);
            ctx.save();
            ctx.translate(0, halfFrameHeight);
            // angleStep is (90 - 30) / 15 = 4 degrees expressed in radians, so the tilt falls from
            // 56 degrees at frame 0 to 0 at frame 14.
            float rotation = (frames.num - 1.0f - frame) * (slices.angleStep * toDegree);
            ctx.rotate(rotation);

            int offset = 0;
            // Near the end of the frames the slice is pushed outward, e.g. frame 12 gives offset
            // (14 - 12) * 5 = 10.
            if(frames.num - 1 - frame< 5)
            {
                offset = ((frames.num - 1 - frame) * 5);
            }
            ctx.drawBitmap(image, -slices.width/2, -(offset + halfFrameHeight), DrawUtils.getInstance().getAntiPaint());
            ctx.restore();

        }


        ctx.restore();
    }

    private class Frames
    {
        int num = 15;
        float width;
        float height;
        private Frames(float scale)
        {
            width = 1000 * scale;
            height = 1000 * scale;
        }
    }

    private class Slices
    {
        float width;
        float height;
        float angleStep;
        int num = 8;
        float startDeg;
        private Slices(float scale, int framesNum)
        {
            width = 300 * scale;
            height = 360 * scale;
            startDeg = 30;
            angleStep = (float)((90 - startDeg) / framesNum * Math.PI /180.0f);

        }
    }



    public interface AnimationListener
    {
        void  onAnimationEnd();
        void  onClosedCover();
    }
}
