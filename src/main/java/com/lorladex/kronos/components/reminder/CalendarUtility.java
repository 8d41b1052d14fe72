/*
 * Holds the reminder editor's shared time state and the Swing widgets that show it, all in static
 * fields, so only one set of these panes is live at a time. The get...Pane methods create the
 * countdown field, the upcoming-time field and the start and end toggle buttons, and each must run
 * before the setter that writes into its widget. Setters store a time in epoch milliseconds and
 * repaint its widget, green while the time is still ahead and red once it has passed. Each time
 * button opens a DateChooser in a popup window while it is selected and writes the chosen time
 * back when it is deselected.
 */
package com.lorladex.kronos.components.reminder;

import com.lorladex.kronos.KronosUI;
import com.lorladex.kronos.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The CalendarUtility class is a support class which provides calendar utility functions
 * for the reminder components.
 */
class CalendarUtility {
	private static JTextField countdownText;
	/**
	 * Built once from the language's "dateformat" pattern and shared by getFormattedDate and the
	 * upcoming-time field.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Language.get("reminder", "dateformat"));
	private static JFormattedTextField upcomingTime;
	/**
	 * Epoch milliseconds; an endTime of Long.MAX_VALUE stands for no end time.
	 */
	private static long startTime, endTime, nextTime;
	private static JToggleButton startTimeButton, endTimeButton;
	private static Color futureColor = Color.GREEN.darker();
	private static Color pastColor = Color.RED;

	protected static String getFormattedDate(long time) {
		return simpleDateFormat.format(new Date(time));
	}
	
