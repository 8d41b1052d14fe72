/*
 * Adds a To Do entry to the HTML menu and exports every stored to do item as an HTML table.
 * setupHTMLMenu registers a menu item whose action calls exportHTML, and a static flag limits it
 * to one registration. exportHTML reads the to do XML node list, turns each element into a row of
 * five cells and asks the user where to save the page. Nothing is added or exported when the html
 * component is absent.
 */
package com.lorladex.kronos.components.todo;

import com.lorladex.kronos.Language;
import com.lorladex.kronos.components.ComponentUtility;
import com.lorladex.kronos.components.html.HTMLMenu;
import com.lorladex.kronos.components.html.HTMLObject;
import com.lorladex.kronos.inputs.Input;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Things that are used by both Instant To Do and To Do
 * 
 */
public class ToDoSharedUtility {

    /**
     * Static, so it is shared by all callers; it is set before the html check, so a call made
     * while the html component is absent still stops later calls from adding the item.
     */
    private static boolean htmlMenuAlreadySetup = false;

    /**
     * Sets up the To Do menu in the HTML menu
     * 
     */
    public static void setupHTMLMenu() {

        if (htmlMenuAlreadySetup) {
            return;
        }
        
        htmlMenuAlreadySetup = true;

        JMenuItem todoMenuItem = new JMenuItem(Language.get("todo", "todo"));
        todoMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ToDoSharedUtility.exportHTML();
            }
        });
        
        if (ComponentUtility.hasComponent("html")) {
            HTMLMenu.addToMenu(todoMenuItem);
        }
    }

    /**
     * Exports To Do as HTML.
     *
     */
    public static void exportHTML() {

        if (!ComponentUtility.hasComponent("html")) {
            return;
        }

        HTMLObject htmlObject = new HTMLObject();
        htmlObject.setTitle(Language.get("todo", "todo"));

        // Column order here must match the order of values in each row built below.
        String[] headings = new String[]{
            Language.get("todo", "todo"),
            Language.get("todo", "groups"),
            Language.get("todo", "urgency"),
            Language.get("todo", "priority"),
            Language.get("todo", "progress")};

        htmlObject.addHeadings(headings);
        String[] urgencyLabels = new String[] {
            Language.get("todo", "highurgency"),
            Language.get("todo", "mediumurgency"),
            Language.get("todo", "lowurgency"),
            Language.get("todo", "nourgency")
        };

        NodeList nodeList = ToDoXMLUtility.getNodeList();
        for (int i = 0; i < nodeList.getLength(); i++) {

            Element xmlElement = (Element) nodeList.item(i);

            // Rebuilds an Input from the stored input name and text so its XML value and mime type
            // can fill the first cell.
            Input currentInput = new Input(ToDoXMLUtility.getInputName(xmlElement), ToDoXMLUtility.getInputValue(xmlElement));
            Object objectElement = htmlObject.createDataElement(currentInput.getXMLValue(), currentInput.getMimeType());

            // The stored urgency index picks its label, so urgency 1 shows the medium urgency text
            // and a missing attribute reads as 0, high urgency; progress 40 becomes "40%".
            Object[] dataElements = {
                objectElement, 
                ToDoXMLUtility.getGroup(xmlElement),
                urgencyLabels[ToDoXMLUtility.getUrgency(xmlElement)],
                ToDoXMLUtility.getPriority(xmlElement).toString(),
                ToDoXMLUtility.getProgress(xmlElement) + "%"};
                
            htmlObject.addData(dataElements);
        }

        htmlObject.promptToSave("todo.htm");
    }
}
