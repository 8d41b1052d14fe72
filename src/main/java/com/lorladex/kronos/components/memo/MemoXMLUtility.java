package com.lorladex.kronos.components.memo;

import com.lorladex.kronos.components.ComponentUtility;
import com.lorladex.kronos.inputs.Input;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * <code>MemoXMLUtility</code>
 * <br>
 * Purpose:
 *    This class enables the memo component to load, add and delete
 *    elements such as memo from memo.xml
 */
public class MemoXMLUtility {
	/**
	* Obtain the name of the input object from the element node
	*
	* @param elem		Element node for the memo
	* @return String	Name of the input
	*/
	public static String getInputName(Element elem) {
		String value = elem.getAttribute("input");
		// DOM returns "" for an absent attribute, so a memo without one is treated as a "text"
		// input.
		return (value.equals("")) ? "text" : value;
	}

	/**
	* Obtain the value of the input object from the element node
	*
	* @param elem		Element node for the memo
	* @return String	Value of the input
	*/
	public static String getInputValue(Element elem) {
		// The first child must be a Text node, otherwise the cast throws. An empty memo comes back
		// as a single space.
		Text text = (Text) elem.getFirstChild();
		return (text == null) ? " " : text.getNodeValue();
	}

	/**
	* Create a new Element object with the input value
	*
	* @param input			Input object
	* @return Element	Element object
	*/
	public static Element createXMLElement(Input input) {
		Document document = ComponentUtility.getDocument("memo.xml");
		// The element is not attached yet. It is saved only once passed to addXMLElement.
		Element elem = ComponentUtility.createElement("memo.xml");
				elem.setAttribute("input", input.getName());
				elem.appendChild(document.createTextNode(input.getXMLValue()));

		return elem;
	}

	/**
	* Delete the Element object (with Text node) at the specified position
	*
	* @param pos		Position of the Element object
	* @return Element	Element object
	*/
	public static Element deleteXMLElement(int pos) {
		Document document = ComponentUtility.getDocument("memo.xml");
		Element elem = (Element) ComponentUtility.getNodeList("memo.xml").item(pos);

		// The sibling is the newline text node that addXMLElement adds after each element. It must
		// be read and removed while elem is still attached, because after removal getNextSibling
		// returns null.
		document.getDocumentElement().removeChild(elem.getNextSibling());
		document.getDocumentElement().removeChild(elem);

		ComponentUtility.saveDocument("memo.xml");
		return elem;
	}

	/**
	* Add the Element object and appropriate Text node to the document at the end
	*
	* @param elem			Element object to be added
	* @return integer	Position of the Element object in the NodeList
	*/
	public static int addXMLElement(Element elem) {
		Document document=  ComponentUtility.getDocument("memo.xml");
				 document.getDocumentElement().appendChild(elem); // Add node
				 // Every memo element is followed by one newline node, and deleteXMLElement
				 // expects that pair.
				 document.getDocumentElement().appendChild(document.createTextNode("\n")); // Add new postline

		// Save the XML document
		ComponentUtility.saveDocument("memo.xml");

		// Returns the new element's index. For example, three memos after the add give 2.
		return ComponentUtility.getNodeList("memo.xml").getLength() - 1;
	}

	/**
	* Return the NodeList of the memo document in memo.xml
	*
	* @return NodeList	NodeList of memo document
	*/
	public static NodeList getNodeList() {
		return ComponentUtility.getNodeList("memo.xml");
	}
}
