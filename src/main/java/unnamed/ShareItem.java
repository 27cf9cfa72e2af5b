/*
 * Holds one menu row's values, all final and set once in the constructor; tag may be any object
 * the caller chooses.
 */
package unnamed;

/** One entry of the flip menu: its title, icon (-1 for none), row colour and what it stands for. */
public class ShareItem {
    public final String title;
    public final int icon;
    public final int bgColor;
    public final Object tag;

    public ShareItem(String title, int icon, int bgColor, Object tag) {
        this.title = title;
        this.icon = icon;
        this.bgColor = bgColor;
        this.tag = tag;
    }
}
