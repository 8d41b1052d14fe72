package com.lorladex.kronos.components.todo;

import com.lorladex.kronos.components.ComponentUtility;
import com.lorladex.kronos.inputs.Input;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Contains utility methods to manage XML elements to do's.
 *
 */
public class ToDoXMLUtility {

    /**
     * Returns the group of the item.
     * 
     * @param xmlElement XML element
     * @return group.
     */
    public static String getGroup(Element xmlElement) {
        // getAttribute returns an empty string for a missing attribute. Here an empty group
        // becomes a single space.
        String todoGroup = xmlElement.getAttribute("group");
        if (todoGroup.equals("")) {
            todoGroup = " ";
        }
        return todoGroup;
    }

    /**
     * Returns the urgency level.
     *           0 == highly urgent
     *           1 == medium
     *           2 == low
     *           3 == none
     *
     * @param xmlElement XML element
     * @return to do item urgency level.
     */
    public static int getUrgency(Element xmlElement) {
        String todoUrgency = xmlElement.getAttribute("urgency");
        if (todoUrgency.equals("")) {
            // A missing urgency reads as 0, the highest. A non-numeric value throws
            // NumberFormatException, as in the other numeric getters.
            todoUrgency = "0";
        }
        return Integer.parseInt(todoUrgency);
    }

    /**
     * Returns the to do item progress signal within the
     * Element's XML tag attribute.
     * <br>The progress measurement rate indicates percentage completion: 0 to 100
     *
     * @param xmlElement XML element
     * @return to do item percent done.
     */
    public static int getProgress(Element xmlElement) {
        String todoProgress = xmlElement.getAttribute("progress");
        if (todoProgress.equals("")) {
            // A missing progress reads as 0 percent.
            todoProgress = "0";
        }
        return Integer.parseInt(todoProgress);
    }

    /**
     * Returns the level of importance of the XML element to do attribute tag.
     * <br>The order that a to do item will be displayed at the interface list is
     * determined by its priority, which varies from 1 to 10.
     *
     * @param xmlElement XML element
     * @return to do item priority (1 to 10, where '1' has the higher priority)
     */
    public static Integer getPriority(Element xmlElement) {
        String todoPriority = xmlElement.getAttribute("priority");
        if (todoPriority.equals("")) {
            // A missing priority reads as 1, the highest.
            todoPriority = "1";
        }
        return Integer.valueOf(todoPriority);
    }

    /**
     * Returns the to do item input name.
     *
     * @param xmlElement XML element
     * @return to do input name.
     */
    public static String getInputName(Element xmlElement) {
        String todoInput = xmlElement.getAttribute("input");
        if (todoInput.equals("")) {
            // A missing input name reads as "text".
            todoInput = "text";
        }
        return todoInput;
    }

    /**
     * Returns the to do item input value from this XML Element.
     * @param xmlElement XML Element
     * @return Data Input Object
     */
    public static String getInputValue(Element xmlElement) {
        // The first child must be the text node written by createXMLElement. A missing child reads
        // as a single space.
        Text todoData = (Text) xmlElement.getFirstChild();
        return todoData == null ? " " : todoData.getNodeValue();
    }

    /**
     * Creates a new XML Element to do with user's multimedia Input and 
     * other parameters input.
     * <br>A tag element has its own to do parameters as priority number, groups categorization,
     * percent done, urgency and multimedia data.
     *
     * @param todoGroup to do categorized of a group
     * @param todoUrgency to do urgency level
     * @param todoPriority to do priority
     * @param todoProgress percent done
     * @param todoData multimedia Input
     * @return the new element
     */
    public static Element createXMLElement(String todoGroup, int todoUrgency, String todoPriority, int todoProgress, Input todoData) {

        // The text node must come from the same document that the element will be inserted into.
        Document document = ComponentUtility.getDocument("todo.xml");

        Element xmlElement = ComponentUtility.createElement("todo.xml");

        xmlElement.setAttribute("group", todoGroup);
        xmlElement.setAttribute("urgency", String.valueOf(todoUrgency));
        xmlElement.setAttribute("priority", todoPriority);
        xmlElement.setAttribute("progress", String.valueOf(todoProgress));
        xmlElement.setAttribute("input", todoData.getName());

        // A single text child holds the input's XML value, which getInputValue reads back.
        xmlElement.appendChild(document.createTextNode(todoData.getXMLValue()));

        return xmlElement;
    }

