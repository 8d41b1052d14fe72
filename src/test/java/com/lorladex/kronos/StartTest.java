/*
 * Drives the running program through its main window and checks what a user sees and what lands in
 * data/config.xml. The class setup writes a second language folder and starts the program once.
 * The tests then share that window and run in name order, each relying on the theme, window bounds
 * and button order the earlier ones left. config() rereads the settings file from disk after each
 * action, and the dumps from Gui.probe are checked for the values the program shows after a start.
 */
package com.lorladex.kronos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start, the window and the core settings, as a user finds them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	/**
	 * The one main window from Gui.start, shared by every test in name order.
	 */
	private static JFrame frame;

	@BeforeClass
	public static void startKronos() throws Exception {
		// A folder whose kronos.xml names its display language Testish. It is written before the
		// start so the Languages menu in c can list it as the second of two entries.
		File other = new File("languages/Testish");
		other.mkdirs();
		Files.write(new File(other, "kronos.xml").toPath(),
				"<properties><entry key=\"displaylanguage\">Testish</entry></properties>".getBytes());
		frame = Gui.start();
		Gui.idle();
	}

	/**
	 * Reads data/config.xml fresh from disk as a Properties XML file. A missing or unreadable file
	 * makes the calling test fail with the exception. StickyTest and TrayTest use it too.
	 */
	static Properties config() throws Exception {
		Properties p = new Properties();
		try (java.io.FileInputStream in = new java.io.FileInputStream("data/config.xml")) {
			p.loadFromXML(in);
		}
		return p;
	}

	@Test
	public void a_startShowsWindowMenusAndNavButtons() throws Exception {
		assertTrue(Gui.edt(frame::isShowing));
		// Only toggle buttons whose parent lays out with a GridLayout count as navigation buttons,
		// which keeps the window's other toggle buttons out of the list.
		List<JToggleButton> nav = Gui.all(frame.getContentPane(), JToggleButton.class,
				b -> b.getParent().getLayout() instanceof java.awt.GridLayout);
		assertEquals("Reminder", nav.get(0).getText());
		assertEquals("To Do", nav.get(1).getText());
		assertEquals("Memo", nav.get(2).getText());
		// File holds Exit, Export HTML with an item per component, and Sticky.
		JMenu file = frame.getJMenuBar().getMenu(0);
		assertEquals("File", file.getText());
		assertEquals("Exit", ((JMenuItem) file.getMenuComponent(0)).getText());
		JMenu html = (JMenu) Gui.menu("File", "Export HTML");
		assertEquals(4, html.getItemCount());
		assertEquals("Sticky", ((JMenu) file.getMenuComponent(file.getMenuComponentCount() - 1)).getText());
		assertEquals("Settings", frame.getJMenuBar().getMenu(1).getText());
		assertEquals("Help", frame.getJMenuBar().getMenu(2).getText());
		// Right after the start the status line is empty and the error log holds no stack trace.
		assertEquals("", Gui.status());
		assertFalse(Gui.read("error.log"), Gui.read("error.log").contains("Exception"));
	}

	@Test
	public void b_themeChoiceIsSavedAndUsedAtNextStart() throws Exception {
		Gui.click(Gui.menu("Settings", "Color theme", "Sky Bluer"));
		// The menu shows the theme as Sky Bluer, while the saved value drops the space.
		assertEquals("SkyBluer", config().getProperty("kronos:theme"));
		assertTrue(Gui.probe("dump").contains("theme=SkyBluer\n"));
	}

	@Test
	public void c_languagesListsTheFoldersAndSavesTheChoice() throws Exception {
		JMenu languages = (JMenu) Gui.menu("Settings", "Languages");
		// The two items are English and the Testish folder written in startKronos. Choosing
		// Testish and then English again leaves the saved language English for the later tests.
		assertEquals(2, languages.getItemCount());
		assertEquals("English", languages.getItem(0).getText());
		assertTrue(languages.getItem(0).isSelected());
		Gui.click(languages.getItem(1));
		assertEquals("Testish", config().getProperty("kronos:language"));
		Gui.click(languages.getItem(0));
		assertEquals("English", config().getProperty("kronos:language"));
	}

	@Test
	public void d_startInTrayIsDisabledWithoutTray() throws Exception {
		// This run has no system tray, so the menu item stays disabled; TrayTest checks the case
		// with a tray.
		assertFalse(KronosUI.hasTray());
		assertFalse(Gui.menu("Settings", "Start in tray").isEnabled());
	}

	@Test
	public void e_windowPlaceSizeAndDividerComeBack() throws Exception {
		// Bounds and divider are set through Gui.edt, then the waits give the program time to save
		// them before the dump is taken.
		Gui.edt(() -> frame.setBounds(40, 30, 700, 500));
		Gui.edt(() -> Gui.find(frame.getContentPane(), javax.swing.JSplitPane.class, s -> true).setDividerLocation(130));
		Gui.idle();
		Thread.sleep(500);
		String dump = Gui.probe("dump");
		// The window manager's frame may take a few pixels of the size back.
		String[] bounds = dump.replaceAll("(?s).*bounds=([^\n]*).*", "$1").split(",");
		assertEquals(dump, "40,30", bounds[0] + "," + bounds[1]);
		assertEquals(dump, 700, Integer.parseInt(bounds[2]), 10);
		assertEquals(dump, 500, Integer.parseInt(bounds[3]), 10);
		assertTrue(dump, dump.contains("split=130\n"));
		// state=0 is the value of Frame.NORMAL.
		assertTrue(dump, dump.contains("state=0\n"));
		// A maximized window is maximized again, keeping its normal size for later.
		Gui.edt(() -> frame.setExtendedState(Frame.MAXIMIZED_BOTH));
		Gui.idle();
		Thread.sleep(500);
		// While the window is maximized the saved width stays the 700 set above, so the normal
		// size is kept for the restore. state=6 is Frame.MAXIMIZED_BOTH.
		assertEquals("maximize", config().getProperty("kronos:extendedstate"));
		assertEquals("700", config().getProperty("kronos:width"));
		assertTrue(Gui.probe("dump").contains("state=6\n"));
		// Going back to normal, with a longer wait, lets the later tests start from an unmaximized
		// window.
		Gui.edt(() -> frame.setExtendedState(Frame.NORMAL));
		Gui.idle();
		Thread.sleep(1000);
	}

	@Test
	public void f_draggingNavButtonReordersAndOrderSurvivesRestart() throws Exception {
		List<JToggleButton> nav = Gui.all(frame.getContentPane(), JToggleButton.class,
				b -> b.getParent().getLayout() instanceof java.awt.GridLayout);
		// The screen centres are read through Gui.edt before the robot moves the real mouse.
		java.awt.Point from = Gui.edt(() -> centre(nav.get(0)));
		java.awt.Point to = Gui.edt(() -> centre(nav.get(2)));
		java.awt.Robot robot = new java.awt.Robot();
		robot.setAutoDelay(40);
		robot.mouseMove(from.x, from.y);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		// The pointer moves in twenty small steps instead of one jump, so the drag is seen as
		// motion. With from.x 100 and to.x 300 it goes to 110, 120 and so on up to 300. The pause
		// before release lets the drop land on the third button.
		for (int i = 1; i <= 20; i++)
			robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
		robot.delay(300);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		Gui.idle();
		Thread.sleep(500);
		// Dragging Reminder onto Memo's place gives To Do, Memo, Reminder, both in the saved key
		// names and after the next start.
		assertTrue(config().getProperty("kronos:componentorder").startsWith("todo,memo,reminder,"));
		assertTrue(Gui.probe("dump").contains("nav=To Do,Memo,Reminder\n"));
	}

	/**
	 * Returns the screen point in the middle of a component. The component must be showing, since
	 * getLocationOnScreen throws otherwise.
	 */
	private static java.awt.Point centre(java.awt.Component c) {
		java.awt.Point p = c.getLocationOnScreen();
		p.translate(c.getWidth() / 2, c.getHeight() / 2);
		return p;
	}

	@Test
	public void g_aboutShowsVersionDateAndLogo() throws Exception {
		// The click is queued rather than awaited, and the dialog is then looked up by its title.
		Gui.clickLater(Gui.menu("Help", "About Kronos"));
		JDialog about = Gui.dialog("About Kronos");
		JTextPane text = Gui.find(about, JTextPane.class, t -> true);
		String shown = Gui.edt(() -> text.getText());
		assertTrue(shown, shown.contains("Version: 2.2"));
		assertTrue(shown, shown.contains("Release date: July 3, 2006"));
		// The first character of the About text carries an icon attribute, which is how the logo
		// is placed.
		assertTrue(Gui.edt(() -> javax.swing.text.StyleConstants.getIcon(text.getStyledDocument().getCharacterElement(0).getAttributes())) != null);
		Gui.edt(() -> about.dispose());
	}

	@Test
	public void h_exitEndsTheProgram() throws Exception {
		// The probe's output must end with exit=0 once Exit is chosen.
		String out = Gui.probe("exit");
		assertTrue(out, out.endsWith("exit=0\n"));
	}

	@Test
	public void i_aConfigThatCannotBeReadIsKept() throws Exception {
		// Cut off while it was written.
		String broken = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
				+ "<properties>\n<entry key=\"kronos:theme\">SkyBluer</entry>\n";
		// This overwrites the config that the earlier tests built. It runs last in name order, so
		// no later test reads the broken file.
		Files.write(new File("data/config.xml").toPath(), broken.getBytes());
		String dump = Gui.probe("dump");
		// The program starts on the defaults, reports the error and leaves the file as it was.
		assertTrue(dump, dump.contains("nav=Reminder,To Do,Memo\n"));
		assertTrue(Gui.read("error.log"), Gui.read("error.log").contains("SAXParseException"));
		// The file must still hold exactly the bytes written above.
		assertEquals(broken, Gui.read("data/config.xml"));
	}
}
