/*
 * Adds a full-window overlay to the window's decor view, with a vertical column of rows at the end
 * side just below the anchor. setShareItemList builds one TextView per ShareItem, each turned
 * edge-on so it starts hidden. The owner fills animators with one AnimatorSet per row, using
 * MenuItemUpdateListener to flip rows, MenuAnimatorEndListener to chain them, and
 * MenuAnimatorUpdateListener to move the column. A tap on the overlay only dismisses it; a tap on
 * a row passes its index to the listener, then dismisses.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu shown over the window below its anchor: one row per item in the item's colour. Its owner
 * builds the animators that flip the rows in one after another; a tap closes it.
 */
public class FlipMenuView extends FrameLayout {
    public List<ShareItem> shareItems = new ArrayList<>();
    /**
     * One set per row, in row order. MenuAnimatorEndListener starts entry i+1 when entry i ends.
     */
    public final List<AnimatorSet> animators = new ArrayList<>();
    /**
     * Index i matches shareItems index i and the index passed to onItemClick.
     */
    public final List<View> itemViews = new ArrayList<>();
    public final LinearLayout itemLayout;
    public int animType;
    public int itemDuration;
    private OnFlipClickListener listener;

    public interface OnFlipClickListener {
        default void onItemClick(int index) {
        }
    }

    public FlipMenuView(Context context, Window window, View anchor) {
        super(context);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Gravity END places the column on the right in left-to-right layouts.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END);
        // The anchor's window position is used as a top margin inside the decor view. Example: an
        // anchor at y 150 with height 60 gives a margin of 210.
        params.topMargin = location[1] + anchor.getHeight();
        addView(itemLayout, params);
        // Taps that reach the overlay itself, outside any row, close the menu.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((ViewGroup) window.getDecorView()).addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShareItemList(List<ShareItem> items) {
        shareItems = items;
        // Clears old rows so repeated calls replace them rather than append. The animators list is
        // left as it is.
        itemLayout.removeAllViews();
        itemViews.clear();
        for (int i = 0; i < items.size(); i++) {
            // Copied to a final so each row's listener keeps its own position.
            final int index = i;
            ShareItem item = items.get(i);
            TextView row = new TextView(getContext());
            row.setText(item.title);
            row.setTextColor(Color.WHITE);
            row.setBackgroundColor(item.bgColor);
            row.setPadding(48, 24, 48, 24);
            // -1 marks an item without an icon.
            if (item.icon != -1) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
            }
            // A pivot at the top edge and -90 degrees about X leave the row edge-on and unseen
            // until it is rotated back to 0.
            row.setPivotY(0f);
            row.setRotationX(-90f);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener runs before the overlay is removed.
                        listener.onItemClick(index);
                    }
                    dismiss();
                }
            });
            itemLayout.addView(row);
            itemViews.add(row);
        }
    }

    public void setItemDuration(int duration) {
        itemDuration = duration;
    }

    public void setAnimType(int type) {
        animType = type;
    }

    public void setSeparateLineColor(int color) {
        GradientDrawable line = new GradientDrawable();
        line.setColor(color);
        line.setSize(1, 1);
        // The 1x1 drawable gives a line between rows only, not above the first or below the last.
        itemLayout.setDividerDrawable(line);
        itemLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    public void setOnFlipClickListener(OnFlipClickListener listener) {
        this.listener = listener;
    }

    /**
     * Detaches the overlay from the decor view, so the menu must still be attached when this is
     * called.
     */
    public void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
    }
}
