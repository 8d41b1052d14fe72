package com.lorladex.kronos.components.todo;

import com.lorladex.kronos.Configuration;
import com.lorladex.kronos.KronosUI;
import com.lorladex.kronos.Language;
import com.lorladex.kronos.components.ComponentUtility;
import com.lorladex.kronos.components.TabsListCellRenderer;
import com.lorladex.kronos.components.sticky.StickyMenu;
import com.lorladex.kronos.inputs.Input;
import com.lorladex.kronos.inputs.InputUtility;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class which manages most of To Do
 * 
 */
class ToDoUtility implements ActionListener {

    // Which buttons the interface have.
    private JButton addButton;
    private JButton deleteButton;
    private JButton recoverButton;
    private JButton searchButton;
    private JButton changeButton;
    private JButton refreshButton;

    // Defines the interface progress bar, the to do checklist and its model
    // and the Input (multimedia, input::'text') that will receive user content
    // for each to do.
    private JProgressBar todoProgressBar;
    private JList todoList;
    private DefaultListModel todoListModel;
    /**
     * This one panel is reused. Every show, reset and filter refills it, and the constructor's
     * listener watches it.
     */
    private Input currentInput = new Input("text");

    // Keeps the XML element of a to do item that will be deleted.
    private Element xmlDelete;
    // Keeps the Input that will be deleted.
    private Input deletedInput;

    // True while a to do item selected in the list is being shown;
    // then the change and delete buttons are enabled and search and
    // recover are disabled.
    private boolean show;

    // controllers which are used by the user to determine a to do item.
    private JSpinner todoPrioritySpinner;
    private JComboBox groupComboBox;
    private JComboBox urgencyComboBox;

