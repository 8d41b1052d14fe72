/*
 * Exercises the Memo tab of one program started with empty data: adding, deleting, recovering and
 * saving memos, the autosave minutes setting, the Make sticky popup item, and loading a memo file
 * with bad entries. The tests run in name order and share the frame and the memos the first test
 * leaves. Restarts are checked through Gui.probe, which starts a second JVM on the same data/
 * folder and prints each tab's texts, so a probe sees only what has been written to data/memo.xml.
 */
package com.lorladex.kronos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The Memo component, as a user works it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MemoTest {

	private static JFrame frame;

	@BeforeClass
	public static void startKronos() throws Exception {
		frame = Gui.start();
		Gui.navigate("Memo");
	}

	private static void add(String text) throws Exception {
		// Each Add puts a new text input last in the content pane, so the text is typed into the
		// last text area found.
		Gui.click(Gui.button(frame.getContentPane(), JButton.class, "Add"));
		List<JTextArea> texts = Gui.texts(frame.getContentPane());
		Gui.type(texts.get(texts.size() - 1), text);
	}

	@Test
	public void a_addDeleteRecoverSaveAndRestart() throws Exception {
		add("first memo");
		add("second memo");
		add("third memo");
		// Checkboxes follow memo order. Ticking the first and third leaves only "second memo", and
		// the deletion must already be written to memo.xml.
		List<JCheckBox> delete = Gui.all(frame.getContentPane(), JCheckBox.class, c -> c.getText().equals("Delete?"));
		Gui.click(delete.get(0));
		Gui.click(delete.get(2));
		Gui.click(Gui.button(frame.getContentPane(), JButton.class, "Delete"));
		assertEquals(1, Gui.texts(frame.getContentPane()).size());
		assertEquals("second memo", Gui.texts(frame.getContentPane()).get(0).getText());
		assertFalse(Gui.read("data/memo.xml").contains("first memo"));

		JButton recover = Gui.button(frame.getContentPane(), JButton.class, "Recover");
		// Recover brings back both deleted memos at once and is then disabled. The dump below
		// shows them after the kept memo: second, first, third.
		Gui.click(recover);
		assertEquals(3, Gui.texts(frame.getContentPane()).size());
		assertFalse(recover.isEnabled());

		Gui.click(Gui.button(frame.getContentPane(), JButton.class, "Save all"));
		String saved = Gui.read("data/memo.xml");
		assertTrue(saved, saved.contains("<data input=\"text\">second memo</data>"));
		assertTrue(saved, saved.contains("first memo") && saved.contains("third memo"));

		String dump = Gui.probe("dump");
		assertTrue(dump, dump.contains("Memo=second memo|first memo|third memo\n"));
	}

	@Test
	public void b_autosaveMinutesAcceptsWholeNumbersOnly() throws Exception {
		JTextField minutes = Gui.find((java.awt.Container) Gui.menu("Settings", "Memo"), JTextField.class, f -> true);
		Gui.enter(minutes, "2");
		assertEquals("2", StartTest.config().getProperty("memo:autosave"));
		assertEquals("Setting saved.", Gui.status());
		// The timer now saves every two minutes.
		Class<?> timer = Class.forName("com.lorladex.kronos.components.memo.MemoTimer", true,
				Gui.menu("File", "Export HTML", "Memo").getActionListeners()[0].getClass().getClassLoader());
		java.lang.reflect.Field future = timer.getDeclaredField("sf");
		future.setAccessible(true);
		long delay = ((ScheduledFuture<?>) future.get(null)).getDelay(TimeUnit.SECONDS);
		// With two minutes set, the time left on the scheduled save must be over 100 and at most
		// 120 seconds.
		assertTrue(String.valueOf(delay), delay > 100 && delay <= 120);

		// Both zero and the leading-zero "05" are rejected: the field reverts to "2", the status
		// starts with "Invalid value", and the stored setting stays "2".
		for (String wrong : new String[] { "0", "05" }) {
			Gui.enter(minutes, wrong);
			assertEquals("2", minutes.getText());
			assertTrue(Gui.status().startsWith("Invalid value"));
		}
		assertEquals("2", StartTest.config().getProperty("memo:autosave"));
	}

	@Test
	public void c_makeStickyOnAMemoOpensANoteWithItsText() throws Exception {
		JTextArea memo = Gui.texts(frame.getContentPane()).get(0);
		Point at = Gui.edt(() -> memo.getLocationOnScreen());
		Robot robot = new Robot();
		// A real right-click at 10,10 inside the first memo's area must make its component popup
		// menu visible.
		robot.mouseMove(at.x + 10, at.y + 10);
		robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
		Gui.idle();
		JPopupMenu popup = Gui.edt(() -> memo.getComponentPopupMenu());
		assertTrue(popup.isVisible());
		Gui.click(Gui.button(popup, JMenuItem.class, "Make sticky"));
		// The note is the JDialog that holds a text area, and its text must be the first memo's.
		JDialog note = Gui.waitWindow(JDialog.class, d -> !Gui.texts(d).isEmpty());
		assertEquals("second memo", Gui.texts(note).get(0).getText());
	}

	@Test
	public void d_noStackTraces() throws Exception {
		assertFalse(Gui.read("error.log"), Gui.read("error.log").contains("Exception"));
	}

	@Test
	public void e_memosThatFailToLoadLeaveTheOthers() throws Exception {
		// A memo of an input not installed here, and one whose text a comment comes before.
		java.nio.file.Files.write(new java.io.File("data/memo.xml").toPath(), ("<root>\n<data input=\"text\">first</data>\n"
				+ "<data input=\"voice\">recorded words</data>\n<data input=\"text\"><!-- draft -->torn</data>\n"
				+ "<data input=\"text\">last</data>\n</root>").getBytes());
		// The voice memo keeps its text in the dump, the memo whose text follows a comment is
		// dropped, and the memos around them still load.
		String dump = Gui.probe("dump");
		assertTrue(dump, dump.contains("Memo=first|recorded words|last\n"));
	}
}
