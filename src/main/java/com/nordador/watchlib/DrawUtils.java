/*
 * Draws watch-face bitmaps scaled from a 360-pixel-wide design onto an Android Canvas through one
 * shared instance. init must run first: it builds the three Paints and sets the scale factor that
 * every positioned draw and every resource-loading helper multiplies by. clearCanvas erases the
 * frame and pushes one canvas save, which drawRotatedBitmap relies on by restoring and then saving
 * again after each rotated draw. The getTextBitmap helpers cut one frame out of a strip of
 * equal-sized images, such as digits, and getSingleDigitNumger picks the digit index to use.
 */
package com.nordador.watchlib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;

public class DrawUtils { //알아두면 쓰이는 function등

    /**
     * The instance is created on the first call and then shared, so the scale and Paints set by
     * init apply to every caller.
     */
    public static DrawUtils getInstance() {
        if (instance == null)
            instance = new DrawUtils();
        return instance;
    }
    private static DrawUtils instance;

    private static final int DEFAULT_WIDTH = 360;
    /**
     * Stays 1.0 until init runs, so design coordinates are used unchanged.
     */
    private float scale = 1.0f;

    public void init(float width) {
        clearPaint = new Paint();
        clearPaint.setColor(Color.argb(0, 0, 0, 0));
        // CLEAR mode writes transparent pixels whatever the paint colour, so clearCanvas wipes the
        // previous frame instead of painting over it.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        antiPaint = new Paint();
        antiPaint.setFilterBitmap(true);
        antiPaint.setDither(true);

        ambientPaint = new Paint();
        // SRC_IN with white keeps each pixel's alpha but turns its colour white, giving a
        // one-colour silhouette.
        ambientPaint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));

        // For example, width 450 gives 450/360 = 1.25, and width 360 gives 1.0.
        scale = width/DEFAULT_WIDTH;
    }

    public float getScale() { return scale; }

    private Paint clearPaint;
    private Paint antiPaint;
    private Paint ambientPaint;

    public Paint getAntiPaint() { return antiPaint; }
    public Paint getAmbientPaint() {
        return ambientPaint;
    }

    public void clearCanvas(Canvas canvas) {
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), clearPaint);
        // This save is the state that drawRotatedBitmap restores to, so clearCanvas must come
        // before any rotated draw in a frame.
        canvas.save();
    }
    /**
     * Design coordinates are multiplied by scale in place, so the caller's PointF holds screen
     * coordinates afterwards. Half the bitmap size is then subtracted, which centres the image on
     * that point.
     */
    public void drawBitmap(Canvas canvas, Bitmap bitmap, PointF centerPos, Paint paint) { //이미지를 화면 가운데에 놓고 그림 //centerPos이미지 가운데 중심만큼 안쓰면 null
        if (centerPos == null) {
            centerPos = new PointF();
            centerPos.x = canvas.getWidth() / 2;
            centerPos.y = canvas.getHeight() / 2;
        } else {
            centerPos.x *= scale;
            centerPos.y *= scale;
        }

        canvas.drawBitmap(bitmap,  centerPos.x - bitmap.getWidth() / 2,   centerPos.y - bitmap.getHeight() / 2, paint == null ? antiPaint : paint);
    }

    public void drawBitmap(Canvas canvas, Bitmap bitmap, PointF centerPos) {
        drawBitmap(canvas, bitmap, centerPos, null);
    }

    public void drawBitmapInCenter(Canvas canvas, Bitmap bitmap, Paint paint) {
        drawBitmap(canvas, bitmap, null, paint);
    }

    public void drawBitmapInCenter(Canvas canvas, Bitmap bitmap) {
        drawBitmap(canvas, bitmap, null, null);
    }

    public void drawRotatedBitmap(Canvas canvas, Bitmap bitmap, PointF centerPos, float degree, Paint paint) { //centerPos를 중심으로 degree만큼 회전해서 그림, centerPos가 null이면 화면 가운데
        if (centerPos == null) {
            centerPos = new PointF();
            centerPos.x = canvas.getWidth() / 2;
            centerPos.y = canvas.getHeight() / 2;
        } else {
            centerPos.x *= scale; //중심점을 바꾸어준다.
            centerPos.y *= scale;
        }
        float startX = centerPos.x - bitmap.getWidth() / 2f;
        float startY = centerPos.y - bitmap.getHeight() / 2f;

        // After translating to the bitmap's top-left corner, the rotation pivot is the bitmap's
        // own centre, so the image turns about centerPos.
        canvas.translate(startX, startY); //움직일 위치
        canvas.rotate(degree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        canvas.drawBitmap(bitmap, 0, 0, paint == null ? antiPaint : paint);
        // Restore undoes the translate and rotate, and the new save keeps one state on the stack
        // for the next rotated draw.
        canvas.restore();
        canvas.save();
    }

    public void drawRotatedBitmap(Canvas canvas, Bitmap bitmap, PointF centerPos, float degree) {
        drawRotatedBitmap(canvas, bitmap, centerPos, degree, null);
    }

    public void drawRotatedBitmapInCenter(Canvas canvas, Bitmap bitmap, float degree, Paint paint) {
        drawRotatedBitmap(canvas, bitmap, null, degree, paint);
    }

    public void drawRotatedBitmapInCenter(Canvas canvas, Bitmap bitmap, float degree) {
        drawRotatedBitmap(canvas, bitmap, null, degree);
    }

    /**
     * The bitmap is treated as col equal rows stacked vertically, and row num is returned by
     * drawing the source shifted up. For a 100x400 sheet with col 4, each frame is 100x100, and
     * num 2 draws the source at y -200, so source rows 200 to 300 fill it. This overload does not
     * rescale its result.
     */
    public Bitmap getTextBitmap(Bitmap bitmap, int col, int num) {
        if (bitmap == null || col < 0) return null;

        Bitmap txtBitmap = null;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight() / (col * 1.0f);

        txtBitmap = Bitmap.createBitmap((int) Math.floor(w), (int) Math.floor(h), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(txtBitmap);

        canvas.drawBitmap(bitmap, 0, h * num * -1, antiPaint);

        return txtBitmap;
    }

    public Bitmap getTextBitmap(Resources resources, int id, int col, int num) { //숫자 가져오기        //이미지 대입
        if (col < 0) return null;

        Bitmap txtBitmap = null;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
        float w = bitmap.getWidth();
        float h = bitmap.getHeight() / (col * 1.0f);

        txtBitmap = Bitmap.createBitmap((int) Math.floor(w), (int) Math.floor(h), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(txtBitmap);

        canvas.drawBitmap(bitmap, 0, h * num * -1, antiPaint);

        // Unlike the Bitmap overload, the cut frame is resized by scale.
        return scaledBitmap(txtBitmap);
    }

    public Bitmap getTextBitmap(Resources resources, int id, int col, int num, boolean horizontal) { //가로 세로 선택 가능        //num: 리소스 몇번째 씬 가져다가 쓸건지
        if (col < 0) return null;

        Bitmap txtBitmap = null;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
        if (horizontal) {
            // When horizontal is true, the frames sit side by side, so the width is split instead
            // and the source is shifted left by w*num.
            float w = bitmap.getWidth() / (col * 1.0f);
            float h = bitmap.getHeight();

            txtBitmap = Bitmap.createBitmap((int) Math.floor(w), (int) Math.floor(h), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(txtBitmap);

            canvas.drawBitmap(bitmap, w * num * -1, 0, antiPaint);
        } else {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight() / (col * 1.0f);

            txtBitmap = Bitmap.createBitmap((int) Math.floor(w), (int) Math.floor(h), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(txtBitmap);

            canvas.drawBitmap(bitmap, 0, h * num * -1, antiPaint);
        }

        return scaledBitmap(txtBitmap);
    }

    /**
     * The point is a top-left corner, not a centre; it is scaled in place like in drawBitmap.
     */
    public void drawText(Canvas canvas, Bitmap bitmap, PointF point, Paint paint) {
        point.x *= DrawUtils.getInstance().getScale();
        point.y *= DrawUtils.getInstance().getScale();

        canvas.drawBitmap(bitmap, point.x, point.y, paint == null ? antiPaint : paint);
    }

    public void drawText(Canvas canvas, Bitmap bitmap, PointF point) {
        drawText(canvas, bitmap, point, null);
    }

    private Bitmap scaledBitmap(Bitmap src) {
        // The cast truncates: at scale 1.25, a 41x60 bitmap becomes 51x75.
        int w = (int) (src.getWidth() * scale);
        int h = (int) (src.getHeight() * scale);

        return Bitmap.createScaledBitmap(src, w, h, true);
    }

    public Bitmap scaledBitmap(Resources resources, int id) {
        return scaledBitmap(BitmapFactory.decodeResource(resources, id));
    }

    /**
     * The value is zero-padded to two digits and one character is parsed: 7 with index 0 gives
     * "07", which returns 0, and with index 1 returns 7.
     */
    public int getSingleDigitNumger(int value, int digitalIdx) { //formatting하기        //int는 int를 자를수 없으니 String형식으로 바꾸기:substring이 str의 메서드 이다.
        String format = String.format("%02d", value);
        return Integer.parseInt(format.substring(digitalIdx, digitalIdx+1));
    }
}
