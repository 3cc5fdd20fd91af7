/*
 * Plain holder pairing a display title with a media path.
 */
package vn.mirabex.nightclubstrobelight.media;

public class Info {
    public String title;
    public String path;

    public Info() {}
    public Info(String title, String path) {
        this.title = title;
        this.path = path;
    }
}
