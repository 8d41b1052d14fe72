package com.lorladex.kronos.components.html;

import com.lorladex.kronos.Configuration;
import com.lorladex.kronos.ExtensionFilenameFilter;
import com.lorladex.kronos.KronosUtility;
import com.lorladex.kronos.Language;
import com.lorladex.kronos.components.ComponentUtility;

import java.io.File;

import javax.swing.JFileChooser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps one HTML template document that rows, logo and title are written into before it is saved.
 * setTemplate replaces that document, discarding earlier edits, so it must run before setLogo,
 * setTitle or any row is added. If no table has id "data", rows go to the last table in the
 * template. If the template has no table at all, xmlTable keeps its previous value. setTitle
 * expects a title element in the template. The file chooser is static and shared by every
 * instance. Its starting directory, title and filter are fixed when it is first created.
 */
public class HTMLObject {
	// The XML document this revolves around
	private Document xmlDoc;
	// The table to add rows to
	private Element xmlTable;
	// The file chooser
	private static JFileChooser exportFileChooser;
	
	/**
	 * The constructor
	 */
	public HTMLObject() {
		// Read in the template for use
		setTemplate(Configuration.getConfig("html:template", "components/html/template.htm"));
		// Set the logo to automatic
		setLogo(null, "file://" + KronosUtility.getCurrentPath() + "/images/logo.png");
	}
	
	/**
	 * Allows changing of the template at a later date
	 * @param path Path to the template, read by KronosUtility.getFromFile()
	 */
	public void setTemplate(String path) {
		// Read in the template for use
		xmlDoc = KronosUtility.getFromFile(path);
		// Get the list of tables
		NodeList result = xmlDoc.getElementsByTagName("table");
		// Iterate through to find the table
		for (int i = 0; i < result.getLength(); i++) {
			// Set the active table
			xmlTable = (Element)result.item(i);
			// Is this the data table?
			if (xmlTable.getAttribute("id").equals("data"))
			{
				// Break the iteration
				break;
			}
		}
	}
	
	/**
	 * Creates a new data element from the filename and type provided
	 * @param filename The filename
	 * @param mimeType The MIME type of the data
	 * @return A Node containing the data to be used
	 */
	public Node createDataElement(String filename, String mimeType) {
		// The MIME type is matched by prefix, so a null type throws. Text types show only the file name,
		// not the file contents. The node belongs to the current xmlDoc, so build it after any
		// setTemplate call that precedes the row it goes into.
		Node result = null;
		// Match the MIME type against what is supported
		if (mimeType.startsWith("image/"))
		{
			// Create a new img element
			result = xmlDoc.createElement("img");
			// Set the attributes
			((Element)result).setAttribute("src", "file://" + ComponentUtility.getDataDirectory(true) + "/" + filename);
		}
		else if (mimeType.startsWith("audio/"))
		{
			// Create a new a element
			result = xmlDoc.createElement("a");
			// Set the attributes
			((Element)result).setAttribute("href", "file://" + ComponentUtility.getDataDirectory(true) + "/" + filename);
			// Set the content
			((Element)result).setTextContent("Download");
		}
		else if (mimeType.startsWith("text/"))
		{
			// Create a new text node
			result = xmlDoc.createTextNode(filename);
		}
		else
		{
			// Default
			result = xmlDoc.createTextNode("Not supported");
		}
		// Send back the result
		return result;
	}
	
	/**
	 * Method to change the source of the logo
	 * @param linkURL The URL to link to
	 * @param srcURL The URL for the picture
	 */
	public void setLogo(String linkURL, String srcURL) {
		// The logo is the picture with the id of logo
		NodeList result = xmlDoc.getElementsByTagName("img");
		// Iterate through to hunt for our element
		for (int i = 0; i < result.getLength(); i++) {
			// Get the element to check
			Element xmlLogo = (Element)result.item(i);
			// Check to see if it is the actual one
			if (xmlLogo.getAttribute("id").equals("logo"))
			{
				// Set the src
				xmlLogo.setAttribute("src", srcURL);
				// Break the loop
				break;
			}
		}
		// If there is a URL, modify the link with the id of logo
		if (linkURL != null)
		{
			// Get the list of links
			result = xmlDoc.getElementsByTagName("a");
			// Iterate through to hunt for our element
			for (int i = 0; i < result.getLength(); i++) {
				// Get the element to check
				Element xmlLogo = (Element)result.item(i);
				// Check to see if it is the actual one
				if (xmlLogo.getAttribute("id").equals("logo"))
				{
					// Set the link
					xmlLogo.setAttribute("href", linkURL);
					// Break the loop
					break;
				}
			}
		}
	}
	
