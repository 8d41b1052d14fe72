/*
 * Hosts one input plugin at a time inside a single-cell panel and forwards every InputInterface
 * call to it, reporting the plugin's name through getName. setInput loads a plugin from
 * inputs/<name>/input.jar, and that jar's manifest Main-Class names the component to create with
 * the given data. The right-click menu lists the installed input directories. Picking one clears
 * the panel and loads that plugin with no data, so data held by the previous plugin is not carried
 * over.
 */
package com.lorladex.kronos.inputs;

import com.lorladex.kronos.KronosUtility;
import com.lorladex.kronos.Language;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class Input extends JPanel implements InputInterface{

    /**
     * Holds the loaded plugin; it is replaced only after the new plugin has been added to the
     * panel.
     */
    private InputInterface currentInput;
    private JPopupMenu inputPopup;
    private String currentInputName;

    public Input(String inputName) {
        // A 1x1 grid makes the single plugin component fill the whole panel.
        super(new GridLayout(1,1));
        setupPopupMenu();
        setPreferredSize(new Dimension(175,75));
        setInput(inputName,null);
    }

    public Input(String inputName, Object data){
        super(new GridLayout(1, 1));
        setupPopupMenu();
        setPreferredSize(new Dimension(175, 75));
        setInput(inputName,data);
    }

    public void useInput(boolean use){
        currentInput.useInput(use);
    }

    public Object getListValue(){
        return currentInput.getListValue();
    }

    public String getXMLValue(){
        return currentInput.getXMLValue();
    }

    public Object getRawData(){
        return currentInput.getRawData();
    }

    public String getMimeType(){
        return currentInput.getMimeType();
    }

    public boolean isEqual(String input, Object rawData){
        return currentInput.isEqual(input, rawData);
    }

    public boolean isEmpty(){
        return currentInput.isEmpty();
    }

    public String getName(){
        return currentInputName;
    }

    private void setupPopupMenu(){
        ActionListener menuListener = new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // setInput only adds, so the old plugin must be removed first or both would stay
                // in the panel.
                Input.this.removeAll();
                setInput(e.getActionCommand(),null);
                Input.this.repaint();
                Input.this.revalidate();
            }
        };
        inputPopup = new JPopupMenu();
        String[] installedInputs = InputUtility.getInstalledInputs();
        for (int i = 0;i<installedInputs.length;i++){
            // The label comes from the language lookup, or from the directory name if that gives
            // null; the action command keeps the directory name, which is what setInput needs.
            String label = Language.get(installedInputs[i], installedInputs[i]);
            if (label == null){
                label = installedInputs[i];
            }
            JMenuItem item = new JMenuItem(label);
            item.setActionCommand(installedInputs[i]);
            item.addActionListener(menuListener);
            inputPopup.add(item);
        }
        this.setComponentPopupMenu(inputPopup);
    }

    /**
     * The name is stored only once the plugin is loaded, so getName always names the plugin shown.
     * On any exception the trace is printed and the text input is loaded with the same data in its
     * place.
     */
    public void setInput(String inputName, Object data){
        try {
            String mainClass = InputUtility.getInputMainClass(inputName);
            Object inputObject = KronosUtility.loadJar("inputs/" + inputName + "/input.jar", mainClass, data);
            // The plugin's main class must be both an InputInterface and a JComponent. A plugin
            // that failed to load is null, which add refuses.
            InputInterface newInput = (InputInterface) inputObject;
            this.add((JComponent) inputObject);
            currentInput = newInput;
            currentInputName = inputName;
        } catch (Exception e) {
            e.printStackTrace();
            // Stops the retry when the text input itself fails, so the fallback cannot recurse
            // forever.
            if (!inputName.equals("text"))
                setInput("text", data);
        }
    }
}
