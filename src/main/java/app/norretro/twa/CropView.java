/*
 * Shows a picture scaled to fit and centred in the view, dims everything outside a rectangle the
 * user drags across it, and on release hands the matching region of the picture, at the picture's
 * own resolution, to the listener. onSizeChanged sets the fitted area, touches are clamped to it
 * to build the box, onDraw paints around the box, and crop maps the box back through the fitted
 * area to picture pixels. undim drops any box and chooses whether the picture stays dimmed while
 * no box is shown.
 */
package app.norretro.twa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws one dragged rectangle over a picture, like cropping a photo.
 */
final class CropView extends View {
    interface Listener {
        void cropped(Bitmap picture);
    }

    private static final int MIN_BOX_DP = 16;
    private static final int DIM = 0x99000000;

    private final Bitmap picture;
    private final Listener listener;
    private final Paint dim = new Paint();
    private final Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint plain = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF fitted = new RectF();
    private final RectF box = new RectF();
    private float startX;
    private float startY;
    private boolean hasBox;
    private boolean undimmed;

    CropView(Context context, Bitmap picture, Listener listener) {
        super(context);
        this.picture = picture;
        this.listener = listener;
        dim.setColor(DIM);
        edge.setStyle(Paint.Style.STROKE);
        edge.setStrokeWidth(Ui.dp(context, 2));
        edge.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // The smaller ratio makes the whole picture fit; e.g. a 2000x1000 picture in a 1000x1000
        // view gives scale 0.5, a 1000x500 placement and fitted (0, 250, 1000, 750), with empty
        // bands above and below.
        float scale = Math.min((float) width / picture.getWidth(), (float) height / picture.getHeight());
        float placedWidth = picture.getWidth() * scale;
        float placedHeight = picture.getHeight() * scale;
        fitted.set((width - placedWidth) / 2f, (height - placedHeight) / 2f,
                (width + placedWidth) / 2f, (height + placedHeight) / 2f);
    }

    RectF fitted() {
        return fitted;
    }

    void undim(boolean undimmed) {
        this.undimmed = undimmed;
        hasBox = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(picture, null, fitted, plain);
        if (!hasBox) {
            if (!undimmed) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
            }
            return;
        }
        // Four strips darken the view around the box while the box area keeps the plain picture;
        // the white outline is drawn last, on top.
        canvas.drawRect(0, 0, getWidth(), box.top, dim);
        canvas.drawRect(0, box.bottom, getWidth(), getHeight(), dim);
        canvas.drawRect(0, box.top, box.left, box.bottom, dim);
        canvas.drawRect(box.right, box.top, getWidth(), box.bottom, dim);
        canvas.drawRect(box, edge);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent touch) {
        // Clamping to the fitted area keeps the box on the drawn picture wherever the finger goes.
        float x = Math.max(fitted.left, Math.min(fitted.right, touch.getX()));
        float y = Math.max(fitted.top, Math.min(fitted.bottom, touch.getY()));
        switch (touch.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                hasBox = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // min and max order the corners, so dragging up or left still gives a positive
                // width and height.
                box.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                hasBox = true;
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                // A box narrower or shorter than MIN_BOX_DP is dropped instead of cropped, so a
                // tap or a small slip does not produce a crop.
                if (hasBox && box.width() >= Ui.dp(getContext(), MIN_BOX_DP)
                        && box.height() >= Ui.dp(getContext(), MIN_BOX_DP)) {
                    listener.cropped(crop());
                } else {
                    hasBox = false;
                }
                break;
            default:
                // Other actions, such as a cancel, change nothing and skip the redraw.
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The part of the picture inside the box, at full resolution. */
    private Bitmap crop() {
        // One factor serves both axes because fitted keeps the picture's aspect; with fitted (0,
        // 250, 1000, 750) over a 2000x1000 picture, a box (100, 300, 600, 550) gives scale 2 and
        // part (200, 100, 1200, 600).
        float scale = picture.getWidth() / fitted.width();
        Rect part = new Rect(
                Math.max(0, Math.round((box.left - fitted.left) * scale)),
                Math.max(0, Math.round((box.top - fitted.top) * scale)),
                Math.min(picture.getWidth(), Math.round((box.right - fitted.left) * scale)),
                Math.min(picture.getHeight(), Math.round((box.bottom - fitted.top) * scale)));
        return Bitmap.createBitmap(picture, part.left, part.top, part.width(), part.height());
    }
}
