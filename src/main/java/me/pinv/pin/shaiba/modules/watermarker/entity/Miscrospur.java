/*
 * Pairs an asset path, which MiscrospurAdapter loads as the row image, with a display name.
 */
package me.pinv.pin.shaiba.modules.watermarker.entity;

public class Miscrospur {
    public String assetPath;
    public String name;

    public Miscrospur(String assetPath, String name) {
        this.assetPath = assetPath;
        this.name = name;
    }
}
