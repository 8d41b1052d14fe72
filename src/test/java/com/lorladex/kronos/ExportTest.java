/*
 * Writes fixed memo, sticky, to-do and reminder data into data/, points the HTML export path at a
 * prepared exports folder, starts the program, then exports each component through File, Export
 * HTML and parses the saved page. export uses clickLater because the save dialog is modal. save
 * checks the chooser's folder, filter, listing and proposed name, then approves the save and reads
 * back the page's table cells. The tests run in name order against one program start, and the last
 * cancels an export and expects no file and no logged exception.
 */
package com.lorladex.kronos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** File, Export HTML: each component's saved items written to a page from the template. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExportTest {

	private static final File exports = new File("exports").getAbsoluteFile();
	/**
	 * One fixed time is used for the reminders' start and next times, so the formatted cells
	 * d_reminder expects do not depend on when the test runs.
	 */
	private static final long when = 1893499200000L; // 1 Jan 2030, 12:00 UTC

	private static void data(String file, String... rows) throws Exception {
		// Each data file is a root element wrapping one data element per given row, joined by
		// newlines.
		Files.write(new File("data", file).toPath(), ("<root>\n" + String.join("\n", rows) + "\n</root>").getBytes());
	}

	@BeforeClass
	public static void startKronos() throws Exception {
		exports.mkdirs();
		// Clearing the folder first leaves only the two files written next, one .htm and one not,
		// for the listing check in save.
		for (File f : exports.listFiles())
			f.delete();
		Files.write(new File(exports, "old.htm").toPath(), "<html/>".getBytes());
		Files.write(new File(exports, "notes.txt").toPath(), "x".getBytes());
		// reset empties data/ and writes config.xml with this single entry, so it runs before the
		// data files are written, which it would otherwise delete.
		Gui.reset("html:exportpath", exports.getPath());
		data("memo.xml", "<data input=\"text\">memo one</data>", "<data input=\"text\">memo two</data>");
		data("sticky.xml", "<data height=\"90\" input=\"text\" width=\"120\" xcoord=\"10\" ycoord=\"10\">sticky one</data>",
				"<data height=\"90\" input=\"text\" width=\"120\" xcoord=\"200\" ycoord=\"10\">sticky two</data>");
		data("todo.xml", "<data group=\"Home\" input=\"text\" priority=\"2\" progress=\"40\" urgency=\"1\">todo one</data>",
				"<data group=\"Office\" input=\"text\" priority=\"5\" progress=\"0\" urgency=\"3\">todo two</data>");
		// The first reminder's end time is Long.MAX_VALUE, and its End cell is expected to be
		// empty. The second starts 3600000 ms (one hour) later and ends 30 × 86400000 ms (30 days)
		// after the shared time.
		data("reminder.xml",
				"<data endtime=\"9223372036854775807\" input=\"text\" nexttime=\"" + when + "\" starttime=\"" + when + "\" type=\"once\">dentist</data>",
				"<data endtime=\"" + (when + 86400000L * 30) + "\" input=\"text\" nexttime=\"" + (when + 3600000) + "\" starttime=\"" + (when + 3600000) + "\" type=\"daily\">walk</data>");
		Kronos.main(new String[0]);
	}

	/** Exports from the menu, checks the save dialog, saves, and returns the page's table rows. */
	private static List<List<String>> export(String item, String file) throws Exception {
		Gui.clickLater(Gui.menu("File", "Export HTML", item));
		JDialog dialog = Gui.dialog("Export HTML");
		JFileChooser chooser = Gui.find(dialog, JFileChooser.class, c -> true);
		try {
			return save(dialog, chooser, item, file);
		} finally {
			// A failed check leaves the dialog open; it must not stay for the next export.
			if (dialog.isShowing())
				Gui.edt(() -> chooser.cancelSelection());
		}
	}

	private static List<List<String>> save(JDialog dialog, JFileChooser chooser, String item, String file) throws Exception {
		// The chooser must open in the configured folder, compared as an absolute File.
		assertEquals(exports, chooser.getCurrentDirectory());
		assertEquals(".htm", chooser.getFileFilter().getDescription());
		// The half-second pause lets the chooser fill its file list, and the JList taken is the
		// one that already has rows.
		Thread.sleep(500);
		JList<?> files = Gui.find(dialog, JList.class, l -> l.getModel().getSize() > 0);
		List<String> listed = Gui.edt(() -> {
			List<String> names = new ArrayList<String>();
			ListModel<?> m = files.getModel();
			for (int i = 0; i < m.getSize(); i++)
				names.add(((File) m.getElementAt(i)).getName());
			return names;
		});
		// old.htm must be listed and notes.txt must not, which shows the .htm filter hides other
		// files.
		assertTrue(listed.toString(), listed.contains("old.htm"));
		assertFalse(listed.toString(), listed.contains("notes.txt"));
		assertEquals(file, chooser.getSelectedFile().getName());
		Gui.edt(() -> chooser.approveSelection());
		Gui.idle();

		String page = Gui.read(new File(exports, file).getPath());
		assertTrue(page, page.contains("<title>Kronos - " + item + "</title>"));
		assertTrue(page, page.contains("<span id=\"title\">Kronos - " + item + "</span>"));
		List<List<String>> rows = new ArrayList<List<String>>();
		// Splitting on "<tr" gives one chunk per table row, and chunks with no td, such as the
		// text before the table, are skipped. Only td cells of class "cells" with no nested tag
		// are taken. For the memo page this gives three lists: the header row [Memo] and the two
		// memos.
		for (String tr : page.split("<tr")) {
			if (!tr.contains("<td"))
				continue;
			List<String> cells = new ArrayList<String>();
			Matcher td = Pattern.compile("<td class=\"cells\">([^<]*)</td>").matcher(tr);
			while (td.find())
				cells.add(td.group(1));
			rows.add(cells);
		}
		return rows;
	}

	@Test
	public void a_memo() throws Exception {
		List<List<String>> rows = export("Memo", "memo.htm");
		assertEquals(3, rows.size());
		assertEquals("[Memo]", rows.get(0).toString());
		assertEquals("[memo one]", rows.get(1).toString());
		assertEquals("[memo two]", rows.get(2).toString());
	}

	@Test
	public void b_sticky() throws Exception {
		List<List<String>> rows = export("Sticky", "sticky.htm");
		assertEquals(3, rows.size());
		assertEquals("[sticky two]", rows.get(2).toString());
	}

	@Test
	public void c_toDo() throws Exception {
		List<List<String>> rows = export("To Do", "todo.htm");
		assertEquals(3, rows.size());
		assertEquals("[To Do, Group, Urgency, Priority, Progress]", rows.get(0).toString());
		// Urgency 1 is expected to read Medium and 3 to read None, and progress gets a percent
		// sign.
		assertEquals("[todo one, Home, Medium, 2, 40%]", rows.get(1).toString());
		assertEquals("[todo two, Office, None, 5, 0%]", rows.get(2).toString());
	}

	@Test
	public void d_reminder() throws Exception {
		List<List<String>> rows = export("Reminder", "reminder.htm");
		assertEquals(3, rows.size());
		assertEquals("[Next date, Reminder, Type, Start, End]", rows.get(0).toString());
		// For the reminder whose end time is Long.MAX_VALUE, the End cell is expected to be empty.
		assertEquals("[Tue, 1 Jan 2030 12:00, dentist, Once, Tue, 1 Jan 2030 12:00, ]", rows.get(1).toString());
		assertEquals("[Tue, 1 Jan 2030 13:00, walk, Daily, Tue, 1 Jan 2030 13:00, Thu, 31 Jan 2030 12:00]", rows.get(2).toString());
	}

	@Test
	public void e_cancelWritesNothing() throws Exception {
		Gui.clickLater(Gui.menu("File", "Export HTML", "Memo"));
		JFileChooser chooser = Gui.find(Gui.dialog("Export HTML"), JFileChooser.class, c -> true);
		// A file name is chosen before cancelling, so a file written anyway would be caught by the
		// check below.
		Gui.edt(() -> chooser.setSelectedFile(new File(exports, "cancelled.htm")));
		Gui.edt(() -> chooser.cancelSelection());
		Gui.idle();
		assertFalse(new File(exports, "cancelled.htm").exists());
		// read returns an empty string when error.log does not exist, so a missing log also
		// passes.
		assertFalse(Gui.read("error.log"), Gui.read("error.log").contains("Exception"));
	}
}
