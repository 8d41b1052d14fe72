package com.lorladex.kronos.components.sticky;

import com.lorladex.kronos.Language;
import com.lorladex.kronos.components.ComponentUtility;
import com.lorladex.kronos.components.html.HTMLObject;
import com.lorladex.kronos.inputs.Input;
import com.lorladex.kronos.inputs.InputUtility;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Contains the methods that manipulate the Stickys
 */
class StickyUtility
{
	/**
	 * List containing all windows
	 */
	private static ArrayList stickyList = new ArrayList();

	/**
	 * Adds the Sticky window to the list
	 *
	 * @param sticky the Sticky window to add
	 */
	protected static void addToList(Sticky sticky)
	{
		// Stickies stay listed while hidden; only the close handler removes them.
		stickyList.add(sticky);
	}

	/**
	 * Remove the Sticky window from the list
	 *
	 * @param sticky the Sticky window to remove
	 */
	protected static void removeFromList(Sticky sticky)
	{
		stickyList.remove(sticky);
	}

	/**
	 * Make a menu with all option for working with stickies
	 *
	 * @return the menu with sticky options
	 */
	protected static JMenu getMenu()
	{
		//new sticky section
		JMenu stickyMenu = new JMenu(Language.get("sticky", "sticky"));
		JMenu newSubMenu = new JMenu(Language.get("sticky", "new"));
		//use the InputUtility to list all the current installed input types
		ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The action command is the input type name set on the item below.
				Sticky s = new Sticky(ae.getActionCommand());
				s.setLocationRelativeTo((JMenuItem) ae.getSource());
				s.pack();
				s.setVisible(true);
				s.toFront();
				s.requestFocus();
			}
		};
		JMenuItem menuItem;
		String[] installedInputsList = InputUtility.getInstalledInputs();
		for (int i = 0; i < installedInputsList.length; i++)
		{
			// The input name serves as both the language section and the key.
			menuItem = new JMenuItem(Language.get(installedInputsList[i], installedInputsList[i]));
			menuItem.setActionCommand(installedInputsList[i]);
			//add the process listener
			menuItem.addActionListener(actionListener);
			newSubMenu.add(menuItem);
		}
		stickyMenu.add(newSubMenu);
		//save all section
		menuItem = new JMenuItem(Language.get("sticky", "saveall"));
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				saveAll();
			}
		});
		stickyMenu.add(menuItem);
		//show all section
		menuItem = new JMenuItem(Language.get("sticky", "showall"));
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				setVisibleAll(true);
			}
		});
		stickyMenu.add(menuItem);
		//hide all section
		menuItem = new JMenuItem(Language.get("sticky", "hideall"));
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				setVisibleAll(false);
			}
		});
		stickyMenu.add(menuItem);
		return stickyMenu;
	}

	/**
	 * Save all the stickys to the sticky xml file
	 */
	protected static void saveAll()
	{
		// The file is rebuilt from scratch on every save. Each addXMLElement also writes it, so it
		// is written once per sticky as well.
		StickyXMLUtility.eraseAllXMLData();
		int length = stickyList.size();
		Sticky sticky;
		for (int i = 0; i < length; i++)
		{
			sticky = (Sticky) stickyList.get(i);
			// Hidden stickies are still displayable and are saved. Only disposed ones are skipped.
			if (sticky.isDisplayable())
			{
				// Must precede createXMLElement so the stored value comes from the sticky's
				// current input.
				sticky.save();
				StickyXMLUtility.addXMLElement(StickyXMLUtility.createXMLElement(sticky.x, sticky.y, sticky.width, sticky.height, sticky.currentInput));
			}
		}
	}

	/**
	 * Make all stickys visible/invisible
	 *
	 * @param visible true to set all windows visible, false for invisible
	 */
	private static void setVisibleAll(boolean visible)
	{
		int length = stickyList.size();
		Sticky sticky;
		for (int i = 0; i < length; i++)
		{
			sticky = (Sticky) stickyList.get(i);
			if (sticky.isDisplayable())
			{
				sticky.setVisible(visible);
				if (visible)
					sticky.toFront();
			}
		}
	}

	/**
	 * Displays the saved dialogs in the sticky xml file
	 */
	protected static void openAll()
	{
		//open all saved stickies
		// Each new Sticky adds itself to stickyList, so no separate registration is needed
		// here.
		NodeList nodes = StickyXMLUtility.getNodeList();
		Element ent;
		Sticky sticky;
		int xCoord;
		int yCoord;
		int width;
		int height;
		String inputName;
		String inputValue;
		for (int i = 0, len = nodes.getLength(); i < len; i++)
		{
			// A sticky that fails to load is reported, and the later ones still open.
			try
			{
				ent = (Element) nodes.item(i);
				//get geometry values
				xCoord = StickyXMLUtility.getXCoord(ent);
				yCoord = StickyXMLUtility.getYCoord(ent);
				width = StickyXMLUtility.getWidth(ent);
				height = StickyXMLUtility.getHeight(ent);
				inputName = StickyXMLUtility.getInputName(ent);
				inputValue = StickyXMLUtility.getInputValue(ent);
				//create and display the dialog
				sticky = new Sticky(inputName, inputValue);
				// Calls useInput(true) on the loaded data, the same step saveAll takes before
				// reading an input.
				sticky.save();
				// Position and size are set before showing, so the componentShown listener records
				// these values.
				sticky.setLocation(xCoord, yCoord);
				sticky.setPreferredSize(new Dimension(width, height));
				sticky.pack();
				sticky.setVisible(true);
				sticky.toFront();
				sticky.requestFocus();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Export the stickys to the HTML file format
	 */
	protected static void exportHTML()
	{
		// Does nothing unless the html component is installed.
		if (ComponentUtility.hasComponent("html"))
		{
			HTMLObject htmlObject = new HTMLObject();
			htmlObject.setTitle(Language.get("sticky", "sticky"));
			htmlObject.addHeadings(new String[]{Language.get("sticky", "sticky")});
			// Reads the saved file, not the open windows, so changes made since the last save are
			// not exported.
			NodeList nodes = StickyXMLUtility.getNodeList();
			Element ent;
			for (int i = 0; i < nodes.getLength(); i++)
			{
				ent = (Element) nodes.item(i);
				Input input = new Input(StickyXMLUtility.getInputName(ent), StickyXMLUtility.getInputValue(ent));
				htmlObject.addData(new Object[]{htmlObject.createDataElement(input.getXMLValue(), input.getMimeType())});
			}
			htmlObject.promptToSave("sticky.htm");

		}
	}
}
