/*
 * Holds one tag's display style number, name and colour, all set together by the constructor, with
 * a debug string.
 */
package me.pinv.pin.network.main;

import java.io.Serializable;

public class Tag implements Serializable {

	public int displayCss;
	public String name;
	public String color;

	public Tag(int displayCss, String name, String color) {
		super();
		this.displayCss = displayCss;
		this.name = name;
		this.color = color;
	}

    @Override
    public String toString() {
        return "Tag{" +
                "displayCss=" + displayCss +
                ", name=\'" + name + '\'' +
                ",color=" + color +
                '}';
    }
}
