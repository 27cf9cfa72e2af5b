/*
 * Turns an id into "#" plus its hex digits; a negative id gives the 16-digit two's-complement
 * form, so -1 gives #ffffffffffffffff.
 */
package unnamed;

/**
 * Non-decoding stand-in: the app hides its own strings behind these ids, and this class decodes
 * none of them. It returns an opaque token made from the id, the same token for the same id, so a
 * lookup or comparison of a hidden string ends in the caller's own catch path.
 */
public class StringDecoder {
    public static String decode(long id) {
        return "#" + Long.toHexString(id);
    }
}
