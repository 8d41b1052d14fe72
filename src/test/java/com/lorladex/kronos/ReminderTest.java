/*
 * Drives the Reminder tab of one program start: settings menu items, adding reminders through the
 * type combo and date pickers, the list buttons and filters, calendar marks, timers and notices,
 * and restarts through Gui.probe. The type combo and the reminder list are found once in
 * startKronos and shared. The tests run in name order and build on the rows earlier tests leave,
 * so each expected list depends on the tests before it. Timers are read by reflection from
 * ReminderTimer's static scheduleList, and notices are found by polling for a JWindow with an
 * Ignore button.
 */
package com.lorladex.kronos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.SpinnerDateModel;
import javax.swing.border.LineBorder;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import midi.OutputPort;

/** The Reminder component: its list, calendar, date picker, notices and settings. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReminderTest {

	private static JFrame frame;
	private static JComboBox<?> type;
	private static JList<?> list;
	/**
	 * Reminders dated next year stay in the future whatever day the tests run, and showNextYear
	 * steps the calendar to that year.
	 */
	private static final int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;

	@BeforeClass
	public static void startKronos() throws Exception {
		frame = Gui.start();
		Gui.navigate("Reminder");
		// The first combo box in the content pane is the reminder type. In these tests index 1 is
		// saved as hourly and index 7 as yearly.
		type = Gui.all(frame.getContentPane(), JComboBox.class, c -> true).get(0);
		list = Gui.find(frame.getContentPane(), JList.class, l -> true);
	}

	private static void click(String button) throws Exception {
		Gui.click(Gui.button(frame.getContentPane(), JButton.class, button));
	}

	private static String rows() throws Exception {
		return Gui.rows(list);
	}

	private static JToggleButton timeButton(int which) {
		// The navigation buttons sit in a GridLayout and are excluded, which leaves the start time
		// button at index 0 and the end time button at index 1.
		return Gui.all(frame.getContentPane(), JToggleButton.class, b -> !(b.getParent().getLayout() instanceof java.awt.GridLayout)).get(which);
	}

	/** Opens the start (0) or end (1) date picker, sets it to the time, and closes it again. */
	private static JWindow pick(int which, Date time) throws Exception {
		Gui.click(timeButton(which));
		// The picker is the JWindow that holds a slider. With a null time it is only opened and
		// left open for the caller. Otherwise the 12-item month combo is set first, then the
		// spinner gets the full time, and a second click on the time button closes the picker.
		JWindow picker = Gui.waitWindow(JWindow.class, w -> !Gui.all(w, javax.swing.JSlider.class, s -> true).isEmpty());
		if (time != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(time);
			Gui.edt(() -> {
				Gui.find(picker, JComboBox.class, b -> b.getItemCount() == 12).setSelectedIndex(c.get(Calendar.MONTH));
				Gui.find(picker, JSpinner.class, s -> true).setValue(time);
			});
			Gui.click(timeButton(which));
		}
		return picker;
	}

	private static void add(int typeIndex, Date start, String text) throws Exception {
		Gui.edt(() -> type.setSelectedIndex(typeIndex));
		if (start != null)
			pick(0, start);
		// The first text area in the content pane holds the reminder's text.
		Gui.type(Gui.texts(frame.getContentPane()).get(0), text);
		click("Add");
	}

	/** The date viewer below the type and time panes. */
	private static java.awt.Container viewer() {
		// The first JSpinner in the pane belongs to the date viewer, and its grandparent is the
		// calendar whose day buttons day() finds by number.
		return Gui.find(frame.getContentPane(), JSpinner.class, s -> true).getParent().getParent();
	}

	private static JButton day(java.awt.Container calendar, int day) {
		return Gui.button(calendar, JButton.class, String.valueOf(day));
	}

	/** Steps the calendar's year on, as the spinner's arrow does with the year selected. */
	private static void showNextYear() throws Exception {
		SpinnerDateModel year = (SpinnerDateModel) Gui.find(viewer(), JSpinner.class, s -> true).getModel();
		Gui.edt(() -> {
			year.setCalendarField(Calendar.YEAR);
			// With the model's field set to YEAR, getNextValue is the same date one year later.
			year.setValue(year.getNextValue());
		});
	}

	/** Waits up to 75 s for the notice of a due reminder; null if none shows. */
	private static JWindow notice() throws Exception {
		// 75 seconds covers a reminder due at the next whole minute; a poll that finds no showing
		// JWindow with an Ignore button returns null.
		long end = System.currentTimeMillis() + 75000;
		while (System.currentTimeMillis() < end) {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof JWindow && w.isShowing() && !Gui.all((JWindow) w, JButton.class, b -> "Ignore".equals(b.getText())).isEmpty())
					return (JWindow) w;
			Thread.sleep(200);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<ScheduledFuture<?>> scheduled() throws Exception {
		Class<?> timer = Class.forName("com.lorladex.kronos.components.reminder.ReminderTimer", true,
				type.getActionListeners()[0].getClass().getClassLoader());
		java.lang.reflect.Field field = timer.getDeclaredField("scheduleList");
		field.setAccessible(true);
		// The list is copied so later changes by the program do not alter what the test inspects.
		return new ArrayList<ScheduledFuture<?>>((List<ScheduledFuture<?>>) field.get(null));
	}

	@Test
	public void a_settings() throws Exception {
		JCheckBoxMenuItem popup = (JCheckBoxMenuItem) Gui.menu("Settings", "Reminder", "Show today's holidays");
		Gui.click(popup);
		// The item starts checked, so one click stores "false".
		assertEquals("false", StartTest.config().getProperty("reminder:popupholiday"));

		// Holidays of a country are marked on the calendar, with their name as tooltip.
		Gui.click(Gui.menu("Settings", "Reminder", "Holidays", "United States"));
		// The chosen country is stored as its code followed by a semicolon.
		assertEquals("us;", StartTest.config().getProperty("reminder:countryholiday"));
		// Index 11 is December. Day 25 must carry the holiday name as its tooltip, after any
		// "Today: " prefix is dropped, and a red line border. The month is then set back to the
		// current one for later tests.
		Gui.edt(() -> Gui.find(viewer(), JComboBox.class, b -> b.getItemCount() == 12).setSelectedIndex(11));
		JButton christmas = day(viewer(), 25);
		assertEquals("Christmas Day", christmas.getToolTipText().replace("Today: ", ""));
		assertEquals(Color.RED, ((LineBorder) christmas.getBorder()).getLineColor());
		Gui.edt(() -> Gui.find(viewer(), JComboBox.class, b -> b.getItemCount() == 12)
				.setSelectedIndex(Calendar.getInstance().get(Calendar.MONTH)));

		Gui.click(Gui.menu("Settings", "Reminder", "Notify", "Sound notify.mid"));
		assertEquals("true", StartTest.config().getProperty("reminder:soundnotify"));
		File chosen = new File("data/chosen.mid").getAbsoluteFile();
		// The bundled notify.mid is copied into data/ so there is a file to choose. After approval
		// its absolute path is stored and a "Sound chosen.mid" item appears.
		Files.copy(new File("components/reminder/notify.mid").toPath(), chosen.toPath());
		Gui.clickLater(Gui.menu("Settings", "Reminder", "Notify", "Choose a sound file"));
		JFileChooser chooser = Gui.find(Gui.waitWindow(JDialog.class, d -> !Gui.all(d, JFileChooser.class, c -> true).isEmpty()), JFileChooser.class, c -> true);
		Gui.edt(() -> chooser.setSelectedFile(chosen));
		Gui.edt(() -> chooser.approveSelection());
		Gui.idle();
		assertEquals(chosen.getPath(), StartTest.config().getProperty("reminder:midi"));
		assertNotNull(Gui.menu("Settings", "Reminder", "Notify", "Sound chosen.mid"));

		Gui.click(Gui.menu("Settings", "Reminder", "Week starts Monday"));
		assertEquals("true", StartTest.config().getProperty("reminder:mondaystart"));

		JTextField presets = Gui.find((java.awt.Container) Gui.menu("Settings", "Reminder"), JTextField.class, f -> true);
		// A list of presets separated by semicolons is stored and reported as saved. "24:00" is
		// rejected, and the field reverts to the previous list.
		Gui.enter(presets, "8:00;17:30");
		assertEquals("8:00;17:30", StartTest.config().getProperty("reminder:timepresets"));
		assertEquals("Setting saved.", Gui.status());
		Gui.enter(presets, "24:00");
		assertEquals("8:00;17:30", presets.getText());
		assertTrue(Gui.status().startsWith("Invalid value"));
	}

	@Test
	public void b_addThroughTheDatePicker() throws Exception {
		JButton add = Gui.button(frame.getContentPane(), JButton.class, "Add");
		// Add stays disabled until a type is chosen.
		assertFalse(add.isEnabled());
		Gui.edt(() -> type.setSelectedIndex(7));
		assertTrue(add.isEnabled());

		// The picker opened for the first time follows the settings: Monday first, saved presets.
		JWindow picker = pick(0, null);
		// After the settings above, the picker's first weekday label is Mon, and its three-item
		// preset combo has 17:30 as the third item.
		assertEquals("Mon", Gui.all(picker, JLabel.class, l -> true).get(0).getText());
		JComboBox<?> presetCombo = Gui.find(picker, JComboBox.class, b -> b.getItemCount() == 3);
		assertEquals("17:30", presetCombo.getItemAt(2));
		Calendar c = Calendar.getInstance();
		// The expected time is day 28 of this month next year at 17:30, with seconds and ms zero.
		// The spinner is set to 9:00 that day before preset 17:30 is picked, so the saved nexttime
		// shows the preset replaced the time of day.
		c.set(nextYear, c.get(Calendar.MONTH), 28, 17, 30, 0);
		c.set(Calendar.MILLISECOND, 0);
		Gui.edt(() -> {
			Gui.find(picker, JSpinner.class, s -> true).setValue(new GregorianCalendar(nextYear, c.get(Calendar.MONTH), 28, 9, 0).getTime());
			presetCombo.setSelectedIndex(2);
		});
		Gui.click(timeButton(0));
		assertFalse(picker.isVisible());
		Gui.type(Gui.texts(frame.getContentPane()).get(0), "anniversary");
		Gui.click(add);
		assertEquals("anniversary", rows());
		String saved = Gui.read("data/reminder.xml");
		assertTrue(saved, saved.contains("nexttime=\"" + c.getTimeInMillis() + "\""));
		assertTrue(saved, saved.contains("type=\"yearly\">anniversary</data>"));

		// On the calendar of that month the day is magenta and names the yearly reminder.
		showNextYear();
		// Only the reminder's day, the 28th, is shown in darkened magenta and names the reminder
		// in its tooltip.
		assertEquals(Color.MAGENTA.darker(), day(viewer(), 28).getForeground());
		assertTrue(day(viewer(), 28).getToolTipText().contains("anniversary"));
		assertFalse(Color.MAGENTA.darker().equals(day(viewer(), 27).getForeground()));
	}

	@Test
	public void b_deletingAnExpiredReminderKeepsTheOtherTimers() throws Exception {
		// A once reminder due at the next whole minute, then a daily reminder that ended an hour ago.
		add(0, null, "Soon call");
		Gui.edt(() -> type.setSelectedIndex(2));
		// The daily reminder starts a day ago and ends an hour ago, so it has already expired when
		// added.
		pick(0, new Date(System.currentTimeMillis() - 24 * 3600000L));
		pick(1, new Date(System.currentTimeMillis() - 3600000L));
		Gui.type(Gui.texts(frame.getContentPane()).get(0), "Expired vitamins");
		click("Add");
		assertEquals("Expired vitamins|Soon call|anniversary", rows());
		Gui.edt(() -> list.setSelectedIndex(0));
		// Deleting the expired row must not cancel Soon call's timer, so its notice must still
		// show within 75 seconds.
		click("Delete");
		JWindow notice = notice();
		assertNotNull("the remaining reminder lost its notice", notice);
		Gui.click(Gui.button(notice, JButton.class, "Ignore"));

		// With the expired one back, deleting the other throws nothing, and no timer outlives its row.
		click("Recover");
		Gui.edt(() -> list.setSelectedIndex(1));
		click("Delete");
		assertEquals("Expired vitamins|anniversary", rows());
		Gui.edt(() -> list.setSelectedIndex(0));
		click("Delete");
		// Only anniversary is left, so scheduleList may hold one entry.
		assertEquals("a timer outlived its row", 1, scheduled().size());
		assertFalse(Gui.read("error.log"), Gui.read("error.log").contains("Exception"));
	}

	@Test
	public void c_listButtonsDayAndTypeFilters() throws Exception {
		// The dentist reminder is due in three hours, so it lists before the yearly anniversary.
		add(0, new Date(System.currentTimeMillis() + 3 * 3600000L), "dentist");
		assertEquals("dentist|anniversary", rows());
		Gui.edt(() -> list.setSelectedIndex(1));
		// Selecting a row loads its type and text into the inputs, and Save then replaces that
		// row's text.
		assertEquals("Yearly", type.getSelectedItem());
		assertEquals("anniversary", Gui.texts(frame.getContentPane()).get(0).getText());
		Gui.type(Gui.texts(frame.getContentPane()).get(0), "wedding anniversary");
		click("Save");
		assertEquals("dentist|wedding anniversary", rows());

		Gui.edt(() -> list.setSelectedIndex(0));
		click("Delete");
		assertEquals("wedding anniversary", rows());
		click("Recover");
		assertEquals("dentist|wedding anniversary", rows());

		Gui.type(Gui.texts(frame.getContentPane()).get(0), "WEDDING");
		click("Search");
		// Search matches regardless of case. Rows that do not match read "null", so the list keeps
		// its length until Clear.
		assertEquals("null|wedding anniversary", rows());
		click("Clear");
		assertEquals("dentist|wedding anniversary", rows());

		Gui.edt(() -> list.clearSelection());
		// With no row selected, choosing type 0 filters the list, and the yearly row reads null.
		Gui.edt(() -> type.setSelectedIndex(0));
		assertEquals("dentist|null", rows());

		// Clicking the day on the calendar lists that day's reminders.
		showNextYear();
		// Clicking the 28th on next year's calendar lists only the reminder on that day.
		Gui.click(day(viewer(), 28));
		assertEquals("null|wedding anniversary", rows());
		click("Clear");
	}

	@Test
	public void d_deletingKeepsTheOtherTimer() throws Exception {
		add(0, new Date(System.currentTimeMillis() + 10 * 60000L), "in ten");
		add(0, new Date(System.currentTimeMillis() + 5 * 60000L), "in five");
		assertEquals("in five|in ten|dentist|wedding anniversary", rows());
		Gui.edt(() -> list.setSelectedIndex(0));
		click("Delete");
		// Delays are in seconds. The deleted five-minute reminder would fall in (200, 300] and the
		// kept ten-minute one in (500, 600], and a cancelled future counts for neither.
		boolean tenKept = false;
		for (ScheduledFuture<?> f : scheduled()) {
			long left = f.getDelay(TimeUnit.SECONDS);
			assertFalse("the deleted reminder is still due", !f.isCancelled() && left > 200 && left <= 300);
			tenKept |= !f.isCancelled() && left > 500 && left <= 600;
		}
		assertTrue("the kept reminder lost its timer", tenKept);
		Gui.edt(() -> list.setSelectedIndex(0));
		// The remaining "in ten" row is deleted too, which leaves dentist and wedding anniversary
		// for the later tests.
		click("Delete");
	}

	@Test
	public void e_dueReminderShowsTheNoticeWithSoundAndSeeListsIt() throws Exception {
		// The start defaults to the next whole minute.
		add(1, null, "stretch");
		// The regex takes the nexttime of the element whose type is hourly, that is, the start the
		// program chose.
		long start = Long.parseLong(Gui.read("data/reminder.xml").replaceAll("(?s).*nexttime=\"(\\d+)\"[^>]*type=\"hourly\".*", "$1"));
		// OutputPort.notesPlayed must grow within half a second of the notice showing.
		int notes = OutputPort.notesPlayed.get();
		JWindow notice = notice();
		assertNotNull("no notice", notice);
		assertTrue(System.currentTimeMillis() >= start);
		Thread.sleep(500);
		assertTrue(OutputPort.notesPlayed.get() > notes);

		// clickLater is needed because this button opens a modal dialog.
		Gui.clickLater(Gui.button(notice, JButton.class, "See overdue reminders"));
		JDialog overdue = Gui.dialog("Overdue reminders");
		JList<?> overdueList = Gui.find(overdue, JList.class, l -> true);
		String shown = Gui.edt(() -> {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < overdueList.getModel().getSize(); i++)
				s.append(overdueList.getModel().getElementAt(i)).append('|');
			return s.toString();
		});
		assertTrue(shown, shown.contains("stretch|"));
		// Hiding the overdue dialog must also close the notice.
		Gui.edt(() -> overdue.setVisible(false));
		Gui.idle();
		assertFalse(notice.isVisible());
		// The hourly reminder moves on by an hour and keeps its row.
		assertTrue(Gui.read("data/reminder.xml").contains("nexttime=\"" + (start + 3600000L) + "\""));
		assertTrue(rows(), rows().contains("stretch"));
	}

	@Test
	public void f_remindersAreRescheduledAfterRestart() throws Exception {
		// This once reminder is two minutes past due. The second probe argument makes the
		// restarted program wait for a JWindow, so the restart must show a notice for it.
		add(0, new Date(System.currentTimeMillis() - 120000L), "overdue");
		String dump = Gui.probe("dump", "notice");
		assertTrue(dump, dump.contains("notice=shown\n"));
		assertTrue(dump, dump.contains("Reminder=overdue|"));
		assertFalse(Gui.read("error.log"), Gui.read("error.log").contains("Exception"));
	}

	@Test
	public void g_anEmptyReminderAndNoSoundDeviceAtRestart() throws Exception {
		// Left empty, the reminder is saved with no text; the restarted program has no sound device.
		add(0, new Date(System.currentTimeMillis() - 60000L), "");
		// probeWithoutSound drops midi-device.jar from the class path. The notice must still show,
		// and the empty reminder's row follows "overdue" as an empty entry.
		String dump = Gui.probeWithoutSound("dump", "notice");
		assertTrue(dump, dump.contains("notice=shown\n"));
		assertTrue(dump, dump.contains("Reminder=overdue|"));
	}
}
