/*
 * Swing panel for picking a date and time: a month combo and date spinner on top, a grid of day
 * buttons in the middle and hour and minute sliders with a preset list at the side. The field cal
 * tracks the month drawn in the grid, while the spinner, month combo and sliders hold the selected
 * moment that getTime reads back. Listeners on those widgets keep them in step and report changes
 * as property change events named daychange, monthchange, yearchange and timechange. The
 * doFireProperty flag is cleared whenever code pushes values into the widgets, so their listeners
 * skip those updates. Subclasses override the listener factories, getTimePane and refreshCalendar
 * to change behaviour.
 */
package com.lorladex.kronos.components.reminder;

import com.lorladex.kronos.Configuration;
import com.lorladex.kronos.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The DateChooser class is a date and time picker.
 * The DateViewer class expands on its functionality for the reminder viewer.
 */
class DateChooser extends JPanel {
	protected JComboBox  monthCombo;
	protected SpinnerDateModel dateSpinnerModel;
	/**
	 * Created once in getDayPane and re-added to the grid on each refresh; index i shows day i+1.
	 */
	protected JButton[] dayButton = new JButton[31];
	protected JPanel dayPane;
	protected GregorianCalendar cal;
	protected boolean doFireProperty;
	/**
	 * Set only when the "reminder:mondaystart" setting is exactly "true".
	 */
	protected boolean mondayFirst;
	protected JSpinner dateSpinner;
	protected JSlider hourSlider, minuteSlider;
	protected JFormattedTextField timeText;
	protected JComboBox presetsCombo;

	public DateChooser() {
		super(new BorderLayout());
		setBorder(BorderFactory.createEtchedBorder());
		doFireProperty = true;
		cal = new GregorianCalendar();
		// Seconds and milliseconds are zeroed so picked times fall on whole minutes.
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		mondayFirst = Configuration.getConfig("reminder:mondaystart", "false").equals("true");
		// getDatePane, getDayPane and getTimePane create the widgets that setTime and
		// refreshCalendar use; the day grid stays empty until refreshCalendar first runs, for
		// example through setTime.
		add(getDatePane(), BorderLayout.NORTH);
		add(getDayPane(), BorderLayout.CENTER);
		add(getTimePane(), BorderLayout.EAST);
		String[] holidays = Holiday.getHolidays(cal.get(Calendar.YEAR), 
				cal.get(Calendar.MONTH));
		// Holiday arrays are indexed by day minus one; the popup appears when today has an entry
		// and "reminder:popupholiday" is "true", its default.
		if(Configuration.getConfig("reminder:popupholiday", "true").equals("true") && 
				holidays[cal.get(Calendar.DAY_OF_MONTH)-1] != null) {
			JOptionPane.showMessageDialog(null, Language.get("reminder", "today")+":\n"+holidays[cal.get(Calendar.DAY_OF_MONTH)-1]);
		}		
	}
	
	/**
	 * Takes the spinner's date, replaces its month with the combo's index and returns epoch
	 * milliseconds, leaving cal set to that moment.
	 */
	protected long getTime() {
		cal.setTime(dateSpinnerModel.getDate());
		cal.set(Calendar.MONTH, monthCombo.getSelectedIndex());
		return cal.getTimeInMillis();
	}
	
	/**
	 * Keeps the selected date and replaces only hour and minute, e.g. (17, 0) on 3 March 09:45
	 * gives 3 March 17:00.
	 */
	protected void setTime(int hour, int minute) {
		GregorianCalendar temp = new GregorianCalendar();
		temp.setTimeInMillis(getTime());
		temp.set(Calendar.HOUR_OF_DAY, hour);
		temp.set(Calendar.MINUTE, minute);
		setTime(temp.getTimeInMillis());
	}	
	
