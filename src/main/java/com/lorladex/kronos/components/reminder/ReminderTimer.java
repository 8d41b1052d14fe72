package com.lorladex.kronos.components.reminder;

import com.lorladex.kronos.Configuration;
import com.lorladex.kronos.KronosUI;
import com.lorladex.kronos.Language;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Static holder for reminder scheduling. The futures in scheduleList are meant to line up with
 * reminder positions, so cancelReminder(i) cancels the reminder scheduled at position i. An
 * expired reminder keeps an empty (null) place.
 */
class ReminderTimer {
    //Variables for the timer to handle the reminders
    private static Sequencer notifySeq = null;
    private static JWindow popupDialog = null;
    /**
     * A single thread times every reminder, and each due reminder hands its popup code to the
     * Swing event thread, so two due reminders never run it at the same time.
     */
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private static ArrayList scheduleList = new ArrayList();
    private static ReminderPopUp popupList = new ReminderPopUp();
    /**
     * Applies only to the first reminder scheduled with a passed next time; scheduleReminder sets
     * it to 0 after its first real scheduling, so later overdue reminders fire at once.
     */
    private static int initialDelay = 5000; //If some reminders are overdue, show the popup dialog after 5s
    
    /**
     * The sequencer is opened and set to loop only on the first call; later calls only swap the
     * sequence. Any failure is printed and swallowed, not thrown.
     */
    protected static void loadMidi(String file) { //Load the midi sound file
        try {
            if (notifySeq == null) { //This checks if this is the first time through, in which case we initialize the variables necessary
                notifySeq = MidiSystem.getSequencer();
                notifySeq.open();
                notifySeq.setLoopCount(Sequencer.LOOP_CONTINUOUSLY);
            }
            notifySeq.setSequence(MidiSystem.getSequence(new File(file))); //We load the song into memory
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Collects the reminders whose window from start time to next time contains now, and stores
     * each one's updated element back in the document.
     */
    private static ArrayList getOverdueReminders() { //Goes through the reminder list and checks for reminders which are due
        ArrayList overdueReminders = new ArrayList();
        NodeList itemList = ReminderXMLUtility.getNodeList(); //First we get the list items
        int itemListLength = itemList.getLength();
        Element tmpElement;
        long startTime;
        long endTime;
        long nextTime;
        for (int i=0; i < itemListLength; i++) { //We go through all the reminders
            tmpElement = (Element)itemList.item(i);
            startTime = ReminderXMLUtility.getStartTime(tmpElement);
            endTime = ReminderXMLUtility.getEndTime(tmpElement);
            nextTime = ReminderXMLUtility.getNextTime(tmpElement);
            if (CalendarUtility.isBetween(startTime, System.currentTimeMillis(), nextTime)) { //We check if the current time is between the start of the reminder and the next reminder is due
                overdueReminders.add(ReminderXMLUtility.updateReminder(tmpElement));
            }
        }
        //We now update the XMLDOM with the updated reminders
        int length = overdueReminders.size();
        // Replacement waits until the scan ends, so the first loop's length and indexes stay those
        // of the list as first read.
        for (int i=0; i<length; i++) {
            tmpElement = (Element)overdueReminders.get(i); //This is the updated reminders, now with the next reminder time
            //We delete the old reminder and add the new one in it's place; its timer moves with it
            int oldIndex = ReminderXMLUtility.deleteXMLElement(tmpElement);
            scheduleList.add(ReminderXMLUtility.addXMLElement(tmpElement), scheduleList.remove(oldIndex));
        }
        return overdueReminders;
    }
    
    /**
     * When the end time has passed, nothing is scheduled and the index holds null.
     */
    protected static void scheduleReminder(Element item, int index) { //Function to schedule the reminder
        long endDate = ReminderXMLUtility.getEndTime(item);
        ScheduledFuture<?> future = null;
        if (System.currentTimeMillis() < endDate) { //We check if the end of the reminder has expired
            long nextScheduledDate = ReminderXMLUtility.getNextTime(item);
            // Turns the absolute next time into a delay. For example, a next time 60000 ms ahead
            // fires in 60 s; a past one uses initialDelay (5000, then 0).
            nextScheduledDate = nextScheduledDate - System.currentTimeMillis();
            if (nextScheduledDate < 0) {
                nextScheduledDate = initialDelay;
            }
            initialDelay = 0; //This will not run again
            future = scheduler.schedule(new Runnable() { //This is the code that gets run when the reminder is due
                public void run() {
                    // The popup is built and shown on the event thread, where See and Ignore
                    // change it too.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // The popup is built lazily, the first time any reminder fires.
                            if (popupDialog == null) {
                                setupLayout(); //This function will create the dialog
                            }
                            // While the popup is showing, further due reminders neither restart the
                            // sound nor show it again. Without a sequencer the popup shows silently.
                            if (!popupDialog.isVisible()) {
                                if (notifySeq != null && !notifySeq.isRunning()) { //This check if there is a sound notification to play
                                    // Read on every firing, so a changed setting takes effect at the
                                    // next reminder; a missing key counts as "false".
                                    if (Configuration.getConfig("reminder:soundnotify", "false").equals("true")) { //We check if there should be a sound notification
                                        notifySeq.start();
                                    }
                                }
                                popupDialog.setVisible(true); //We display the dialog
                            }
                        }
                    });
                }
            }, nextScheduledDate, TimeUnit.MILLISECONDS);
        }
        // An index at or past the end appends; otherwise the future is inserted and later
        // entries shift up by one.
        if (index >= scheduleList.size()) {
            scheduleList.add(future); //We add the scheduled item to the end of the list
        } else {
            scheduleList.add(index, future); //We place in the scheduleList array at the given index
        }
    }
    
    protected static void cancelReminder(int index) { //Function to cancel a reminder that was scheduled
        // Removing shifts later futures down by one; an index out of range throws
        // IndexOutOfBoundsException. A popup already handed to the event thread still shows.
        ScheduledFuture<?> future = (ScheduledFuture<?>)scheduleList.remove(index);
        if (future != null) { //An expired reminder has no timer
            future.cancel(true);
        }
    }
    
    private static void setupLayout() {
        ActionListener buttonPressed = new ActionListener() { //The ActionListener for the buttons
            // Both buttons reschedule the overdue reminders, stop the sound and hide the popup;
            // only the "see" command refreshes the popup list.
            public void actionPerformed(ActionEvent evt) { //Function to run if one the 2 buttons are fired
                //Here all we do is a loop through all the reminders to determine if there are other overdue reminders
                ArrayList overdueReminders = getOverdueReminders();
                int len = overdueReminders.size();
                Element curElement;
                int index;
                for(int i=0; i<len; i++) {
                    curElement = (Element)overdueReminders.get(i);
                    index = ReminderXMLUtility.indexOf(curElement);
                    // After this loop the list holds Integer positions, not Elements, and that is
                    // what refreshList receives.
                    overdueReminders.set(i, Integer.valueOf(index)); //We want to reuse the ArrayList, which at this time contains a list of Elements, but it's easier to keep track of their positions
                    cancelReminder(index); //The timer that fired is replaced by the next one
                    scheduleReminder(curElement, index);
                }
                if (notifySeq != null) { //We stop the notification sound if it was playing
                    notifySeq.stop();
                    // Rewinds so the next start plays from the beginning.
                    notifySeq.setMicrosecondPosition(0);
                }
                if (ReminderTab.reminderUtil != null) { //We refresh the reminder list if the ReminderUtility dialog is open
                    ReminderTab.reminderUtil.refreshList();
                }
                if (evt.getActionCommand().equals("see")) {
                    popupList.refreshList(overdueReminders); //We refresh the ReminderPopUp list objects with the latest overdue reminders
                }
                popupDialog.setVisible(false); //We hide the pop-up dialog
            }
        };
        JButton see = new JButton(Language.get("reminder", "seeoverdue"), new ImageIcon("components/reminder/see.png")); //This button will display the overdue reminders
        see.setActionCommand("see");
        see.addActionListener(buttonPressed);
        see.setVerticalTextPosition(AbstractButton.BOTTOM);
        see.setHorizontalTextPosition(AbstractButton.CENTER);
        JButton ignore = new JButton(Language.get("reminder", "donotseeoverdue"), new ImageIcon("components/reminder/ignore.png")); //The second button which lets the user choose to ignore the reminder for now.
        ignore.addActionListener(buttonPressed);
        ignore.setVerticalTextPosition(AbstractButton.BOTTOM);
        ignore.setHorizontalTextPosition(AbstractButton.CENTER);
        JPanel popupJPanel = new JPanel(new GridLayout(1, 2));
        popupJPanel.add(see);
        popupJPanel.add(ignore);
        popupJPanel.setBorder(BorderFactory.createTitledBorder(Language.get("reminder", "reminder")));
        popupDialog = new JWindow();
        popupDialog.setAlwaysOnTop(true);
        popupDialog.add(popupJPanel);
        popupDialog.pack();
        Point systemTrayLocation = KronosUI.getSystemTrayLocation();
        if (systemTrayLocation == null) { //We could not get the location of the systemTray icon, we use the defaults
            popupDialog.setLocationRelativeTo(null); //centers the window based of the primary monitor
        } else {
            Dimension popupSize = popupDialog.getPreferredSize(); //This will get the size of the dialog
            Dimension maxScreenSize = Toolkit.getDefaultToolkit().getScreenSize(); //This will get the size of the current monitor
            
            // Example: screen height 1080 and tray y 1050 give 1080 - 1050 - 16 = 14.
            int taskbarHeight = maxScreenSize.height - systemTrayLocation.y - 16; //-16 because the Y-coordinate is lower than the actual taskbar
            int popupXLocation = maxScreenSize.width - popupSize.width; //This is the bottom-right location where we want to display the dialog
            // Continuing the example, a popup 100 high gives y = 1050 - 14 - 100 = 936; x places
            // its right edge on the screen's right edge.
            int popupYLocation = systemTrayLocation.y - taskbarHeight - popupSize.height;
            popupDialog.setLocation(popupXLocation, popupYLocation);
        }
    }
    
    /**
     * Schedules each reminder with its document position as its scheduleList index.
     */
    protected static void loadReminderTimer () {
        NodeList itemList = ReminderXMLUtility.getNodeList();
        int length = itemList.getLength();
        for(int i=0; i<length; i++) {
            scheduleReminder((Element)itemList.item(i), i);
        }
    }
}
