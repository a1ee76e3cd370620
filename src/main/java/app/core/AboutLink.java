package app.core;

/**
 * One link of the About screen: its title string and its URL.
 */
public final class AboutLink {
    public final int titleRes;
    public final String url;

    public AboutLink(int titleRes, String url) {
        this.titleRes = titleRes;
        this.url = url;
    }
}
