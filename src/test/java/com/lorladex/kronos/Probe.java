package com.lorladex.kronos;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JWindow;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;

/**
 * A restart of the program for the tests (see Gui.probe): starts Kronos from the same folder and
 * data, then prints what a user would see (dump), or exits from the File menu (exit) or from the
 * tray icon's menu (trayexit).
 */
public class Probe {

	public static void main(String[] args) throws Exception {
		Kronos.main(args);
		JFrame frame = KronosUI.getProgFrame();
		Gui.idle();
		if (args[0].equals("trayexit")) {
			// Right-click the icon, then click Exit in its menu.
			Thread.sleep(2000);
			Point icon = KronosUI.getSystemTrayLocation();
			Robot robot = new Robot();
			robot.mouseMove(icon.x + 8, icon.y + 8);
			robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
			Window shown = Gui.waitWindow(Window.class, w -> !Gui.all(w, JPopupMenu.class, p -> p.isShowing()).isEmpty());
			JPopupMenu menu = Gui.all(shown, JPopupMenu.class, p -> true).get(0);
			JMenuItem exit = (JMenuItem) menu.getComponent(0);
			System.out.println("icon menu: " + exit.getText());
			System.out.flush();
			Point at = Gui.edt(() -> exit.getLocationOnScreen());
			robot.mouseMove(at.x + 10, at.y + 5);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			Thread.sleep(10000);
			return;
		}
		if (args[0].equals("exit")) {
			Gui.edt(() -> Gui.menu(Language.get("kronos", "filemenu"), Language.get("kronos", "exit")).doClick(0));
			Thread.sleep(10000);
			return;
		}
		StringBuilder out = new StringBuilder();
		Gui.edt(() -> {
			Rectangle b = frame.getBounds();
			out.append("bounds=" + b.x + "," + b.y + "," + b.width + "," + b.height + "\n");
			out.append("state=" + frame.getExtendedState() + "\nvisible=" + frame.isVisible() + "\n");
			out.append("split=" + Gui.find(frame.getContentPane(), javax.swing.JSplitPane.class, s -> true).getDividerLocation() + "\n");
			out.append("theme=" + PlasticLookAndFeel.getPlasticTheme().getClass().getSimpleName() + "\n");
			out.append("nav=" + String.join(",", labels(frame)) + "\n");
		});
		for (String tab : labels(frame)) {
			Gui.navigate(tab);
			out.append(tab + "=" + shown(frame) + "\n");
		}
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && !Gui.texts((JDialog) w).isEmpty())
				out.append("sticky=" + w.getX() + "," + w.getY() + "," + w.getWidth() + "," + w.getHeight() + ","
						+ Gui.texts((JDialog) w).get(0).getText() + "\n");
		}
		if (args.length > 1) {
			// A reminder overdue at the start shows its notice five seconds after.
			Gui.waitWindow(JWindow.class, w -> true);
			out.append("notice=shown\n");
		}
		System.out.print(out);
		System.out.flush();
		System.exit(0);
	}

	private static List<String> labels(JFrame frame) {
		List<String> labels = new ArrayList<String>();
		for (JToggleButton b : Gui.all(frame.getContentPane(), JToggleButton.class, b -> b.getActionCommand() != null && b.getParent().getLayout() instanceof java.awt.GridLayout))
			labels.add(b.getText());
		return labels;
	}

	/** The texts of the content pane: a list's rows, else the text inputs. */
	private static String shown(JFrame frame) throws Exception {
		List<JList> lists = Gui.all(frame.getContentPane(), JList.class, l -> true);
		if (!lists.isEmpty())
			return Gui.rows(lists.get(0));
		List<String> rows = new ArrayList<String>();
		for (JTextArea t : Gui.texts(frame.getContentPane()))
			rows.add(t.getText());
		return String.join("|", rows);
	}
}
