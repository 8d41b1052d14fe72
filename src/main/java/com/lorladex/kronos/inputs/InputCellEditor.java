package com.lorladex.kronos.inputs;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class InputCellEditor extends AbstractCellEditor implements TableCellEditor {
    
    private Input currentInput = new Input("text");

    public Component getTableCellEditorComponent(JTable table, Object value,boolean isSelected, int row, int column) {
        // Each cell value is itself an Input, so the editor shows it directly. getCellEditorValue
        // hands back the same object.
        currentInput = (Input)value;
        return currentInput;
    }

    // This method is called when editing is completed.
    // It must return the new value to be stored in the cell.
    public Object getCellEditorValue() {
        return currentInput;
    }
}
