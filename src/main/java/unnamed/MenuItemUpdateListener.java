/*
 * Sets row index's X rotation to each animated value, so animating from -90 to 0 turns the row
 * from edge-on to flat about its top edge.
 */
package unnamed;

import android.animation.ValueAnimator;

/** Flips one row of a FlipMenuView to the animated angle. */
public class MenuItemUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final FlipMenuView menu;
    private final int index;

    public MenuItemUpdateListener(FlipMenuView menu, int index) {
        this.menu = menu;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // index must be within itemViews, or get throws IndexOutOfBoundsException.
        menu.itemViews.get(index).setRotationX((float) animation.getAnimatedValue());
    }
}
