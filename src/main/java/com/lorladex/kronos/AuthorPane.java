/*
 * Builds the about panel: a vertical box holding one read-only, transparent text pane with
 * localized lines for version, release date, license, website and email, and the logo placed at
 * the top.
 */
package com.lorladex.kronos;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextPane;

class AuthorPane extends JPanel {

	public AuthorPane() {
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		DateFormat dateFormatter = DateFormat
				.getDateInstance(DateFormat.LONG);
		// The release date is a fixed epoch-millisecond value, formatted in the default locale's
		// long date style.
		String releaseDate = dateFormatter.format(new Date(Long
				.parseLong("1151931600000")));

		JTextPane textPane = new JTextPane();
		textPane.setText("\n" + Language.get("kronos", "version") + ": "
				+ "2.2" + "\n" + Language.get("kronos", "releasedate") + ": "
				+ releaseDate + "\n" + Language.get("kronos", "license") + ": "
				+ Language.get("kronos", "freeware") + " (LGPL)\n\n"
				+ Language.get("kronos", "website")
				+ ": http://app.example\n"
				+ Language.get("kronos", "email")
				+ ": contact@app.example\n\n"
				+ Language.get("kronos", "onlinehelp"));
		// With the caret at offset 0, insertIcon puts the logo before the text.
		textPane.setCaretPosition(0);
		textPane.insertIcon(new ImageIcon("images/logo.png"));
		textPane.setOpaque(false);
		textPane.setEditable(false);

		this.add(textPane);
	}

}
