/*
 * Moves the whole row column vertically by the animated value times the display density, so values
 * are in dp. For example, 10 on a density-3 screen moves 30 px.
 */
package unnamed;

import android.animation.ValueAnimator;

/** Bounces the rows of a FlipMenuView by the animated amount, in dp. */
public class MenuAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final FlipMenuView menu;

    public MenuAnimatorUpdateListener(FlipMenuView menu) {
        this.menu = menu;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float density = menu.getResources().getDisplayMetrics().density;
        // The animator must produce Float values, or this cast throws.
        menu.itemLayout.setTranslationY((float) animation.getAnimatedValue() * density);
    }
}
