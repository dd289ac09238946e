/*
 * Clips the image to a circle centred in the view and can draw a border ring on its edge. The
 * border setters only change the paint and invalidate, and onDraw rebuilds the circle from the
 * current size each time.
 */
package tech.cytetro.kit.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest centred circle, with a ring of the border colour and
 * width on its edge.
 */
public class CircularImageView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A width of 0 means no ring, because onDraw draws the border only when the width is above
        // 0.
        borderPaint.setStrokeWidth(0.0f);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(float width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The circle fits the shorter side: a 200x100 view gives centre (100, 50) and radius 50.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        circle.reset();
        circle.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        // Restoring before the ring is drawn keeps the clip from cutting into it.
        canvas.restore();
        float border = borderPaint.getStrokeWidth();
        if (border > 0) {
            // The stroke is centred on its path, so pulling the radius in by half the width keeps
            // the ring inside the view: width 4 on radius 50 draws at 48, covering 46 to 50.
            canvas.drawCircle(centerX, centerY, radius - border / 2f, borderPaint);
        }
    }
}
