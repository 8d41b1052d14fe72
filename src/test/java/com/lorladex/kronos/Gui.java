package com.lorladex.kronos;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts Kronos from the test folder as main does, and finds and works its
 * components on the event thread, as a user's clicks would.
 */
public final class Gui {

	private Gui() {
	}

	/** Empties data/ and error.log, writes the given config entries (key, value, ...) and starts. */
	public static JFrame start(String... config) throws Exception {
		reset(config);
		Kronos.main(new String[0]);
		return KronosUI.getProgFrame();
	}

	public static void reset(String... config) throws IOException {
		File data = new File("data");
		for (File f : data.listFiles())
			f.delete();
		new File("error.log").delete();
		if (config.length > 0) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n");
			for (int i = 0; i < config.length; i += 2)
				xml.append("<entry key=\"").append(config[i]).append("\">").append(config[i + 1]).append("</entry>\n");
			Files.write(new File(data, "config.xml").toPath(), xml.append("</properties>\n").toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	public static <T> T edt(Callable<T> c) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = c.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static void click(AbstractButton b) throws Exception {
		edt(() -> b.doClick(0));
	}

	/** Clicks without waiting, for an action that opens a modal dialog. */
	public static void clickLater(AbstractButton b) {
		SwingUtilities.invokeLater(() -> b.doClick(0));
	}

	/** Every component of the type below root, menus' items included, that the test accepts. */
	public static <T> List<T> all(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		collect(root, type, test, found);
		return found;
	}

	private static <T> void collect(Component c, Class<T> type, Predicate<T> test, List<T> found) {
		if (type.isInstance(c) && test.test(type.cast(c)))
			found.add(type.cast(c));
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children)
			collect(child, type, test, found);
	}

	public static <T> T find(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = all(root, type, test);
		if (found.isEmpty())
			throw new AssertionError("no " + type.getSimpleName() + " found");
		return found.get(0);
	}

	public static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
		return find(root, type, b -> text.equals(b.getText()) || text.equals(b.getToolTipText()));
	}

	/** A menu item by its path of labels from the menu bar, as File, Sticky, New, Text. */
	public static JMenuItem menu(String... path) {
		Component[] at = KronosUI.getProgFrame().getJMenuBar().getComponents();
		JMenuItem item = null;
		for (String label : path) {
			item = null;
			for (Component c : at)
				if (c instanceof JMenuItem && label.equals(((JMenuItem) c).getText()))
					item = (JMenuItem) c;
			if (item == null)
				throw new AssertionError("no menu item " + label);
			at = item instanceof JMenu ? ((JMenu) item).getMenuComponents() : new Component[0];
		}
		return item;
	}

	public static void navigate(String label) throws Exception {
		click(button(KronosUI.getProgFrame().getContentPane(), javax.swing.JToggleButton.class, label));
	}

	/** The text areas of the text inputs shown in the content pane. */
	public static List<JTextArea> texts(Container root) {
		return all(root, JTextArea.class, t -> true);
	}

	/** A list's rows, joined by "|"; a row the list leaves empty reads "null". */
	public static String rows(javax.swing.JList<?> list) throws Exception {
		return edt(() -> {
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < list.getModel().getSize(); i++)
				rows.add(String.valueOf(list.getModel().getElementAt(i)));
			return String.join("|", rows);
		});
	}

	public static void type(JTextArea area, String text) throws Exception {
		edt(() -> area.setText(text));
	}

	/** Types into a settings field and leaves it, as a user tabbing away does. */
	public static void enter(JTextField field, String text) throws Exception {
		edt(() -> {
			field.setText(text);
			for (FocusListener l : field.getFocusListeners())
				l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
		});
	}

	public static String status() throws Exception {
		JFrame frame = KronosUI.getProgFrame();
		return edt(() -> find(frame.getContentPane(), javax.swing.JLabel.class,
				l -> l.getBorder() instanceof javax.swing.border.BevelBorder).getText().trim());
	}

	/** Waits up to ten seconds for a showing window of the type whose test passes. */
	public static <T extends Window> T waitWindow(Class<T> type, Predicate<T> test) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w)))
					return type.cast(w);
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " showed");
	}

	public static JDialog dialog(String title) throws Exception {
		return waitWindow(JDialog.class, d -> d.getTitle() != null && d.getTitle().contains(title));
	}

	public static void idle() throws Exception {
		new Robot().waitForIdle();
		edt(() -> {
		});
	}

	public static String read(String path) throws IOException {
		File f = new File(path);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	/**
	 * Runs Probe in a JVM of its own from this folder, as a restart of the program, and returns
	 * what it printed.
	 */
	public static String probe(String... args) throws Exception {
		return probeOn(classPath(), args);
	}

	/** As probe, on a machine with no sound device: the sound stand-in is left off the class path. */
	public static String probeWithoutSound(String... args) throws Exception {
		return probeOn(classPath().replaceAll("[^" + File.pathSeparator + "]*midi-device\\.jar", ""), args);
	}

	private static String classPath() {
		return System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
	}

	private static String probeOn(String classPath, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(classPath);
		command.add(Probe.class.getName());
		for (String a : args)
			command.add(a);
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError("the restarted program did not end");
		}
		return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8) + "exit=" + p.exitValue() + "\n";
	}
}
