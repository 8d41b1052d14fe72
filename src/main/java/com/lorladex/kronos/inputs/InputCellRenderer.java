/*
 * Draws a table cell holding an Input as a label with the input's list value, shown as an icon or
 * as text; any other value type gives an empty label.
 */
package com.lorladex.kronos.inputs;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class InputCellRenderer implements TableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel renderer = new JLabel();
        if (value != null){
            Object inputObject = ((Input)value).getListValue();
            if (inputObject instanceof Icon){
                renderer = new JLabel((Icon)inputObject);
            }
            else if (inputObject instanceof String){
                renderer = new JLabel((String)inputObject);
            }
            return renderer;
        }
        // A null cell gives no component.
        return null;
    }
}
