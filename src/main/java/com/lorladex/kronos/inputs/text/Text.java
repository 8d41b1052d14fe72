/*
 * A scrollable, word-wrapping text area used as an input, showing a placeholder message that is
 * cleared on focus and restored when the field is left empty. Its text is returned raw, as plain
 * text for XML, or with whitespace flattened to spaces for list display.
 */
package com.lorladex.kronos.inputs.text;

import com.lorladex.kronos.Language;
import com.lorladex.kronos.inputs.InputInterface;

import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Text extends JScrollPane implements InputInterface {

        private JTextArea msgText;
        private String defaultMsg;

        public Text() {
                this.setupLayout();
                this.defaultMsg = Language.get("text", "defaultmsg");
                this.msgText.setText(defaultMsg);
                this.msgText.setCaretPosition(0);
        }

        /**
         * The initial text is defaultStr, but the focus handlers still compare against the
         * language placeholder, so this text is only cleared on focus if it equals that
         * placeholder.
         */
        public Text(String defaultStr) {
                this.setupLayout();
                this.defaultMsg = Language.get("text", "defaultmsg");
                this.msgText.setText(defaultStr);
                this.msgText.setCaretPosition(0);
        }

        @Override
        public void useInput(boolean use) {
        }

        @Override
        public Object getRawData() {
                return this.msgText.getText();
        }

        @Override
        public String getMimeType() {
                return "text/plain";
        }

        @Override
        public Object getListValue() {
                String returnString = this.msgText.getText();
                // Each whitespace character becomes one space, so "a\r\nb" turns into "a  b" with
                // two spaces and the length is unchanged.
                return returnString.replaceAll("[\\s]", " ");
        }

        @Override
        public String getXMLValue() {
                return this.msgText.getText();
        }

        @Override
        public boolean isEqual(String property, Object value) {
                if (property.equals("text")) {
                // Tests whether the given value contains this field's text, ignoring case, not the
                // reverse; an empty field matches any value because indexOf("") is 0.
                return
                        value.toString().toLowerCase()
                        .indexOf(msgText.getText().toLowerCase())
                        > -1;
                }
                return false;
        }

        @Override
        public boolean isEmpty() {
                // The placeholder counts as empty, so an untouched field reports no input.
                if (this.msgText.getText().equals(Language.get("text", "defaultmsg"))) {
                return
                        true;
                }
                return this.msgText.getText().equals("");
        }

        private void setupLayout() {
                this.msgText = new JTextArea();
                this.msgText.setLineWrap(true);
                this.msgText.setWrapStyleWord(true);

                // Inherit the parent's traversal keys so Tab moves the focus
                this.msgText.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
                this.msgText.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

                this.msgText.addFocusListener(new FocusListener() {

                        @Override
                        public void focusGained(FocusEvent e) {
                                // Only text exactly equal to the placeholder is cleared, so user
                                // text is never wiped.
                                if (msgText.getText().equals(defaultMsg)) {
                                msgText.setText("");
                                }
                        }

                        @Override
                        public void focusLost(FocusEvent e) {
                                // Whitespace-only text has nonzero length and is kept rather than
                                // replaced.
                                if (msgText.getText().length() == 0) {
                                msgText.setText(defaultMsg);
                                }
                        }
                });

                this.setAlignmentY(0f);

                this.setViewportView(this.msgText);
                // Set on the area, the viewport and the pane so a right-click anywhere uses the
                // enclosing container's popup menu.
                this.msgText.setInheritsPopupMenu(true);
                this.getViewport().setInheritsPopupMenu(true);
                this.setInheritsPopupMenu(true);
        }
}