	protected void setTime(long time) {
		GregorianCalendar temp = new GregorianCalendar();
		temp.setTimeInMillis(time);
		getTime();		
		// With the flag off, the slider, combo and spinner listeners ignore the values set below,
		// so they neither call back into setTime nor fire events.
		doFireProperty = false;
		monthCombo.setSelectedIndex(temp.get(Calendar.MONTH));
		dateSpinnerModel.setValue(temp.getTime());
		hourSlider.setValue(temp.get(Calendar.HOUR_OF_DAY));
		minuteSlider.setValue(temp.get(Calendar.MINUTE));
		cal.setTimeInMillis(time);
		refreshCalendar();
		doFireProperty = true;
	}

	protected ActionListener getDayActionListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The action command is the button's text, the day number 1 to 31.
				int newDay = Integer.parseInt(evt.getActionCommand());
				GregorianCalendar temp = new GregorianCalendar();
				temp.setTime(dateSpinnerModel.getDate());
				temp.set(Calendar.DAY_OF_MONTH, newDay);				
				dateSpinnerModel.setValue(temp.getTime());
				firePropertyChange("daychange", null, newDay);
			}
		};
	}

	protected ActionListener getMonthActionListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Skips programmatic changes and reselection of the month already shown.
				if(doFireProperty && cal.get(Calendar.MONTH) != monthCombo.getSelectedIndex()) {
					int oldMonth = cal.get(Calendar.MONTH);
					int newMonth = monthCombo.getSelectedIndex();
					// cal moves to the new month before the grid is redrawn, and listeners get the
					// old and new month indexes.
					cal.set(Calendar.MONTH,newMonth);
					refreshCalendar();
					firePropertyChange("monthchange", oldMonth, newMonth);
				}
			}
		};
	}

	protected ChangeListener getSpinnerChangeListener() {
		return new ChangeListener() {
			private Calendar tempCal = Calendar.getInstance();
			public void stateChanged(ChangeEvent e) {
				if(doFireProperty) {
					// getCalendarField is the field the spinner steps by, so which branch runs
					// depends on the part of the date being edited.
					if(dateSpinnerModel.getCalendarField() == Calendar.YEAR) {
						int oldYear = cal.get(Calendar.YEAR);
						tempCal.setTime(dateSpinnerModel.getDate());
						int newYear = tempCal.get(Calendar.YEAR);
						if(oldYear != newYear) {
							// Only a change of year redraws the grid; stepping inside the same
							// year fires nothing.
							cal.set(Calendar.YEAR, newYear);
							refreshCalendar();
							firePropertyChange("yearchange", oldYear, newYear);
						}						
					} else if(dateSpinnerModel.getCalendarField() == Calendar.DAY_OF_MONTH) {
						tempCal.setTime(dateSpinnerModel.getDate());
						int oldDay = tempCal.get(Calendar.DAY_OF_MONTH);
						firePropertyChange("daychange", null, oldDay);
					} else {
						tempCal.setTime(dateSpinnerModel.getDate());
						// Sliders are moved with the flag off so the time listener does not call
						// setTime, and the preset goes back to "--" because the time was set by
						// hand.
						doFireProperty = false;
						hourSlider.setValue(tempCal.get(Calendar.HOUR_OF_DAY));
						minuteSlider.setValue(tempCal.get(Calendar.MINUTE));
						presetsCombo.setSelectedIndex(0);
						doFireProperty = true;
						firePropertyChange("timechange", 0, 1);
					}
				}
			}
		};
	}
	
	protected ChangeListener getTimeChangeListener() {
		return new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if(doFireProperty) {
					// Both sliders use this listener, and each change rebuilds the time from both
					// slider values.
					setTime(hourSlider.getValue(), minuteSlider.getValue());
					presetsCombo.setSelectedIndex(0);
					firePropertyChange("timechange", 0, 1);
				}		
			}
		};
	}

	protected Component getTimePane() {
		// Range 0 to 23, inverted so 0 sits at the top.
		hourSlider = new JSlider(JSlider.VERTICAL, 0, 23, 12);
		hourSlider.setPreferredSize(new Dimension(20,1));
		hourSlider.setInverted(true);
		hourSlider.addChangeListener(getTimeChangeListener());
		minuteSlider = new JSlider(JSlider.VERTICAL, 0, 59, 0);
		minuteSlider.setInverted(true);
		minuteSlider.setPreferredSize(new Dimension(20,1));
		minuteSlider.addChangeListener(getTimeChangeListener());
		JPanel sliderPane = new JPanel(new GridLayout(1,2));
		sliderPane.add(hourSlider);
		sliderPane.add(minuteSlider);
		
		String presets = Configuration.getConfig("reminder:timepresets", "0:00;8:00;9:00;12:00;13:00;17:00;18:00;21:00");
		// "--" at index 0 is the no-preset entry that manual time changes select; choosing it does
		// nothing.
		presets = "--;"+presets;
		presetsCombo = new JComboBox<String>(new DefaultComboBoxModel<String>(presets.split(";")));
		presetsCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if(doFireProperty) {
					if(presetsCombo.getSelectedIndex() > 0) {
						// Each preset is hour:minute, e.g. "17:00" gives setTime(17, 0).
						String[] selected = presetsCombo.getSelectedItem().toString().split(":");
						setTime(Integer.parseInt(selected[0]), Integer.parseInt(selected[1]));
						firePropertyChange("timechange", 0, 1);
					}
				}
			}			
		});
		
		JPanel whole = new JPanel(new BorderLayout());
		whole.add(sliderPane, BorderLayout.CENTER);
		whole.add(presetsCombo, BorderLayout.SOUTH);
		return whole;
	}

	private JPanel getDatePane() {
		DateFormatSymbols symbols = new DateFormatSymbols();
		// getMonths returns 13 names, the last empty for the Gregorian calendar; removing it
		// leaves indexes 0 to 11 matching Calendar.MONTH.
		monthCombo = new JComboBox<String>(symbols.getMonths());
		monthCombo.removeItemAt(12);
		monthCombo.setMaximumRowCount(12);
		// Selected before the listener is added, so this selection fires nothing.
		monthCombo.setSelectedIndex(cal.get(Calendar.MONTH));
		monthCombo.addActionListener(getMonthActionListener());
		ListCellRenderer renderer = monthCombo.getRenderer(); 
		// The default combo renderer is a JLabel, which allows the cast for right alignment.
		JLabel rendererLabel = ((JLabel)renderer);
		rendererLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		dateSpinnerModel = new SpinnerDateModel();
		dateSpinner = new JSpinner(dateSpinnerModel);
		dateSpinner.addChangeListener(getSpinnerChangeListener());		

		JSpinner.DateEditor editor = new JSpinner.DateEditor(dateSpinner); 
		editor.getFormat().applyPattern(Language.get("reminder","calendardate"));
		editor.getTextField().setBackground(null);
		editor.getTextField().setBorder(BorderFactory.createEmptyBorder());
		// Width is the pattern's length without whitespace plus two columns.
		editor.getTextField().setColumns(Language.get("reminder","calendardate").replaceAll("\\s", "").length()+2);
		dateSpinner.setEditor(editor);
		
		doFireProperty = false;
		// The flag is off so the spinner listener ignores this initial value.
		dateSpinnerModel.setValue(cal.getTime());
		doFireProperty = true;
		
		JPanel monthYearPane = new JPanel();
		monthYearPane.setLayout(new BoxLayout(monthYearPane,BoxLayout.X_AXIS));
		monthYearPane.add(monthCombo);
		monthYearPane.add(dateSpinner);
		return monthYearPane;
	}

	private JPanel getDayPane() {		
		JPanel datePane = new JPanel();
		datePane.setLayout(new BoxLayout(datePane,BoxLayout.Y_AXIS));
		String[] weekdays = null;
		if(!mondayFirst) {
			weekdays = new String[]{
				Language.get("reminder","sunday"), 
				Language.get("reminder","monday"), 
				Language.get("reminder","tuesday"), 
				Language.get("reminder","wednesday"), 
				Language.get("reminder","thursday"), 
				Language.get("reminder","friday"), 
				Language.get("reminder","saturday"), };
		} else {
			weekdays = new String[]{
					Language.get("reminder","monday"), 
					Language.get("reminder","tuesday"), 
					Language.get("reminder","wednesday"), 
					Language.get("reminder","thursday"), 
					Language.get("reminder","friday"), 
					Language.get("reminder","saturday"), 
					Language.get("reminder","sunday"), };
		}
		
		JPanel dayOfWeekLabelPane = new JPanel(new GridLayout(1, weekdays.length));
		for(int i=0; i < weekdays.length; i++) {
			JLabel dayOfWeekLabel = new JLabel(weekdays[i], JLabel.CENTER);
			dayOfWeekLabel.setForeground(Color.GRAY);
			dayOfWeekLabelPane.add(dayOfWeekLabel);
		}
		datePane.add(dayOfWeekLabelPane);
		
		ActionListener dayActionListener = getDayActionListener();
		for(int i=0;i<dayButton.length;i++) {
			dayButton[i] = new JButton(String.valueOf(i+1));
			dayButton[i].addActionListener(dayActionListener);
			dayButton[i].setBorder(BorderFactory.createEmptyBorder());
		}

		dayPane = new JPanel();
		// Six rows of seven cells hold the leading spacers, the day buttons and the trailing
		// spacers.
		dayPane.setLayout(new GridLayout(6,7));
		datePane.add(dayPane);
		return datePane;
	}

	protected void refreshCalendar() {
		dayPane.removeAll();
		Dimension space = new Dimension(20, 20);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int start = 1;
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7 and the loop adds firstDayOfWeek minus one
		// spacers; Monday-first shifts it, so Sunday becomes 7 (6 spacers) and Wednesday 4 becomes
		// 3 (2 spacers).
		int firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		if(mondayFirst) {
			if(start == firstDayOfWeek) {
				firstDayOfWeek = 7;
			} else {
				firstDayOfWeek--;
			}
		}
		for(int i=start; i<firstDayOfWeek; i++) {
			dayPane.add(Box.createRigidArea(space));
		}		

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		String[] holidays = Holiday.getHolidays(year, month);
		// Only the month's real length, 28 to 31, of the 31 buttons goes into the grid.
		int numberOfDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		for(int i=0; i<numberOfDays; i++) {
			highlightDay(i, holidays[i]);
			dayPane.add(dayButton[i]);
			// roll wraps within the month, so after the last day cal is back on day 1 with month
			// and year unchanged.
			cal.roll(Calendar.DAY_OF_MONTH, 1);
			// Clears a today colour left over from an earlier month.
			dayButton[i].setBackground(null); /* Default button color */
		}
		
		/* Highlight today if necessary */
		Calendar today = Calendar.getInstance();
		int todayDay = today.get(Calendar.DAY_OF_MONTH) - 1;
		// Today's button gets "today" in front of any holiday tip and a blue background.
		if(today.get(Calendar.MONTH) == month && today.get(Calendar.YEAR) == year) {
			String oldToolTip = dayButton[todayDay].getToolTipText();
			String todayTip = Language.get("reminder","today")+(oldToolTip != null ? ": "+oldToolTip : "");
			dayButton[todayDay].setToolTipText(todayTip);
			dayButton[todayDay].setBackground(new Color(102, 153, 255));
		}

		// Trailing spacers number 42 minus the day count minus firstDayOfWeek, e.g. 8 for a 30-day
		// month starting on a Wednesday (4) with Sunday first.
		for(int i=0; i<42-numberOfDays-firstDayOfWeek; i++) {
			dayPane.add(Box.createRigidArea(space));
		}		
		dayPane.revalidate();
		dayPane.repaint();
	}

	/**
	 * Holidays get a red border and tip; other days have both reset so marks from an earlier month
	 * don't carry over.
	 */
	private void highlightDay(int day, String tip) {
		if(tip != null) {
			dayButton[day].setBorder(BorderFactory.createLineBorder(Color.RED));
			dayButton[day].setToolTipText(tip);
		} else {
			dayButton[day].setBorder(BorderFactory.createCompoundBorder(null,null));
			dayButton[day].setToolTipText(null);
		}
	}
}
