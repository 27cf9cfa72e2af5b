/*
 * Draws a ring arc clockwise from the top, covering progress percent of a full turn.
 * setProgressWithAnimation animates progress from its current value to the target over one second,
 * redrawing on each frame.
 */
package prince.dastan.vpn.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills to a percentage, animated to each new value. */
public class CircleProgressBar extends View {
    /**
     * Expected range is 0 to 100, in percent.
     */
    public float progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12f);
    }

    public void setProgressWithAnimation(float percent) {
        // Starts from the current progress, so a call made mid-animation begins at the current
        // frame. Earlier animators keep running.
        ValueAnimator animator = ValueAnimator.ofFloat(progress, percent);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke width, 6 px per side for the 12 px stroke, so the stroke stays
        // inside the view.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 degrees is the top. Example: progress 25 gives a 90-degree sweep, ending at the
        // right side.
        canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, paint);
    }
}
