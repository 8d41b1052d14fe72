package com.lorladex.kronos.components;

import com.lorladex.kronos.Configuration;
import com.lorladex.kronos.ExtensionFilenameFilter;
import com.lorladex.kronos.KronosUI;
import com.lorladex.kronos.KronosUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The utility class for accessing various components' data files and queries
 * 
 */
public class ComponentUtility {
	/**
	 * A map of data documents for their usage as specified by the components
	 * themselves. For example, reminder's data document might have a key
	 * "reminder", and a Document value denoting their current data
	 */
	private static HashMap documentMap;
	
	/**
	 * The name of the directory where component data files are saved
	 */
	private static String dataDir = "data";
	
	/**
	 * Gets the name of the directory where component data files are saved
	 * 
	 * @param fullpath Whether to return the absolute path
	 * @return The data directory
	 */
	public static String getDataDirectory(boolean fullpath) {
		if (fullpath)
			return new File(dataDir).getAbsolutePath();
		
		return dataDir;
	}
	
	/**
	 * Retrieves a list of installed components in the components folder
	 * 
	 * @return The folder name of all components in the distribution. These should
	 * 		match with the name of the component.jar file, as well as the name of
	 * 		the language data folder.
	 */
	public static String[] getInstalledComponents() {
		return new File("components").list(new ExtensionFilenameFilter("Directory"));
	}
	
	/**
	 * Gets a full and combined array of components that are both installed
	 * and that are being tracked in the config
	 * 
	 * @return The list of all components. No duplicates should exist in this list.
	 */
	private static String[] getComponents() {
		ArrayList components = new ArrayList();
		
		/* Add in components that are being tracked in config */
		String[] inComponents = Configuration.getConfig("kronos:componentorder", "reminder,todo,todo2,memo,admin").split(",");
		for (int i = 0; i < inComponents.length; i++) {
			if (!components.contains(inComponents[i]))
				components.add(inComponents[i]);
		}
		
		/* Populate with installed components */
		String[] installedComponents = getInstalledComponents();
		for (int i = 0; i < installedComponents.length; i++) {
			if (!components.contains(installedComponents[i]))
				components.add(installedComponents[i]);
		}
		
		return (String[])components.toArray(new String[components.size()]);
	}
	
	/**
	 * Internal method for loading a (possibly dependant) jar into the system.
	 * Dependant jar is loaded using the class path in the manifest. Then, the
	 * main jar is loaded the same way. This method will call the method that
	 * will load the application, redraw the viewing window, etc.
	 * 
	 * @param filename The jar file to load
	 */
	private static void loadComponentJar(String filename) throws Exception {
		// Components named in the configuration but lacking a jar are skipped silently.
		if (!new File(filename).exists())
			return;
		
		Manifest mf;
		try (JarFile jf = new JarFile(filename)) {
			mf = jf.getManifest();
		}
		// A jar with no manifest has no Class-Path and no Main-Class.
		Attributes mfAtts = (mf == null ? new Attributes() : mf.getMainAttributes());

		String classpath = mfAtts.getValue(Attributes.Name.CLASS_PATH);
		// Class-Path entries are split on single whitespace characters. Each entry is checked and
		// loaded as a path relative to the program root, and must itself be a jar with a manifest.
		String[] jars = (classpath == null ? new String[0] : classpath.split("[\\s]"));

		// Dependencies go on the class path before the jar that needs them.
		for (int i = 0; i < jars.length; i++) {
			if (!KronosUtility.isInClassPath(jars[i]))
				loadComponentJar(jars[i]);
		}

		String mainclass = mfAtts.getValue(Attributes.Name.MAIN_CLASS);
		// A jar already on the class path is neither added nor instantiated again. Its main class
		// is created with the no-argument constructor, and the instance is not kept.
		if (!KronosUtility.isInClassPath(filename)) {
			KronosUtility.addToClassPath(filename);
			KronosUtility.loadJar(filename, mainclass, null);
		}

		// Runs after every loaded jar, dependencies included.
		KronosUI.revalidate();
	}

