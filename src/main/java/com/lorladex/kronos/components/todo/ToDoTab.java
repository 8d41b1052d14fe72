package com.lorladex.kronos.components.todo;

import com.lorladex.kronos.KronosUI;
import com.lorladex.kronos.Language;
import com.lorladex.kronos.components.ComponentUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * <code>ToDoTab</code>
 * <br>
 * Purpose:
 *   Create To Do Tab
 */
public class ToDoTab {
	/**
	 * Null until the first navigation click; after that it is the one panel shown on every click.
	 */
	private JPanel todoTab;

	public ToDoTab() {
		// Registers todo.xml first, because the list and the HTML export read this document.
		ComponentUtility.addDocument("todo.xml");
		ToDoSharedUtility.setupHTMLMenu();

		KronosUI.addToNavPane(KronosUI.createNavButton("todo", "",
				Language.get("todo", "todo"), new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// The layout is built on the first click only and reused afterwards.
						if (todoTab == null)
							setupLayout();

						KronosUI.setContentPane(todoTab);
					}
				}));
	}

	private void setupLayout() {
		// All the input, list and control components come from this one instance.
		ToDoUtility todoUtil = new ToDoUtility();

		JPanel inputPane = new JPanel(new BorderLayout());
		inputPane.add(todoUtil.getToDoInputPane(), BorderLayout.NORTH);
		inputPane.add(todoUtil.getButtonPane(), BorderLayout.SOUTH);

		JPanel list = new JPanel(new BorderLayout());
		list.add(inputPane, BorderLayout.NORTH);
		list.add(todoUtil.getToDoListScroll(), BorderLayout.CENTER);

		JPanel controls = new JPanel();
		controls.setLayout(new BoxLayout(controls, BoxLayout.Y_AXIS));
		controls.add(todoUtil.getGroupComboBox());
		controls.add(todoUtil.getUrgencyComboBox());
		controls.add(todoUtil.getPrioritySpinner());
		controls.add(todoUtil.getProgressBar());

		JPanel todoControls = new JPanel(new BorderLayout());
		// NORTH keeps the stacked controls at their preferred height at the top rather than
		// stretched down the column.
		todoControls.add(controls, BorderLayout.NORTH);
		// BorderLayout.EAST uses only the width, 220; the height of 1 is ignored because EAST
		// spans the full height.
		todoControls.setPreferredSize(new Dimension(220, 1));

		todoTab = new JPanel(new BorderLayout());
		todoTab.add(list, BorderLayout.CENTER);
		todoTab.add(todoControls, BorderLayout.EAST);
	}
}
