/*
 * Chains the per-row animations. Attached to row index's AnimatorSet, it starts row index+1's set
 * when that one ends; the last row's end starts nothing.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** When one row's animations end, starts the next row's. */
public class MenuAnimatorEndListener extends AnimatorListenerAdapter {
    private final FlipMenuView menu;
    private final int index;

    public MenuAnimatorEndListener(FlipMenuView menu, int index) {
        this.menu = menu;
        this.index = index;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (index + 1 < menu.animators.size()) {
            menu.animators.get(index + 1).start();
        }
    }
}