	/**
	 * Method to alter the title
	 * @param title The title to set
	 */
	public void setTitle(String title) {
		// Get the span
		NodeList result = xmlDoc.getElementsByTagName("span");
		// Iterate through to hunt for our element
		for (int i = 0; i < result.getLength(); i++) {
			// Get the element to check
			Element xmlSpan = (Element)result.item(i);
			// Check to see if it is the actual one
			if (xmlSpan.getAttribute("id").equals("title"))
			{
				// Set the content
				xmlSpan.setTextContent("Kronos - " + title);
				// Break the loop
				break;
			}
		}
		// Set the page title
		result = xmlDoc.getElementsByTagName("title");
		// Set the content
		((Element)result.item(0)).setTextContent("Kronos - " + title);
	}
	
	/**
	 * Method to add the headings for the data
	 * @param cells The headings
	 */
	public void addHeadings(Object[] cells) {
		// Create the table row
		Element xmlRow = makeRow(cells);
		// Set the class
		xmlRow.setAttribute("class", "heading");
		// Append the row to the document
		xmlTable.appendChild(xmlRow);
		// Insert a newline
		xmlTable.appendChild(xmlDoc.createTextNode("\n"));
	}
	
	/**
	 * Method to add the rows for the data
	 * @param cells The data cells
	 */
	public void addData(Object[] cells) {
		// Append the row to the document
		xmlTable.appendChild(makeRow(cells));
		// Insert a newline
		xmlTable.appendChild(xmlDoc.createTextNode("\n"));
	}
	
	/**
	 * A method to create a row for the table
	 * @param cells The cells to create
	 * @return The element that was created
	 */
	private Element makeRow(Object[] cells) {
		// Create a table row
		Element xmlRow = xmlDoc.createElement("tr");
		// Iterate through and append the cells
		for (int i = 0; i < cells.length; i++)
		{
			// Create the element
			Element xmlCell = xmlDoc.createElement("td");
			// Set the class
			xmlCell.setAttribute("class", "cells");
			// Match the cell item to the object
			if (cells[i] instanceof String)
			{
				// Create a text node
				xmlCell.appendChild(xmlDoc.createTextNode(cells[i].toString()));
			}
			else if (cells[i] instanceof Node)
			{
				// Add the prebuilt node
				xmlCell.appendChild((Node)cells[i]);
			}
			// Append the cell to the row
			xmlRow.appendChild(xmlCell);
		}
		// A cell that is neither a String nor a Node, including null, still produces an empty td,
		// so column positions stay aligned. A Node cell must come from this xmlDoc, because DOM
		// rejects nodes owned by another document. A Node that is already in the tree is moved
		// here. An empty array gives an empty tr.
		return xmlRow;
	}
	
	/**
	 * Method to draw a save file dialog, prompts the user to save extracted HTML
	 * @param defaultFile The file to save as from the beginning
	 */
	public void promptToSave(String defaultFile) {
		// Grab the default directory
		String currentDir = Configuration.getConfig("html:exportpath", ComponentUtility.getDataDirectory(true));
		// Create if null
		if (exportFileChooser == null)
		{
			// Create the chooser
			exportFileChooser = new JFileChooser(currentDir);
			// Set the selection mode
			exportFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// Title it
			exportFileChooser.setDialogTitle(Language.get("html", "html"));
			// Set the default file filter
			exportFileChooser.setFileFilter(new ExtensionFilenameFilter(".htm"));
		}
		// Set the default file
		exportFileChooser.setSelectedFile(new File(defaultFile));
		// The result to hunt for
		int result;
		// The dialog is shown again for as long as it reports an error, so only cancel or approve
		// ends the loop. On approve, the path is the chooser's directory plus the chosen name as
		// typed, with no extension added.
		do
		{
			// Show the dialog
			result = exportFileChooser.showSaveDialog(null);
		}
		while (result == JFileChooser.ERROR_OPTION);
		// Handle the result
		if (result == JFileChooser.APPROVE_OPTION)
		{
			// Get the new current directory
			currentDir = exportFileChooser.getCurrentDirectory().getAbsolutePath();
			// Remember it next time
			Configuration.setConfig("html:exportpath", currentDir);
			// Save the file
			KronosUtility.saveToFile(xmlDoc, currentDir + "/" + exportFileChooser.getSelectedFile().getName());
		}
	}
}
