package com.lorladex.kronos.components.sticky;

import com.lorladex.kronos.Language;
import com.lorladex.kronos.inputs.Input;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.MenuElement;

/**
 * A sticky note is a dialog with an Input panel in its corresponding content pane.
 * The dialog is owned by its own invisible frame.
 */
class Sticky extends JDialog
{
	/**
	 * x coord of Sticky
	 */
	protected int x;
	/**
	 * y coord of Sticky
	 */
	protected int y;
	/**
	 * width of Sticky
	 */
	protected int width;
	/**
	 * height of Sticky
	 */
	protected int height;
	/**
	 * Input object in Sticky
	 */
	protected Input currentInput;

	/**
	 * This is a sticky where the input is determined by its given name
	 *
	 * @param name name of input type
	 */
	public Sticky(String name)
	{
		//add sticky to its own invisible frame
		super(new JFrame());
		// setupDialog only attaches listeners; currentInput is read later, when they fire.
		setupDialog();
		setupInput(name, null);
		// Must run after setupInput, because the menu is built on the Input's own popup menu.
		setupPopupMenu();
		setupLayout();
		// Registering here lets saveAll and setVisibleAll reach this sticky, hidden or not.
		StickyUtility.addToList(this);
	}

	/**
	 * This is a sticky where the input is determined by its given name and it has data in it
	 *
	 * @param name name of input type
	 * @param data something to set as the data in the Input type
	 */
	public Sticky(String name, Object data)
	{
		//add sticky to its own invisible frame
		super(new JFrame());
		setupDialog();
		setupInput(name, data);
		setupPopupMenu();
		setupLayout();
		StickyUtility.addToList(this);
	}

	/**
	 * Save the data in the Sticky for the next time we load it
	 */
	protected void save()
	{
		// saveAll calls this before it reads currentInput's XML value; the close handler calls
		// useInput with false instead.
		currentInput.useInput(true);
	}

	/**
	 * Setup size variables once the window is first shown so we know its size
	 */
	private void setupLayout()
	{
		addComponentListener(new ComponentAdapter()
		{
			public void componentShown(ComponentEvent ce)
			{
				x = getX();
				y = getY();
				width = getWidth();
				height = getHeight();
				// Removes itself so only the first show sets the geometry; later moves and resizes
				// are tracked by the listeners in setupDialog.
				removeComponentListener(this);
			}
		});
	}

	/**
	 * Setups up the Input panel
	 *
	 * @param name the name of the Input object we want inside the Sticky
	 * @param data the data to put in the Input object, or null for none
	 */
	private void setupInput(String name, Object data)
	{
		if (data == null)
			currentInput = new Input(name);
		else
			currentInput = new Input(name, data);
		getContentPane().add(currentInput);
	}

	/**
	 * Setup dialog properties
	 */
	private void setupDialog()
	{
		// Must be set before the dialog becomes displayable, which is why it runs in the
		// constructor before any pack or show.
		setUndecorated(true);
		getRootPane().setWindowDecorationStyle(JRootPane.PLAIN_DIALOG);
		// After disposal isDisplayable() is false, so saveAll and setVisibleAll skip the sticky.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent we)
			{
				// The dialog is only disposed after this handler returns, so it must leave the
				// list before saveAll runs or it would be written out again.
				currentInput.useInput(false);
				StickyUtility.removeFromList((Sticky) we.getSource());
				StickyUtility.saveAll();
				// The invisible owner frame got a native peer when the sticky was shown; it is
				// released with it.
				getOwner().dispose();
			}
		});
		addComponentListener(new ComponentAdapter()
		{
			public void componentMoved(ComponentEvent ce)
			{
				// Keeps x and y current so the next save writes the last position.
				x = ((Window) ce.getComponent()).getX();
				y = ((Window) ce.getComponent()).getY();
				setLocation(x, y);
			}

			public void componentResized(ComponentEvent ce)
			{
				width = ((Window) ce.getComponent()).getWidth();
				height = ((Window) ce.getComponent()).getHeight();
				// Keeps the preferred size in step with the window so a later pack does not undo
				// the user's resize.
				setPreferredSize(new Dimension(width, height));
			}
		});
	}

	/**
	 * Setup menu for sticky
	 */
	private void setupPopupMenu()
	{
		JMenuItem componentItem;
		JMenuItem stickItem = new JMenuItem(Language.get("sticky", "stick"));
		stickItem.setActionCommand("stick");
		stickItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The action command holds the toggle state, so the text and command are always
				// switched together.
				if (ae.getActionCommand().equals("stick"))
				{
					setAlwaysOnTop(true);
					((JMenuItem) ae.getSource()).setText(Language.get("sticky", "unstick"));
					((JMenuItem) ae.getSource()).setActionCommand("unstick");
				}
				else
				{
					setAlwaysOnTop(false);
					((JMenuItem) ae.getSource()).setText(Language.get("sticky", "stick"));
					((JMenuItem) ae.getSource()).setActionCommand("stick");
				}
			}
		});
		JMenuItem hideItem = new JMenuItem(Language.get("sticky", "hide"));
		hideItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				setVisible(false);
			}
		});

		JPopupMenu componentPopupMenu = currentInput.getComponentPopupMenu();
		// Clears the Input's own items so the popup holds only the sticky entries added below.
		componentPopupMenu.removeAll();
		//add sticky stuff to components menu
		MenuElement[] menuElementArray = StickyUtility.getMenu().getPopupMenu().getSubElements();
		// getMenu builds a new menu on each call, so these items belong to this sticky alone.
		// Every sub element is a JMenu or JMenuItem, so the cast holds.
		for (int i = 0; i < menuElementArray.length; i++)
		{
			componentItem = (JMenuItem) menuElementArray[i];
			componentPopupMenu.add(componentItem);
		}
		//add extra stuff
		componentPopupMenu.addSeparator();
		componentPopupMenu.add(stickItem);
		componentPopupMenu.add(hideItem);
	}
}
