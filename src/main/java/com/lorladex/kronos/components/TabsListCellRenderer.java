package com.lorladex.kronos.components;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A class that renders list cells of JLists appropriate for the tab selector
 * 
 */
public class TabsListCellRenderer extends DefaultListCellRenderer {
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// A null entry renders as a zero-size box instead of a label, so it takes up no visible
		// space.
		if (value != null)
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		else
			return Box.createRigidArea(new Dimension(0, 0));
	}
}