    public ToDoUtility() {
        // Switches the buttons whenever a component is added to the input pane. The list selection
        // listener sets show just before showToDo refills the pane, so that addition enables Save
        // and Delete. show is then cleared, so any later addition returns to search mode. Recover
        // is enabled only while a deleted element is held.
        currentInput.addContainerListener(new ContainerAdapter() {

            public void componentAdded(ContainerEvent containerEvent) {

                // If a selected to do item is shown, disables search button
                // and enables change button and delete button.
                if (show) {

                    changeButton.setEnabled(true);
                    deleteButton.setEnabled(true);

                    searchButton.setEnabled(false);
                    recoverButton.setEnabled(false);

                    show = false;
                    // If not, enables search button and recover button at
                    // the interface.
                } else {
                    changeButton.setEnabled(false);
                    deleteButton.setEnabled(false);

                    searchButton.setEnabled(true);

                    if (xmlDelete != null) {
                        recoverButton.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * 
     * Main method for handling events for these objects.
     *
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {

        // Avoids that software call another method while this one is
        // running.
        todoList.setValueIsAdjusting(true);
        // Defines what the user wants to do.
        String action = e.getActionCommand();

        // Disables delete button at the interface.
        deleteButton.setEnabled(false);

        // 'Add' action:

        if (action.equals("Add")) {
            addToDo();

            // 'Delete' action:

        } else if (action.equals("Delete")) {

            // Indicates that now will be possible to recover
            // the to do item that was deleted.
            recoverButton.setEnabled(true);

            // Recover is enabled before deleteToDo sets xmlDelete, which the input pane listener
            // checks to keep Recover enabled.
            deleteToDo();

            // 'Recover' action:

        } else if (action.equals("Recover")) {
            // Recover is a single step. xmlDelete is cleared afterwards, and Recover is re-enabled
            // only while xmlDelete is set.
            recoverButton.setEnabled(false);

            // The recovered element goes through the sorted addXMLElement, so it lands by group,
            // urgency and priority, not at its old index.
            recoverToDo();

            // 'Save' action:

        } else if (action.equals("Save")) {
            // changeToDo reads the selected row and both combo boxes before they are reset below.
            changeToDo();

            // 'Search' action:

        } else if (action.equals("Search")) {
            searchToDo();

            // 'Clear' button action:

        } else if (action.equals("Clear")) {
            resetInput();
            // Clear empties the input and shows every item again, undoing a search or filter.
            refreshList();
        }

        // Resets the progress bar.
        todoProgressBar.setValue(0);
        todoProgressBar.setString("0%");

        // Resets the to do item priority.
        todoPrioritySpinner.setValue(1);

        // clear the urgency and group selection.
        urgencyComboBox.setSelectedIndex(-1);
        // These resets fire the combo box listeners. The list is still marked as adjusting, so the
        // listeners only update the Add button and do not filter.
        groupComboBox.setSelectedIndex(-1);

        // Must stay after the combo resets above, or the group and urgency listeners would
        // refilter the list.
        todoList.setValueIsAdjusting(false);
    }

    /**
     * Adds a new XML Element to the XML Document to do with user's
     * item input selected parameters.
     *
     */
    private void addToDo() {

        // If there is a to do item input received, than it will be
        // reset's it respective object, because it can be modified at
        // any time at the interface.
        if (!todoList.isSelectionEmpty()) {
            currentInput.setInput(currentInput.getName(),
                    currentInput.getRawData());
        }

        // Only continues if there is categorized of urgency and group.
        if (groupComboBox.getSelectedIndex() != -1 &&
                urgencyComboBox.getSelectedIndex() != -1) {

            // Builds the new XML to do item with user's selected
            // parameters for the new item.            
            Element newToDo = ToDoXMLUtility.createXMLElement(groupComboBox.getSelectedItem().toString(), 
                urgencyComboBox.getSelectedIndex(), todoPrioritySpinner.getValue().toString(), 
                todoProgressBar.getValue(), currentInput);

            // ensures that the user input will be used.
            currentInput.useInput(true);

            // Receives the index of the to do item element which
            // was added to the XML file.
            int rightIndex = ToDoXMLUtility.addXMLElement(newToDo);

            // Clears the input at the interface.
            resetInput();

            // Adds the new item to the list of to do's that
            // were built and ensures it is visible at the list.
            refreshList();
            // rightIndex is the element's position in the node list. refreshList adds one row per
            // element, so it is also the row index.
            todoList.ensureIndexIsVisible(rightIndex);
        }
    }

    /**
     * Delete an XML element which contains to do data that
     * user has selected at the list.
     *
     */
    private void deleteToDo() {

        // Deletes the XML element at the file and sets it as recoverable.
        xmlDelete = ToDoXMLUtility.deleteXMLElement(todoList.getSelectedIndex());

        // Keeps the input data of the deleted item.
        deletedInput = new Input(currentInput.getName(),
                currentInput.getXMLValue());

        // Does not allow the deleted input for use at the interface.
        currentInput.useInput(false);

        // clears the input at the interface.
        resetInput();

        // Removes the item from the interface's list.
        refreshList();
    }

    /**
     * Recovers a previously deleted item using the XML element
     * and the input objects.
     *
     */
    private void recoverToDo() {

        // Adds the XML element associated with the recoverable 
        // item to the XML document.
        ToDoXMLUtility.addXMLElement(xmlDelete);

        // Recovers the deleted input.
        deletedInput.useInput(true);

        // Gets the input that was at the 'input' at the
        // interface in case clicking 'Recover' was a mistake.
        Object restoreToDo = currentInput.getRawData();

        // Adds the new item to the list of to do's that
        // were built.
        refreshList();

        // resets the XML Element to do item recoverable rule.
        xmlDelete = null;

        // clears the input at the interface.
        currentInput.removeAll();

        // recover the input that was in the 'input' at the interface.        
        currentInput.setInput(currentInput.getName(), restoreToDo);

        // Updates the interface view showing the old input.
        currentInput.repaint();
        currentInput.revalidate();
    }

    /**
     * Changes criteria of a to do item in the XML document using the user
     * parameters from the interface.
     *
     */
    private void changeToDo() {

        // As for a new item, only continues if there is categorized of urgency and group, so an
        // item whose group is no longer configured is kept as it is.
        if (groupComboBox.getSelectedIndex() == -1 ||
                urgencyComboBox.getSelectedIndex() == -1) {
            return;
        }

        // Deletes the to do item that will be replaced.
        ToDoXMLUtility.deleteXMLElement(todoList.getSelectedIndex());

        // Creates a new to do item with new user inputs at the interface.
        Element newToDo = ToDoXMLUtility.createXMLElement(groupComboBox.getSelectedItem().toString(), 
            urgencyComboBox.getSelectedIndex(), todoPrioritySpinner.getValue().toString(), 
            todoProgressBar.getValue(), currentInput);

        // Allows the new to do input data to be used.
        currentInput.useInput(true);

        // Receives the index of the to do XML element to be added
        // to the XML document.
        int rightIndex = ToDoXMLUtility.addXMLElement(newToDo);

        // Clears the old input.
        resetInput();

        // Updates the interface's list.
        refreshList();
        // Deleting and re-adding can move the item when its group, urgency or priority changed.
        // rightIndex is its new row.
        todoList.ensureIndexIsVisible(rightIndex);
    }

    /**
     * Shows a to do item at the interface to be edited or viewed.
     *
     */
    private void showToDo() {

        // Gets the XML to do item element from the file.
        Element xmlElement = (Element) ToDoXMLUtility.getNodeList().item(todoList.getSelectedIndex());

        // Shows the parameters associated with the selected
        // to do item at the interface.
        String todoGroup = ToDoXMLUtility.getGroup(xmlElement);
        // This fires the group listener, but a row is selected, so no filtering runs. A group not
        // among the items leaves the selection unchanged.
        groupComboBox.setSelectedItem(todoGroup);

        int todoUrgency = ToDoXMLUtility.getUrgency(xmlElement);
        // Urgency must lie in 0 to 3, the index range of the urgency box.
        urgencyComboBox.setSelectedIndex(todoUrgency);

        int todoProgress = ToDoXMLUtility.getProgress(xmlElement);
        todoProgressBar.setValue(todoProgress);
        todoProgressBar.setString(todoProgress + "%");

        todoPrioritySpinner.setValue(ToDoXMLUtility.getPriority(xmlElement));

        // Clears the old data inserted at the input, if there
        // is any, and shows the new user selected input.
        currentInput.removeAll();
        currentInput.setInput(ToDoXMLUtility.getInputName(xmlElement),
                ToDoXMLUtility.getInputValue(xmlElement));

        // Updates the current input at the interface.
        currentInput.repaint();
        currentInput.revalidate();
    }

    /**
     * Sets a to do income elements to be filtered in the interface according to them input and parameters.
     * 
     */
    private void searchToDo() {

        ArrayList filteredList = new ArrayList();

        NodeList xmlList = ToDoXMLUtility.getNodeList();
        int total = xmlList.getLength();

        for (int i = 0; i < total; i++) {

            Element xmlElement = (Element) xmlList.item(i);
            // Matches on input content only. Group, urgency and priority take no part in a search.
            if (currentInput.isEqual(ToDoXMLUtility.getInputName(xmlElement),
                    ToDoXMLUtility.getInputValue(xmlElement))) {

                // Node list indices are kept, so refreshList can keep rows aligned with XML
                // positions.
                filteredList.add(Integer.valueOf(i));
            }
        }

        // All income items that are valid through filters are
        // displayed in the interface.
        refreshList(filteredList);
    }

    /**
     * Clears the current input and all associated parameters
     * that user has selected.
     */
    private void resetInput() {

        // Indicates for the rest of system that the input has
        // no relevant data to be saved.
        show = false;

        // Returns the input to its initial state.
        currentInput.removeAll();
        // Null data empties the pane but keeps the current input name.
        currentInput.setInput(currentInput.getName(), null);

        // updates visualization.
        currentInput.repaint();
        currentInput.revalidate();
    }

    /**
     * Searches all XML ordered elements (by group, urgency and priority)
     * at the XML document file that were previously added and displays
     * all at the interface to do list.
     *
     */
    private void refreshList() {

        // One row per element in document order, so a row index is also the element index used by
        // showToDo, deleteToDo and changeToDo.
        todoListModel.clear();

        NodeList xmlList = ToDoXMLUtility.getNodeList();
        int total = xmlList.getLength();

        for (int i = 0; i < total; i++) {

            Element xmlElement = (Element) xmlList.item(i);

            if (InputUtility.hasInput(ToDoXMLUtility.getInputName(xmlElement))) {

                Input currentInput = new Input(ToDoXMLUtility.getInputName(xmlElement),
                        ToDoXMLUtility.getInputValue(xmlElement));
                todoListModel.addElement(currentInput.getListValue());
            } else {
                // An element whose input name is not available still gets a null row, which keeps
                // that alignment.
                todoListModel.addElement(null);
            }
        }
    }

    /**
     * Displays all valid income to do elements in the interface.
     * 
     * @param filteredList income to do items
     */
    protected void refreshList(ArrayList filteredList) {

        currentInput.removeAll();
        currentInput.setInput(currentInput.getName(),
                currentInput.getRawData());
        currentInput.repaint();
        currentInput.revalidate();

        todoListModel.clear();
        // A null or empty filter shows an empty list, not the full one.
        if (filteredList == null || filteredList.size() == 0) {
            return;
        }

        NodeList xmlList = ToDoXMLUtility.getNodeList();
        int total = xmlList.getLength();

        for (int i = 0; i < total; i++) {

            Element xmlElement = (Element) xmlList.item(i);

            // Non-matching positions get null rows, so a selected row still maps to the right
            // element.
            if (filteredList.contains(Integer.valueOf(i)) &&
                    InputUtility.hasInput(ToDoXMLUtility.getInputName(xmlElement))) {

                Input currentInput = new Input(ToDoXMLUtility.getInputName(xmlElement),
                        ToDoXMLUtility.getInputValue(xmlElement));
                todoListModel.addElement(currentInput.getListValue());
            } else {
                todoListModel.addElement(null);
            }
        }
    }

    /**
     * @return the Input at the To Do interface.
     */
    protected JPanel getToDoInputPane() {
        if (ComponentUtility.hasComponent("sticky")) {
            currentInput.getComponentPopupMenu().add(StickyMenu.createStickyMenuItem());
        }
        return currentInput;
    }

    /**
     * Configures a progress bar that lets the user drag to adjust the
     * progress of his to do.
     * 
     * @return Swing object with the progress bar.
     */
    protected JPanel getProgressBar() {
        todoProgressBar = new JProgressBar();
        todoProgressBar.setString("0%");
        todoProgressBar.setStringPainted(true);
        todoProgressBar.setToolTipText(Language.get("todo", "drag"));
        
        todoProgressBar.addMouseMotionListener(new MouseMotionAdapter() {

            public void mouseDragged(MouseEvent e) {

                // Maps the drag position to a percentage rounded down to a multiple of 5. On a
                // 200-pixel bar, x = 137 gives 137 * 100 / 200 = 68, then 68 / 5 * 5 = 65.
                int percent = (e.getX() * 100 / todoProgressBar.getWidth()) / 5 * 5;

                // Dragging past either end of the bar gives values below 0 or above 100, so the
                // result is clamped.
                if (percent < 0) {
                    percent = 0;
                } else if (percent > 100) {
                    percent = 100;
                }
                
                todoProgressBar.setValue(percent);
                todoProgressBar.setString(percent + "%");
            }
        });

        return KronosUI.createLabelComponent(Language.get("todo", "progress"), todoProgressBar, "West");
    }

    /**
     * Sets up the interface to let the user select which 
     * group category will be associated with current to do 
     * that is being added, changed or searched.
     * 
     * @return Swing object.
     */
    protected JPanel getGroupComboBox() {
        // Groups come from the configuration as a semicolon-separated list, with four defaults.
        String todoGroups = Configuration.getConfig("todo:groups", "Home;Office;School;Shopping");

        groupComboBox = new JComboBox(todoGroups.split(";"));
        // Cleared before the listener is added, so no filtering runs during setup.
        groupComboBox.setSelectedIndex(-1);

        groupComboBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // Add needs both a group and an urgency.
                addButton.setEnabled(groupComboBox.getSelectedIndex() != -1 && urgencyComboBox.getSelectedIndex() != -1);

                // Filters only when the group changes while no row is selected and the list is not
                // adjusting. The selections made by showToDo and actionPerformed pass through
                // unfiltered.
                if (!todoList.getValueIsAdjusting() && todoList.getSelectedIndex() == -1) {

                    // Clearing urgency fires the urgency listener, which filters on urgency -1 and
                    // shows nothing. The group filter below then replaces that list.
                    urgencyComboBox.setSelectedIndex(-1);

                    ArrayList filteredList = new ArrayList();

                    NodeList xmlList = ToDoXMLUtility.getNodeList();
                    int total = xmlList.getLength();

                    for (int i = 0; i < total; i++) {

                        Element xmlElement = (Element) xmlList.item(i);
                        String xmlGroup = ToDoXMLUtility.getGroup(xmlElement);

                        Object selectedGroup = groupComboBox.getSelectedItem();

                        // Matches the group name exactly. A cleared group selection yields an
                        // empty list.
                        if (groupComboBox.getSelectedIndex() > -1 && xmlGroup.equals(selectedGroup.toString())) {
                            filteredList.add(Integer.valueOf(i));
                        }
                    }

                    refreshList(filteredList);
                }
            }
        });

        return KronosUI.createLabelComponent(Language.get("todo", "groups"), groupComboBox, "West");
    }

    /**
     * Sets up the interface to let the user select the urgency level
     * of the current to do.
     *
     * @return Swing object.
     */
    protected JPanel getUrgencyComboBox() {
        urgencyComboBox = new JComboBox(new String[]{
            Language.get("todo", "highurgency"),
            Language.get("todo", "mediumurgency"),
            Language.get("todo", "lowurgency"),
            Language.get("todo", "nourgency")
        });
        // As with the group box, cleared before the listener is added.
        urgencyComboBox.setSelectedIndex(-1);

        urgencyComboBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                addButton.setEnabled(groupComboBox.getSelectedIndex() != -1 && urgencyComboBox.getSelectedIndex() != -1);

                if (!todoList.getValueIsAdjusting() && todoList.getSelectedIndex() == -1) {

                    ArrayList filteredList = new ArrayList();

                    NodeList xmlList = ToDoXMLUtility.getNodeList();
                    int total = xmlList.getLength();

                    for (int i = 0; i < total; i++) {

                        Element xmlElement = (Element) xmlList.item(i);
                        String xmlGroup = ToDoXMLUtility.getGroup(xmlElement);
                        int xmlUrgency = ToDoXMLUtility.getUrgency(xmlElement);

                        Object selectedGroup = groupComboBox.getSelectedItem();
                        int selectedUrgency = urgencyComboBox.getSelectedIndex();

                        // Needs a selected group as well as an equal urgency index, so urgency
                        // alone never matches.
                        if (groupComboBox.getSelectedIndex() > -1 && xmlGroup.equals(selectedGroup.toString()) &&
                                xmlUrgency == selectedUrgency) {

                            filteredList.add(Integer.valueOf(i));
                        }
                    }

                    refreshList(filteredList);
                }
            }
        });

        return KronosUI.createLabelComponent(Language.get("todo", "urgency"), urgencyComboBox, "West");
    }

