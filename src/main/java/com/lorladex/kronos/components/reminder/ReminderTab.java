/*
 * Sets up the reminder feature: registers reminder.xml, starts the reminder timer and adds the
 * reminder settings menu and a navigation button. The reminder screen itself is built only when
 * that button is first pressed. The screen joins a ReminderUtility list and editor with a
 * DateViewer calendar. Both are kept in static fields, so Holiday can refresh the calendar and the
 * calendar's day changes can refill the reminder list. Every setting in the menu is read from and
 * written straight back to Configuration under reminder: keys, with booleans stored as "true" or
 * "false".
 */
package com.lorladex.kronos.components.reminder;

import com.lorladex.kronos.Configuration;
import com.lorladex.kronos.ExtensionFilenameFilter;
import com.lorladex.kronos.KronosUI;
import com.lorladex.kronos.Language;
import com.lorladex.kronos.components.ComponentUtility;
import com.lorladex.kronos.components.html.HTMLMenu;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ReminderTab
{
  /**
   * Static so other classes in the package can reach the screen; both stay null until setupLayout
   * runs.
   */
  protected static ReminderUtility reminderUtil;
  protected static DateViewer dateViewer;
  private JCheckBoxMenuItem soundMenuItem;
  private JMenuItem fileMenuItem;
  /**
   * Starts as a path relative to the working directory; the constructor prefixes it with the
   * canonical path of "." to make it absolute.
   */
  protected static String defaultMidi = "/components/reminder/notify.mid";
  private JPanel reminderPane;
  private JTextField presetText;
  
  public ReminderTab()
  {
    ComponentUtility.addDocument("reminder.xml");
    try 
    {
      // If resolving the working directory fails, the error is printed and the path stays
      // relative.
      defaultMidi = new File(".").getCanonicalPath() + defaultMidi;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    ReminderTimer.loadReminderTimer();
    
    // The export item is added only when the html component is present.
    if (ComponentUtility.hasComponent("html"))
      HTMLMenu.addToMenu(getHTMLMenu());
    
    JMenu reminderMenu = new JMenu(Language.get("reminder","reminder"));
    
    reminderMenu.add(Holiday.getMenu());
    reminderMenu.add(createPopupHolidayCheckBox());
    reminderMenu.add(setupSoundMenu());
    reminderMenu.add(setupWeekdayStartMenu());
    reminderMenu.add(createPresetTextField());
    
    KronosUI.addToConfigMenu(null);
    KronosUI.addToConfigMenu(reminderMenu);
    
    KronosUI.addToNavPane(KronosUI.createNavButton("reminder","",Language.get("reminder","reminder"),new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) 
      {
        // Builds the screen on the first press and reuses the same panel afterwards.
        if (reminderPane == null)
          setupLayout();
        KronosUI.setContentPane(reminderPane);
      }
    }));
  }
  
  private void setupLayout()
  {
    reminderUtil = new ReminderUtility();
    dateViewer = new DateViewer();
    dateViewer.addPropertyChangeListener(new PropertyChangeListener(){  //only a day change refreshes the reminder list
      public void propertyChange(PropertyChangeEvent e) 
      {
        // For a day change the new value is the list of reminder indices for that day, which is
        // handed to refreshList.
        String action = e.getPropertyName();
        if (!(action.equals("yearchange") || action.equals("monthchange") || action.equals("daychange") || action.equals("timechange")))
          return;
        else if (action.equals("daychange"))
          reminderUtil.refreshList((ArrayList)e.getNewValue());
      }
    });
    // The input panel and buttons sit above the reminder list, which takes the remaining center
    // space.
    JPanel reminderPopupPane = new JPanel(new BorderLayout());
    reminderPopupPane.add(reminderUtil.getReminderInputPanel(),BorderLayout.NORTH);
    reminderPopupPane.add(reminderUtil.getButtonPane(),BorderLayout.SOUTH);
    JPanel list = new JPanel(new BorderLayout());
    list.add(reminderPopupPane,BorderLayout.NORTH);
    list.add(reminderUtil.getReminderListScroll(),BorderLayout.CENTER);
    
    JPanel switches = new JPanel();
    switches.setLayout(new BoxLayout(switches,BoxLayout.Y_AXIS));
    switches.add(reminderUtil.getReminderTypesPane());
    // Each rigid area adds 10 pixels of vertical space between the switch panes.
    switches.add(Box.createRigidArea(new Dimension(1,10)));
    switches.add(CalendarUtility.getUpcomingTimePane());
    switches.add(Box.createRigidArea(new Dimension(1,10)));
    switches.add(CalendarUtility.getCountdownPane());
    switches.add(Box.createRigidArea(new Dimension(1,10)));
    switches.add(CalendarUtility.getStartTimePane());
    switches.add(Box.createRigidArea(new Dimension(1,10)));
    switches.add(CalendarUtility.getEndTimePane());
    
    JPanel reminderDate = new JPanel(new BorderLayout());
    reminderDate.add(switches,BorderLayout.NORTH);
    reminderDate.add(dateViewer,BorderLayout.SOUTH);
    // Fixes the side column at 220 pixels wide; the height of 1 is left to the border layout.
    reminderDate.setPreferredSize(new Dimension(220,1));
    
    reminderPane = new JPanel();
    reminderPane.setLayout(new BorderLayout());
    reminderPane.add(list,BorderLayout.CENTER);
    reminderPane.add(reminderDate,BorderLayout.EAST);
  }
  
  private JMenu setupSoundMenu() 
  {
    // The configured MIDI file, or the default, is loaded as soon as the menu is built, so the
    // sound is ready before any menu is opened.
    String midiFile = Configuration.getConfig("reminder:midi",defaultMidi);
    String fileName = (new File(midiFile)).getName();
    ReminderTimer.loadMidi(midiFile);
    
    // The label shows only the file name, not its full path.
    soundMenuItem = new JCheckBoxMenuItem(Language.get("reminder","sound")+" "+fileName);
    soundMenuItem.setSelected(Configuration.getConfig("reminder:soundnotify","false").equals("true"));
    soundMenuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Stores the check box state as "true" or "false".
          Configuration.setConfig("reminder:soundnotify",String.valueOf(soundMenuItem.isSelected()));
        }
    });
    
    fileMenuItem = new JMenuItem(Language.get("reminder","choose"));
    fileMenuItem.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent evt) 
        {
          String file = Configuration.getConfig("reminder:midi",defaultMidi);
          // The chooser opens at the current file and limits selection to files that pass the .mid
          // filter.
          JFileChooser midiDialog = new JFileChooser(file);
          midiDialog.setSelectedFile(new File(file));
          midiDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
          midiDialog.setFileFilter(new ExtensionFilenameFilter(".mid"));
          
          // On approval the label, the stored path and the loaded MIDI are all updated together;
          // cancelling changes nothing.
          if ((midiDialog.showOpenDialog((JMenuItem)evt.getSource())) == JFileChooser.APPROVE_OPTION)
          {
            soundMenuItem.setText(Language.get("reminder","sound")+" "+midiDialog.getSelectedFile().getName());
            String midi = midiDialog.getSelectedFile().getPath();
            Configuration.setConfig("reminder:midi",midi);
            ReminderTimer.loadMidi(midi);
          }
        }
    });
    
    JMenu menu = new JMenu(Language.get("reminder","notify"));
    menu.add(soundMenuItem);
    menu.addSeparator();
    menu.add(fileMenuItem);
    
    return menu;
  }
  
  private JCheckBoxMenuItem setupWeekdayStartMenu()
  {
    JCheckBoxMenuItem mondayStart = new JCheckBoxMenuItem(Language.get("reminder","mondaystart"),
        Configuration.getConfig("reminder:mondaystart","false").equals("true"));
    mondayStart.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) 
      {
        // Only stores the choice in the setting; nothing here redraws the calendar.
        Configuration.setConfig("reminder:mondaystart",String.valueOf(((JCheckBoxMenuItem)e.getSource()).isSelected()));
      }
    });
    return mondayStart;
  }
  
  private JPanel createPresetTextField()
  {
    // Preset times are a semicolon-separated list of h:mm or hh:mm values.
    String presets = Configuration.getConfig("reminder:timepresets","0:00;8:00;9:00;12:00;13:00;17:00;18:00;21:00");
    presetText = new JTextField(presets);
    presetText.setColumns(20);
    presetText.addFocusListener(new FocusAdapter(){
      public void focusLost(FocusEvent evt) 
      {
        String presets = presetText.getText();
        // Accepts hours 0 to 23 with one or two digits and minutes 00 to 59, each optionally
        // followed by ";". For example, "8:00;17:30" is stored, while "24:00" is rejected and the
        // field reverts to the stored value. The trailing "*" also lets an empty field pass.
        if (presets.matches("((([01]\\d)|(\\d)|(2[0-3])):[0-5]\\d(;)?)*"))
        {
          Configuration.setConfig("reminder:timepresets",presets);
          KronosUI.setTaskBarText(Language.get("kronos","configok"));
        }
        else
        {
          presetText.setText(Configuration.getConfig("reminder:timepresets","0:00;8:00;9:00;12:00;13:00;17:00;18:00;21:00"));
          KronosUI.setTaskBarText(Language.get("kronos","configerror")+" hh:mm;hh:mm;...");
        }
      }
    });
    JLabel presetLabel = new JLabel("   "+Language.get("reminder","presettimes"));
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
    panel.add(presetLabel);
    panel.add(presetText);
    return panel;
  }
  
  private JCheckBoxMenuItem createPopupHolidayCheckBox()
  {
    // Defaults to checked when no setting exists yet.
    JCheckBoxMenuItem holidayPopup = new JCheckBoxMenuItem(Language.get("reminder","popupholidays"),
        Configuration.getConfig("reminder:popupholiday","true").equals("true"));      
    holidayPopup.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) 
      {
        Configuration.setConfig("reminder:popupholiday",String.valueOf(((JCheckBoxMenuItem)e.getSource()).isSelected()));
      }
    });
    return holidayPopup;
  }
  
  private JMenuItem getHTMLMenu()
  {
    JMenuItem reminderMenu = new JMenuItem(Language.get("reminder","reminder"));
    reminderMenu.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) 
      {
        // Delegates the whole export to ReminderUtility.
        ReminderUtility.exportHTML();
      }
    });
    return reminderMenu;
  }
}
