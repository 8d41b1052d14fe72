package com.lorladex.kronos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JOptionPane;

public class Configuration {

	private static Properties configProp = new Properties();

	/**
	 * Set when data/config.xml is there but could not be read. The file is then kept as it is and
	 * nothing is saved over it during this run.
	 */
	private static boolean keepFile = false;

	public static void parse() {
		try {
			// A missing file leaves the properties empty, and every getConfig call then falls back
			// to its default.
			configProp.loadFromXML(new FileInputStream("data/config.xml"));
		} catch (Exception e) {
			if (new File("data/config.xml").exists()) {
				e.printStackTrace();
				keepFile = true;
			}
		}
	}

	private static void saveConfig() {
		if (keepFile)
			return;
		try {
			new File("data/config.xml").createNewFile();
			try (FileOutputStream out = new FileOutputStream("data/config.xml")) {
				configProp.storeToXML(out, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, Language.get("kronos",
					"writeerror")
					+ " config.xml.", "ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}

	public static void setConfig(String key, String value) {
		configProp.setProperty(key, value);
		saveConfig();
	}

	/**
	 * A missing key is written back with its default and saved to disk, so every key that is read
	 * ends up in config.xml, unless the file could not be read.
	 */
	public static String getConfig(String key, String defaultValue) {
		String value = configProp.getProperty(key);
		if (value == null) {
			setConfig(key, defaultValue);
			value = defaultValue;
		}

		return value;
	}

	public static void removeConfig(String key) {
		// The file is written only when the key was present.
		if (configProp.remove(key) != null)
			saveConfig();
	}

	public static String[] getKeys() {
		String[] keys = configProp.keySet().toArray(new String[1]);
		Arrays.sort(keys);
		return keys;
	}

}
