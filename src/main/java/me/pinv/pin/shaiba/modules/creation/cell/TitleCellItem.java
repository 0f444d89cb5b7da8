/*
 * Title cell with view type 2; it keeps the base toJsonObject, which returns null.
 */
package me.pinv.pin.shaiba.modules.creation.cell;

public class TitleCellItem extends ICellItem {
    public String title;

    public TitleCellItem(String s) {
        super(2);
        this.title = s;
    }

    @Override
    public String toString() {
        return "TitleCellItem{" +
                "title='" + title + '\'' +
                '}';
    }
}
