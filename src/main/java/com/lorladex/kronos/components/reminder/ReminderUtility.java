/*
 * Builds the reminder tab's Swing controls (input panel, type filter combo, button toolbar and
 * reminder list) and handles their actions by editing the reminder XML through ReminderXMLUtility,
 * rescheduling ReminderTimer and redrawing the list and calendar. The list model keeps one row per
 * reminder node, so a selected row index is used directly as the node index for showing, changing
 * and deleting. The show flag, the last deleted element and the current input are shared between
 * the list, combo and container listeners to decide which buttons are enabled. The getters for the
 * list, combo and toolbar must all run before any action or input change, because the listeners
 * use the fields they create.
 */
package com.lorladex.kronos.components.reminder;

import com.lorladex.kronos.KronosUI;
import com.lorladex.kronos.Language;
import com.lorladex.kronos.components.ComponentUtility;
import com.lorladex.kronos.components.TabsListCellRenderer;
import com.lorladex.kronos.components.html.HTMLObject;
import com.lorladex.kronos.components.sticky.StickyMenu;
import com.lorladex.kronos.inputs.Input;
import com.lorladex.kronos.inputs.InputUtility;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ReminderUtility implements ActionListener {

	private JList reminderList;
	private DefaultListModel reminderListModel;

	private JButton addButton;
	private JButton deleteButton;
	private JButton recoverButton;
	private JButton changeButton;
	private JButton searchButton;
	private JButton refreshButton;
	private JComboBox typeCombo;

	/**
	 * Last element removed by Delete, kept so Recover can re-insert it; each delete replaces it,
	 * and a recover clears it, which is what every recover-button check tests.
	 */
	private Element xmlDelete;
	private Input currentInput = new Input("text");
	private Input deletedInput;

	/**
	 * Set just before showReminder fills the input so the container listener switches to edit
	 * mode; any other fill finds it false and the buttons switch to search mode.
	 */
	private boolean show;

	public ReminderUtility() {
		// Each component added to the input panel re-evaluates the buttons: after a list
		// selection, change and delete are enabled and search is disabled, otherwise the reverse,
		// and Recover follows whether a deleted element is held.
		currentInput.addContainerListener(new ContainerAdapter() {
			public void componentAdded(ContainerEvent e) {
				if (show) {
					changeButton.setEnabled(true);
					deleteButton.setEnabled(true);
					searchButton.setEnabled(false);
					recoverButton.setEnabled(xmlDelete != null);
					show = false;
				} else {
					changeButton.setEnabled(false);
					deleteButton.setEnabled(false);
					searchButton.setEnabled(true);
					recoverButton.setEnabled(xmlDelete != null);
				}
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		// Marks the list as adjusting so the combo listener does not refilter the list when this
		// method or showReminder changes the type selection.
		reminderList.setValueIsAdjusting(true);
		String action = e.getActionCommand();
		long when = CalendarUtility.getDefaultCalendar().getTimeInMillis();

		if (action.equals("Add"))
			addReminder();
		else if (action.equals("Save"))
			changeReminder();
		else if (action.equals("Delete")) {
			recoverButton.setEnabled(true);
			deleteReminder();
		} else if (action.equals("Recover")) {
			recoverButton.setEnabled(false);
			recoverReminder();
		} else if (action.equals("Search"))
			searchReminder();
		else if (action.equals("Clear")) {
			resetInput();
			refreshList();

			ReminderTab.dateViewer.setTime(when);
		}
		// After every command the calendar fields return to a fresh state: start at now, no end
		// and no countdown (Long.MAX_VALUE), and no type selected.
		CalendarUtility.refreshDateTextField();

		CalendarUtility.setStartTime(when);
		CalendarUtility.setEndTime(Long.MAX_VALUE);
		CalendarUtility.setCountdown(Long.MAX_VALUE);
		typeCombo.setSelectedIndex(-1);

		reminderList.setValueIsAdjusting(false);
	}

	protected JPanel getReminderInputPanel() {
		// The sticky-note item is added to the input's popup menu only when that component is
		// installed.
		if (ComponentUtility.hasComponent("sticky"))
			currentInput.getComponentPopupMenu().add(StickyMenu.createStickyMenuItem());

		return currentInput;
	}

	protected JPanel getReminderTypesPane() {
		typeCombo = new JComboBox(ReminderType.getTypes());
		typeCombo.setSelectedIndex(-1);
		typeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Add stays disabled until a type is chosen.
				addButton.setEnabled(typeCombo.getSelectedIndex() != -1);

				// Filters only on a user's change with no reminder selected, keeping rows whose
				// stored type matches the chosen one; an empty selection (index -1) matches
				// nothing, so the list is emptied.
				if (!reminderList.getValueIsAdjusting() && reminderList.getSelectedIndex() == -1) {
					ArrayList indices = new ArrayList();
					NodeList nl = ReminderXMLUtility.getNodeList();

					for (int i = 0, len = nl.getLength(); i < len; ++i) {
						Element node = (Element) nl.item(i);

						String type = ReminderXMLUtility.getType(node);
						String selected = ReminderType.getXMLValue(typeCombo.getSelectedIndex());
						if (typeCombo.getSelectedIndex() > -1 && type.equals(selected))
							indices.add(Integer.valueOf(i));
					}

					refreshList(indices);
				}
			}
		});

		return KronosUI.createLabelComponent(Language.get("reminder", "remindertype"), typeCombo, "West");
	}

	protected JToolBar getButtonPane() {
		addButton = KronosUI.createButton("images/add.png", "Add", Language.get("kronos", "add"), this);
		// Every button but Search and Clear starts disabled until a type is chosen or a row is
		// selected.
		addButton.setEnabled(false);
		deleteButton = KronosUI.createButton("images/delete.png", "Delete", Language.get("kronos", "delete"), this);
		deleteButton.setEnabled(false);
		changeButton = KronosUI.createButton("images/save.png", "Save", Language.get("kronos", "save"), this);
		changeButton.setEnabled(false);
		recoverButton = KronosUI.createButton("images/recover.png", "Recover", Language.get("kronos", "recover"), this);
		recoverButton.setEnabled(false);
		searchButton = KronosUI.createButton("images/search.png", "Search", Language.get("kronos", "search"), this);
		refreshButton = KronosUI.createButton("images/new.png", "Clear", Language.get("kronos", "clear"), this);

		JToolBar buttonToolBar = new JToolBar();
		buttonToolBar.setFloatable(false);
		buttonToolBar.add(addButton);
		buttonToolBar.add(deleteButton);
		buttonToolBar.add(changeButton);
		buttonToolBar.add(recoverButton);
		buttonToolBar.add(searchButton);
		buttonToolBar.add(refreshButton);

		return buttonToolBar;
	}

	protected JScrollPane getReminderListScroll() {
		reminderListModel = new DefaultListModel();
		// The model is filled before the list is built so the first display already mirrors the
		// XML.
		refreshList();

		reminderList = new JList(reminderListModel);
		reminderList.setCellRenderer(new TabsListCellRenderer());
		reminderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		reminderList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Reacts only once a selection settles; a cleared selection puts the buttons back
				// into search mode.
				if (!e.getValueIsAdjusting()) {
					if (reminderList.getSelectedIndex() > -1) {
						show = true;
						showReminder();
					} else {
						changeButton.setEnabled(false);
						deleteButton.setEnabled(false);
						searchButton.setEnabled(true);
						recoverButton.setEnabled(xmlDelete != null);
					}
				}
			}
		});
		reminderList.setToolTipText(Language.get("reminder", "reminderlist"));

		JScrollPane reminderScrollPane = new JScrollPane(reminderList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		reminderScrollPane.setPreferredSize(new Dimension(1, 100));

		return reminderScrollPane;
	}

	private void addReminder() {
		// When a row is selected, the input is rebuilt from its own raw data before it is stored.
		if (!reminderList.isSelectionEmpty())
			currentInput.setInput(currentInput.getName(), currentInput.getRawData());

		// The start time is stored as both start and next time, so a new reminder first fires at
		// its start.
		Element node = ReminderXMLUtility.createXMLElement(ReminderType.getXMLValue(typeCombo.getSelectedIndex()),
				CalendarUtility.getStartTime(), CalendarUtility.getEndTime(), CalendarUtility.getStartTime(),
				currentInput);

		currentInput.useInput(true);
		// The element is inserted in next-time order, and the returned position serves as both the
		// timer index and the row to scroll to.
		int n = ReminderXMLUtility.addXMLElement(node);
		ReminderTimer.scheduleReminder(node, n);
		ReminderTab.dateViewer.refreshCalendar();

		resetInput();
		refreshList();
		reminderList.ensureIndexIsVisible(n);
	}

	private void changeReminder() {
		// Changing is a delete followed by a fresh insert, so the edited reminder may land on a
		// different row if its next time changed.
		int oldIndex = reminderList.getSelectedIndex();
		ReminderXMLUtility.deleteXMLElement(reminderList.getSelectedIndex());
		ReminderTimer.cancelReminder(oldIndex);
		Element node = ReminderXMLUtility.createXMLElement(ReminderType.getXMLValue(typeCombo.getSelectedIndex()),
				CalendarUtility.getStartTime(), CalendarUtility.getEndTime(), CalendarUtility.getStartTime(),
				currentInput);

		currentInput.useInput(true);
		int n = ReminderXMLUtility.addXMLElement(node);
		ReminderTimer.scheduleReminder(node, n);
		ReminderTab.dateViewer.refreshCalendar();

		resetInput();
		refreshList();
		reminderList.ensureIndexIsVisible(n);
	}

	private void deleteReminder() {
		int n = reminderList.getSelectedIndex();
		// The removed element and a copy of the input are kept for a single-level undo through
		// Recover.
		xmlDelete = ReminderXMLUtility.deleteXMLElement(n);
		ReminderTimer.cancelReminder(n);
		deletedInput = new Input(currentInput.getName(), currentInput.getXMLValue());

		currentInput.useInput(false);
		ReminderTab.dateViewer.refreshCalendar();

		resetInput();
		refreshList();
	}

	private void recoverReminder() {
		// Recover re-inserts at the sorted position for the element's next time, not at its old
		// row.
		int n = ReminderXMLUtility.addXMLElement(xmlDelete);
		ReminderTimer.scheduleReminder(xmlDelete, n);

		deletedInput.useInput(true);
		ReminderTab.dateViewer.refreshCalendar();

		// The current input's raw data is saved before the list refresh and restored afterwards
		// into a rebuilt panel.
		Object oldRaw = currentInput.getRawData();
		refreshList();
		// Clearing the held element makes later button updates leave Recover disabled.
		xmlDelete = null;

		reminderList.ensureIndexIsVisible(n);

		currentInput.removeAll();
		currentInput.setInput(currentInput.getName(), oldRaw);
		currentInput.repaint();
		currentInput.revalidate();
	}

	private void searchReminder() {
		ArrayList indices = new ArrayList();
		NodeList nl = ReminderXMLUtility.getNodeList();

		for (int i = 0, len = nl.getLength(); i < len; ++i) {
			Element node = (Element) nl.item(i);
			// Keeps reminders whose stored input name and value the current input reports as
			// equal.
			if (currentInput.isEqual(ReminderXMLUtility.getInputName(node), ReminderXMLUtility.getInputValue(node)))
				indices.add(Integer.valueOf(i));
		}

		refreshList(indices);
	}

	private void showReminder() {
		// Relies on the row index equalling the node index, which both refreshList methods keep.
		Element node = (Element) ReminderXMLUtility.getNodeList().item(reminderList.getSelectedIndex());

		long start = ReminderXMLUtility.getStartTime(node);
		long end = ReminderXMLUtility.getEndTime(node);
		long next = ReminderXMLUtility.getNextTime(node);

		CalendarUtility.setStartTime(start);
		CalendarUtility.setEndTime(end);
		CalendarUtility.setNextTime(next);
		// The countdown is pointed at the next firing time.
		CalendarUtility.setCountdown(next);

		typeCombo.setSelectedItem(Language.get("reminder", ReminderXMLUtility.getType(node)));

		currentInput.removeAll();
		currentInput.setInput(ReminderXMLUtility.getInputName(node), ReminderXMLUtility.getInputValue(node));
		currentInput.repaint();
		currentInput.revalidate();
	}

	private void resetInput() {
		// Clears the flag so the rebuild below leaves the buttons in search mode.
		show = false;
		currentInput.removeAll();
		currentInput.setInput(currentInput.getName(), null);
		currentInput.repaint();
		currentInput.revalidate();
	}

	/*
	 * UPDATE THE REMINDER JLIST TO MATCH WITH THE CONTENTS OF THE XML DOCUMENT
	 */
	protected void refreshList() {
		reminderListModel.clear();

		NodeList nodeList = ReminderXMLUtility.getNodeList();

		for (int i = 0, len = nodeList.getLength(); i < len; ++i) {
			Element node = (Element) nodeList.item(i);
			// Reminders whose input type is not available get a null row, so rows stay aligned
			// with nodes.
			if (InputUtility.hasInput(ReminderXMLUtility.getInputName(node))) {
				Input input = new Input(ReminderXMLUtility.getInputName(node), ReminderXMLUtility.getInputValue(node));
				reminderListModel.addElement(input.getListValue());
			} else
				reminderListModel.addElement(null);
		}
	}

	/*
	 * ARRAYLIST MUST CONTAIN INTEGERS OF THE NODELIST MEMBERS THAT MATCH THE
	 * SEARCH CRITERIA
	 */
	protected void refreshList(ArrayList indices) {
		// Rebuilds the input panel from its own data first, which also puts the buttons into
		// search mode.
		currentInput.removeAll();
		currentInput.setInput(currentInput.getName(), currentInput.getRawData());
		currentInput.repaint();
		currentInput.revalidate();

		reminderListModel.clear();

		// Null or empty indices leave the list with no rows at all.
		if (indices == null || indices.size() == 0)
			return;

		NodeList nodeList = ReminderXMLUtility.getNodeList();

		for (int i = 0, len = nodeList.getLength(); i < len; ++i) {
			Element node = (Element) nodeList.item(i);

			// Non-matching nodes get null rows so row i still refers to node i; for example, with
			// 4 nodes and indices [1, 3] the model holds null, row, null, row.
			if (indices.contains(Integer.valueOf(i)) && InputUtility.hasInput(ReminderXMLUtility.getInputName(node))) {
				Input input = new Input(ReminderXMLUtility.getInputName(node), ReminderXMLUtility.getInputValue(node));
				reminderListModel.addElement(input.getListValue());
			} else
				reminderListModel.addElement(null);
		}
	}

	protected static void exportHTML() {
		// Exports only when the html component is installed, writing one table row per reminder in
		// document order.
		if (ComponentUtility.hasComponent("html")) {
			HTMLObject html = new HTMLObject();
			html.setTitle(Language.get("reminder", "reminder"));
			html.addHeadings(new String[] { Language.get("reminder", "nextdate"), Language.get("reminder", "reminder"),
					Language.get("reminder", "remindertype"), Language.get("reminder", "startdate"),
					Language.get("reminder", "enddate") });

			NodeList nodeList = ReminderXMLUtility.getNodeList();

			for (int i = 0; i < nodeList.getLength(); ++i) {
				Element node = (Element) nodeList.item(i);
				Input input = new Input(ReminderXMLUtility.getInputName(node), ReminderXMLUtility.getInputValue(node));

				long end = ReminderXMLUtility.getEndTime(node);
				String endDate = "";
				// An end of Long.MAX_VALUE means no end date and is shown as an empty cell.
				if (end < Long.MAX_VALUE)
					endDate = CalendarUtility.getFormattedDate(end);

				html.addData(new Object[] { CalendarUtility.getFormattedDate(ReminderXMLUtility.getNextTime(node)),
						html.createDataElement(input.getXMLValue(), input.getMimeType()),
						Language.get("reminder", ReminderXMLUtility.getType(node)),
						CalendarUtility.getFormattedDate(ReminderXMLUtility.getStartTime(node)), endDate });
			}

			html.promptToSave("reminder.htm");
		}
	}
}
