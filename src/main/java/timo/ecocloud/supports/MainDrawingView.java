/*
 * Draws black finger strokes. Touch events add points to a single Path, onDraw strokes that path
 * with a 5-pixel rounded paint, and clearCanvasDrawing empties it.
 */
package timo.ecocloud.supports;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view the finger draws on in black strokes; AssinaturaActivity saves what it draws.
 */
public class MainDrawingView extends View {

    private Paint paint = new Paint();
    /**
     * One path holds every stroke. Each ACTION_DOWN starts a new subpath with moveTo, so earlier
     * strokes stay drawn until clearCanvasDrawing resets the path.
     */
    private Path path = new Path();

    public MainDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // ACTION_UP adds no point but still redraws and returns true. Any other action returns
        // false, so the view does not claim it. Returning true on ACTION_DOWN is what lets the
        // view receive the MOVE events that follow.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                return false;
        }

        invalidate();
        return true;
    }

    public void clearCanvasDrawing() {
        // reset drops every stroke, and invalidate makes onDraw paint the now empty path.
        path.reset();
        invalidate();
    }
}
