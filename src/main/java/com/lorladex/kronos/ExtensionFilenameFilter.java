package com.lorladex.kronos;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**FileFilter and FilenameFilter implementation. Used to specify Java file listings.**/
public class ExtensionFilenameFilter extends FileFilter implements
		FilenameFilter {

	private String fileExtension;

	/**Creates a new filter with the parameterized file extension.
	 * @param fe Extension to check for, or "Directory" to also accept directories.**/
	public ExtensionFilenameFilter(String fe) {
		fileExtension = fe;
	}

	/**Checks if a file has the specified extension.
	 * @param dir Directory containing the file.
	 * @param name Name of the file.
	 * @return True if a fileName contains the set extension.
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)**/
	public boolean accept(File dir, String name) {
		// In "Directory" mode every directory except ".svn" is accepted. Everything else,
		// including ".svn", passes only if the name ends with the extension.
		if (!name.equals(".svn")
				&& (fileExtension.equals("Directory") && new File(dir, name)
						.isDirectory())) {
			return true;
		}

		return name.endsWith(fileExtension);
	}
	
	/**Checks if a file has the specified extension.
	 * @param file File to check for.
	 * @return True if a fileName contains the set extension.
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)**/
	public boolean accept(File file) {
		String name = file.getName();
		// Same rule as accept(File, String), with the directory check made on the File itself.
		if (!name.equals(".svn")
				&& (fileExtension.equals("Directory") && file.isDirectory())) {
			return true;
		}

		return name.endsWith(fileExtension);
	}

	/**@return A string representation of the file extension.
	 * @see javax.swing.filechooser.FileFilter#getDescription()**/
	public String getDescription() {
		return fileExtension;
	}

}
