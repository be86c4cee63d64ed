/*
 * Draws a scanning overlay above a camera preview, using the framing rectangle that the camera
 * manager supplies. Everything outside that rectangle is darkened. While no result bitmap is held,
 * the view draws corner bitmaps, a laser bitmap that moves down the frame, and candidate result
 * points, then schedules a redraw of the frame area every 10 ms. Candidate points come from
 * another thread through addPossibleResultPoint. onDraw takes the list of new points each frame,
 * draws it large, and keeps it to draw small and half transparent on the next frame.
 * setCameraManager must be called before anything is drawn.
 */
package com.ixretro.tosee.mian.scan.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.ixretro.tosee.R;
import com.ixretro.tosee.mian.scan.zxing.camera.ScanCameraManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation and result points.
 */
public final class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 10L;
    private static final int OPAQUE = 0xFF;
    private static final int MAX_RESULT_POINTS = 20;

    /**
     * While true, the next drawLaser call reads the laser's start and end from the frame and then
     * clears the flag. It is package-visible, so setting it true again restarts the laser at the
     * frame top.
     */
    boolean needsInit = true;
    private ScanCameraManager cameraManager;
    private Paint paint;
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int pointColor;
    private List<ResultPoint> possibleResultPoints;
    private List<ResultPoint> lastResultPoints;
    /**
     * Static, so every constructor rewrites this value for all instances.
     */
    private static int laserThickness;
    private static int laserInset;
    private int cornerInset;

    /**
     * laserY is the current top edge of the laser. scanBottom is the frame bottom, read only when
     * needsInit is set.
     */
    private int laserY;
    private int scanBottom;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        cornerInset = dpToPx(context, 0);
        // Rounded to the nearest pixel by dpToPx. At density 2.0, 20 dp gives 40.5 and becomes 40
        // px.
        laserInset = dpToPx(context, 20);
        laserThickness = dpToPx(context, 3);
        // Initialize these once for performance rather than calling them every time in onDraw().
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);

        pointColor = resources.getColor(R.color.possible_result_points);
        // Holds the points added since the last frame. onDraw swaps in a new list instead of
        // clearing this one.
        possibleResultPoints = new ArrayList<>(5);
        lastResultPoints = null;
    }

    public void setCameraManager(ScanCameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return; // not ready yet, early draw before done configuring
        }
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        drawMask(canvas, frame);
        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            // draw scan corner
            drawCorners(canvas, frame);
            // Draw the moving laser line to show decoding is active
            drawLaser(canvas, frame);
            List<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = lastResultPoints;

            if (currentPossible.isEmpty()) {
                // With no new points, the faded set is dropped, so old points stay on screen for
                // only one frame after new ones stop.
                lastResultPoints = null;
            } else {
                // A fresh list goes in first, so later additions land there, and this frame's
                // points become the faded set for the next frame.
                possibleResultPoints = new ArrayList<>(5);
                lastResultPoints = currentPossible;
                paint.setAlpha(OPAQUE);
                paint.setColor(pointColor);
                // Locked as addPossibleResultPoint locks it, since the decode thread may still add
                // to the list it took before the swap.
                synchronized (currentPossible) {
                    for (ResultPoint point : currentPossible) {
                        // Point coordinates are relative to the frame, so they are offset by its
                        // left and top edges.
                        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
                    }
                }
            }
            if (currentLast != null) {
                paint.setAlpha(OPAQUE / 2);
                paint.setColor(pointColor);
                synchronized (currentLast) {
                    for (ResultPoint point : currentLast) {
                        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
                    }
                }
            }
            // Request another update at the animation interval, but only repaint the laser line,
            // not the entire viewfinder mask.

            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    private void drawLaser(Canvas canvas, Rect frame) {
        if (needsInit) {
            laserY = frame.top;
            scanBottom = frame.bottom;
            needsInit = false;
        }
        // The laser moves 10 px each frame and wraps to the top. With top 100 and bottom 400, it
        // reaches 400 on the 30th frame and goes back to 100.
        laserY = laserY + 10;
        if (laserY >= scanBottom) laserY = frame.top;

        Rect laserRect = new Rect();
        laserRect.left = frame.left + laserInset;
        laserRect.right = frame.right - laserInset;
        laserRect.top = laserY;
        laserRect.bottom = laserY + laserThickness;
        BitmapDrawable laserDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.scan_laser);
        Bitmap laserBitmap = laserDrawable.getBitmap();
        canvas.drawBitmap(laserBitmap, null, laserRect, paint);
    }

    private void drawMask(Canvas canvas, Rect frame) {

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        // The side strips reach one pixel past frame.bottom, and the right strip starts one past
        // frame.right, so the frame's edge rows and columns count as inside.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
    }

    private void drawCorners(Canvas canvas, Rect frame) {
        paint.setColor(Color.WHITE);
        paint.setAlpha(OPAQUE);

        Resources res = getResources();
        Bitmap topLeft = BitmapFactory.decodeResource(res, R.drawable.scan_corner_top_left);
        Bitmap topRight = BitmapFactory.decodeResource(res, R.drawable.scan_corner_top_right);
        Bitmap bottomLeft = BitmapFactory.decodeResource(res, R.drawable.scan_corner_bottom_left);
        Bitmap bottomRight = BitmapFactory.decodeResource(res, R.drawable.scan_corner_bottom_right);
        // The top-left corner sits on the frame corner. The others are moved back by their own
        // width or height so they stay inside the frame, and the bottom pair is shifted 2 px
        // lower.
        canvas.drawBitmap(topLeft, frame.left + cornerInset, frame.top + cornerInset, paint);
        canvas.drawBitmap(topRight, frame.right - cornerInset - topRight.getWidth(), frame.top + cornerInset, paint);
        canvas.drawBitmap(bottomLeft, frame.left + cornerInset, frame.bottom - cornerInset - bottomLeft.getHeight() + 2, paint);
        canvas.drawBitmap(bottomRight, frame.right - cornerInset - bottomRight.getWidth(), frame.bottom - cornerInset - bottomRight.getHeight() + 2, paint);

        // The bitmaps are decoded again on every call, so each one is recycled once it has been
        // drawn.
        topLeft.recycle();
        topRight.recycle();
        bottomLeft.recycle();
        bottomRight.recycle();

    }

    /**
     * Drops the held bitmap, recycles it, and invalidates. The next draw takes the scanning
     * branch, which restarts the redraw loop.
     */
    public void clearResultBitmap() {
        Bitmap bm = resultBitmap;
        resultBitmap = null;
        if (bm != null) {
            bm.recycle();
        }
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        List<ResultPoint> points = possibleResultPoints;
        // Locks the same list object that onDraw locks while it iterates.
        synchronized (points) {
            points.add(point);
            int size = points.size();
            if (size > MAX_RESULT_POINTS) {
                // trim it
                points.subList(0, size - MAX_RESULT_POINTS / 2).clear();
            }
        }
    }

    public int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest value for non-negative input.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

}
