/*
 * Shows a dialog listing the reminders of a chosen day, with an input panel above the list that
 * displays the selected reminder. refreshList fills the list model with one row per reminder node
 * and leaves null rows for reminders not named in the given index list. A row index therefore
 * equals the node index that showReminder looks up on selection. The dialog is built once in the
 * constructor and shown again on each non-empty refresh.
 */
package com.lorladex.kronos.components.reminder;

import com.lorladex.kronos.Language;
import com.lorladex.kronos.components.TabsListCellRenderer;
import com.lorladex.kronos.inputs.Input;
import com.lorladex.kronos.inputs.InputUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ReminderPopUp implements ListSelectionListener
{
  private JList reminderList;
  private DefaultListModel reminderListModel;
  private Input currentInput = new Input("text");
  /**
   * Set when a list selection triggers showReminder; the container listener clears it when a
   * component is next added to currentInput.
   */
  private boolean show;
  private JOptionPane popupOptionPane;
  private JPanel popupPane;
  private JDialog popupDialog;
  
  public ReminderPopUp() 
  {
    currentInput.addContainerListener(new ContainerAdapter()
    { 
      public void componentAdded(ContainerEvent evt) 
      {
        if (show) 
        {
          show = false;
        }
      }
    });
    popupPane = new JPanel(new BorderLayout());
    popupPane.add(getReminderInputPanel(),BorderLayout.NORTH);
    popupPane.add(getReminderListScroll(),BorderLayout.SOUTH);
    
    popupOptionPane = new JOptionPane(popupPane,JOptionPane.PLAIN_MESSAGE);
    // The dialog wraps the option pane once and is reused by every refreshList call.
    popupDialog = popupOptionPane.createDialog(null, Language.get("reminder","viewreminders"));
  }
  
  public void valueChanged(ListSelectionEvent evt)
  {
    // Skips intermediate events while the selection is still changing; a cleared selection reports
    // index -1 and is ignored too.
    if (evt.getValueIsAdjusting())
      return;
    else if (reminderList.getSelectedIndex() > -1)
    {
      this.show = true;
      showReminder();
    }
  }
  
  protected JPanel getReminderInputPanel()
  {
    currentInput.setComponentPopupMenu(null);
    return currentInput;
  }
  
  protected JScrollPane getReminderListScroll()
  {
    reminderListModel = new DefaultListModel();
    reminderList = new JList(reminderListModel);
    reminderList.setCellRenderer(new TabsListCellRenderer());
    reminderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    reminderList.addListSelectionListener(this);
    reminderList.setToolTipText(Language.get("reminder","reminderlist"));
    
    JScrollPane list = new JScrollPane(reminderList,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // A width of 1 leaves the width to the layout while asking for a list 200 pixels high.
    list.setPreferredSize(new Dimension(1,200));
    return list;
  }
  
  private void showReminder()
  {
    NodeList reminderNodes = ReminderXMLUtility.getNodeList();
    // Relies on the list holding exactly one row per reminder node, as refreshList builds it.
    Element reminder = (Element)reminderNodes.item(reminderList.getSelectedIndex());
    currentInput.removeAll();
    currentInput.setInput(ReminderXMLUtility.getInputName(reminder),ReminderXMLUtility.getInputValue(reminder));
    currentInput.repaint();
    currentInput.revalidate();
  }
  
  protected void refreshList(ArrayList dates)
  {
    // Clears the input's components and re-renders it from its own name and raw data before the
    // list is rebuilt.
    currentInput.removeAll();
    currentInput.setInput(currentInput.getName(),currentInput.getRawData());
    currentInput.repaint();
    currentInput.revalidate();
    reminderListModel.clear();
    
    // Null or empty dates leave the list cleared and return without opening the dialog.
    if (dates == null || dates.size() == 0)
      return;
    
    NodeList reminderNodes = ReminderXMLUtility.getNodeList();
    int reminderNodeCount = reminderNodes.getLength();
    
    for (int i=0; i<reminderNodeCount; i++)
    {
      Element reminder = (Element)reminderNodes.item(i);
      // Indices in dates are reminder node positions. A reminder is listed only when it is in
      // dates and its input type is known; otherwise a null row keeps positions aligned. With
      // three reminders and dates [0, 2] the rows are text, null, text.
      if (dates.contains(Integer.valueOf(i)) && InputUtility.hasInput(ReminderXMLUtility.getInputName(reminder)))
      {
        Input reminderInput = new Input(ReminderXMLUtility.getInputName(reminder),ReminderXMLUtility.getInputValue(reminder));
        reminderListModel.addElement(reminderInput.getListValue());
      }
      else
        reminderListModel.addElement(null);
    }
    // A dialog made by JOptionPane.createDialog is modal, so this call blocks until the user
    // closes it.
    popupDialog.setVisible(true);
  }
}
