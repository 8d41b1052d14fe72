/*
 * Creates two sticky notes through the File menu in the class setup, then works them as a user
 * would through the menus and each note's popup menu. Results are checked in data/sticky.xml, in
 * the settings file and in the dumps from Gui.probe. The tests share the two note windows and run
 * in name order, so d relies on both notes existing and the later tests see only the first.
 * notes() and newNote tell a note window apart from other dialogs by its text areas.
 */
package com.lorladex.kronos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Sticky notes, as a user works them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StickyTest {

	/**
	 * The note windows made in startKronos; second is closed in d.
	 */
	private static JDialog first, second;

	@BeforeClass
	public static void startKronos() throws Exception {
		Gui.start();
		// The positions and sizes given here are the ones a expects to find in the saved file.
		first = newNote("shopping list", 100, 120, 180, 140);
		second = newNote("call back", 400, 300, 200, 160);
	}

	private static JDialog newNote(String text, int x, int y, int width, int height) throws Exception {
		// These are the notes open before the New click, so the wait picks the one dialog with
		// text that was not there yet.
		java.util.List<JDialog> before = notes();
		Gui.click(Gui.menu("File", "Sticky", "New", "Text"));
		JDialog note = Gui.waitWindow(JDialog.class, d -> !Gui.texts(d).isEmpty() && !before.contains(d));
		Gui.type(Gui.texts(note).get(0), text);
		// The window manager places a new window once it is mapped; the note is moved after that.
		Gui.idle();
		Thread.sleep(500);
		// The note is moved only after the pause, so placement by the window manager does not
		// override the bounds the tests check.
		Gui.edt(() -> note.setBounds(x, y, width, height));
		Gui.idle();
		return note;
	}

	/**
	 * Every open dialog holding at least one text area counts as a note, hidden ones included,
	 * since Window.getWindows lists invisible windows as well.
	 */
	private static java.util.List<JDialog> notes() {
		java.util.List<JDialog> notes = new java.util.ArrayList<JDialog>();
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof JDialog && !Gui.texts((JDialog) w).isEmpty())
				notes.add((JDialog) w);
		return notes;
	}

	private static JMenuItem noteMenu(JDialog note, String label) throws Exception {
		JTextArea text = Gui.texts(note).get(0);
		// The popup is taken from the note's panel that carries one, and shown over the text area
		// at 5,5 so its items can be clicked.
		JPopupMenu popup = Gui.edt(() -> Gui.find(note, javax.swing.JPanel.class, p -> p.getComponentPopupMenu() != null).getComponentPopupMenu());
		Gui.edt(() -> popup.show(text, 5, 5));
		return Gui.button(popup, JMenuItem.class, label);
	}

	@Test
	public void a_saveAllWritesTheNotes() throws Exception {
		Gui.click(Gui.menu("File", "Sticky", "Save all"));
		String saved = Gui.read("data/sticky.xml");
		// The attributes come out in alphabetical order, with the note's text as the element's
		// content.
		assertTrue(saved, saved.contains("<data height=\"140\" input=\"text\" width=\"180\" xcoord=\"100\" ycoord=\"120\">shopping list</data>"));
		assertTrue(saved, saved.contains("call back"));
	}

	@Test
	public void b_hideAllAndShowAll() throws Exception {
		Gui.click(Gui.menu("File", "Sticky", "Hide all"));
		assertFalse(first.isVisible() || second.isVisible());
		Gui.click(Gui.menu("File", "Sticky", "Show all"));
		assertTrue(first.isVisible() && second.isVisible());
	}

	@Test
	public void c_stickUnstickAndHideFromTheNotesMenu() throws Exception {
		JMenuItem stick = noteMenu(first, "Stick");
		Gui.click(stick);
		assertTrue(first.isAlwaysOnTop());
		assertEquals("Unstick", stick.getText());
		Gui.click(noteMenu(first, "Unstick"));
		assertFalse(first.isAlwaysOnTop());
		// Hiding one note is undone with Show all so the later tests find it visible.
		Gui.click(noteMenu(first, "Hide"));
		assertFalse(first.isVisible());
		Gui.click(Gui.menu("File", "Sticky", "Show all"));
	}

	@Test
	public void d_closingANoteRemovesItAndTheRestReopenWhereTheyWere() throws Exception {
		// Sends a window-closing event, as the close button would. The expectations show the note
		// gone both from the saved file and from the next start.
		Gui.edt(() -> second.dispatchEvent(new WindowEvent(second, WindowEvent.WINDOW_CLOSING)));
		String saved = Gui.read("data/sticky.xml");
		assertFalse(saved, saved.contains("call back"));
		assertTrue(saved, saved.contains("shopping list"));
		String dump = Gui.probe("dump");
		assertTrue(dump, dump.contains("sticky=100,120,180,140,shopping list\n"));
		assertFalse(dump, dump.contains("call back"));
	}

	@Test
	public void e_autosaveMinutesAcceptsWholeNumbersOnly() throws Exception {
		// The minutes field sits inside the Sticky entry of the Settings menu.
		JTextField minutes = Gui.find((java.awt.Container) Gui.menu("Settings", "Sticky"), JTextField.class, f -> true);
		Gui.enter(minutes, "3");
		assertEquals("3", StartTest.config().getProperty("sticky:autosave"));
		// Zero is refused: the field goes back to 3 and the status line reports the invalid value.
		Gui.enter(minutes, "0");
		assertEquals("3", minutes.getText());
		assertTrue(Gui.status().startsWith("Invalid value"));
	}

	@Test
	public void f_noStackTraces() throws Exception {
		assertFalse(Gui.read("error.log"), Gui.read("error.log").contains("Exception"));
	}

	@Test
	public void g_aNoteThatFailsToLoadLeavesTheOthers() throws Exception {
		// The first note's width is not a number, so that note cannot be read; the second must
		// still load.
		java.nio.file.Files.write(new java.io.File("data/sticky.xml").toPath(), ("<root>\n"
				+ "<data height=\"140\" input=\"text\" width=\"wide\" xcoord=\"10\" ycoord=\"10\">torn note</data>\n"
				+ "<data height=\"100\" input=\"text\" width=\"150\" xcoord=\"300\" ycoord=\"200\">kept note</data>\n</root>").getBytes());
		String dump = Gui.probe("dump");
		assertTrue(dump, dump.contains("sticky=300,200,150,100,kept note\n"));
	}
}
