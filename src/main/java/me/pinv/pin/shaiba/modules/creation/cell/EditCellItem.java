/*
 * Editable text cell with view type 4; the text defaults to empty and the hint to a fixed prompt
 * unless a constructor sets them.
 */
package me.pinv.pin.shaiba.modules.creation.cell;

public class EditCellItem extends ICellItem {

    public String text = "";
    public String hint = "输入描述";

    public EditCellItem() {
        super(4);
    }

    public EditCellItem(final String text) {
        super(4);
        this.text = text;
    }

    public EditCellItem(final String text, final String hint) {
        super(4);
        this.text = text;
        this.hint = hint;
    }

    @Override
    public String toString() {
        return "TextCellItem{" +
                "text='" + text + '\'' +
                '}';
    }
}
