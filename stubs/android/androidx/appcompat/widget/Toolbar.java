package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for androidx.appcompat's Toolbar, which no registry here serves: the platform's Toolbar. */
public class Toolbar extends android.widget.Toolbar {
    /**
     * Unlike androidx's Toolbar, which extends ViewGroup, this extends the platform Toolbar.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