	/**
	 * Rounds up to the next whole minute, e.g. 10:15:42.300 becomes 10:16:00.000, so a default
	 * time lies just ahead of now.
	 */
	protected static GregorianCalendar getDefaultCalendar() {
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.MINUTE, 1);
		return cal;
	}

	protected static long getStartTime() {
		return startTime;
	}
	
	protected static void setStartTime(long startTime) {
		CalendarUtility.startTime = startTime;
		setButtonText(startTimeButton, CalendarUtility.startTime);
	}
	
	protected static long getEndTime() {
		return endTime;
	}
	
	protected static void setEndTime(long endTime) {
		CalendarUtility.endTime = endTime;
		// The no-end marker shows a single space instead of a formatted far-future date.
		if(CalendarUtility.endTime == Long.MAX_VALUE) {
			endTimeButton.setText(" ");
		} else {
			setButtonText(endTimeButton, CalendarUtility.endTime);
		}
	}
	
	protected static void setNextTime(long nextTime) {
		CalendarUtility.nextTime = nextTime;
		setUpcomingTextField(CalendarUtility.nextTime);
	}

	protected static void setCountdown(long date) {
		if(date == Long.MAX_VALUE) {
			countdownText.setText("");
			return;
		}
		// offset is the sign, -1 for past dates, so the product below is never negative and the
		// past is shown only by the "- " prefix; seconds are dropped by integer division.
		long minutes, offset = date < System.currentTimeMillis() ? -1 : 1;
		minutes = offset * ((date - System.currentTimeMillis())/1000/60);
		// Example: a date 1590 minutes ahead gives days 1, leaving 150 minutes, then hours 2 and
		// minutes 30.
		int days = (int)(minutes/24/60);
		minutes = minutes - days*24*60;
		
		int hours = (int)(minutes/60);
		minutes = minutes - hours*60;
		
		countdownText.setText((offset == -1 ? "- " : "")+String.valueOf(days)+" "+
				Language.get("reminder", "days")+" "+String.valueOf(hours) + 
				" "+Language.get("reminder", "hours")+" "+
				String.valueOf(minutes) + " "+Language.get("reminder", "minutes"));
		countdownText.setDisabledTextColor(offset == -1 ? pastColor : futureColor);
		// Keeps the start of the text in view when it is wider than the field.
		countdownText.setCaretPosition(0);
	}
	
	protected static boolean isBetween(long test, long first, long second) {
		return (second >= first && test == first) || (test <= second && second <= first);
	}
	
	protected static JPanel getCountdownPane() {
		countdownText = new JTextField();
		countdownText.setHorizontalAlignment(SwingConstants.CENTER);
		countdownText.setBorder(BorderFactory.createEmptyBorder());
		countdownText.setEditable(false);
		// Disabled so the text is drawn in the disabled text colour, which setCountdown sets to
		// red or green.
		countdownText.setEnabled(false);
		return KronosUI.createLabelComponent(Language.get("reminder", "nextnotify"), 
				countdownText, BorderLayout.NORTH);
	}

	protected static JPanel getUpcomingTimePane() {
		upcomingTime = new JFormattedTextField(simpleDateFormat);
		upcomingTime.setHorizontalAlignment(SwingConstants.CENTER);
		upcomingTime.setBorder(BorderFactory.createEmptyBorder());
		upcomingTime.setEditable(false);
		upcomingTime.setEnabled(false);
		// setNextTime writes into upcomingTime, so this call must follow the field's creation.
		setNextTime(getDefaultCalendar().getTimeInMillis());	
		return KronosUI.createLabelComponent(Language.get("reminder", "nextdate"), 
				upcomingTime, BorderLayout.NORTH);
	}

	private static void setButtonText(JToggleButton button, long time) {
		button.setText(getFormattedDate(time));
		button.setForeground(System.currentTimeMillis() < time ? futureColor : pastColor);
	}

	private static void setUpcomingTextField(long time) {
		upcomingTime.setValue(new Date(time));
		upcomingTime.setDisabledTextColor(System.currentTimeMillis() < time ? futureColor : pastColor);
	}
	
	protected static void refreshDateTextField() {
		upcomingTime.setValue(null);
	}

	/**
	 * Each call builds a separate listener with its own lazily created popup and DateChooser, so
	 * the start and end buttons never share a picker.
	 */
	private static ActionListener getTimeListener() {
		return new ActionListener() {
			private JWindow dateWindow;
			private DateChooser datePicker;
			@Override
			public void actionPerformed(ActionEvent evt) {
				JToggleButton button = (JToggleButton)evt.getSource();
				boolean isStartTime = button == CalendarUtility.startTimeButton;
				boolean isOpening = button.isSelected();
				if(dateWindow == null) {
					datePicker = new DateChooser();
					dateWindow = new JWindow(KronosUI.getProgFrame());
					dateWindow.getContentPane().add(datePicker);
				}				
				if(isOpening) {
					if(isStartTime) {
						datePicker.setTime(startTime);
					} else {
						// With no end time set, the picker opens at the start time.
						datePicker.setTime(endTime==Long.MAX_VALUE ? startTime : endTime);						
					}						
					dateWindow.pack();
					int buttonWidth = button.getWidth();
					int windowWidth = dateWindow.getWidth();
					// Negative when the window is wider than the button, shifting the window left
					// so its right edge lines up with the button's; the vertical shift puts it
					// just below the button.
					int xoffset = buttonWidth - windowWidth;
					Point location = button.getLocationOnScreen();
					location.translate(xoffset, button.getHeight());
					dateWindow.setLocation(location);
					dateWindow.setVisible(true);
					dateWindow.toFront();
					dateWindow.requestFocus();
				} else {
					if(isStartTime) {
						setStartTime(datePicker.getTime());
					} else {
						long newEndTime = datePicker.getTime();
						// An end at or before the start is stored as no end, e.g. an end equal to
						// the start becomes Long.MAX_VALUE and a blank button.
						if(newEndTime <= startTime) {
							newEndTime = Long.MAX_VALUE;
						}
						setEndTime(newEndTime);
					}					
					dateWindow.setVisible(false);
				}
			}
		};		
	}

	protected static JPanel getStartTimePane() {
		startTimeButton = new JToggleButton();
		// setStartTime writes into startTimeButton, so the button must exist first.
		setStartTime(getDefaultCalendar().getTimeInMillis());
		startTimeButton.addActionListener(getTimeListener());
		return KronosUI.createLabelComponent(Language.get("reminder", "startdate"), 
					startTimeButton, BorderLayout.NORTH);
	}

	protected static JPanel getEndTimePane() {
		endTimeButton = new JToggleButton();
		setEndTime(Long.MAX_VALUE);
		endTimeButton.addActionListener(getTimeListener());
		return KronosUI.createLabelComponent(Language.get("reminder", "enddate"), 
					endTimeButton, BorderLayout.NORTH);
	}
}