    /**
     * Adds the specified to do item tag element to the to do tags XML.
     * <br>It inserts the text node containing a line break character
     * that formats the document so it can be read by humans more easily before the next to do.
     * <br>Before adding the new tag item to the XML document, XML document priorities and level urgencies will be
     * compared with new tag element attributes to determine the proper index of the new XML to do item
     * tag element to be added to the previous list of XML to do item elements.
     * <br> The new tag item element added to the previous to do's will be added at the proper index
     * determined through its group, urgency and priority.
     *
     * @param newToDo new to do item XML tag element.
     * @return index of the added XML element to do at the XML document.
     */
    public static int addXMLElement(Element newToDo) {

        Document document = ComponentUtility.getDocument("todo.xml");

        // Groups stay in order of first appearance, and a new group goes at the end. Within a
        // group, items run by urgency and then by priority, both ascending, and a new item follows
        // any with equal keys. Example: a group holding (urgency 0, priority 1), (0, 3) and (1, 2)
        // takes a new (0, 2) at index 1.
        int rightIndex = 0;
        NodeList xmlList = ComponentUtility.getNodeList("todo.xml");
        int total = xmlList.getLength();

        // Parameters of the user to do input that will have his XML element
        // created and added into the XML document.
        String actualGroup = newToDo.getAttribute("group");
        // Attributes are parsed directly, without the getters' defaults, so every stored element
        // needs numeric urgency and priority.
        int actualUrgency = Integer.parseInt(newToDo.getAttribute("urgency"));
        int actualPriority = Integer.parseInt(newToDo.getAttribute("priority"));

        // Whether an element with the same group, urgency and priority
        // has already been passed.
        boolean groupSameName = false;
        boolean urgencySameName = false;
        boolean prioritySameName = false;

        // Finds the index of the first to do element that must come after
        // the new to do element.
        NextRule:
        while (rightIndex < total) {
            Element xmlElement = (Element) xmlList.item(rightIndex);

            // Within the same group, the urgency is compared.
            if (xmlElement.getAttribute("group").equals(actualGroup)) {
                groupSameName = true;

                int currentUrgency = Integer.parseInt(xmlElement.getAttribute("urgency"));
                // Within the same urgency, the priority is compared.
                if (actualUrgency == currentUrgency) {
                    urgencySameName = true;

                    int currentPriority = Integer.parseInt(xmlElement.getAttribute("priority"));
                    // Equal priority: the new element goes after the current one.
                    if (actualPriority == currentPriority) {
                        prioritySameName = true;
                        // Stops after the run of equal priorities or before a
                        // higher priority number.
                    } else if (prioritySameName || actualPriority < currentPriority) {
                        // prioritySameName means a run of equal priorities was just passed, so the
                        // first different one ends it.
                        break NextRule;
                    }
                    // Stops after the run of equal urgencies or before a
                    // higher urgency number.
                } else if (urgencySameName || actualUrgency < currentUrgency) {
                    break NextRule;
                }
                // Stops at the first element after the new element's group.
            } else if (groupSameName) {
                break NextRule;
            }
            rightIndex++;
        }

        // If the list is empty or no later position was found, the new to do
        // XML element is appended at the end.
        if (total == 0 || rightIndex == total) {
            // Every element is followed by its own newline text node. deleteXMLElement removes
            // that sibling together with the element.
            document.getDocumentElement().appendChild(newToDo);
            document.getDocumentElement().appendChild(document.createTextNode("\n"));

        } else {
            document.getDocumentElement().insertBefore(newToDo, xmlList.item(rightIndex));
            document.getDocumentElement().insertBefore(document.createTextNode("\n"), xmlList.item(rightIndex + 1));
        }

        ComponentUtility.saveDocument("todo.xml");

        // The element's position in the node list, which the list view uses as its row index.
        return rightIndex;
    }

    /**
     * This version of addXMLElement method update the previous XML document with the to do XML element
     * information that has been deleted, adding it at the proper index in list which contains docs.
     * <br>The same to do item, before being deleted, had its index information 
     * stored, and this index information is used here.
     * 
     * @param deleted to do XML element that was deleted from the XML document.
     * @param deletedIndex to do index position within the XML list.
     * @return to do index that was added
     */
    public static int addXMLElement(Element deleted, int deletedIndex) {

        Document document = ComponentUtility.getDocument("todo.xml");

        NodeList xmlList = ComponentUtility.getNodeList("todo.xml");
        // deletedIndex -1 appends. Otherwise the element goes back before item(deletedIndex).
        // Example: deletedIndex 2 gives total 3, insertion before item 2, and a return value of 2.
        int total = deletedIndex == -1 ? xmlList.getLength() + 1 : deletedIndex + 1;

        if (deletedIndex > -1) {
            document.getDocumentElement().insertBefore(deleted, xmlList.item(total - 1));
            document.getDocumentElement().insertBefore(document.createTextNode("\n"), xmlList.item(total));
        } else {
            document.getDocumentElement().appendChild(deleted);
            document.getDocumentElement().appendChild(document.createTextNode("\n"));
        }

        ComponentUtility.saveDocument("todo.xml");

        return total - 1;
    }

    /**
     * Deletes a to do item XML element from our XML file and its tag text node that formats 
     * the document so it can be read by humans more easily.
     * 
     * @param index to do item position within the XML list.
     * @return the removed XML element.
     */
    public static Element deleteXMLElement(int index) {

        Document document = ComponentUtility.getDocument("todo.xml");

        NodeList xmlList = ComponentUtility.getNodeList("todo.xml");
        Element xmlElement = (Element) xmlList.item(index);

        // The newline sibling is removed first, because once the element is detached it no longer
        // has a next sibling.
        document.getDocumentElement().removeChild(xmlElement.getNextSibling());
        document.getDocumentElement().removeChild(xmlElement);

        ComponentUtility.saveDocument("todo.xml");

        return xmlElement;
    }

    /**
     * Deletes a to do item XML element from our XML file and its tag text node that formats the document
     * so it can be read by humans more easily.
     * 
     * @param xmlElement to do to be deleted
     * @return to do index that was deleted within the XML list.
     */
    public static int deleteXMLElement(Element xmlElement) {

        Document document = ComponentUtility.getDocument("todo.xml");
        int index = 0;
        NodeList xmlList = ComponentUtility.getNodeList("todo.xml");

        int total = xmlList.getLength();

        // Finds the index of the element equal to the given one.
        while (index < total) {
            // isEqualNode compares structure and content, so the first equal element is taken,
            // which need not be the same object. An equal element must exist in the list.
            if (xmlElement.isEqualNode(xmlList.item(index))) {
                break;
            }
            index++;
        }

        // Deletes the element together with its text node.
        document.getDocumentElement().removeChild(xmlList.item(index).getNextSibling());
        document.getDocumentElement().removeChild(xmlList.item(index));
        ComponentUtility.saveDocument("todo.xml");

        return index;
    }

    /**
     * @return  complete list of XML tag elements to do stored at the XML document file.
     */
    public static NodeList getNodeList() {
        return ComponentUtility.getNodeList("todo.xml");
    }
}
