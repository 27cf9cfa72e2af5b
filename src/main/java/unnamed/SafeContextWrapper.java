/*
 * Declares a ContextWrapper subclass that holds a shared static lock object, plus a static helper
 * that hands back the given context.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

public class SafeContextWrapper extends ContextWrapper {
    public static final Object lock = new Object();

    /**
     * Every path returns the argument itself; the checks only decide which return runs.
     */
    public static Context wrapContext(Context context) {
        if (context instanceof SafeContextWrapper) {
            return context;
        }
        if (context.getResources() instanceof ResourcesWrapper) {
            return context;
        }
        return context;
    }

    protected SafeContextWrapper() {
        super(null);
    }
}
