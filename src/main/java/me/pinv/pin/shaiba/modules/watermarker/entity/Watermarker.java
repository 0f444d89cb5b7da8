/*
 * Describes one watermark template: its identity and display text, an icon source marked as local
 * or remote, and a list of positioned elements that are either text or pictures. Each factory
 * picks a constructor, and newIntance then overrides the mime that constructor set, so its isLocal
 * flag decides the result. Each element records its own kind in type, which the subclass
 * constructor sets to ELEMENT_TYPE_TEXT or ELEMENT_TYPE_PIC, so code holding an AbstractElement
 * can branch on type.
 */
package me.pinv.pin.shaiba.modules.watermarker.entity;

import java.util.List;

public class Watermarker {

    /**
     * Values stored in AbstractElement.type: PicElement uses 2 and TextElement uses 1.
     */
    public static final int ELEMENT_TYPE_PIC = 2;
    public static final int ELEMENT_TYPE_TEXT = 1;
    /**
     * Values of mime; WaterMarkerAdapter loads the asset icon only for MIME_LOCAL.
     */
    public static final int MIME_LOCAL = 0;
    public static final int MIME_REMOTE = 1;

    public String id;
    public String name;
    public String description;
    public String icon;
    /**
     * Set only by the resource constructor; the id-based constructor leaves it at 0.
     */
    public int resid;
    public int mime;
    /**
     * Null until setElements runs; in this class only newIntance calls it.
     */
    public List<AbstractElement> elements;

    /**
     * Builds a local template from a drawable id, leaving id and icon null.
     */
    public Watermarker(String name, String description, int resid) {
        this.name = name;
        this.description = description;
        this.resid = resid;
        this.mime = MIME_LOCAL;
    }

    /**
     * Marks the template as remote by default; newIntance may switch it to local.
     */
    public Watermarker(String id, String name, String description, String icon) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.mime = MIME_REMOTE;
    }

    public void setElements(List<AbstractElement> elements) {
        this.elements = elements;
    }

    public static Watermarker newLocalIntance(String name, String description, int resIId) {
        return new Watermarker(name, description, resIId);
    }

    public static Watermarker newIntance(String id, String title, String description, String icon, boolean isLocal, List<AbstractElement> elements) {
        Watermarker watermarker = new Watermarker(id, title, description, icon);
        // For example, isLocal true turns the MIME_REMOTE set by the constructor into MIME_LOCAL,
        // so WaterMarkerAdapter then loads icon as an asset name.
        watermarker.mime = isLocal ? MIME_LOCAL : MIME_REMOTE;
        watermarker.setElements(elements);
        return watermarker;
    }

    public static abstract class AbstractElement {

        /**
         * x and y are stored as given, with no range check.
         */
        public double x;
        public double y;
        public boolean editable;
        public int type;

        protected AbstractElement(double x, double y, boolean editable, int type) {
            this.x = x;
            this.y = y;
            this.editable = editable;
            this.type = type;
        }

        public String toString() {
            return "AbstractElement{" +
                    "x='" + x + '\'' +
                    ", y='" + y + '\'' +
                    ", editable=" + editable +
                    ", type=" + type +
                    '}';
        }
    }

    public static class PicElement extends AbstractElement {

        public String pic;
        /**
         * Width and height are not set by the constructor and stay 0 until assigned.
         */
        public int width;
        public int height;
        /**
         * Holds a list of picture strings alongside the single pic; the constructor stores both
         * references as given.
         */
        public List<String> pics;

        public PicElement(double x, double y, boolean editable, String pic, List<String> pics) {
            super(x, y, editable, ELEMENT_TYPE_PIC);
            this.pic = pic;
            this.pics = pics;
        }

        public String toString() {
            return "PicElement{" +
                    "x='" + x + '\'' +
                    ", y='" + y + '\'' +
                    ", editable=" + editable +
                    ", type=" + type +
                    "pic='" + pic + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", pics=" + pics +
                    '}';
        }
    }

    public static class TextElement extends AbstractElement {

        public String text;

        public int textlength;
        public int fontsize;
        public String fontname;
        public String fontcolor;
        public String background;
        /**
         * Stored as given; this class applies no range to paddingPercent or fontsize.
         */
        public double paddingPercent;

        public TextElement(double x, double y, boolean editable, String text, int textlength, int fontsize, String fontname, String fontcolor, String background, double paddingPercent) {
            super(x, y, editable, ELEMENT_TYPE_TEXT);
            this.text = text;
            this.textlength = textlength;
            this.fontsize = fontsize;
            this.fontname = fontname;
            this.fontcolor = fontcolor;
            this.background = background;
            this.paddingPercent = paddingPercent;
        }

        public String toString() {
            return "TextElement{" +
                    "x='" + x + '\'' +
                    ", y='" + y + '\'' +
                    ", editable=" + editable +
                    ", type=" + type +
                    "text='" + text + '\'' +
                    ", textlength=" + textlength +
                    ", fontsize=" + fontsize +
                    ", fontname='" + fontname + '\'' +
                    ", fontcolor='" + fontcolor + '\'' +
                    ", background='" + background + '\'' +
                    ", paddingPercent=" + paddingPercent +
                    '}';
        }

    }

    /**
     * elements is printed through each element's own toString.
     */
    @Override
    public String toString() {
        return "Watermarker{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", icon='" + icon + '\'' +
                ", resid=" + resid +
                ", mime=" + mime +
                ", elements=" + elements +
                '}';
    }
}
