/*
 * Holds the main window and its parts as static state shared by every caller: the lazily built
 * frame with a split pane of navigation buttons and a scrollable content area, the three menus,
 * the status bar label and the tray icon. Window position, size, maximized state and divider
 * position are read from Configuration when the frame is built and written back as the user
 * changes them. Navigation buttons can be dragged to reorder them, and the new order is stored
 * under kronos:componentorder. setupSystemTray must run before getProgFrame, which must run before
 * any menu, nav, content or status-bar method.
 */
package com.lorladex.kronos;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

public class KronosUI {

	/** GUI Variables **/

	private static JPanel navPane;
	private static JMenu fileMenu, configMenu, helpMenu;
	private static JScrollPane contentScrollPane, navScrollPane;
	private static ButtonGroup navGroup;

	private static JFrame progFrame;
	private static ImageIcon progIcon;

	private static JPopupMenu trayPopup;
	private static TrayIcon progTrayIcon;
	private static SystemTray tray;

	private static JLabel statusBarLabel;
	private static JSplitPane progSplitPane;

	public static JFrame getProgFrame() {
		if (progFrame == null) {
			setupProgFrame();
		}

		return progFrame;
	}

	private static void setupProgFrame() {
		progFrame = new JFrame("Kronos");
		progFrame.setIconImage(getProgIcon().getImage());

		/* Setup Menu */
		progFrame.setJMenuBar(getMenuBar());

		/* Setup Panels */
		progSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				getNavPane(), getContentPane());

		// The stored divider position is in pixels, defaulting to 100; a non-numeric stored value
		// makes parseInt throw.
		int dividerLocation = Integer.parseInt(Configuration.getConfig(
				"kronos:splitx", "100"));
		progSplitPane.setDividerLocation(dividerLocation);
		((BasicSplitPaneUI) progSplitPane.getUI()).getDivider()
				.addComponentListener(new ComponentAdapter() {
					public void componentMoved(ComponentEvent ce) {
						if (progSplitPane.getDividerLocation() != progSplitPane
								.getLastDividerLocation()) {
							// setConfig saves config.xml on every call, so each change of the
							// divider is written to disk straight away.
							Configuration.setConfig("kronos:splitx",
									String.valueOf(progSplitPane
											.getDividerLocation()));
						}
					}
				});

		progFrame.setLayout(new BorderLayout());
		progFrame.add(progSplitPane, BorderLayout.CENTER);
		progFrame.add(getTaskBar(), BorderLayout.SOUTH);

		progFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		/* Set bounds of progFrame - do this before packing */
		int xcoord = Integer.parseInt(Configuration.getConfig("kronos:xcoord",
				"0"));
		int ycoord = Integer.parseInt(Configuration.getConfig("kronos:ycoord",
				"0"));
		// Location and preferred size are set before pack, so pack sizes the frame from the stored
		// width and height, which default to 800 by 600.
		progFrame.setLocation(xcoord, ycoord);

		int height = Integer.parseInt(Configuration.getConfig("kronos:height",
				"600"));
		int width = Integer.parseInt(Configuration.getConfig("kronos:width",
				"800"));
		progFrame.setPreferredSize(new Dimension(width, height));
		progFrame.pack();

		// Set extended state here - after packing
		int extendedState = Frame.NORMAL;
		// The extended state is built as bit flags after pack: iconified when a tray exists and
		// start-in-tray is on, plus maximized when the stored state is maximize, so both together
		// give ICONIFIED | MAXIMIZED_BOTH.
		if (KronosUI.hasTray()
				&& Configuration.getConfig("kronos:startup", "false").equals(
						"true")) {
			extendedState = extendedState | Frame.ICONIFIED;
		}
		String storedState = Configuration.getConfig("kronos:extendedstate",
				"normal");
		if (storedState.equals("maximize")) {
			extendedState = extendedState | Frame.MAXIMIZED_BOTH;
		}
		progFrame.setExtendedState(extendedState);

