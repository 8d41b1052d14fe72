/*
 * Read-only calendar built on DateChooser: the grid colours days that have reminders, adds annual
 * dates to tool tips, and a day selection reports that day's reminders. The parent constructor
 * builds every widget, calling this class's overrides along the way; the constructor then switches
 * the spinner to the viewer pattern and fills the grid. Each refreshCalendar reloads the shown
 * month's reminders into hasReminders, which the day and spinner listeners index by day minus one.
 */
package com.lorladex.kronos.components.reminder;

import com.lorladex.kronos.Language;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The DateViewer class is the viewer version of the DateChooser UI component. It overrides several
 * methods so that they are suited to work in view mode rather than edit mode.
 */
class DateViewer extends DateChooser {
	/**
	 * One entry per day of the shown month, indexed by day minus one; null until the first
	 * refreshCalendar.
	 */
	private ArrayList[] hasReminders;

	public DateViewer() {
		super();
		JSpinner.DateEditor editor = (JSpinner.DateEditor)dateSpinner.getEditor();
		editor.getFormat().applyPattern(Language.get("reminder","dateviewerformat"));
		editor.getTextField().setColumns(1);
		// Any exception from committing the new pattern is ignored.
		try { editor.commitEdit(); } catch(Exception e) { /* Ignore */ }
		// The parent constructor never draws the grid, so this call fills it and hasReminders.
		refreshCalendar();		
	}

	@Override
	protected ActionListener getDayActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				int newDay = Integer.parseInt(evt.getActionCommand());
				GregorianCalendar temp = new GregorianCalendar();
				temp.setTime(dateSpinnerModel.getDate());
				temp.set(Calendar.DAY_OF_MONTH, newDay);				
				dateSpinnerModel.setValue(temp.getTime());
				// daychange carries that day's reminder list, which may be null, instead of the
				// day number.
				firePropertyChange("daychange", null, hasReminders[newDay-1]);
			}
		};
	}

	@Override
	protected ChangeListener getSpinnerChangeListener() {
		return new ChangeListener() {
			private Calendar tempCal = Calendar.getInstance();
			public void stateChanged(ChangeEvent e) {
				if(doFireProperty) {
					if(dateSpinnerModel.getCalendarField() == Calendar.YEAR) {
						int oldYear = cal.get(Calendar.YEAR);
						tempCal.setTime(dateSpinnerModel.getDate());
						int newYear = tempCal.get(Calendar.YEAR);
						if(oldYear != newYear) {
							cal.set(Calendar.YEAR, newYear);
							refreshCalendar();
							firePropertyChange("yearchange", oldYear, newYear);
						}						
					} else if(dateSpinnerModel.getCalendarField() == Calendar.DAY_OF_MONTH) {
						tempCal.setTime(dateSpinnerModel.getDate());
						int oldDay = tempCal.get(Calendar.DAY_OF_MONTH);
						firePropertyChange("daychange", null, hasReminders[oldDay-1]);
					} else {
						// Time fields only fire timechange, since the viewer shows no sliders to
						// sync.
						firePropertyChange("timechange", 0, 1);
					}
				}
			}
		};
	}

	@Override
	protected void refreshCalendar() {
		// The parent runs first so holiday and today tips and borders exist before reminder marks
		// are added.
		super.refreshCalendar();
		/* Refresh date information specific to the viewer */
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		hasReminders = ReminderXMLUtility.getReminders(year, month);
		StringBuffer[] annualTips = ReminderXMLUtility.getAnnualDates(year, month);
		int numberOfDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		for(int i=0; i<numberOfDays; i++) {
			highlightDay(i, hasReminders[i] != null, annualTips[i]);
		}
		dayPane.revalidate();
		dayPane.repaint();
	}

	@Override
	protected Component getTimePane() {
		// The parent still builds the sliders and presets because the inherited setTime writes to
		// them; only an empty area is shown.
		super.getTimePane();
		return Box.createRigidArea(new Dimension(0,0));
	}
	
	private void highlightDay(int day, boolean hasReminder, StringBuffer annualTip) {
		StringBuilder toolTip = new StringBuilder();
		// The existing tip is kept so annual dates follow the holiday or today text, joined by ",
		// ".
		if(dayButton[day].getToolTipText() != null) {
			toolTip.append(dayButton[day].getToolTipText());
		}
		// A null foreground restores the default colour on days without reminders.
		dayButton[day].setForeground(hasReminder ? Color.MAGENTA.darker() : null);
		if(annualTip != null) {
			if(toolTip.length() > 0) {
				toolTip.append(", ");
			}
			toolTip.append(annualTip);
			dayButton[day].setBorder(BorderFactory.createLineBorder(Color.RED));
			dayButton[day].setToolTipText(toolTip.toString());
		}
	}	
}
