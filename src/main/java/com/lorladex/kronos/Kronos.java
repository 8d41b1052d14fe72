/*
 * Starts the program. The constructor loads the configuration and applies a Plastic look and feel
 * chosen by a stored theme name. It then sets the default locale, creates the tray icon, and
 * builds the main frame, its menus and the plugin components. Kronos also handles events from the
 * tray icon and the Exit items, either showing the window or removing the tray icon and exiting.
 * The steps run in a fixed order because KronosUI keeps shared static state: the tray icon must
 * exist before the frame is built, and the frame must exist before status text or menus are set.
 */
package com.lorladex.kronos;

import com.jgoodies.looks.FontPolicies;
import com.jgoodies.looks.FontSets;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticTheme;
import com.jgoodies.looks.plastic.theme.ExperienceBlue;
import com.lorladex.kronos.components.ComponentUtility;
import com.lorladex.kronos.inputs.InputUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;

/**Main Kronos class.**/
public class Kronos implements ActionListener {

	private static JFrame progFrame;

	public Kronos() {
		try {
			
			// From here on, everything printed by printStackTrace goes to error.log.
			System.setErr(new PrintStream(new File("error.log")));
			
			/* Parse config at the very beginning. */
			Configuration.parse();

			// -------------- Set Up the Look & Feel --------------
			String theme = Configuration.getConfig("kronos:theme",
					"ExperienceBlue");
			PlasticTheme plasticTheme;
			try {
				// The stored name is a class simple name in the Plastic theme package, such as
				// ExperienceBlue; a name that does not load as a PlasticTheme is reset in the
				// configuration to ExperienceBlue.
				plasticTheme = (PlasticTheme) Class
						.forName(
								"com.jgoodies.looks.plastic.theme." + theme)
						.newInstance();
			} catch (Exception e) {
				Configuration.setConfig("kronos:theme", "ExperienceBlue");
				plasticTheme = new ExperienceBlue();
			}

			PlasticLookAndFeel.setPlasticTheme(plasticTheme);

			PlasticLookAndFeel.setFontPolicy(FontPolicies
					.createFixedPolicy(FontSets.getLogicalFontSet()));
			UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The language and country codes come from Language strings, so formatted dates, such as
		// the about panel's release date, follow the chosen language.
		Locale.setDefault(new Locale(Language.get("kronos", "locale"),
				Language.get("kronos", "country")));

		KronosUtility.setupUtility();

		InputUtility.setupInputs();
		// This must come before getProgFrame, because building the frame calls hasTray, which
		// reads the tray icon created here.
		setupSystemTrayIcon();

		progFrame = KronosUI.getProgFrame();
		KronosUI.setTaskBarText(Language.get("kronos", "loading") + " ...");

		setupMenuBar();

		boolean startupEnabled = Configuration.getConfig("kronos:startup",
				"false").equals("true");

		// The window starts hidden only when a tray icon exists and start-in-tray is on; without a
		// tray it is always shown.
		progFrame.setVisible(!KronosUI.hasTray() || !startupEnabled);
		progFrame.toFront();
		progFrame.requestFocus();

		setupComponents();


		KronosUI.setTaskBarText("");
	}

	public static void main(String[] args) {
		new Kronos();
	}

	public void actionPerformed(ActionEvent ae) {

		// The exit command closes everything; any other action that reaches this listener,
		// including the tray icon's own events, brings the window back.
		if (ae.getActionCommand().equals(Language.get("kronos", "exit")))
			closeWindow();
		else
			showWindow();
	}

	public static void showWindow() {
		// Subtracting ICONIFIED clears only that bit, because the check guarantees it is set; a
		// maximized window stays maximized.
		if ((progFrame.getExtendedState() & JFrame.ICONIFIED) == JFrame.ICONIFIED)
			progFrame.setExtendedState(progFrame.getExtendedState() - JFrame.ICONIFIED);
		progFrame.setVisible(true);
		progFrame.toFront();
		progFrame.requestFocus();
	}

	private void closeWindow() {
		KronosUI.takedownSystemTray();
		progFrame.dispose();
		System.exit(0);
	}

	private void setupMenuBar() {
		/* Setup File menu. */
		JMenuItem item = new JMenuItem(Language.get("kronos", "exit"));
		item.addActionListener(this);
		KronosUI.addToFileMenu(item);

		/* Setup Config menu. */
		setupConfigMenu();

		/* Setup Help menu. */
		item = new JMenuItem(Language.get("kronos", "aboutkronos"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				JOptionPane.showMessageDialog(progFrame, new AuthorPane(), ae
						.getActionCommand(),
						JOptionPane.PLAIN_MESSAGE);
			}
		});
		KronosUI.addToHelpMenu(item);

		item = new JMenuItem(Language.get("kronos", "contact"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				new ContactPane();
			}
		});
		KronosUI.addToHelpMenu(item);
	}

	private void setupComponents() {

		// A result of zero means no component was set up, so the content area shows the notabs
		// message instead.
		if (ComponentUtility.setupComponents() == 0)
			KronosUI.setContentPane(new JLabel(Language.get("kronos",
					"notabs")));

	}

	private void setupSystemTrayIcon() {
		KronosUI.setupSystemTray(this);

		JMenuItem traySubmenu = new JMenuItem(Language.get("kronos",
				"exit"));
		traySubmenu.addActionListener(this);
		KronosUI.addToSystemTrayPopup(traySubmenu);
	}

	private void setupConfigMenu() {

		// -------------- THEME --------------
		String theme = Configuration.getConfig("kronos:theme",
				"ExperienceBlue");
		ButtonGroup group = new ButtonGroup();
		JMenu colorSubmenu = new JMenu(Language.get("kronos", "colortheme"));
		
		ActionListener themeSetter = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Configuration.setConfig("kronos:theme", ae
						.getActionCommand());
			}
		};

		List<PlasticTheme> themeCollection = PlasticLookAndFeel
				.getInstalledThemes();
		for (int i = 0; i < themeCollection.size(); i++) {
			// Strip the "com.jgoodies.looks.plastic.theme." package prefix.
			String themeName = themeCollection.get(i).getClass().getName()
					.substring(33);
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(
					themeCollection.get(i).getName());
			// The action command is the class simple name, the same form the constructor passes to
			// Class.forName, so a selected theme is stored in a form that loads on the next start.
			item.setActionCommand(themeName);
			item.addActionListener(themeSetter);
			if (themeName.equals(theme))
				item.setSelected(true);
			colorSubmenu.add(item);
			group.add(item);
		}

		// -------------- STARTUP --------------
		JCheckBoxMenuItem startupSubmenu = new JCheckBoxMenuItem(
				Language.get("kronos", "startup"));
		boolean hasTray = KronosUI.hasTray();
		// The item can be checked only when a tray exists; without one it is also disabled below,
		// matching the constructor, which never hides the window when there is no tray.
		startupSubmenu.setSelected(hasTray
				&& Configuration.getConfig("kronos:startup", "false")
						.equals("true"));

		startupSubmenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				final String key = "kronos:startup";
				JMenuItem source = (JMenuItem) ae.getSource();
				Configuration.setConfig(key, String.valueOf(source
						.isSelected()));
			}
		});
		startupSubmenu.setEnabled(hasTray);

		// -------------- ADD ALL ITEMS TO SETTINGS HERE --------------
		KronosUI.addToConfigMenu(colorSubmenu);
		KronosUI.addToConfigMenu(startupSubmenu);
		KronosUI.addToConfigMenu(Language.getMenu());
	}

}
