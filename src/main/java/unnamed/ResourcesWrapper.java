/*
 * Copies the base Resources' assets, display metrics and configuration into a new Resources and
 * adds no behaviour of its own.
 */
package unnamed;

import android.content.res.Resources;

/** Resources of an already wrapped context; SafeContextWrapper leaves such a context as it is. */
public class ResourcesWrapper extends Resources {
    public ResourcesWrapper(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }
}
