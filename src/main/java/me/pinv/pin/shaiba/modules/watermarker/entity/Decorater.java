/*
 * Holds one decoration choice: a name, a description, and either a drawable resource id or an
 * asset icon path.
 */
package me.pinv.pin.shaiba.modules.watermarker.entity;

public class Decorater {

    public static final int MIME_LOCAL = 0;
    public static final int MIME_REMOTE = 1;

    public String name;
    public String description;
    public int resid;
    public String icon;
    /**
     * Both constructors set this to MIME_LOCAL, and MIME_REMOTE is not assigned anywhere in this
     * class, so a remote entry needs a direct field write.
     */
    public int mime;


    public Decorater(String name, String description, int resid) {
        this.name = name;
        this.description = description;
        this.resid = resid;
        this.mime = MIME_LOCAL;
    }

    public Decorater(String name, String description, String icon) {
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.mime = MIME_LOCAL;
    }

    public static Decorater newLocalIntance(String name, String description, int reId) {
        return new Decorater(name, description, reId);
    }

    /**
     * Leaves resid at 0; the icon string is what DecoraterAdapter loads.
     */
    public static Decorater newAssertIntance(String name, String description, String icon) {
        return new Decorater(name, description, icon);
    }
}
