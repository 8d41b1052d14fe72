/*
 * Drives Help, Contact through the running program and checks what the feedback server writes to
 * data/feedback.txt. Gui.start empties data/ before the server is made. The class starts one
 * program instance and one server, and both tests use them. The tests run in name order: the first
 * sends a message and waits for the file, and the second deletes that file and checks that neither
 * an empty message nor a cancel creates it again.
 */
package com.lorladex.kronos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import feedback.FeedbackServer;

/** Help, Contact posts the typed text to the feedback server (the stand-in, through a proxy setting). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactTest {

	private static final File received = new File("data/feedback.txt");
	private static FeedbackServer server;

	@BeforeClass
	public static void startKronos() throws Exception {
		Gui.start();
		// Port 0 is passed in, and the port actually used is read back from the server for the
		// proxy setting below.
		server = new FeedbackServer(0, received.getPath());
		// As -Dhttp.proxyHost=localhost -Dhttp.proxyPort=... on the run command.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static JDialog contact(String text) throws Exception {
		Gui.clickLater(Gui.menu("Help", "Contact"));
		// Only a dialog titled Contact that holds a text area is accepted, and waitWindow polls
		// for it for up to ten seconds.
		JDialog dialog = Gui.waitWindow(JDialog.class, d -> "Contact".equals(d.getTitle()) && !Gui.all(d, JTextArea.class, t -> true).isEmpty());
		Gui.type(Gui.find(dialog, JTextArea.class, t -> true), text);
		return dialog;
	}

	@Test
	public void a_feedbackIsThankedAndReachesTheServer() throws Exception {
		JDialog dialog = contact("Nice program.\nWould like a dark theme, ÄÖ & co?");
		Gui.click(Gui.button(dialog, JButton.class, "OK"));
		JDialog thanks = Gui.waitWindow(JDialog.class, d -> !Gui.all(d, javax.swing.JLabel.class,
				l -> "Thank you for your feedback.".equals(l.getText())).isEmpty());
		Gui.click(Gui.button(thanks, JButton.class, "OK"));
		// Nothing tells the test when the post arrives, so the file is polled every 100 ms for up
		// to ten seconds. The expected text is the message followed by a "----" line.
		long end = System.currentTimeMillis() + 10000;
		while (!received.exists() && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertEquals("Nice program.\nWould like a dark theme, ÄÖ & co?\n----\n", Gui.read(received.getPath()));
	}

	@Test
	public void b_emptyTextOrCancelSendsNothing() throws Exception {
		// Removes the file the first test left, so its absence afterwards shows this test posted
		// nothing.
		received.delete();
		Gui.click(Gui.button(contact(""), JButton.class, "OK"));
		Gui.click(Gui.button(contact("never sent"), JButton.class, "Cancel"));
		// Nothing signals that no post was made, so a fixed one-second wait gives any post time to
		// arrive.
		Thread.sleep(1000);
		assertTrue(!received.exists());
		// Every JDialog must be hidden, so neither the empty OK nor the Cancel may leave a dialog
		// open.
		for (java.awt.Window w : java.awt.Window.getWindows())
			assertTrue(!(w instanceof JDialog) || !w.isShowing());
	}
}
