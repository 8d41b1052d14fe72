package com.lorladex.kronos;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The utility class for various base-level utility methods, mostly dealing
 * with XML data files and classpath manipulation
 * 
 */
public class KronosUtility {
	/**
	 * The helper that creates and manipulates documents
	 */
	private static DocumentBuilder xmlDocBuilder;
	
	/**
	 * The helper that saves documents to the disk
	 */
	private static Transformer xmlTransformer;
	
	/**
	 * The current path the program is running under
	 */
	private static String currentPath;

	/**
	 * The loader of the plug-in jars. The system class loader is no URLClassLoader on Java 9 and
	 * later, so the jars are added to this one, whose parent it is.
	 */
	private static class JarLoader extends URLClassLoader {
		JarLoader() {
			super(new URL[0], KronosUtility.class.getClassLoader());
		}

		public void addURL(URL url) {
			super.addURL(url);
		}
	}

	private static final JarLoader jarLoader = new JarLoader();

	/**
	 * Gets the path the program is running in.
	 * 
	 * @return The program's path
	 */
	public static String getCurrentPath() {
		// The parent of the absolute "." is the working directory. For example, "/opt/kronos/."
		// gives "/opt/kronos".
		return new File(".").getAbsoluteFile().getParent();
	}

	/**
	 * Must run before any other method here, because the XML helpers and currentPath stay null
	 * until it does.
	 */
	protected static void setupUtility() {
		try {
			xmlTransformer = TransformerFactory.newInstance().newTransformer();
			// Saved data files start directly with the root element and have no XML declaration
			// line.
			xmlTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
					"yes");

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities from data files
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlDocBuilder = factory.newDocumentBuilder();
			// The resolver answers the properties DTD system id with a bare XML declaration, so
			// such files parse without fetching that DTD. Any other id returns null, which keeps
			// the parser's default resolution.
			xmlDocBuilder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId,
						String systemId) throws SAXException,
						IOException {
					if (systemId.equals("http://java.sun.com/dtd/properties.dtd")) {
						return new InputSource(new ByteArrayInputStream(
								"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
										.getBytes()));
					} else
						return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(
					null,
					Language.get("kronos", "startuperror") + "\n"
							+ Language.get("kronos", "errorreport"),
					Language.get("kronos", "error"),
					JOptionPane.ERROR_MESSAGE);

			// The program cannot read or write any data without these helpers, so it shows the
			// dialog and quits.
			System.exit(0);
		}

		// Computed the same way as getCurrentPath. The class path methods below build their URLs
		// from it.
		currentPath = new File(".").getAbsoluteFile().getParent();
	}

	/**
	 * Saves a document to disk
	 * 
	 * @param data
	 *            The document to save
	 * @param filename
	 *            The location to save it to
	 */
	public static void saveToFile(Document data, String filename) {
		try (FileOutputStream outputStream = new FileOutputStream(filename)) {
			xmlTransformer.transform(new DOMSource(data), new StreamResult(
					outputStream));
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
					Language.get("kronos", "writeerror") + " " + filename
							+ ".", Language.get("kronos", "error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Loads a document from a file or input stream
	 * 
	 * @param source
	 *            The filename (String) or stream (InputStream) to load the
	 *            document from.
	 * @return The loaded document
	 */
	public static Document getFromFile(Object source) {
		Document data = null;

		try {
			if (source instanceof String)
				data = xmlDocBuilder.parse((String) source);
			else
				data = xmlDocBuilder.parse((InputStream) source);
		} catch (Exception e) {
			// If a file name cannot be read or parsed, the result is a fresh document with a
			// "root" element, not an error. Only a failing stream shows the dialog and exits.
			if (source instanceof String)
				return createNewDocument("root");

			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
					Language.get("kronos", "readerror") + " " + source + ".",
					Language.get("kronos", "error"), JOptionPane.ERROR_MESSAGE);

			System.exit(0);
		}

		return data;
	}

	/**
	 * Creates an empty document with the given name as the root element
	 * 
	 * @param name
	 *            The name of the root element
	 * @return The new document
	 */
	public static Document createNewDocument(String name) {
		Document data = xmlDocBuilder.newDocument();
		Element root = data.createElement(name);
		// The newline text child makes an empty document save as "<root>", a line break, then
		// "</root>".
		root.appendChild(data.createTextNode("\n"));

		data.appendChild(root);
		return data;
	}

	/**
	 * Adds a jar to the class path of the system.
	 * 
	 * @param filename
	 *            The filename (relative to the program root) of the jar
	 */
	public static void addToClassPath(String filename) {
		try {
			if (!isInClassPath(filename)) {
				// Built exactly as in isInClassPath, so the sameFile check there matches the entry
				// added here.
				URL url = new URL("file:///" + currentPath + "/" + filename);
				jarLoader.addURL(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks if a jar (located by the given filename) is in the system class
	 * path
	 * 
	 * @param filename
	 *            The filename to check
	 * @return True if the jar is present, false otherwise
	 */
	public static boolean isInClassPath(String filename) {
		try {
			URL url = new URL("file:///" + currentPath + "/" + filename);
			URL[] paths = jarLoader.getURLs();

			for (int i = 0; i < paths.length; i++) {
				// Any exception falls through and returns false.
				if (url.sameFile(paths[i]))
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Create an object based on the given class from an uncertain source
	 * 
	 * @param filename
	 *            The filename of the jar containing the class
	 * @param mainclass
	 *            The name of the class to create
	 * @param data
	 *            An object to send to the constructor as a parameter
	 * @return The new object, or null if creation failed
	 */
	public static Object loadJar(String filename, String mainclass, Object data) {
		Object result = null;

		try {
			// filename is not used, so the class must already be reachable, for example after
			// addToClassPath. Any failure returns null.
			Class componentClass = Class.forName(mainclass, true, jarLoader);

			if (data == null)
				result = componentClass.newInstance();
			else {
				// getConstructor needs the exact runtime class of data. A constructor taking a
				// supertype is not found, so null is returned.
				Constructor dataConstructor = componentClass
						.getConstructor(new Class[] { data.getClass() });
				result = dataConstructor.newInstance(new Object[] { data });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
