/*
 * Asks the user for free-text feedback in an OK/Cancel dialog. When OK is chosen and the text is
 * not empty, it sends the text as a URL-encoded form field named text to the program's feedback
 * script. All the work happens in the constructor. The confirmation message appears before the
 * request is made, and any network failure is only printed to the error stream.
 */
package com.lorladex.kronos;

import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class ContactPane {

	public ContactPane() {
		JTextArea textArea = new JTextArea(10, 10);
		int i = JOptionPane.showConfirmDialog(null,
				new JScrollPane(textArea), Language.get("kronos", "contact"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

		String feedback = textArea.getText();
		if (i == JOptionPane.OK_OPTION && !feedback.equals("")) {
			JOptionPane.showMessageDialog(null, Language.get("kronos",
					"feedbacksent"), Language.get("kronos", "contact"),
					JOptionPane.INFORMATION_MESSAGE);

			try {
				URL url = new URL(
						"http://app.example/feedback/submitfromprogram.php");
				OutputStreamWriter osw;
				URLConnection urlc = url.openConnection();
				urlc.setDoOutput(true);

				osw = new OutputStreamWriter(urlc.getOutputStream());
				osw.write("text=" + URLEncoder.encode(feedback, "UTF-8"));
				osw.flush();

				// Requesting the response stream is what completes the HTTP exchange; the response
				// body is not read.
				urlc.getInputStream();
				osw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