    /**
     * @return Swing object with the priority spinner.
     */
    protected JPanel getPrioritySpinner() {
        // Priority ranges from 1 to 10 in steps of 1. actionPerformed resets it to 1 after every
        // action.
        todoPrioritySpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
        todoPrioritySpinner.setValue(Integer.valueOf(1));

        return KronosUI.createLabelComponent(Language.get("todo", "priority"), todoPrioritySpinner, "West");
    }

    /**
     * @return tool bar with the To Do buttons.
     */
    protected JToolBar getButtonPane() {
        // Each action command must match a branch in actionPerformed. The Clear command belongs to
        // refreshButton.
        addButton = KronosUI.createButton("images/add.png",
                "Add", Language.get("kronos", "add"), this);
        // Add stays disabled until both combo boxes have a selection. Delete, Save and Recover
        // wait for the input pane listener.
        addButton.setEnabled(false);
        deleteButton = KronosUI.createButton("images/delete.png",
                "Delete", Language.get("kronos", "delete"), this);
        deleteButton.setEnabled(false);
        changeButton = KronosUI.createButton("images/save.png",
                "Save", Language.get("kronos", "save"), this);
        changeButton.setEnabled(false);
        recoverButton = KronosUI.createButton("images/recover.png",
                "Recover", Language.get("kronos", "recover"), this);
        recoverButton.setEnabled(false);
        searchButton = KronosUI.createButton("images/search.png",
                "Search", Language.get("kronos", "search"), this);
        refreshButton = KronosUI.createButton("images/new.png",
                "Clear", Language.get("kronos", "clear"), this);

        JToolBar bar = new JToolBar();
        bar.setFloatable(false);

        bar.add(addButton);
        bar.add(deleteButton);
        bar.add(changeButton);
        bar.add(recoverButton);
        bar.add(searchButton);
        bar.add(refreshButton);
        bar.add(Box.createHorizontalGlue());
        return bar;
    }

    /**
     * @return scroll pane holding the to do list.
     */
    protected JScrollPane getToDoListScroll() {
        todoListModel = new DefaultListModel();
        refreshList();

        todoList = new JList(todoListModel);
        todoList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        todoList.setCellRenderer(new TabsListCellRenderer());

        todoList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events and the -1 selection left when the model is cleared.
                if (!e.getValueIsAdjusting() && todoList.getSelectedIndex() > -1) {
                    // Set before showToDo so the input pane listener treats the next added
                    // component as an item being shown.
                    show = true;
                    showToDo();
                }
            }
        });

        JScrollPane listScroller = new JScrollPane(todoList,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // A width of 1 leaves the width to the layout, and the height asks for about 100 pixels.
        listScroller.setPreferredSize(new Dimension(1, 100));
        
        return listScroller;
    }
}
