package com.lorladex.kronos.components.sticky;

import com.lorladex.kronos.components.ComponentUtility;
import com.lorladex.kronos.inputs.Input;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * A class that lets us work with the Sticky part of the XML file.
 * Stored in the sticky.xml file
 */
public class StickyXMLUtility
{
	/**
	 * Return the x coord value in the given element for Sticky
	 *
	 * @param element
	 * @return the x coord value
	 */
	public static int getXCoord(Element element)
	{
		// getAttribute returns "" for a missing attribute, which maps to 0. A non-numeric value
		// throws NumberFormatException, which openAll catches.
		String value = element.getAttribute("xcoord");
		//test if we have something to look at
		if (value.equals(""))
			return 0;
		else
			return Integer.parseInt(value);
	}

	/**
	 * Return the y coord value in the given element for Sticky
	 *
	 * @param element
	 * @return the y coord value
	 */
	public static int getYCoord(Element element)
	{
		String value = element.getAttribute("ycoord");
		//test if we have something to look at
		if (value.equals(""))
			return 0;
		else
			return Integer.parseInt(value);
	}

	/**
	 * Return the width value in the given element for Sticky
	 *
	 * @param element
	 * @return the width value
	 */
	public static int getWidth(Element element)
	{
		// A missing width defaults to 100. The same default applies to height.
		String value = element.getAttribute("width");
		//test if we have something to look at
		if (value.equals(""))
			return 100;
		else
			return Integer.parseInt(value);
	}

	/**
	 * Return the height value in the given element for Sticky
	 *
	 * @param element
	 * @return the height value
	 */
	public static int getHeight(Element element)
	{
		String value = element.getAttribute("height");
		//test if we have something to look at
		if (value.equals(""))
			return 100;
		else
			return Integer.parseInt(value);
	}

	/**
	 * Return the input name in the given element for Sticky
	 *
	 * @param element
	 * @return the input name
	 */
	public static String getInputName(Element element)
	{
		// Entries with no input type open as a "text" input.
		String value = element.getAttribute("input");
		//test if we have something to look at
		if (value.equals(""))
			return "text";
		else
			return value;
	}

	/**
	 * Return the input value in the given element for Sticky
	 *
	 * @param element
	 * @return the input value
	 */
	public static String getInputValue(Element element)
	{
		// The first child must be the text node written by createXMLElement; a missing child gives
		// a single space.
		Node node = element.getFirstChild();
		Text textData = (Text) node;
		if (textData == null)
			return " ";
		else
			return textData.getNodeValue();
	}

	/**
	 * Erase all XML data in the sticky xml file
	 */
	public static void eraseAllXMLData()
	{
		// Replaces the document with an empty one and writes it, so the file holds no stickies
		// until addXMLElement runs again.
		ComponentUtility.newDocument("sticky.xml");
		ComponentUtility.saveDocument("sticky.xml");
	}

	/**
	 * Create an XML element of the Sticky information given
	 *
	 * @param x   x coordinate to save
	 * @param y   y coordinate to save
	 * @param width  width of Sticky
	 * @param height height of Sticky
	 * @param input  Input object in Sticky
	 */
	public static Element createXMLElement(int x, int y, int width, int height, Input input)
	{
		Document doc = ComponentUtility.getDocument("sticky.xml");
		// The text node below is created by the same document, so it can be appended to this
		// element.
		Element element = ComponentUtility.createElement("sticky.xml");
		element.setAttribute("xcoord", String.valueOf(x));
		element.setAttribute("ycoord", String.valueOf(y));
		element.setAttribute("width", String.valueOf(width));
		element.setAttribute("height", String.valueOf(height));
		element.setAttribute("input", input.getName());
		element.appendChild(doc.createTextNode(input.getXMLValue()));
		return element;
	}

	/**
	 * Adds the given Element to the XML file for Sticky
	 *
	 * @param element the Element to be added to the XML file
	 */
	public static void addXMLElement(Element element)
	{
		// Each call saves the whole document, so the file stays complete after every added sticky.
		Document doc = ComponentUtility.getDocument("sticky.xml");
		//append the element to the document
		doc.getDocumentElement().appendChild(element);
		//append new linefeed
		doc.getDocumentElement().appendChild(doc.createTextNode("\n"));
		//save the document
		ComponentUtility.saveDocument("sticky.xml");
	}

	/**
	 * Get the XML Nodes for Sticky
	 *
	 * @return the XML nodes of Sticky
	 */
	public static NodeList getNodeList()
	{
		return ComponentUtility.getNodeList("sticky.xml");
	}
}
