package com.lorladex.kronos.components.reminder;

import com.lorladex.kronos.Language;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Reminder type strings stored in the XML, plus calendar helpers that place occurrences of each
 * type.
 */
class ReminderType {
    //Reminder types constants
    protected static final String ONCE = "once";
    protected static final String HOURLY = "hourly";
    protected static final String DAILY = "daily";
    protected static final String WEEKLY = "weekly";
    protected static final String BIWEEKLY = "biweekly";
    protected static final String FOURWEEKS = "4weeks";
    protected static final String MONTHLY = "monthly";
    protected static final String YEARLY = "yearly";
    
    /**
     * The case order must match the order of getTypes(). Any unknown index falls back to ONCE.
     */
    protected static String getXMLValue(int type) { //Function that maps the JComboBox indexes to the reminder types, which we use for the XML  
        switch (type) {
            case 0:
                return ONCE;
            case 1:
                return HOURLY;
            case 2:
                return DAILY;
            case 3:
                return WEEKLY;
            case 4:
                return BIWEEKLY;
            case 5:
                return FOURWEEKS;
            case 6:
                return MONTHLY;
            case 7:
                return YEARLY;
            default:
                return ONCE;
        }
    }
    
    /**
     * The order here is the JComboBox order that getXMLValue maps back to type strings.
     */
    protected static String[] getTypes() { //Returns a String Array with the available types
        return new String[] { Language.get("reminder", "once"), Language.get("reminder", "hourly"), Language.get("reminder", "daily"), Language.get("reminder", "weekly"), Language.get("reminder", "biweekly"), Language.get("reminder", "4weeks"), Language.get("reminder", "monthly"), Language.get("reminder", "yearly") };
    }
    
    /**
     * Only YEARLY can give true. It does so for the caller's own month and year, or for the same
     * month in a later year; earlier months always give false.
     */
    protected static boolean isAnnualDates(GregorianCalendar gc, int selectedYear, int selectedMonth, String type) { //Function that checks if a yearly reminder falls in the selected month
        boolean isAnnual = false;
        int curYear = gc.get(Calendar.YEAR);
        int curMonth = gc.get(Calendar.MONTH);
        if (selectedYear == curYear && selectedMonth == curMonth) { //If the calendar year and month is the same as the selected one
            if (type.equals(YEARLY)) {
                isAnnual = true;
            }
        } else if (selectedYear > curYear || (selectedYear == curYear && selectedMonth > curMonth)) { //The current calendar selected is in the future
            if (type.equals(YEARLY) && curMonth == selectedMonth) { //The only match we can get is if the month is the same
                isAnnual = true;
            }
        }
        return isAnnual;
    }
    
    /**
     * Returns -1 when the type has no occurrence in the selected month. Otherwise it returns the
     * comparison time and leaves gc moved to the first occurrence, since gc is changed in place.
     */
    protected static long getReminders(GregorianCalendar gc, int selectedYear, int selectedMonth, String type, String title) { //Function that gets a list of reminder occurrences
        boolean isValid = false;
        long compareDate = gc.getTimeInMillis(); //This will be the time of comparison between the current date and the selected calendar's date
        int yearOfCaller = gc.get(Calendar.YEAR); //This is the year of the calendar that called this function
        int monthOfCaller = gc.get(Calendar.MONTH); //This is the month of the calendar that called this function
        if (selectedYear == yearOfCaller && selectedMonth == monthOfCaller) { //If the calendar year and month is the same as the selected one
            if (type.equals(YEARLY)) { //These all equal 1 because those are the dates we want to show the reminders
                isValid = true;
            } else if (type.equals(HOURLY)) { //This is the only one for which we have to check if the date has been entered
                // For hourly reminders, the comparison time is midnight of gc's day.
                gc.set(Calendar.HOUR_OF_DAY, 0);
                gc.set(Calendar.MINUTE, 0);
                gc.set(Calendar.SECOND, 0);
                gc.set(Calendar.MILLISECOND, 0);
                compareDate = gc.getTimeInMillis(); //This will be used to check if the reminder can be added for the selected calendar
                isValid = true;
            } else { //Else we just add a reminder that hasn't been added for today
                isValid = true;
            }
        } else if (selectedYear > yearOfCaller || (selectedYear == yearOfCaller && selectedMonth > monthOfCaller)) { //The current calendar selected is in the future
            if (type.equals(HOURLY)) { //The only case we have to find if we can add a future date to a future hour
                gc.set(Calendar.HOUR_OF_DAY, 0);
                gc.set(Calendar.MINUTE, 0);
                gc.set(Calendar.SECOND, 0);
                gc.set(Calendar.MILLISECOND, 0);
                compareDate = gc.getTimeInMillis();
                // compareDate is taken before this step; only the day changes here, and year and
                // month stay those of the caller.
                gc.set(Calendar.DATE, 1);
                isValid = true;
            } else if (type.equals(DAILY)) { //Here we can pretty much add the date, we just have to start it at the 1st
                gc.set(Calendar.DATE, 1);
                isValid = true;
            } else if (type.equals(WEEKLY)) { //Here we need to find a date where it is the same week day
                int currDay = gc.get(Calendar.DAY_OF_WEEK);
                gc.set(Calendar.YEAR, selectedYear);
                gc.set(Calendar.MONTH, selectedMonth);
                gc.set(Calendar.DATE, 1);
                // At most six steps reach the first matching weekday of the month.
                while (gc.get(Calendar.DAY_OF_WEEK) != currDay) {
                    gc.add(Calendar.DAY_OF_MONTH, 1);
                }
                isValid = true;
            } else if (type.equals(BIWEEKLY)) { //Here we step forward every 2 weeks until we reach the selected month
                // A month has at least 28 days, so a 14-day step cannot jump over the selected
                // month, and the loop always stops inside it.
                while (gc.get(Calendar.YEAR) != selectedYear || gc.get(Calendar.MONTH) != selectedMonth) {
                    gc.add(Calendar.DAY_OF_YEAR, 14);
                    gc.getTimeInMillis();
                }
                isValid = true;
            } else if (type.equals(FOURWEEKS)) { //Here we need to find a date that falls on the same day of the week of the month
                // For example, the second Tuesday maps to the second Tuesday of the selected
                // month.
                int day = gc.get(Calendar.DAY_OF_WEEK);
                int weekDay = gc.get(Calendar.DAY_OF_WEEK_IN_MONTH);
                gc.set(Calendar.YEAR, selectedYear);
                gc.set(Calendar.MONTH, selectedMonth);
                gc.set(Calendar.DAY_OF_WEEK, day);
                gc.set(Calendar.DAY_OF_WEEK_IN_MONTH, weekDay);
                // A fifth weekday the month lacks spills into the next month; stepping back a week
                // gives the month's last such weekday.
                if (selectedMonth != gc.get(Calendar.MONTH)) { //If the months don't match, we'll get a value of the previous week
                    gc.add(Calendar.WEEK_OF_YEAR, -1);
                }
                isValid = true;
            } else if (type.equals(MONTHLY)) { //Here we'll just add the current day
                isValid = true;
            } else if (type.equals(YEARLY) && monthOfCaller == selectedMonth) { //The only match we can get is if the month is the same
                isValid = true;
            }
        }
        return isValid ? compareDate : -1;
    }
    
