package com.lorladex.kronos.components.sticky;

import com.lorladex.kronos.Configuration;
import com.lorladex.kronos.KronosUI;
import com.lorladex.kronos.Language;
import com.lorladex.kronos.components.ComponentUtility;
import com.lorladex.kronos.components.html.HTMLMenu;
import com.lorladex.kronos.inputs.Input;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * This is a sticky component that lets us create Sticky dialogs that resemble post-it sticky notes
 */
public class StickyMenu
{
	/**
	 * TextField to get minute config
	 */
	private JTextField minuteText;

	public StickyMenu()
	{
		// Registers the document before openAll reads it.
		ComponentUtility.addDocument("sticky.xml");
		StickyUtility.openAll();
		if (ComponentUtility.hasComponent("html"))
		{
			HTMLMenu.addToMenu(getHTMLMenu());
		}
		KronosUI.addToFileMenu(null);
		KronosUI.addToFileMenu(StickyUtility.getMenu());
		JMenu configMenu = new JMenu(Language.get("sticky", "sticky"));
		configMenu.add(createTimerConfigMenuItem());
		KronosUI.addToConfigMenu(null);
		KronosUI.addToConfigMenu(configMenu);
	}

	/**
	 * Creates a menu item that opens the invoking Input's data in a new Sticky
	 */
	public static JMenuItem createStickyMenuItem()
	{
		JMenuItem menuItem = new JMenuItem(Language.get("sticky", "makesticky"));
		//add the process listener
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				//move up the tree until we find an input object
				Object obj;
				// The item must sit in a popup menu whose invoker is an Input or lies inside one;
				// the loop walks up the parents until it reaches that Input.
				JComponent comp = (JComponent) ((JPopupMenu) ((JMenuItem) ae.getSource()).getParent()).getInvoker();
				while (!((obj = comp) instanceof Input))
				{
					comp = (JComponent) comp.getParent();
				}
				//create the dialog
				Sticky s = new Sticky(((Input) obj).getName(), ((Input) obj).getRawData());
				s.setLocationRelativeTo(comp);
				// Adds 30 pixels to the component's height, so a 200x120 component gives a 200x150
				// sticky.
				s.setPreferredSize(new Dimension(comp.getWidth(), comp.getHeight() + 30));
				// pack comes after setPreferredSize so the size set above is the one used.
				s.pack();
				s.setVisible(true);
				s.toFront();
				s.requestFocus();
			}
		});
		return menuItem;
	}

	/**
	 * Gets the item menu used for config option
	 */
	private JPanel createTimerConfigMenuItem()
	{
		//[1-9][0-9]{0,8} - match all numbers of up to nine digits except 0 as the first one
		int minute = Integer.parseInt(Configuration.getConfig("sticky:autosave", "5"));
		//set timer
		StickyTimer.startTimer(minute);
		// Shows the stored value; the timer already runs with it.
		minuteText = new JTextField();
		minuteText.setColumns(5);
		minuteText.setText(String.valueOf(minute));
		minuteText.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent fe)
			{
				// Accepts only positive whole numbers of up to nine digits with no leading zero:
				// "15" passes, "0" and "05" are rejected.
				if (minuteText.getText().matches("[1-9][0-9]{0,8}"))
				{
					int minute = Integer.parseInt(minuteText.getText());
					Configuration.setConfig("sticky:autosave", String.valueOf(minute));
					// The old schedule is cancelled first so only one autosave runs at a time.
					StickyTimer.cancelTimer();
					if (minute > 0)
						StickyTimer.startTimer(minute);
					KronosUI.setTaskBarText(Language.get("kronos", "configok"));
				}
				else
				{
					// Rejected input is replaced by the stored value, so the field never keeps a
					// value that was not applied.
					minuteText.setText(Configuration.getConfig("sticky:autosave", "5"));
					KronosUI.setTaskBarText(Language.get("kronos", "configerror") + " 1, 2, ...");
				}
			}
		});
		JLabel label = new JLabel("   " + Language.get("sticky", "autosave"));
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(label);
		panel.add(minuteText);
		return panel;
	}

	private JMenuItem getHTMLMenu()
	{
		JMenuItem menuItem = new JMenuItem(Language.get("sticky", "sticky"));
		//add the process listener
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				StickyUtility.exportHTML();
			}
		});
		return menuItem;
	}
}
