/*
 * Stand-in for JDIC's TrayIcon, which no package registry serves: only the members that KronosUI
 * calls, handed on to a java.awt.TrayIcon. The Swing popup menu opens on the icon's popup click,
 * and activating the icon sends an ActionEvent whose command is the caption.
 */
package org.jdesktop.jdic.tray;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class TrayIcon {

	final java.awt.TrayIcon awtIcon;
	/** Whether the icon stands in a tray now. */
	boolean added;
	/** Where the icon was last clicked, on screen. */
	private Point lastClick;

	public TrayIcon(Icon icon, String caption, final JPopupMenu popup) {
		// AWT makes no tray icon where the desktop has no tray.
		if (!java.awt.SystemTray.isSupported()) {
			awtIcon = null;
			return;
		}
		awtIcon = new java.awt.TrayIcon(((ImageIcon) icon).getImage(), caption);
		awtIcon.setImageAutoSize(true);
		awtIcon.setActionCommand(caption);
		awtIcon.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			private void showPopup(MouseEvent e) {
				lastClick = e.getLocationOnScreen();
				if (e.isPopupTrigger()) {
					// Above the pointer, so the menu leaves the icon free.
					popup.setInvoker(popup);
					popup.setLocation(e.getXOnScreen(), e.getYOnScreen() - popup.getPreferredSize().height);
					popup.setVisible(true);
				} else if (e.getID() == MouseEvent.MOUSE_PRESSED) {
					popup.setVisible(false);
				}
			}
		});
	}

	public void addActionListener(ActionListener listener) {
		if (awtIcon != null)
			awtIcon.addActionListener(listener);
	}

	/**
	 * The icon's place on screen, or null when it stands in no tray. Java docks the icon in a frame
	 * of its own inside the tray; until that frame shows, the last click, or else the origin.
	 */
	public Point getLocationOnScreen() {
		if (!added)
			return null;
		for (Frame frame : Frame.getFrames()) {
			if (frame.getClass().getName().endsWith("TrayIconEmbeddedFrame") && frame.isShowing())
				return frame.getLocationOnScreen();
		}
		return lastClick != null ? lastClick : new Point();
	}
}
