/*
 * Tool cell whose view type is 3, returned as a constant.
 */
package me.pinv.pin.shaiba.modules.creation.cell;

public class ToolCellItem extends ICellItem {

    public ToolCellItem() {
        super(3);
    }

    @Override
    public int getViewType() {
        return 3;
    }


}