    /**
     * Changes curDate in place and returns the same object.
     */
    protected static GregorianCalendar getNextTime(String type, GregorianCalendar curDate) { //Function to add the next reminder time
        if (type.equals(ONCE)) { //If it's a one-time reminder, ie: at a particular date, we stop the iteration by adding 1 minute
            curDate.add(Calendar.MINUTE, 1);
        } else if (type.equals(HOURLY)) { //Hourly reminders, ONLY on days, need to be added here
            curDate.add(Calendar.HOUR_OF_DAY, 1);
        } else if (type.equals(DAILY)) { //Daily reminders happen every 24 hours
            curDate.add(Calendar.DAY_OF_YEAR, 1);
        } else if (type.equals(WEEKLY)) { //Weekly reminders happen every 7 days
            curDate.add(Calendar.WEEK_OF_YEAR, 1);
        } else if (type.equals(BIWEEKLY)) { //Biweekly reminders happen every 14 days
            curDate.add(Calendar.WEEK_OF_YEAR, 2);
        } else if (type.equals(FOURWEEKS)) { //Monthly reminders happen every 4 weeks on the same day
            int currDay = curDate.get(Calendar.DAY_OF_WEEK);
            int currWeek = curDate.get(Calendar.DAY_OF_WEEK_IN_MONTH);
            int currMonth = curDate.get(Calendar.MONTH);
            if (currMonth == Calendar.DECEMBER) { //If we are going into a new year, we have to set the year as well
                curDate.set(Calendar.YEAR, curDate.get(Calendar.YEAR)+1);
                curDate.set(Calendar.MONTH, Calendar.JANUARY); //In Java, months for dates and month for intervals start at 0
            }
            else {
                curDate.set(Calendar.MONTH, currMonth + 1);
            }
            curDate.set(Calendar.DAY_OF_WEEK, currDay);
            curDate.set(Calendar.DAY_OF_WEEK_IN_MONTH, currWeek);
            // (currMonth + 1) % 12 turns December (11) into January (0). A missing fifth weekday
            // spills over, and one week back gives the last such weekday.
            if ( curDate.get(Calendar.MONTH) != (currMonth + 1) % 12) {
                curDate.add(Calendar.WEEK_OF_YEAR, -1);
            }
        } else if (type.equals(MONTHLY)) { //Monthly reminders happen on the same day
            int day = curDate.get(Calendar.DATE);
            do {
                // getMaximum gives the largest DATE over all months (31), so for any real day this
                // runs exactly once.
                curDate.add(Calendar.DAY_OF_YEAR, 28);
            } while (curDate.getMaximum(Calendar.DATE) < day);
            //28 because all months have at least 28 days, then we jump ahead until we find 1 that adds the date
            while (curDate.get(Calendar.DATE) != day) { //After the first part, we know the month has at least 28 days, the last iteration(s) will always find a match
               // Example: January 15 + 28 days is February 12, then three steps reach February 15.
               // January 31 + 28 lands in late February and steps on to March 31.
               curDate.add(Calendar.DAY_OF_YEAR, 1);
            }
        } else if (type.equals(YEARLY)) { //Yearly reminders happen every 365 days (366 with 1-2 exceptions). Since we use increments of 1 year, we don't have to find month lengths
            //If the date is February 29th, jump ahead 4 years to the next leap year
            if (curDate.get(Calendar.MONTH) == Calendar.FEBRUARY && curDate.get(Calendar.DATE) == 29) {
               // If the year reached is not a leap year, the add pins the date to February 28.
               curDate.add(Calendar.YEAR, 4);
            }
            else {
               curDate.add(Calendar.YEAR, 1);
            }
        }
        return curDate;
    }
}
