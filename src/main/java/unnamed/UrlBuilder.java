/*
 * Wraps one StringBuilder: of seeds it, and each append adds a part and returns the same builder
 * for chaining.
 */
package unnamed;

/** Joins the parts of a URL or key in the order they are appended. */
public class UrlBuilder {
    private final StringBuilder text;

    private UrlBuilder(String start) {
        text = new StringBuilder(start);
    }

    public static UrlBuilder of(String start) {
        return new UrlBuilder(start);
    }

    /**
     * No separator is put between parts, so every slash or query mark must come with the part
     * itself.
     */
    public UrlBuilder append(String part) {
        text.append(part);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
