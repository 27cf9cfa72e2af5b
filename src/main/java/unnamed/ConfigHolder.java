/*
 * Built-in JSON with lists of modes, servers and networks, each entry an object with a Name.
 */
package unnamed;

/** The config the app ships with; a downloaded config (see UpdateTask) takes its place. */
public class ConfigHolder {
    public static final String json = "{"
        + "\"Modes\":[{\"Name\":\"Direct\"},{\"Name\":\"Proxy\"}],"
        + "\"Servers\":[{\"Name\":\"Singapore 1\"},{\"Name\":\"Japan 1\"}],"
        + "\"Networks\":[{\"Name\":\"Default\"}]"
        + "}";
}
