package com.lorladex.kronos;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A class that provides an interface to the language-specific text found
 * in the /languages/{language}/{name}.xml file
 * 
 */
public class Language implements ContentHandler {
	/**
	 * The currently selected language
	 */
	private static String selectedLang = "";
	
	/**
	 * A reusable XML reader
	 */
	private XMLReader reader;
	
	/**
	 * The key we are looking for when parsing the document
	 */
	private String key = "";
	
	/**
	 * The currently stored value of the found key
	 */
	private String value = "";
	
	/**
	 * If the current element is the one we just found
	 */
	private boolean match = false;
	
	/**
	 * Retrieves the text associated with the given key in the given file, from
	 * the currently selected language.
	 * 
	 * @param xmlFile The file (relative to the languages/{lang} directory) to use
	 * @param key The key to retrieve information for
	 * @return The associated text with the given key, or null if it does not exist
	 */
	public static String get(String xmlFile, String key) {
		// The language is read from the configuration only once. Choosing another language from
		// the menu changes the configuration but not selectedLang during this run.
		if (selectedLang.equals(""))
			selectedLang = Configuration.getConfig("kronos:language", "English");
		
		// Each call builds a new reader and parses from the start. For example, get("kronos",
		// "error") under English reads languages/English/kronos.xml.
		return new Language().parse("languages/" + selectedLang + "/" + xmlFile + ".xml", key);
	}

	/**
	 * Retrieves the languages menu.
	 * @return The generated JMenu
	 */
	protected static JMenu getMenu() {
		JMenu languages = new JMenu(Language.get("kronos", "languages"));
		
		ActionListener listener = new ActionListener() { 
			public void actionPerformed(ActionEvent ev) {
				// The action command is the language folder name. That name is what get later uses
				// as selectedLang.
				Configuration.setConfig("kronos:language", ev.getActionCommand());
			}
		};
		
		String[] langs = new File("languages").list(new ExtensionFilenameFilter("Directory"));
		// Sorting keeps the menu in alphabetical folder-name order.
		Arrays.sort(langs);
		
		ButtonGroup group = new ButtonGroup();
		Language lang = new Language();

		for (int i = 0; i < langs.length; i++) {
			// Each item is labelled in its own language and is preselected when its folder matches
			// selectedLang.
			JRadioButtonMenuItem cur = new JRadioButtonMenuItem(lang.parse("languages/" + langs[i] + "/kronos.xml", "displaylanguage"), langs[i].equals(selectedLang));
			cur.setActionCommand(langs[i]);
			cur.addActionListener(listener);
			
			group.add(cur);
			languages.add(cur);
		}
		
		return languages;
	}
	
	/**
	 * Creates a new instance of Language, and instructs the XML reader to use
	 * itself as its ContentHandler
	 */
	public Language() {
		try {
			if (reader == null) {
				reader = XMLReaderFactory.createXMLReader();
				reader.setContentHandler(this);
				// Do not resolve external entities from language files
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the given language xml document for the given key
	 * 
	 * @param filename The file to parse
	 * @param lookup The key to retrieve
	 * @return The associated text with the given key, or null if it does not exist
	 */
	public String parse(String filename, String lookup) {
		try {
			match = false;
			value = "";
			key = lookup;

			try (FileInputStream in = new FileInputStream(filename)) {
				reader.parse(new InputSource(in));
			}
		} catch (SAXException e) {
			// The handler throws "Done" to stop parsing once the value is found. That is the
			// normal exit, not an error.
			if (!e.getMessage().equals("Done"))
				e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A missing key and an empty value both come back as null.
			return (value.length() == 0 ? null : value);
		}
	}
	
	// ContentHandler Methods
	
	public void setDocumentLocator(Locator locator) {}

	public void startDocument() throws SAXException {}

	public void endDocument() throws SAXException {}

	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {}

	public void endPrefixMapping(String prefix)
			throws SAXException {}

	public void startElement(String namespaceURI,
			String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("entry")) {
			// match stays set from a matching entry until the next character data arrives.
			if (atts.getValue("key").equals(key))
				match = true;
		}
	}

	public void endElement(String namespaceURI,
			String localName, String qName)
			throws SAXException {}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (match) {
			// Only this first chunk of text is kept, because parsing stops right after it.
			value = new StringBuilder().append(ch, start, length).toString();
			throw new SAXException("Done");
		}
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {}

	public void processingInstruction(String target,
			String data) throws SAXException {}

	public void skippedEntity(String name)
			throws SAXException {}
}
