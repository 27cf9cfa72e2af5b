package unnamed;

public class AppConstants {
    /** The context mode SafeContextWrapper reads: the default one, no special handling. */
    public static final int defaultMode = 0;
}
