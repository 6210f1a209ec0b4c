/*
 * Draws an animated mechanical watch face on a Canvas: hour and minute hands over a background,
 * gears that turn at multiples of the second-hand angle, and a shutter cover that a tap animates.
 * Bitmaps are chosen for a round or square screen when window insets arrive. While visible and
 * interactive, a self-rescheduling handler message redraws about 30 times a second; in ambient
 * mode only the plain background and ambient hands are drawn, refreshed on the system time tick.
 * The cover state is shared with ShutterRenderer through listener callbacks that flip closedCover
 * and clear isAnim.
 */
package com.nordador.mrtime155;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.nordador.watchlib.DrawUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MyWatchFace extends CanvasWatchFaceService {
    /**
     * Frame interval for interactive mode: 1000 / 30 in long arithmetic gives 33 ms, so roughly 30
     * redraws per second.
     */
    private static final long INTERACTIVE_UPDATE_RATE_MS = TimeUnit.SECONDS.toMillis(1) / 30;
    private static final int MSG_UPDATE_TIME = 0;

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * Delivers MSG_UPDATE_TIME to the engine; the engine is held only through a WeakReference, so
     * once it has been collected, incoming messages are ignored.
     */
    private static class EngineHandler extends Handler {
        private final WeakReference<Engine> mWeakReference;

        public EngineHandler(Engine reference) {
            mWeakReference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            Engine engine = mWeakReference.get();
            if (engine != null) {
                switch (msg.what) {
                    case MSG_UPDATE_TIME:
                        engine.handleUpdateTimeMessage();
                        break;
                }
            }
        }
    }


    /**
     * Per-surface drawing state: the loaded bitmaps, the ambient and round flags, the shutter
     * animation and the update timer, written by lifecycle callbacks and read on each onDraw.
     */
    private class Engine extends CanvasWatchFaceService.Engine {

        Calendar mTime;
        boolean mRegisteredTimeZoneReceiver = false;
        boolean mAmbient;
        boolean mLowBitAmbient;
        /**
         * Set by a tap in the shutter box and cleared by the renderer's onAnimationEnd; while
         * true, onDraw advances and draws the shutter on every frame.
         */
        boolean isAnim;
        boolean isRound;
        /**
         * Starts true, so the face first shows the closed cover (frame2 over the gears, with gears
         * 3 to 7 hidden); each onClosedCover call from the renderer flips it.
         */
        boolean closedCover = true;
        /**
         * Small oscillating angle for gear1_3: onDraw adds 0.2 per frame and sets it to -2 once it
         * reaches 2, giving a back-and-forth twitch of a few degrees.
         */
        float tick = -1;

        Bitmap bgImg;
        Bitmap bgAbImg;
        Bitmap frame1Img;
        Bitmap frame2Img;
        Bitmap shutterImg;
        Bitmap frontIndexImg;
        Bitmap frontGearImg;
        Bitmap hourImg;
        Bitmap hourAbImg;
        Bitmap hourShImg;
        Bitmap minImg;
        Bitmap minAbImg;
        Bitmap minShImg;
        Bitmap highlightImg;
        Bitmap gearFront;
        Bitmap gear1_1,gear1_2,gear1_3;
        Bitmap gear2_1,gear2_2;
        Bitmap gear3;
        Bitmap gear4_1,gear4_2,gear4_3;
        Bitmap gear5,gear6,gear7;

        Bitmap[] shutters;
        ShutterRenderer animCover;
        float scale;
        /**
         * Created with this engine, so updateTimer and handleUpdateTimeMessage post to the same
         * queue that onDestroy clears.
         */
        final Handler mUpdateTimeHandler = new EngineHandler(this);

        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Puts the shared Calendar on the device's current zone after an
                // ACTION_TIMEZONE_CHANGED broadcast and redraws so the hands move at once.
                mTime.setTimeZone(TimeZone.getDefault());
                invalidate();
            }
        };


        /**
         * Called when the surface is created so we can do additional one-time initialization.
         *
         * @param holder The SurfaceHolder being created.
         */
        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            setWatchFaceStyle(new WatchFaceStyle.Builder(MyWatchFace.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .setAcceptsTapEvents(true)
                    .build());

            // mTime is reused by every onDraw and by the time-zone receiver, so it must exist
            // before either runs.
            mTime = Calendar.getInstance();
        }

        @Override
        public void onDestroy() {
            // Drops any pending frame message so the handler does not call into a destroyed
            // engine.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            super.onDestroy();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // In ambient mode the frame timer is stopped, so this system tick is what moves the
            // hands.
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            // Redraws only on a real change of mode; updateTimer below still runs every time.
            if (mAmbient != inAmbientMode) {
                mAmbient = inAmbientMode;
                invalidate();
            }

            // Whether the timer should be running depends on whether we're visible and
            // whether we're in ambient mode), so we may need to start or stop the timer.
            updateTimer();
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            switch (tapType) {
                case WatchFaceService.TAP_TYPE_TAP:
                    // Tapping the shutter area starts the cover animation
                    if(x > 28 && y > 171 && x < 112 && y < 255)
                    {
                        // A tap while the animation is running is ignored, so a running cycle is
                        // never restarted; the box above is tested in raw screen pixels, not
                        // scaled by DrawUtils.
                        if(!isAnim) {
                            isAnim = true;
                        }
                    }
                    break;
            }
            // Every tap, inside the box or not, requests a redraw.
            invalidate();
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            isRound = insets.isRound();

            // Eleven slots, filled one per shutter drawable; ShutterRenderer indexes this array by
            // its frame counter.
            shutters = new Bitmap[11];
            int[] shutterId;
            // Round and square screens get different background, frame, gear-cover and shutter
            // drawables; square screens get no highlight, which onDraw guards with isRound.
            if(isRound) {
                bgImg = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.background);
                bgAbImg = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.background_c_am);
                frame1Img = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.frame);
                frame2Img = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.frame2);
                frontIndexImg = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.front_index);
                frontGearImg = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.front_gear_c);
                highlightImg = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.highlight);
                shutterId = new int[]{R.drawable.sh_1, R.drawable.sh_2, R.drawable.sh_3, R.drawable.sh_4,
                        R.drawable.sh_5, R.drawable.sh_6, R.drawable.sh_7, R.drawable.sh_8,
                        R.drawable.sh_9, R.drawable.sh_10, R.drawable.sh_11};
            }else{
                bgImg = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.background_s);
                bgAbImg = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.background_s_am);
                frame1Img = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.frame_s);
                frame2Img = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.frame2_s);
                frontIndexImg = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.front_index_s);
                frontGearImg = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.front_gear_s);
                highlightImg = null;
                shutterId = new int[]{R.drawable.sh_s_1, R.drawable.sh_s_2, R.drawable.sh_s_3, R.drawable.sh_s_4,
                        R.drawable.sh_s_5, R.drawable.sh_s_6, R.drawable.sh_s_7, R.drawable.sh_s_8,
                        R.drawable.sh_s_9, R.drawable.sh_s_10, R.drawable.sh_s_11};
            }

            for(int i = 0 ; i < shutterId.length ; i++)
            {
                shutters[i] = DrawUtils.getInstance().scaledBitmap(getResources(), shutterId[i]);
            }

            // Hands, their ambient and shadow variants, and the moving gears are shared by both
            // screen shapes.
            hourImg = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.needle_2_h);
            hourAbImg = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.needle_2_h_am);
            hourShImg = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.needle_2_h_shadow);
            minImg = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.needle_1_m);
            minAbImg = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.needle_1_m_am);
            minShImg = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.needle_1_m_shadow);
            gearFront = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.front_gear);

            gear1_1 = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.gear1_1);
            gear1_2 = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.gear1_2);
            gear1_3 = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.gear1_3);
            gear2_1 = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.gear2_1);
            gear2_2 = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.gear2_2);
            gear3 = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.gear3_1);
            gear4_1 = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.gear4_1);
            gear4_2 = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.gear4_2);
            gear4_3 = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.gear4_3);
            gear5 = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.gear5);
            gear6 = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.gear6);
            gear7 = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.gear7_1);

            shutterImg = DrawUtils.getInstance().scaledBitmap(getResources(), R.drawable.shutter);
            // The renderer reports its turning point through onClosedCover, which flips
            // closedCover so the face underneath switches between showing and hiding the inner
            // gears, and reports completion through onAnimationEnd, which lets the next tap start
            // another cycle. A new renderer with zeroed counters is built on every insets change.
            animCover = new ShutterRenderer(shutters, new ShutterRenderer.AnimationListener() {
                @Override
                public void onAnimationEnd() {
                    isAnim = false;
                }

                @Override
                public void onClosedCover() {
                    closedCover = !closedCover;
                }
            });
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // DrawUtils is initialised from the surface width, and its scale is cached here.
            DrawUtils.getInstance().init(width);
            scale = DrawUtils.getInstance().getScale();
        }


        /**
         * Draws image centred on the canvas centre, rotated by angle degrees. restore() returns to
         * the state saved by canvas.save() in onDraw and the following save() records that state
         * again, so each helper call starts untransformed; this pairing needs a save() before the
         * first call.
         */
        public void rotateAndDraw(Canvas ctx, Bitmap image, float angle) {
            int cnW = image.getWidth();
            int cnH = image.getHeight();
            ctx.translate(ctx.getWidth() / 2, ctx.getHeight() / 2);
            ctx.rotate(angle);
            ctx.drawBitmap(image, -(cnW / 2), -(cnH / 2), DrawUtils.getInstance().getAntiPaint());
            ctx.restore();
            ctx.save();
        }


        /**
         * Same as rotateAndDraw, but the pivot is shifted right and down by shadow pixels so the
         * shadow bitmap sits offset from its hand.
         */
        public void rotateAndDrawShadow(Canvas ctx, Bitmap image, float angle, float shadow) {
            int cnW = image.getWidth();
            int cnH = image.getHeight();
            ctx.translate(ctx.getWidth() / 2 + shadow, ctx.getHeight() / 2 + shadow);
            ctx.rotate(angle);
            ctx.drawBitmap(image, -(cnW / 2), -(cnH / 2), DrawUtils.getInstance().getAntiPaint());
            ctx.restore();
            ctx.save();
        }


        /**
         * Draws image centred at (x, y), given in unscaled design coordinates and multiplied by
         * the DrawUtils scale, e.g. x = 145 at scale 2 lands at 290 px. Uses the same restore/save
         * pairing as rotateAndDraw.
         */
        public void rotateAndDrawPosition(Canvas ctx, Bitmap image, float angle, float x, float y) {

            int cnW = image.getWidth();
            int cnH = image.getHeight();
            ctx.translate(x * DrawUtils.getInstance().getScale(), y * DrawUtils.getInstance().getScale());
            ctx.rotate(angle);
            ctx.drawBitmap(image, -(cnW / 2), -(cnH / 2), DrawUtils.getInstance().getAntiPaint());
            ctx.restore();
            ctx.save();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {

            long now = System.currentTimeMillis();
            mTime.setTimeInMillis(now);

            float hours = mTime.get(Calendar.HOUR);
            float min = mTime.get(Calendar.MINUTE);
            float sec = mTime.get(Calendar.SECOND);
            float mil = mTime.get(Calendar.MILLISECOND);



            // Angles in degrees, each hand carrying the fraction of the smaller unit. At
            // 3:15:30.500, secAngle = 180 + 3 = 183, minAngle = 90 + 183 / 360 * 6 = 93.05 and
            // hourAngle = 90 + 93.05 / 360 * 30 ≈ 97.75. Calendar.HOUR runs 0 to 11, so the hour
            // hand turns once per 12 hours.
            float secAngle = 6 * sec + 6 * mil / 1000.0f;
            float minAngle = min * 6 + secAngle / 360.0f * 6.0f;
            float hourAngle = hours * 30 + minAngle / 360.0f * 30.0f;

            canvas.drawColor(Color.BLACK);

            // Saves the untransformed state that every rotateAndDraw helper restores to before
            // drawing.
            canvas.save();


            // Base gear angle equals the second-hand angle; each gear multiplies it by a ratio,
            // and a negative factor turns it the other way, e.g. at secAngle 183 gear7 is drawn at
            // -183 * 7 = -1281 degrees.
            float speed = 6 * sec + 6 * mil / 1000.0f;
            float ratio1 = 3f;
            float ratio2 = 2f;
            float ratio3 = 7f;
            float ratio4 = 4f;
            float ratio5 = 120f;


            // Ambient draws only the ambient background and hands, with no gears, shutter or
            // shadows.
            if(mAmbient)
            {

                canvas.drawBitmap(bgAbImg, 0, 0, DrawUtils.getInstance().getAntiPaint());
                rotateAndDraw(canvas, minAbImg, minAngle);
                rotateAndDraw(canvas, hourAbImg, hourAngle);

            }
            else {
                // Layers are drawn back to front and later bitmaps cover earlier ones, so moving a
                // call changes what stays visible.
                canvas.drawBitmap(bgImg, 0, 0, DrawUtils.getInstance().getAntiPaint());

                // The inner gears 3 to 7 are drawn only while the cover is open.
                if(!closedCover) {
                    rotateAndDrawPosition(canvas, gear7, -speed * ratio3, 234, 81);
                    rotateAndDrawPosition(canvas, gear6, speed * ratio1, 213, 286);
                    rotateAndDrawPosition(canvas, gear5, -speed * ratio2, 150, 274);
                    rotateAndDrawPosition(canvas, gear4_1, -speed * ratio2, 237, 226);
                    rotateAndDrawPosition(canvas, gear4_2, speed * ratio2, 237, 226);
                    rotateAndDrawPosition(canvas, gear4_3, speed * ratio1, 237, 226);
                    rotateAndDrawPosition(canvas, gear3, -speed * ratio4, 250, 140);
                }
                rotateAndDrawPosition(canvas, gear2_1, speed * ratio3, 70, 213);

                // At ratio 120, gear2_2 reverses direction every second: forward on even seconds,
                // backward on odd ones.
                if(sec % 2 == 0){
                    rotateAndDrawPosition(canvas, gear2_2, speed * ratio5, 70, 213);
                }
                else{
                    rotateAndDrawPosition(canvas, gear2_2, -speed * ratio5, 70, 213);
                }

                rotateAndDrawPosition(canvas, gear1_1, speed * ratio1, 145, 116);
                rotateAndDrawPosition(canvas, gear1_2, -speed * ratio2, 145, 116);
                canvas.drawBitmap(frame1Img, 0, 0, DrawUtils.getInstance().getAntiPaint());
                // Float steps of 0.2 may never hit 2 exactly, hence the >= test; from the start
                // value -1 it reaches 2 after about 15 frames, then cycles from -2 to 2 in about
                // 20 frames.
                tick += 0.2;
                if(tick >= 2)
                {
                    tick = -2;
                }
                rotateAndDrawPosition(canvas, gear1_3, tick, 145, 116);
                rotateAndDrawPosition(canvas, gearFront, -speed * ratio1, 180, 180);

                // With the cover closed, frame2, and the highlight on round screens, are drawn at
                // offset (15, 15) over the gears.
                if (closedCover) {

                    canvas.drawBitmap(frame2Img, 15, 15, DrawUtils.getInstance().getAntiPaint());
                    if(isRound)
                        canvas.drawBitmap(highlightImg, 15, 15, DrawUtils.getInstance().getAntiPaint());
                }

                canvas.drawBitmap(frontGearImg, 0, 0, DrawUtils.getInstance().getAntiPaint());

                // Each hand's shadow is drawn first with a shifted pivot (3 and 3.5 px), then the
                // hand on top of it.
                rotateAndDrawShadow(canvas, minShImg, minAngle,3);
                rotateAndDraw(canvas, minImg, minAngle);
                rotateAndDrawShadow(canvas, hourShImg, hourAngle, 3.5f);
                rotateAndDraw(canvas, hourImg, hourAngle);
                // The shutter lies above the hands but below frontIndexImg; each render call also
                // advances the animation by one step, so its speed follows the frame rate.
                if (isAnim) {
                    animCover.render(canvas);
                }

                canvas.drawBitmap(frontIndexImg, 0, 0, DrawUtils.getInstance().getAntiPaint());
            }

        }






        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);


            if (visible) {
                registerReceiver();
                // Update time zone in case it changed while we weren't visible.
                mTime.setTimeZone(TimeZone.getDefault());
            } else {
                unregisterReceiver();
            }

            // Whether the timer should be running depends on whether we're visible and
            // whether we're in ambient mode), so we may need to start or stop the timer.
            updateTimer();
        }

        /**
         * The flag keeps the receiver from being registered twice and lets unregisterReceiver skip
         * Context.unregisterReceiver for a receiver that is not registered, which would throw
         * IllegalArgumentException.
         */
        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            MyWatchFace.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            MyWatchFace.this.unregisterReceiver(mTimeZoneReceiver);
        }

        /**
         * Starts the {@link #mUpdateTimeHandler} timer if it should be running and isn't currently
         * or stops it if it shouldn't be running but currently is.
         */
        private void updateTimer() {
            // Removing first leaves at most one pending update message, so repeated calls never
            // start two loops; the immediate send draws the first frame without waiting.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * Returns whether the {@link #mUpdateTimeHandler} timer should be running. The timer
         * should only run when we're visible and in interactive mode.
         */
        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }

        /**
         * Handle updating the time periodically in interactive mode.
         */
        private void handleUpdateTimeMessage() {
            // Redraws first, then reschedules only while visible and interactive; once that stops
            // holding, the loop ends until updateTimer starts it again.
            invalidate();
            if (shouldTimerBeRunning()) {
                long timeMs = System.currentTimeMillis();
                // Waits until the next multiple of 33 ms of wall-clock time, e.g. timeMs % 33 = 10
                // gives a 23 ms delay, so frames stay on that grid even when a draw runs late.
                long delayMs = INTERACTIVE_UPDATE_RATE_MS - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
            }
        }
    }

}
