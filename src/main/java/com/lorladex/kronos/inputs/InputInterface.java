/*
 * Contract each input plugin's main class implements, so Input can forward every call to it.
 */
package com.lorladex.kronos.inputs;

public interface InputInterface {
    public void useInput(boolean use);
    public Object getListValue();
    public String getXMLValue();
    public Object getRawData();
    public String getMimeType();
    public boolean isEqual(String input, Object rawData);
    public boolean isEmpty();
}
