package com.lorladex.kronos.components.memo;

import com.lorladex.kronos.KronosUI;
import com.lorladex.kronos.Language;
import com.lorladex.kronos.components.ComponentUtility;
import com.lorladex.kronos.components.html.HTMLObject;
import com.lorladex.kronos.components.sticky.StickyMenu;
import com.lorladex.kronos.inputs.Input;
import com.lorladex.kronos.inputs.InputUtility;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <code>MemoUtility</code>
 * <br>
 * Purpose:
 *    Code the main features of the memo
 *    including add, delete, save and open of memos
 *    as well as the JComboBox for the selection of inputs
 */
class MemoUtility {
	private static JPanel memoPane;
	private static JButton addButton, deleteButton, changeButton, recoverButton;
	private static ArrayList deletedMemoList;
	private static String[] inputs;
	private static JComboBox inputCombo;

	/**
	* Obtain the memo pane
	*/
	protected static JPanel getMemoPane() {
		// Created once and shared. addMemo and deleteMemo need this to have run first.
		if (memoPane == null) {
			memoPane = new JPanel();
			memoPane.setLayout(new BoxLayout(memoPane, BoxLayout.Y_AXIS));
			memoPane.setInheritsPopupMenu(true);
		}

		return memoPane;
	}

	/**
	* Obtain the button pane of the memo pane
	*/
	protected static JToolBar getButtonPane() {
		inputs = InputUtility.getInstalledInputs();
		inputCombo = new JComboBox();
		// Combo entries are added in the same order as inputs, so the selected index maps straight
		// to an input name.
		for (int i = 0; i < inputs.length; i++)
			inputCombo.addItem(Language.get(inputs[i], inputs[i]));

		addButton = KronosUI.createButton("images/add.png", "Add", Language.get("kronos", "add"), new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				newMemo(inputs[inputCombo.getSelectedIndex()]);
			}
		});

		deleteButton = KronosUI.createButton("images/delete.png", "Delete", Language.get("kronos", "delete"), new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				deleteMemo();

				if (deletedMemoList != null)
					recoverButton.setEnabled(true);
			}
		});

		changeButton = KronosUI.createButton("images/save.png", "Save", Language.get("memo", "saveall"), new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				saveAllMemo();
			}
		});

		recoverButton = KronosUI.createButton("images/recover.png", "Recover", Language.get("kronos", "recover"), new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				recoverMemo();
				recoverButton.setEnabled(false);
			}
		});
		recoverButton.setEnabled(false);

		JToolBar jbp = new JToolBar();
		jbp.setFloatable(false);
		jbp.add(inputCombo);
		jbp.add(addButton);
		jbp.addSeparator();
		jbp.add(deleteButton);
		jbp.add(changeButton);
		jbp.add(recoverButton);
		jbp.add(Box.createHorizontalGlue());

		return jbp;
	}

	/**
	* Create a new memo by specifying the name of the input
	*
	* @param inputName	Name of the input
	*/
	private static void newMemo(final String inputName) {
		Input input = new Input(inputName);
		addMemo(input);

		input.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent ce) {
           		((Input) ce.getSource()).useInput(true);
            }
		});

		MemoXMLUtility.addXMLElement(MemoXMLUtility.createXMLElement(input));
	}

	/**
	* Add an memo to the memo pane
	*
	* @param input	Input object
	*/
	private static void addMemo(Input input) {
		// Input comes first and the check box second. getInputFromMemo and isDeleteFromMemo depend
		// on indices 0 and 1.
		if (ComponentUtility.hasComponent("sticky")) {
			JPopupMenu pm = new JPopupMenu();
			pm.add(StickyMenu.createStickyMenuItem());

			input.setComponentPopupMenu(pm);
		}
		else {
			input.setComponentPopupMenu(null);
		}

		JCheckBox jcb = new JCheckBox(Language.get("kronos","delete") + "?");
				  jcb.setVerticalTextPosition(SwingConstants.BOTTOM);
				  jcb.setHorizontalTextPosition(SwingConstants.CENTER);

		JPanel jp = new JPanel(new BorderLayout());
			   jp.add(input, BorderLayout.CENTER);
			   jp.add(jcb, BorderLayout.EAST);

		// The pane is rebuilt by hand so the new row appears at once.
		memoPane.add(jp);
		memoPane.revalidate();
		memoPane.repaint();
	}

	/**
	* Recover the last set of deleted memo (after delete)
	*/
	private static void recoverMemo() {
		// Restored memos are appended to the end of the pane and the file, not put back at their
		// old positions.
		int totalDeleted = deletedMemoList.size();
		for (int i = 0; i < totalDeleted; i++) {
			Input input = (Input) deletedMemoList.get(i);
			addMemo(input);
			input.useInput(true);

			MemoXMLUtility.addXMLElement(MemoXMLUtility.createXMLElement(input));
		}
		// Clearing the list stops the same memos from being restored twice.
		deletedMemoList = null;
	}

	/**
	* Obtain the Input object from the memo pane
	*
	* @param memo	The memo pane
	* @return		Input object
	*/
	private static Input getInputFromMemo(JPanel memo) {
		return (Input) memo.getComponent(0);
	}

	/**
	* Returns the state of the check box in the memo
	*
	* @param memo	Memo pane
	* @return		True if checked, otherwise false
	*/
	private static boolean isDeleteFromMemo(JPanel memo) {
		return ((JCheckBox) memo.getComponent(1)).isSelected();
	}

	/**
	* Delete all memo pane with the check box marked
	*/
	private static void deleteMemo() {
		// Pane index i and XML element i must refer to the same memo. Both are removed together,
		// so they stay aligned.
		int totalMemo = memoPane.getComponentCount();

		// Only memos from the latest delete can be recovered.
		if (deletedMemoList != null)
			deletedMemoList.clear();

		for (int i = 0; i < totalMemo; i++) {
			JPanel memo = (JPanel) memoPane.getComponent(i);

			if (isDeleteFromMemo(memo)) {
				MemoXMLUtility.deleteXMLElement(i);

				Input input = getInputFromMemo(memo);
					  input.useInput(false);

				if (deletedMemoList == null)
					deletedMemoList = new ArrayList();

				deletedMemoList.add(input);

				memoPane.remove(i);
				totalMemo--;
				// After a removal the next row moves into index i, so i and the count step back to
				// check it.
				i--;
			}
		}

		memoPane.revalidate();
		memoPane.repaint();
	}

	/**
	* Save all memo in memo pane (overwrite the file)
	*/
	protected static void saveAllMemo() {
		// Until the tab is first shown the pane is null, and the autosave timer can already fire.
		// Without this the save would fail on a null pane.
		if (memoPane == null) return;

		int totalSavedMemo = MemoXMLUtility.getNodeList().getLength();
		int totalMemo = memoPane.getComponentCount();

		// Always remove the first element, the list shrinks after each removal
		for (int i = 0; i < totalSavedMemo; i++)
			MemoXMLUtility.deleteXMLElement(0);

		// Every delete and add writes memo.xml, so one save rewrites the file once per memo.
		for (int i = 0; i < totalMemo; i++) {
			Input input = getInputFromMemo((JPanel) memoPane.getComponent(i));
				  input.useInput(true);

			MemoXMLUtility.addXMLElement(MemoXMLUtility.createXMLElement(input));
		}
	}

	/**
	* Open all memo from file
	*/
	protected static void openAllMemo() {
		NodeList xnl = MemoXMLUtility.getNodeList();
		int xnsize = xnl.getLength();

		for (int i = 0; i < xnsize; i++) {
			// A memo that fails to load is reported, and the later ones still load.
			try {
				Element elem = (Element) xnl.item(i);
				String inputName = MemoXMLUtility.getInputName(elem);
				String inputValue = MemoXMLUtility.getInputValue(elem);
				addMemo(new Input(inputName, inputValue));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	* Formats the information of memo to HTML format
	*/
	protected static void exportHTML() {
		if (ComponentUtility.hasComponent("html")) {
			HTMLObject hobj = new HTMLObject();
					   hobj.setTitle(Language.get("memo","memo"));
					   hobj.addHeadings(new String[] {Language.get("memo","memo")});

			// The export reads from memo.xml, not from the pane, so it holds only what was last
			// saved.
			NodeList xnl = MemoXMLUtility.getNodeList();
			for (int i = 0; i < xnl.getLength(); i++) {
				Element elem = (Element) xnl.item(i);
				Input input = new Input(MemoXMLUtility.getInputName(elem),
											  MemoXMLUtility.getInputValue(elem));

				hobj.addData(new Object[] { hobj.createDataElement(input.getXMLValue(), input.getMimeType()) });
			}

			hobj.promptToSave("memo.htm");
		}
	}
}