		progFrame.addWindowStateListener(new WindowAdapter() {
			@Override
			public void windowStateChanged(WindowEvent we) {
				// With a tray, minimizing also hides the frame, leaving the tray icon as the way
				// back through Kronos.showWindow.
				if (hasTray() && (we.getNewState() & Frame.ICONIFIED) == Frame.ICONIFIED) {
					progFrame.setVisible(false);
				}
			};
		});
		progFrame.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent ce) {
				// NORMAL is 0, so this compares with MAXIMIZED_BOTH alone; in that case only the
				// maximize flag is stored, and the saved normal width and height stay as they
				// were.
				if (progFrame.getExtendedState() == (Frame.MAXIMIZED_BOTH + Frame.NORMAL)) {
					Configuration.setConfig("kronos:extendedstate", "maximize");
				} else if (progFrame.getExtendedState() == Frame.NORMAL) {
					Configuration.setConfig("kronos:extendedstate", "normal");
					Configuration.setConfig("kronos:height", String
							.valueOf(progFrame.getHeight()));
					Configuration.setConfig("kronos:width", String
							.valueOf(progFrame.getWidth()));
				}
			}

			/* Ignore if minimized or maximized */
			public void componentMoved(ComponentEvent ce) {
				if (progFrame.getExtendedState() == Frame.NORMAL) {
					int x = progFrame.getLocationOnScreen().x;
					int y = progFrame.getLocationOnScreen().y;
					// Negative coordinates are not stored, so a window moved partly past the top
					// or left edge reopens at its last non-negative position.
					if (x > -1 && y > -1) {
						Configuration.setConfig("kronos:xcoord", String
								.valueOf(x));
						Configuration.setConfig("kronos:ycoord", String
								.valueOf(y));
					}
				}
			}

		});
	}

	public static ImageIcon getProgIcon() {
		if (progIcon == null)
			progIcon = new ImageIcon("images/kronos.png");
		return progIcon;
	}

	public static void addToNavPane(JToggleButton button) {
		// The group keeps one nav button selected at a time; the first button added is clicked at
		// once, which selects it and runs its listener.
		navGroup.add(button);

		if (navGroup.getButtonCount() == 1) {
			button.doClick();
		}

		// Using one more row than the current children keeps the buttons stacked in a single
		// column, in insertion order.
		navPane.setLayout(new GridLayout(navPane.getComponentCount() + 1, 1));
		navPane.add(button);
		navPane.revalidate();
		navPane.repaint();
	}

	public static void revalidate() {
		progFrame.validate();
		progFrame.repaint();
	}

	private static JScrollPane getNavPane() {
		navGroup = new ButtonGroup();
		navPane = new JPanel();

		JPanel cPanel = new JPanel(new BorderLayout());
		// Placing the nav panel at NORTH keeps the buttons at the top at their preferred height
		// rather than stretched down the scroll pane.
		cPanel.add(navPane, BorderLayout.NORTH);
		cPanel.add(Box.createVerticalGlue(), BorderLayout.CENTER);
		navScrollPane = new JScrollPane(cPanel);
		return navScrollPane;
	}

	public static JToggleButton createNavButton(final String compDir,
			final String subDir, String compName, final ActionListener al) {
		JToggleButton jtb = new JToggleButton(compName, new ImageIcon(
				"components/" + compDir + "/nav.png"));
		jtb.setVerticalTextPosition(SwingConstants.BOTTOM);
		jtb.setHorizontalTextPosition(SwingConstants.CENTER);
		jtb.setActionCommand(compDir);
		jtb.addActionListener(al);
		// The name is the button's position at creation, taken from the group count before
		// addToNavPane adds it. Drag and drop carry this name as the dragged button's index, so
		// buttons must be added to the nav pane in the order they are created.
		jtb.setName(String.valueOf(navGroup.getButtonCount()));

		// drop target
		DropTarget dropTarget = new DropTarget() {
			public void drop(DropTargetDropEvent te) {
				try {
					te.acceptDrop(DnDConstants.ACTION_MOVE);
					
					Object component = te.getTransferable().getTransferData(
							DataFlavor.stringFlavor);
					
					// The transferred string is the dragged button's name, which is its current
					// index in navPane.
					int compIndex = Integer.parseInt(component.toString());
					JToggleButton toDrop = ((JToggleButton) navPane
							.getComponent(compIndex));
	
					navPane.remove(compIndex);
	
					// A drop on empty panel space rather than on a button puts the dragged button
					// back at its old index and stores nothing.
					if (navPane.getComponentAt(te.getLocation()) instanceof JPanel) {
						navPane.add(toDrop, compIndex);
						return;
					}
	
					JToggleButton jtb = (JToggleButton) navPane
							.getComponentAt(te.getLocation());
					StringBuilder sb = new StringBuilder();
					// Collect the stored order; entries still on the nav pane
					// are removed below and the rest are appended at the end.
					String[] storedOrder = Configuration.getConfig(
							"kronos:componentorder",
							"reminder,todo,todo2,memo,admin").split(",");
					ArrayList<String> components = new ArrayList<String>();
					for (int i = 0; i < storedOrder.length; i++) {
						components.add(storedOrder[i]);
					}
	
					for (int i = 0; i < navPane.getComponentCount(); i++) {
						// When the loop reaches the target button, the dragged one goes after it
						// when moving down and before it when moving up. With A,B,C, dragging C
						// (index 2) onto A leaves A,B, inserts at 0 and gives C,A,B; dragging A
						// (index 0) onto C leaves B,C, inserts at 2 and gives B,C,A.
						if (navPane.getComponent(i).equals(jtb)) {
							// if the component was added later than the postion, then include
							// it afterwards
							navPane.add(toDrop, (compIndex > i) ? i : i + 1); // drop
																				// here
							jtb = null;
						}
	
						JToggleButton nextJtb = (JToggleButton) navPane
								.getComponent(i);
						// Every button is renamed to its new index, so later drags send indices
						// that match the new layout.
						nextJtb.setName(String.valueOf(i));
	
						components.remove(nextJtb.getActionCommand());
						sb.append(nextJtb.getActionCommand() + ",");
					}
	
					for (int i = 0; i < components.size(); i++) {
						sb.append(components.get(i) + ",");
					}
	
					te.dropComplete(true);
	
					navPane.revalidate();
					navPane.repaint();
	
					Configuration.setConfig("kronos:componentorder", sb
							.toString());
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		dropTarget.setComponent(navPane);
		navPane.setDropTarget(dropTarget);

		// drag source
		DragSource dragSource = new DragSource();
		dragSource.createDefaultDragGestureRecognizer(jtb,
				(DnDConstants.ACTION_MOVE), new DragGestureListener() {
					public void dragGestureRecognized(DragGestureEvent event) {
						// The drag carries the source button's name as plain text, which the drop
						// handler parses back into an index.
						event
								.startDrag(
										DragSource.DefaultMoveDrop,
										new StringSelection(
												((JComponent) event
														.getComponent())
														.getName()));
					}
				});

		return jtb;
	}

	/**
	 * Set plugin component here.
	 * 
	 * @param contentPane
	 *            The content pane to add to the program frame.
	 */
	public static void setContentPane(JComponent contentPane) {
		// This needs the scroll pane created while the frame is built; the new view replaces
		// whatever was shown before.
		contentScrollPane.setViewportView(contentPane);
	}

	private static JScrollPane getContentPane() {
		return (contentScrollPane = new JScrollPane());
	}

	private static JMenuBar getMenuBar() {
		fileMenu = new JMenu(Language.get("kronos", "filemenu"));
		configMenu = new JMenu(Language.get("kronos", "configmenu"));
		helpMenu = new JMenu(Language.get("kronos", "helpmenu"));

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		menuBar.add(configMenu);
		menuBar.add(helpMenu);

		return menuBar;
	}

	/**
	 * Add a JMenuItem to the File Menu.
	 * 
	 * @param compToAdd
	 *            A JMenuItem to add, or null for a separator.
	 */
	public static void addToFileMenu(JComponent compToAdd) {
		if (compToAdd == null)
			fileMenu.addSeparator();
		else
			fileMenu.add(compToAdd);
	}

	/**
	 * Add a JMenuItem to the Configuration Menu.
	 * 
	 * @param compToAdd
	 *            A JMenuItem to add, or null for a separator.
	 */
	public static void addToConfigMenu(JComponent compToAdd) {
		if (compToAdd == null)
			configMenu.addSeparator();
		else
			configMenu.add(compToAdd);
	}

	/**
	 * Add a JMenuItem to the Help Menu.
	 * 
	 * @param compToAdd
	 *            A JMenuItem to add, or null for a separator.
	 */
	public static void addToHelpMenu(JComponent compToAdd) {
		if (compToAdd == null)
			helpMenu.addSeparator();
		else
			helpMenu.add(compToAdd);
	}

	/**
	 * A tray icon with no screen location counts as no tray; setupSystemTray must have run first,
	 * or progTrayIcon is null.
	 */
	public static boolean hasTray() {
		// Return whether KronosUI System Tray Icon Was created.
		return progTrayIcon.getLocationOnScreen() != null;
	}

	protected static void setupSystemTray(ActionListener compAL) {
		tray = SystemTray.getDefaultSystemTray();
		trayPopup = new JPopupMenu();
		// The popup starts empty and is filled later through addToSystemTrayPopup; actions on the
		// icon go to the given listener.
		progTrayIcon = new TrayIcon(getProgIcon(), "Kronos", trayPopup);
		progTrayIcon.addActionListener(compAL);
		tray.addTrayIcon(progTrayIcon);
	}

	public static Point getSystemTrayLocation() {
		return progTrayIcon.getLocationOnScreen();
	}

	protected static void takedownSystemTray() {
		tray.removeTrayIcon(progTrayIcon);
	}

	/** Easily add a component to the system tray. */
	public static void addToSystemTrayPopup(JComponent compToAdd) {
		trayPopup.add(compToAdd);
	}

	public static JButton createButton(String iconFile, String cmdName,
			String toolTipText, ActionListener compAL) {
		JButton newBut = new JButton(new ImageIcon(iconFile));
		newBut.setToolTipText(toolTipText);
		newBut.setActionCommand(cmdName);
		newBut.addActionListener(compAL);
		return newBut;
	}

	protected static JLabel getTaskBar() {
		statusBarLabel = new JLabel();
		statusBarLabel.setPreferredSize(new Dimension(1, 25));
		statusBarLabel.setBorder(BorderFactory.createLoweredBevelBorder());

		return statusBarLabel;
	}

	public static void setTaskBarText(String text) {
		// The leading space pads the text away from the bevelled border; getTaskBar must have run
		// first so the label exists.
		statusBarLabel.setText(" " + text);
	}

	public static JPanel createLabelComponent(String labelName,
			JComponent newField, String fieldType) {
		JPanel cPanel = new JPanel(new BorderLayout());
		Border lineBorder = BorderFactory.createEmptyBorder();
		// An empty border titled with the label and a colon below the top edge puts the caption
		// above the field without drawing a line.
		cPanel.setBorder(BorderFactory.createTitledBorder(lineBorder,
				labelName + ":", TitledBorder.LEFT, TitledBorder.BELOW_TOP));
		cPanel.add(newField, BorderLayout.CENTER);
		return cPanel;
	}

}
