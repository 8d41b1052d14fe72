/*
 * Reads and writes reminder elements in reminder.xml, each holding type, start, end and next times
 * and an input name as attributes, with the input value as text. Missing attributes fall back to
 * defaults. Elements are kept ordered by next time, with a newline text node after each one, and
 * the delete methods remove that node together with the element. The month methods turn the stored
 * reminders into 31 per-day slots for the calendar, and updateReminder moves a reminder's next
 * time past the present.
 */
package com.lorladex.kronos.components.reminder;

import com.lorladex.kronos.components.ComponentUtility;
import com.lorladex.kronos.inputs.Input;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ReminderXMLUtility {

	public static String getType(Element node) {
		String type = node.getAttribute("type");

		// An absent attribute reads as an empty string and is taken as a one-off reminder.
		if (type.equals(""))
			type = "once";

		return type;
	}

	public static long getStartTime(Element node) {
		String start = node.getAttribute("starttime");

		// Missing times read as 0, here and in the end and next getters.
		if (start.equals(""))
			start = "0";

		return Long.parseLong(start);
	}

	public static long getEndTime(Element node) {
		String end = node.getAttribute("endtime");

		if (end.equals(""))
			end = "0";

		return Long.parseLong(end);
	}

	public static long getNextTime(Element node) {
		String next = node.getAttribute("nexttime");

		if (next.equals(""))
			next = "0";

		return Long.parseLong(next);
	}

	public static String getInputName(Element node) {
		String inputName = node.getAttribute("input");

		if (inputName.equals(""))
			inputName = "text";

		return inputName;
	}

	public static String getInputValue(Element node) {
		Text value = (Text) node.getFirstChild();

		// An element without text yields a single space rather than null.
		if (value == null)
			return " ";

		return value.getNodeValue();
	}

	public static Element createXMLElement(String type, long start, long end, long next, Input input) {
		Document doc = ComponentUtility.getDocument("reminder.xml");
		Element reminder = ComponentUtility.createElement("reminder.xml");
		reminder.setAttribute("type", type);
		reminder.setAttribute("starttime", start + "");
		// An end at or before the start is stored as Long.MAX_VALUE, meaning no end; for example,
		// start 5000 with end 5000 stores Long.MAX_VALUE.
		reminder.setAttribute("endtime", (end <= start) ? Long.MAX_VALUE + "" : end + "");
		reminder.setAttribute("nexttime", next + "");
		reminder.setAttribute("input", input.getName());
		reminder.appendChild(doc.createTextNode(input.getXMLValue()));

		return reminder;
	}

	public static int addXMLElement(Element reminder) {
		NodeList nl = ReminderXMLUtility.getNodeList();
		long current = 0;
		int n = 0;
		Document doc = ComponentUtility.getDocument("reminder.xml");
		long time = getNextTime(reminder);

		// Walks forward to the first reminder whose next time is not earlier than the new one; for
		// next times 10, 20, 30 and a new 15, the loop stops with current 20 and n 2, so the
		// element goes before item 1 and 1 is returned.
		while (n < nl.getLength() && time > current) {
			current = getNextTime((Element) nl.item(n));
			++n;
		}

		if (time <= current) {
			doc.getDocumentElement().insertBefore(reminder, nl.item(n - 1));
			doc.getDocumentElement().insertBefore(doc.createTextNode("\n"), nl.item(n));
			// The reminder now stands where item n - 1 stood.
			--n;
		} else {
			// A time later than every stored one is appended, and n then equals the old count, for
			// example 3 for a new 40 after 10, 20, 30.
			doc.getDocumentElement().appendChild(reminder);
			doc.getDocumentElement().appendChild(doc.createTextNode("\n"));
		}

		ComponentUtility.saveDocument("reminder.xml");
		return n;
	}

	public static Element deleteXMLElement(int n) {
		Document doc = ComponentUtility.getDocument("reminder.xml");
		Element reminder = (Element) getNodeList().item(n);
		// Removes the newline node that follows the element, then the element itself.
		doc.getDocumentElement().removeChild(reminder.getNextSibling());
		doc.getDocumentElement().removeChild(reminder);

		ComponentUtility.saveDocument("reminder.xml");
		return reminder;
	}

	public static int deleteXMLElement(Element reminder) {
		Document doc = ComponentUtility.getDocument("reminder.xml");
		NodeList nl = getNodeList();
		// Finds the position by structural equality, so the first equal-looking reminder is the
		// one removed.
		int n = indexOf(reminder);
		doc.getDocumentElement().removeChild(nl.item(n).getNextSibling());
		doc.getDocumentElement().removeChild(nl.item(n));

		ComponentUtility.saveDocument("reminder.xml");
		return n;
	}

	public static StringBuffer[] getAnnualDates(int year, int month) {
		StringBuffer[] sb = new StringBuffer[31];
		GregorianCalendar startDate = new GregorianCalendar();
		NodeList nl = getNodeList();

		for (int i = 0, len = nl.getLength(); i < len; ++i) {
			Element node = (Element) nl.item(i);
			startDate.setTimeInMillis(getStartTime(node));
			String type = getType(node);
			// Runs of whitespace in the input value collapse to single spaces, and names sharing a
			// start day are joined with ", " in that day's slot.
			String name = getInputValue(node).replaceAll("[\\s]+", " ");
			int index = startDate.get(Calendar.DAY_OF_MONTH) - 1;

			if (ReminderType.isAnnualDates(startDate, year, month, type)) {
				if (sb[index] == null)
					sb[index] = new StringBuffer();
				else
					sb[index].append(", ");

				sb[index].append(name);
			}
		}

		return sb;
	}

	public static ArrayList[] getReminders(int year, int month) {
		NodeList nl = getNodeList();
		ArrayList[] reminderArray = new ArrayList[31];
		GregorianCalendar startDate = new GregorianCalendar();

		for (int i = 0, len = nl.getLength(); i < len; ++i) {
			Element node = (Element) nl.item(i);
			long start = getStartTime(node);
			long end = getEndTime(node);
			startDate.setTimeInMillis(start);

			String type = getType(node);

			// IF THE REMINDER IS NOT COMING UP, NEXT TIME = -1
			long nextTime = ReminderType.getReminders(startDate, year, month, type,
					getInputValue(node).replaceAll("[\\s]+", " "));

			// Any other value means the reminder falls in this month and gives the time its slots
			// are checked against.
			if (nextTime > -1) {
				startDate.set(Calendar.MONTH, month);
				startDate.set(Calendar.YEAR, year);
				int index = startDate.get(Calendar.DAY_OF_MONTH) - 1;

				// ONCE A REPEATING REMINDER HAS HAPPENED OR IS DETERMINED TO
				// HAPPEN IN THIS MONTH, THEN MOVE INDEX FORWARD
				while (index < reminderArray.length
						&& CalendarUtility.isBetween(nextTime, end, startDate.getTimeInMillis())) {
					if (reminderArray[index] == null)
						reminderArray[index] = new ArrayList();

					reminderArray[index].add(Integer.valueOf(i));

					// INCREMENT DATE TO SEE IF REPEATING REMINDER OCCURS AGAIN
					if (type.equals("daily") || type.equals("hourly"))
						index = index + 1;
					else if (type.equals("weekly"))
						index = index + 7;
					else if (type.equals("biweekly"))
						index = index + 14;
					else
						index = reminderArray.length;

					// Moves the date to the new slot's day for the next isBetween check; a weekly
					// reminder first placed on day 3 fills slots 2, 9, 16, 23 and 30 while that
					// check holds.
					startDate.set(Calendar.DAY_OF_MONTH, index + 1);
				}
			}
		}

		return reminderArray;
	}

	public static int indexOf(Element reminder) {
		NodeList nl = getNodeList();

		for (int i = 0, len = nl.getLength(); i < len; ++i) {
			Element candidate = (Element) nl.item(i);

			if (reminder.isEqualNode(candidate))
				return i;
		}

		return -1;
	}

	public static Element updateReminder(Element reminder) {
		GregorianCalendar date = new GregorianCalendar();
		long end = getEndTime(reminder);
		long next = getNextTime(reminder);
		String type = getType(reminder);
		boolean updatedOccurred = false;

		date.setTimeInMillis(next);
		// Steps occurrence by occurrence while the time is both in the past and before the end,
		// with next keeping the last past occurrence.
		while (date.getTimeInMillis() < System.currentTimeMillis() && date.getTimeInMillis() < end) {
			next = date.getTimeInMillis();
			date = ReminderType.getNextTime(type, date);
			updatedOccurred = true;
		}

		if (updatedOccurred) {
			// The first occurrence at or after now replaces it only if it is still before the end;
			// otherwise the last past occurrence stays, and the document is saved only when the
			// loop advanced.
			if (date.getTimeInMillis() < end)
				next = date.getTimeInMillis();

			reminder.setAttribute("nexttime", next + "");
			ComponentUtility.saveDocument("reminder.xml");
		}

		return reminder;
	}

	public static NodeList getNodeList() {
		return ComponentUtility.getNodeList("reminder.xml");
	}
}
