package me.pinv.pin.shaiba.modules.gallery;

/**
 * One device image from MediaStore: its row id, file path and display name.
 */
public class GalleryCell {
    public int id;
    public String path;
    public String name;

    public GalleryCell(int id, String path, String name) {
        this.id = id;
        this.path = path;
        this.name = name;
    }

    @Override
    public String toString() {
        return "GalleryCell{" +
                "id=" + id +
                ", path='" + path + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
