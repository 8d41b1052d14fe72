/*
 * Builds the menu of holiday countries and keeps a shared static list of holiday elements that the
 * calendar reads one month at a time. getMenu scans the holidays folder and reads only each
 * country's name from its dates.xml, using a SAX pass that stops at the first country element. It
 * then adds a check box with that country's flag image. Checked countries are stored as a
 * semicolon-terminated list in the reminder:countryholiday setting, and all their holiday elements
 * are loaded into holidayList. Toggling a box rewrites that setting, reloads the list from scratch
 * and refreshes the calendar, and getHolidays folds the list into per-day reason strings.
 */
package com.lorladex.kronos.components.reminder;

import com.lorladex.kronos.Configuration;
import com.lorladex.kronos.ExtensionFilenameFilter;
import com.lorladex.kronos.KronosUtility;
import com.lorladex.kronos.Language;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

class Holiday implements ContentHandler 
{
  /**
   * Holds the DOM holiday elements of every checked country, shared by all callers; it is filled
   * only through addToHolidayList.
   */
  private static ArrayList holidayList = new ArrayList();
  private XMLReader reader;
  /**
   * Name read by the latest parse; parse returns whatever this field holds.
   */
  private String countryName = "";
  
  protected static JMenu getMenu()
  {
    JMenu menu = new JMenu(Language.get("reminder","importholidays"));
    ActionListener listener = new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        // The action command is the country folder name set on each item in getMenu.
        String name = e.getActionCommand();
        String countryString = Configuration.getConfig("reminder:countryholiday","");
        
        // Adds the country with its ';' terminator when absent and removes it when present, so
        // toggling fr on "de;fr;" leaves "de;".
        if (countryString.indexOf(name+";") == -1)
          Configuration.setConfig("reminder:countryholiday",countryString + name + ";");
        else
          Configuration.setConfig("reminder:countryholiday",countryString.replace(name+";",""));
        
        String[] countries = Configuration.getConfig("reminder:countryholiday","").split(";");
        // The list is rebuilt from the setting rather than patched, which is what drops an
        // unchecked country's holidays.
        holidayList.clear();
        for (int i=0; i<countries.length; i++)
        {
          // An empty setting splits into a single empty string, which would otherwise try to load
          // holidays//dates.xml.
          if (countries[i].equals(""))
            break;
          Document xml = KronosUtility.getFromFile("holidays/"+countries[i]+"/dates.xml");
          addToHolidayList(xml.getElementsByTagName("holiday"));
        }
        // Redraws the calendar so the new holiday set shows at once.
        ReminderTab.dateViewer.refreshCalendar();
      }
    };
    // Each entry the filter returns is treated as a country folder holding dates.xml and flag.gif;
    // sorting keeps the menu in alphabetical order.
    String[] countries = new File("holidays").list(new ExtensionFilenameFilter("Directory"));
    Arrays.sort(countries);
    String countryString = Configuration.getConfig("reminder:countryholiday","");
    StringBuffer flagString = new StringBuffer();
    // One parser instance is reused for every country, and each parse overwrites its countryName.
    Holiday holiday = new Holiday();
    for (int i=0; i<countries.length; i++)
    {
      flagString.append("holidays/").append(countries[i]).append("/flag.gif");
      String name = holiday.parse("holidays/"+countries[i]+"/dates.xml"); 
      ImageIcon flag = new ImageIcon(flagString.toString());
      JCheckBoxMenuItem countryMenuItem = new JCheckBoxMenuItem(name,flag,countryString.indexOf(countries[i]+";") > -1);
      
      // Countries already checked in the setting are loaded while the menu is built, so their
      // holidays show before any toggle.
      if (countryString.indexOf(countries[i]+";") > -1)
      {
        Document xml = KronosUtility.getFromFile("holidays/"+countries[i]+"/dates.xml");
        addToHolidayList(xml.getElementsByTagName("holiday"));
      }
      
      countryMenuItem.setActionCommand(countries[i]);
      countryMenuItem.addActionListener(listener);
      menu.add(countryMenuItem);
      // Empties the reused buffer so the next flag path starts fresh.
      flagString.setLength(0);
    }
    
    return menu;
  }
  
  /**
   * Appends each node, cast to Element, to the shared list without checking for duplicates.
   */
  private static void addToHolidayList(NodeList holidays)
  {
    int count = holidays.getLength();
    for (int i=0; i<count; i++)
    {
      Element e = (Element)holidays.item(i);
      holidayList.add(e);
    } 
  }
  
  /**
   * Returns 31 slots indexed by day minus one, null where no holiday falls. The month argument is
   * zero-based while the XML month attribute is one-based, so month 0 matches month="1". An
   * element with an empty or absent year attribute matches every year.
   */
  protected static String[] getHolidays(int year, int month)
  {
    String[] holidays = new String[31];
    
    if (holidayList.size() > 0)
    {
      int size = holidayList.size();
      for (int i=0; i<size; i++)
      {
        Element element = (Element)holidayList.get(i);
        String elementYear = element.getAttribute("year");
        boolean checkYear = elementYear.length() == 0 || Integer.parseInt(elementYear) == year;
        if (checkYear && Integer.parseInt(element.getAttribute("month")) == month+1) 
        {
          // The reason shown for the day is the text of the element's first child.
          String reason = element.getFirstChild().getNodeValue(); 
          int day = Integer.parseInt(element.getAttribute("day")) - 1;
          
          // Each reason is kept once per day. Wrapping both sides in ", " makes the check match
          // whole entries: with "Easter, Labour Day" a second "Easter" is skipped, while "Day" is
          // still appended.
          if (holidays[day] == null)
            holidays[day] = reason;
          else if ((", " + holidays[day] + ", ").indexOf(", " + reason + ", ") == -1)
            holidays[day] += ", "+reason;
        }
      }
    }
  
    return holidays;
  }

  /**
   * Sets up one SAX reader with this object as its handler; if creation fails the error is printed
   * and reader stays unset.
   */
  public Holiday()
  {
    try
    {
      reader = XMLReaderFactory.createXMLReader();
      reader.setContentHandler(this);
      // Turns off external general and parameter entities, so reading a name does not pull in
      // outside content.
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * The finally block returns countryName even after an exception, so the method never throws and
   * yields whatever name the field holds.
   */
  public String parse(String filename)
  {
    try 
    {
      try (FileInputStream in = new FileInputStream(filename))
      {
        reader.parse(new InputSource(in));
      }
    }
    catch (SAXException e)
    {
      // parsing is stopped on purpose with "Done" once the country name is read
      if (!e.getMessage().equals("Done"))
        e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      return countryName;
    }
  }
  
  public void setDocumentLocator(Locator locator) {}
  
  public void startDocument() throws SAXException {}

  public void endDocument() throws SAXException {} 

  public void startPrefixMapping(String prefix, String uri) throws SAXException {}

  public void endPrefixMapping(String prefix) throws SAXException {} 

  /**
   * Throws the "Done" marker that parse filters out, ending the read at the first country element
   * so the holiday entries after it are not processed.
   */
  public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException 
  {
    if (localName.equals("country")) 
    {
      countryName = attrs.getValue("name");
      throw new SAXException("Done");
    }
  }

  public void endElement(String namespaceURI, String localName, String qName) throws SAXException {}

  public void characters(char[] ch, int start, int length) throws SAXException {} 

  public void ignorableWhitespace(char[] ch, int start, int length)  throws SAXException {} 

  public void processingInstruction(String target, String data) throws SAXException {} 

  public void skippedEntity(String name) throws SAXException {} 
}
