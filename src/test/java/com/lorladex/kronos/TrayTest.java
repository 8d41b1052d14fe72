/*
 * Starts a real tray with the external trayer program, then starts the program itself with one
 * overdue reminder. The tests check the reminder notice, hiding to the tray and coming back, the
 * start-in-tray setting and exit from the icon's menu. They share that one program and run in name
 * order, and stopTray ends trayer afterwards.
 */
package com.lorladex.kronos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JWindow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tray icon in a real tray (Debian's trayer), as a user works it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrayTest {

	/**
	 * The trayer process, kept so that stopTray can end it.
	 */
	private static Process trayer;
	private static JFrame frame;

	@BeforeClass
	public static void startKronos() throws Exception {
		// Opens a 160 by 24 pixel tray at the bottom right edge of the screen.
		trayer = new ProcessBuilder("trayer", "--edge", "bottom", "--align", "right", "--widthtype", "pixel",
				"--width", "160", "--height", "24").start();
		long end = System.currentTimeMillis() + 10000;
		// Polls every 200 ms, for up to ten seconds, until Java sees the tray.
		while (!java.awt.SystemTray.isSupported() && System.currentTimeMillis() < end)
			Thread.sleep(200);
		Gui.reset();
		// A reminder that fell due a minute ago shows its notice five seconds after the start.
		long due = System.currentTimeMillis() - 60000;
		// endtime is the largest long, so the once reminder has no end, and its start and next
		// time lie one minute in the past.
		Files.write(new File("data/reminder.xml").toPath(), ("<root>\n<data endtime=\"9223372036854775807\" input=\"text\" nexttime=\""
				+ due + "\" starttime=\"" + due + "\" type=\"once\">tray</data>\n</root>").getBytes());
		// The program is started through Kronos.main rather than Gui.start, after the data file is
		// written.
		Kronos.main(new String[0]);
		frame = KronosUI.getProgFrame();
		Gui.idle();
	}

	@AfterClass
	public static void stopTray() {
		trayer.destroy();
	}

	@Test
	public void a_noticeStandsByTheTray() throws Exception {
		JWindow notice = Gui.waitWindow(JWindow.class, w -> !Gui.all(w, JButton.class, b -> "Ignore".equals(b.getText())).isEmpty());
		Point tray = KronosUI.getSystemTrayLocation();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		assertTrue(tray.y > screen.height - 30);
		assertEquals(screen.width, notice.getX() + notice.getWidth());
		// With a screen height of 768 and tray.y at 744, the gap works out to 768 - 744 - 16 = 8.
		// The notice's bottom edge therefore sits 8 pixels above y 744.
		assertEquals(tray.y - (screen.height - tray.y - 16) - notice.getHeight(), notice.getY());
		Gui.click(Gui.button(notice, JButton.class, "Ignore"));
	}

	@Test
	public void b_iconifyingHidesAndActivatingTheIconBringsBack() throws Exception {
		assertTrue(KronosUI.hasTray());
		Gui.edt(() -> frame.setExtendedState(Frame.ICONIFIED));
		// Waits up to five seconds for the window to disappear after it is iconified.
		long end = System.currentTimeMillis() + 5000;
		while (frame.isVisible() && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertFalse(frame.isVisible());
		Point icon = KronosUI.getSystemTrayLocation();
		Robot robot = new Robot();
		robot.mouseMove(icon.x + 8, icon.y + 8);
		// Two clicks 60 ms apart, at 8,8 inside the icon, make a double click.
		for (int i = 0; i < 2; i++) {
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.delay(60);
		}
		end = System.currentTimeMillis() + 5000;
		while (!frame.isVisible() && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue(frame.isVisible());
		// The ICONIFIED bit must be cleared; it is not enough for the window to be shown again.
		assertEquals(0, frame.getExtendedState() & Frame.ICONIFIED);
	}

	@Test
	public void c_startInTrayBeginsHidden() throws Exception {
		assertTrue(Gui.menu("Settings", "Start in tray").isEnabled());
		Gui.click(Gui.menu("Settings", "Start in tray"));
		assertEquals("true", StartTest.config().getProperty("kronos:startup"));
		String dump = Gui.probe("dump");
		// The dump must show the window hidden after the start.
		assertTrue(dump, dump.contains("visible=false\n"));
	}

	@Test
	public void d_exitFromTheIconsMenuEndsTheProgram() throws Exception {
		String out = Gui.probe("trayexit");
		assertTrue(out, out.contains("icon menu: Exit\n"));
		assertTrue(out, out.endsWith("exit=0\n"));
	}
}
