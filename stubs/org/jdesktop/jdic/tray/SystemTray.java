/*
 * Stand-in for JDIC's SystemTray, which no package registry serves: only the members that
 * KronosUI calls. It hands the icon on to java.awt.SystemTray where the desktop has a tray; where
 * it has none, the icon is not shown and TrayIcon.getLocationOnScreen answers null.
 */
package org.jdesktop.jdic.tray;

import java.awt.AWTException;

public class SystemTray {

	private static final SystemTray defaultTray = new SystemTray();

	public static SystemTray getDefaultSystemTray() {
		return defaultTray;
	}

	public void addTrayIcon(TrayIcon icon) {
		if (!java.awt.SystemTray.isSupported())
			return;
		try {
			java.awt.SystemTray.getSystemTray().add(icon.awtIcon);
			icon.added = true;
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}

	public void removeTrayIcon(TrayIcon icon) {
		if (icon.added)
			java.awt.SystemTray.getSystemTray().remove(icon.awtIcon);
		icon.added = false;
	}
}
