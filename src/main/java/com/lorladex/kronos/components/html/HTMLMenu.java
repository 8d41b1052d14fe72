package com.lorladex.kronos.components.html;

import com.lorladex.kronos.KronosUI;
import com.lorladex.kronos.Language;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class HTMLMenu {
	// The menu
	private static JMenu htmlMenu;
	
	/**
	 * The constructor
	 */
	public HTMLMenu() {
		// Initialize the menu
		htmlMenu = new JMenu(Language.get("html", "html"));
		// Add the separator and the menu
		KronosUI.addToFileMenu(null);
		KronosUI.addToFileMenu(htmlMenu);
	}
	
	/**
	 * Adds an item to the HTML menu
	 * @param item The item to add
	 */
	public static void addToMenu(JMenuItem item) {
		// htmlMenu is static and only set by the constructor, so calling this before any HTMLMenu
		// exists throws a NullPointerException.
		htmlMenu.add(item);
	}
}