	/**
	 * Prepares the document map for the components' data XML and loads the
	 * component jars.
	 * 
	 * @return The number of components found
	 */
	public static int setupComponents() {
		String[] components = getComponents();
		
		try {			
			// documentMap exists only after this call. The document methods below throw
			// NullPointerException if they are called earlier.
			documentMap = new HashMap(components.length);

			for (int i = 0; i < components.length; i++) {
				// An exception stops the remaining components from loading.
				loadComponentJar("components/" + components[i] + "/component.jar");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Returns the number of components found, even when loading was cut short.
			return (components.length);
		}
	}
	
	/**
	 * Checks if the given component has been installed
	 * 
	 * @param name The name of the component to check
	 * @return True if the component is correctly loaded, false otherwise
	 */
	public static boolean hasComponent(String name) {
		return KronosUtility.isInClassPath("components/" + name + "/component.jar");
	}

	/**
	 * Creates a new empty data document under the given key
	 * 
	 * @param key The name the component specified for their file
	 * 
	 * @return The new document
	 */
	public static Document newDocument(String key) {
		// Replaces any document already stored under key.
		documentMap.put(key, KronosUtility.getFromFile(""));
		return getDocument(key);
	}
	
	/**
	 * Loads the document from the data directory into memory, for loading
	 * and saving.
	 * 
	 * @param key The name the component specified for their file
	 */
	public static void addDocument(String key) {
		// A missing or unreadable file yields an empty "root" document, so a first run starts with
		// no data instead of an error.
		documentMap.put(key, KronosUtility.getFromFile(dataDir + "/" + key));
	}
	
	/**
	 * Gets the document associated with the given key. This should work for
	 * any component document.
	 * 
	 * @param key The name the component specified for their file
	 * @return The associated document
	 */
	public static Document getDocument(String key) {
		// Returns null for a key never added. The helpers below then throw NullPointerException.
		return (Document)documentMap.get(key);
	}
	
	/**
	 * Creates a new element for the given document. Element creation should
	 * only be used for components that set elements individually rather
	 * than the entire document.
	 * 
	 * @param key The name the component specified for their file
	 * @return The new element
	 */
	public static Element createElement(String key) {
		// The element is not attached, so the caller must append it before saving.
		return getDocument(key).createElement("data");
	}
	
	/**
	 * Gets the list of all component-specified data documents currently loaded
	 * into memory
	 * 
	 * @return The loaded data documents
	 */
	public static String[] getComponentDataFiles() {
		return ((String[])documentMap.keySet().toArray(new String[0]));
	}
	
	/**
	 * Retrieves a list of saved nodes specified by the component. Note this
	 * isn't all "nodes" - only those that are saved by the program are
	 * retrieved. If the component saves the document, this will be every 
	 * tag specified by the component.
	 * 
	 * @param key The Document to search for nodes on
	 * @return The list of nodes
	 */
	public static NodeList getNodeList(String key) {
		// The list is live and includes "data" elements at any depth.
		return getDocument(key).getElementsByTagName("data");
	}
	
	/**
	 * Saves the currently loaded document to disk
	 * 
	 * @param key The name the component specified for their file
	 */
	public static void saveDocument(String key) {
		// The path is relative to the working directory. If the data directory does not exist, the
		// error dialog is shown.
		KronosUtility.saveToFile(getDocument(key), dataDir + "/" + key);
	}
	
	/**
	 * Iterates through all data nodes, and checks each of the given attributes.
	 * If an attribute is not found, it is set to the default value
	 * specified in the defaults array, so that later retrievals do not allow null
	 * values.
	 * 
	 * @param key The name the component specified for their file
	 * @param params A list of attributes in the order should be evaluated
	 * @param defaults The defaults for the current attributes evaluated
	 */
	public static void validateData(String key, String[] params, String[] defaults) {
		NodeList nodes = getNodeList(key);
		boolean updated = false;
		
		for (int j = 0; j < nodes.getLength(); j++) {
			Element cur = (Element)nodes.item(j);
			
			for (int i = 0; i < params.length; i++) {
				// getAttribute gives "" both when the attribute is absent and when it is empty, so
				// explicit empty values are replaced as well. defaults must be at least as long as
				// params.
				if (cur.getAttribute(params[i]).equals("")) {
					cur.setAttribute(params[i], defaults[i]);
					updated = true;
				}
			}
		}
		
		// The document is written only if some attribute was filled in.
		if (updated)
			saveDocument(key);
	}
}
