/*
 * Builds the memo screen and hooks it into the main window when constructed: it registers
 * memo.xml, adds an HTML export item if the html component is present, adds an auto-save setting
 * to the config menu, and adds a nav button. Building the config item also starts the auto-save
 * timer. The memo panel itself is built lazily on the first nav click and reused after that.
 */
package com.lorladex.kronos.components.memo;

import com.lorladex.kronos.Configuration;
import com.lorladex.kronos.KronosUI;
import com.lorladex.kronos.Language;
import com.lorladex.kronos.components.ComponentUtility;
import com.lorladex.kronos.components.html.HTMLMenu;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * <code>MemoTab</code>
 * <br>
 * Purpose:
 *   Create Memo Tab
 */
public class MemoTab {
	private JTextField minuteText;
	private JPanel memoTab;

	public MemoTab() {
		ComponentUtility.addDocument("memo.xml");
		if (ComponentUtility.hasComponent("html"))
			HTMLMenu.addToMenu(getHTMLMenu());

		JMenu timerConfigMenu = new JMenu(Language.get("memo", "memo"));
		timerConfigMenu.add(createTimerConfigMenuItem());
		KronosUI.addToConfigMenu(null);
		KronosUI.addToConfigMenu(timerConfigMenu);

		KronosUI.addToNavPane(KronosUI.createNavButton("memo", "",
				Language.get("memo", "memo"), new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        // Only the first click builds the panel and loads the saved memos; later
                        // clicks show the same panel again.
                        if (memoTab == null)
                            setupLayout();

                        KronosUI.setContentPane(memoTab);
                    }
                }));
	}

	private void setupLayout() {
		JPanel memoTopPanel = new JPanel(new BorderLayout());
		memoTopPanel.add(MemoUtility.getButtonPane(), BorderLayout.NORTH);
		memoTopPanel.add(MemoUtility.getMemoPane(), BorderLayout.CENTER);

		memoTab = new JPanel(new BorderLayout());
		// Placed at NORTH so the memo rows keep their preferred height instead of stretching to
		// fill the tab.
		memoTab.add(memoTopPanel, BorderLayout.NORTH);

		// Must come after getMemoPane, because addMemo adds each loaded memo to that pane.
		MemoUtility.openAllMemo();
	}

	private JPanel createTimerConfigMenuItem() {
		// A stored value that is not a number makes parseInt throw here, during construction.
		int minute = Integer.parseInt(Configuration.getConfig("memo:autosave", "5"));
		// Runs before the tab is ever opened; until then each save does nothing, since saveAllMemo
		// returns while the memo pane is null.
		MemoTimer.startTimer(minute);

		minuteText = new JTextField();
		minuteText.setColumns(5);
		minuteText.setText(String.valueOf(minute));
		minuteText.addFocusListener(new FocusAdapter() {
			@Override
            public void focusLost(FocusEvent fe) {
				// Accepts only positive integers of up to nine digits without a leading zero, such
				// as "10" but not "0" or "05". A valid value is stored, and the old timer is
				// cancelled before a new one starts so two timers never run at once.
				if (minuteText.getText().matches("[1-9][0-9]{0,8}")) {
					int minute = Integer.parseInt(minuteText.getText());
					Configuration.setConfig("memo:autosave", String.valueOf(minute));
					MemoTimer.cancelTimer();

					if (minute > 0)
						MemoTimer.startTimer(minute);

					KronosUI.setTaskBarText(Language.get("kronos", "configok"));
				}
				else {
					// Restores the stored interval, or 5 when none is stored.
					minuteText.setText(Configuration.getConfig("memo:autosave", "5"));
					KronosUI.setTaskBarText(Language.get("kronos", "configerror") + " 1, 2, ...");
				}
            }
		});

		JLabel borderLabel = new JLabel("   " + Language.get("memo", "autosave"));
		JPanel borderPanel = new JPanel();
		borderPanel.setLayout(new BoxLayout(borderPanel, BoxLayout.X_AXIS));
		borderPanel.add(borderLabel);
		borderPanel.add(minuteText);

		return borderPanel;
	}

	private JMenuItem getHTMLMenu() {
		JMenuItem memo = new JMenuItem(Language.get("memo", "memo"));
		memo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
        		// Exports from memo.xml, so edits made since the last save are not included.
        		MemoUtility.exportHTML();
            }
        });
		return memo;
	}
}
