package com.lorladex.kronos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The To Do component, as a user works it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ToDoTest {

	private static JFrame frame;
	/**
	 * The first combo box found is taken as the group box, the second as the urgency box.
	 */
	private static JComboBox<?> group, urgency;
	private static JSpinner priority;
	private static JProgressBar progress;
	private static JList<?> list;

	@BeforeClass
	public static void startKronos() throws Exception {
		frame = Gui.start();
		Gui.navigate("To Do");
		List<JComboBox> combos = Gui.all(frame.getContentPane(), JComboBox.class, c -> true);
		group = combos.get(0);
		urgency = combos.get(1);
		priority = Gui.find(frame.getContentPane(), JSpinner.class, s -> true);
		progress = Gui.find(frame.getContentPane(), JProgressBar.class, p -> true);
		list = Gui.find(frame.getContentPane(), JList.class, l -> true);
	}

	/** The input's text area; the input makes a new one each time it is cleared or shows an item. */
	private static JTextArea input() {
		return Gui.texts(frame.getContentPane()).get(0);
	}

	private static void click(String button) throws Exception {
		Gui.click(Gui.button(frame.getContentPane(), JButton.class, button));
	}

	/**
	 * Sets group, urgency and priority inside one Gui.edt call, then types the text into the
	 * input's current text area.
	 */
	private static void fill(String groupName, int urgencyIndex, int priorityValue, String text) throws Exception {
		Gui.edt(() -> {
			group.setSelectedItem(groupName);
			urgency.setSelectedIndex(urgencyIndex);
			priority.setValue(priorityValue);
		});
		Gui.type(input(), text);
	}

	private static String rows() throws Exception {
		return Gui.rows(list);
	}

	/**
	 * Rows are counted in the list's current order, the order in which the expected row strings
	 * give them.
	 */
	private static void select(int row) throws Exception {
		Gui.edt(() -> list.setSelectedIndex(row));
	}

	@Test
	public void a_addNeedsGroupAndUrgencyAndKeepsTheOrder() throws Exception {
		JButton add = Gui.button(frame.getContentPane(), JButton.class, "Add");
		// Add is enabled only once both a group and an urgency are chosen.
		assertFalse(add.isEnabled());
		Gui.edt(() -> group.setSelectedItem("Home"));
		assertFalse(add.isEnabled());
		Gui.edt(() -> urgency.setSelectedIndex(0));
		assertTrue(add.isEnabled());

		// Drag the progress bar to about three quarters.
		Point at = Gui.edt(() -> progress.getLocationOnScreen());
		// The pointer starts 2 pixels inside the bar and moves in ten steps to three quarters of
		// its width. With a width of 200 it ends 150 pixels in, which the bar reads as 75.
		int width = progress.getWidth(), y = at.y + progress.getHeight() / 2;
		Robot robot = new Robot();
		robot.setAutoDelay(30);
		robot.mouseMove(at.x + 2, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 10; i++)
			robot.mouseMove(at.x + 2 + (width * 3 / 4 - 2) * i / 10, y);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Gui.idle();
		assertEquals(75, progress.getValue());
		assertEquals("75%", progress.getString());

		// The 75 from the drag is saved with water plants, the first item added.
		fill("Home", 0, 1, "water plants");
		click("Add");
		fill("Office", 2, 1, "file taxes");
		click("Add");
		fill("Home", 2, 2, "fix door");
		click("Add");
		fill("Home", 0, 3, "clean windows");
		click("Add");
		// The list is not in adding order: file taxes, added second, ends last.
		assertEquals("water plants|clean windows|fix door|file taxes", rows());
		String saved = Gui.read("data/todo.xml");
		assertTrue(saved, saved.contains("<data group=\"Home\" input=\"text\" priority=\"1\" progress=\"75\" urgency=\"0\">water plants</data>"));
		// The saved file keeps the list's order as well.
		assertTrue(saved, saved.indexOf("fix door") < saved.indexOf("file taxes"));
	}

	@Test
	public void b_showAndSaveMovesTheItem() throws Exception {
		// Row 2 is fix door. Its urgency goes from 2 to 0, and Save then moves it ahead of clean
		// windows.
		select(2);
		assertEquals("Home", group.getSelectedItem());
		assertEquals(2, urgency.getSelectedIndex());
		assertEquals(2, priority.getValue());
		assertEquals("0%", progress.getString());
		assertEquals("fix door", input().getText());
		Gui.edt(() -> urgency.setSelectedIndex(0));
		click("Save");
		assertEquals("water plants|fix door|clean windows|file taxes", rows());
	}

	@Test
	public void c_deleteAndRecover() throws Exception {
		select(0);
		// Delete removes row 0 from the list and from the saved file, and Recover brings it back
		// in its old place.
		click("Delete");
		assertEquals("fix door|clean windows|file taxes", rows());
		assertFalse(Gui.read("data/todo.xml").contains("water plants"));
		click("Recover");
		assertEquals("water plants|fix door|clean windows|file taxes", rows());
	}

	@Test
	public void d_searchAndClear() throws Exception {
		Gui.type(input(), "WIN");
		click("Search");
		// WIN matches clean windows regardless of case. Rows that do not match appear as null in
		// the row string and keep their places.
		assertEquals("null|null|clean windows|null", rows());
		click("Clear");
		assertEquals("water plants|fix door|clean windows|file taxes", rows());
	}

	@Test
	public void e_filterByGroupThenUrgency() throws Exception {
		Gui.edt(() -> list.clearSelection());
		Gui.edt(() -> group.setSelectedItem("Office"));
		// With no row selected, choosing a group leaves only that group's rows and shows the
		// others as null.
		assertEquals("null|null|null|file taxes", rows());
		Gui.edt(() -> group.setSelectedItem("Home"));
		assertEquals("water plants|fix door|clean windows|null", rows());
		Gui.edt(() -> urgency.setSelectedIndex(0));
		assertEquals("water plants|fix door|clean windows|null", rows());
		Gui.edt(() -> urgency.setSelectedIndex(2));
		// After b moved fix door to urgency 0, no Home item has urgency index 2, and the row
		// string is then empty.
		assertEquals("", rows());
		click("Clear");
	}

	@Test
	public void f_itemsComeBackAfterRestart() throws Exception {
		String dump = Gui.probe("dump");
		// The dump lists the items in the same order after a new start.
		assertTrue(dump, dump.contains("To Do=water plants|fix door|clean windows|file taxes\n"));
	}

	@Test
	public void g_makeStickyOnTheInput() throws Exception {
		JTextArea text = input();
		Gui.type(text, "note from to do");
		// The popup belongs to the text area itself. Its Make sticky item opens a note holding the
		// typed text.
		JPopupMenu popup = Gui.edt(() -> text.getComponentPopupMenu());
		Gui.edt(() -> popup.show(text, 5, 5));
		Gui.click(Gui.button(popup, JMenuItem.class, "Make sticky"));
		JDialog note = Gui.waitWindow(JDialog.class, d -> !Gui.texts(d).isEmpty());
		assertEquals("note from to do", Gui.texts(note).get(0).getText());
		assertFalse(Gui.read("error.log"), Gui.read("error.log").contains("Exception"));
	}

	@Test
	public void h_savingAnItemOfAGroupNoLongerListedKeepsIt() throws Exception {
		// An item saved while Garden was still among the groups.
		Gui.edt(() -> {
			// The item is added straight into the document that ComponentUtility.getDocument
			// returns, inside Gui.edt, under the group Garden.
			org.w3c.dom.Document doc = com.lorladex.kronos.components.ComponentUtility.getDocument("todo.xml");
			org.w3c.dom.Element item = doc.createElement("data");
			item.setAttribute("group", "Garden");
			item.setAttribute("input", "text");
			item.setAttribute("priority", "1");
			item.setAttribute("progress", "0");
			item.setAttribute("urgency", "0");
			item.appendChild(doc.createTextNode("weed beds"));
			doc.getDocumentElement().appendChild(item);
			doc.getDocumentElement().appendChild(doc.createTextNode("\n"));
		});
		click("Clear");
		// After Clear the added item is expected as row 4, following the four others.
		select(4);
		assertEquals("weed beds", input().getText());
		// Saving it must not drop it, although Garden is not a listed group.
		click("Save");
		click("Clear");
		assertEquals("water plants|fix door|clean windows|file taxes|weed beds", rows());
	}
}
