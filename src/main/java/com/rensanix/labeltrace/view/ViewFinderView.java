/*
 * Draws a scan guide over a camera preview: a translucent black mask around a central frame, green
 * corner marks and a dashed green rectangle inside the frame. onLayout sizes everything from the
 * view's own height, splitting the frame into 60 units so the inner rectangles scale with it.
 * onDraw paints from those stored rects and sizes. Before the first layout the rects are
 * zero-sized, and getScreenWidth and getScreenHeight return 0.
 */
package com.rensanix.labeltrace.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.rensanix.labeltrace.util.DensityUtil;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it.
 */
public class ViewFinderView extends View {
    /**
     * 屏幕宽
     */
    private int screenWidth;
    /**
     * 屏幕高
     */
    private int screenHeight;
    /**
     * 标签整体
     */
    private RectF frameRect;
    private RectF scanRect;
    private RectF leftFootRect;
    private RectF rightFootRect;
    /**
     * 遮罩
     */
    private Paint maskPaint;

    private Paint cornerPaint;
    private Paint scanPaint;
    private Paint clearPaint;
    private Path cornerPath;

    private float centerX, scanY;

    private int marginTop;

    private int lineOffset = 0;

    // 标签单位大小
    float unitSize = 0.0f;

    public ViewFinderView(Context context) {
        super(context);
    }

    public ViewFinderView(Context context, AttributeSet attrs) {
        // onLayout and onDraw rely on the paints, rects and path created in this constructor.
        super(context, attrs);
        marginTop = DensityUtil.dpToPx(context, 70);  //距离顶部像素

        scanPaint = new Paint();
        scanPaint.setStyle(Paint.Style.STROKE);
        PathEffect effects = new DashPathEffect(new float[]{20, 10}, 0);
        scanPaint.setPathEffect(effects);
        scanPaint.setStrokeWidth(5);
        scanPaint.setColor(Color.GREEN);

        cornerPaint = new Paint();
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(8);
        cornerPaint.setColor(Color.GREEN);

        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.BLACK);
        // Alpha 110 of 255 leaves the preview visible under the black.
        maskPaint.setAlpha(110);

        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAlpha(0);

        frameRect = new RectF();
        scanRect = new RectF();
        rightFootRect = new RectF();
        leftFootRect = new RectF();
        cornerPath = new Path();
    }

    public ViewFinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Returns the live frameRect, not a copy, so a caller who changes it moves the drawn frame
     * until the next layout resets it.
     */
    public RectF getCenter() {
        return frameRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //四周遮罩
        canvas.drawRect(frameRect.left, 0, frameRect.right, frameRect.top, maskPaint);
        canvas.drawRect(frameRect.left, frameRect.bottom, frameRect.right, screenHeight, maskPaint);
        // The top and bottom strips span only the frame's width, and these side strips span the
        // full height. No pixel is covered twice, so the mask darkness stays even.
        canvas.drawRect(0, 0, frameRect.left, screenHeight, maskPaint);
        canvas.drawRect(frameRect.right, 0, screenWidth, screenHeight, maskPaint);

        //左上角
        cornerPath.moveTo(frameRect.left, frameRect.top + 30);
        // Each corner mark is an L of two 30 px arms meeting at a frame corner, stroked 8 px wide.
        cornerPath.lineTo(frameRect.left, frameRect.top);
        cornerPath.lineTo(frameRect.left + 30, frameRect.top);
        canvas.drawPath(cornerPath, cornerPaint);
        //右上角
        cornerPath.moveTo(frameRect.right - 30, frameRect.top);
        cornerPath.lineTo(frameRect.right, frameRect.top);
        cornerPath.lineTo(frameRect.right, frameRect.top + 30);
        canvas.drawPath(cornerPath, cornerPaint);

        //左下角
        cornerPath.moveTo(frameRect.left, frameRect.bottom - 30);
        cornerPath.lineTo(frameRect.left, frameRect.bottom);
        cornerPath.lineTo(frameRect.left + 30, frameRect.bottom);
        canvas.drawPath(cornerPath, cornerPaint);
        //右下角
        cornerPath.moveTo(frameRect.right - 30, frameRect.bottom);
        cornerPath.lineTo(frameRect.right, frameRect.bottom);
        cornerPath.lineTo(frameRect.right, frameRect.bottom - 30);
        canvas.drawPath(cornerPath, cornerPaint);

        //时间线
        canvas.drawRect(scanRect, scanPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes come from this view, not the display, and are recomputed on every layout pass
        // whatever changed is.
        screenHeight = getHeight();
        screenWidth = getWidth();

        float frameHeight = screenHeight * 0.6f;
        float frameWidth = frameHeight * 0.5f;
        // The frame height is split into 60 units; with screenHeight 2000, frameHeight is 1200,
        // frameWidth is 600 and unitSize is 20.
        unitSize = (frameHeight / 60);

        // Subtracting marginTop before halving raises the frame by marginTop/2. The bottom is top
        // + height - 30, so the frame is 30 px shorter than frameHeight. With 2000, 1200 and a
        // marginTop of 210, top is 295 and bottom is 1465.
        frameRect.set((screenWidth - frameWidth) / 2, (screenHeight - frameHeight - marginTop) / 2, (screenWidth + frameWidth) / 2, (screenHeight - frameHeight - marginTop) / 2 - 30 + frameHeight);

        // 6 units, so 120 px when unitSize is 20.
        lineOffset = (int) (unitSize * 6);

        // 时间中心
        centerX = (screenWidth / 2);
        // Frame top plus 10 units: 295 + 80 + 120 = 495 in that example.
        scanY = frameRect.top + unitSize * 4 + lineOffset;

        //时间线矩形
        float timeLineWidth = unitSize * 8;
        float timeLineHeight = unitSize * 12;

        // 时间扣矩形
        float footWidth = unitSize * 9;
        float footHeight = unitSize * 3.5f;

        // lineOffset is counted twice here, so the top sits 29 units under frameRect.top: 495 +
        // 120 + 260 = 875. A height of 12 units puts the bottom at 1115, and the 8-unit width (160
        // px) is centred horizontally.
        scanRect.set((screenWidth - timeLineWidth) / 2, scanY + lineOffset + unitSize * 13,
                (screenWidth + timeLineWidth) / 2, scanY + lineOffset + unitSize * 13 + timeLineHeight);

        // Each foot rect is 9 by 3.5 units, sits 2 units below scanRect and is 3.5 units in from a
        // frame side. With screenWidth 1080 the frame runs from 240 to 840, so the left one spans
        // x 310 to 490 and y 1155 to 1225.
        leftFootRect.set(frameRect.left + unitSize * 3.5f, scanRect.bottom + unitSize * 2,
                frameRect.left + unitSize * 3.5f + footWidth, scanRect.bottom + unitSize * 2 + footHeight);

        // The mirror of the left one: in that example x runs from 840 - 70 - 180 = 590 to 770.
        rightFootRect.set(frameRect.right - unitSize * 3.5f - footWidth, scanRect.bottom + unitSize * 2,
                frameRect.right - unitSize * 3.5f, scanRect.bottom + unitSize * 2 + footHeight);
    }

}
