/*
 * Holds one cell of content as raw fields and turns it into a cell item: type "1" yields an image
 * item built from image, and any other type, null included, yields a text item built from text.
 */
package me.pinv.pin.network.main;

import java.io.Serializable;

import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.TextCellItem;

public class CellContent implements Serializable {

	public String type;
	public String image;
	public String text; 
	
	public ICellItem toCellItem() {
	    if ("1".equals(type)) {
	        return new ImageCellItem(image);
	    } else {
	        return new TextCellItem(text);
	    }
	}
	@Override
	public String toString() {
		return "CellContent{" +
			"type=\'" + type + '\'' +
			", image=\'" + image + '\'' +
			", text=\'" + text + '\'' +
			'}';
	}
}
