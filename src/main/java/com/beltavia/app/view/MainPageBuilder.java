package com.beltavia.app.view;

import com.beltavia.app.tool.MainModule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JToolBar;

import unnamed.CardPanel2;
import unnamed.PagePanel;

/**
 * Creates the main page panel
 * for the application.
 *
 */
public final class MainPageBuilder {
	
	private MainModule mainModule;
	private PageBuilderPanel pageContainer;
	CardPanel2 page;

	/**
	 * Creates a new page builder.
	 */
	public MainPageBuilder(MainModule mainModule) {
		this.mainModule = mainModule;
	}

	/**
	 * Creates the card panel of the main page.
	 */
	private void createPage() {
      page = new CardPanel2(mainModule, new Dimension(200, 100), new Dimension(400, 200));
      page.setFocusable(true);

      // Add the main panels to the page.
      populatePage();

	   // Register the page as editor of the main module.
      mainModule.setEditor(page);
	}

	/**
	 * Returns the main page panel with
	 * all necessary controls.
	 */
   public JComponent buildPage() {
      // createPage must run first, because the page it creates is added to the centre below.
      // restoreWindowSize and saveWindowSize both dereference pageContainer, so they only work
      // after this method has run.
      createPage();
		pageContainer = new PageBuilderPanel(this);
		pageContainer.setLayout(new BorderLayout());

		// Create document tool bar.
      DocumentToolBar documentToolBar = new DocumentToolBar(mainModule);
      JToolBar toolBar = documentToolBar.buildToolBar();
      pageContainer.add(toolBar, BorderLayout.NORTH);

      // Add the card panels to the main page.
   	pageContainer.add(page, BorderLayout.CENTER);

      // Request focus for the card panel.
      page.requestFocus();
      
      return pageContainer;
	}

	/**
	 * Adds "vector-form" to the main page.
	 */
	private void populatePage() {
      // Add the vector-form panel.
	   PagePanel vectorFormPanel = new PagePanel(mainModule, page);
      // The key must match the one passed to showView on the next line.
      page.addView("editor_vector_form_panel", vectorFormPanel);
      page.showView("editor_vector_form_panel");
      // This runs inside createPage before setEditor, so the editor is deactivated before the page
      // is registered as editor.
      mainModule.deactivateEditor();
	}

	/**
	 * Restores the saved page size.
	 */
	public void restoreWindowSize(Preferences pref) {
		// -1 means "never saved". The size is applied only when both keys exist; if only a width
		// is stored, the size stays unchanged.
		int width = pref.getInt("MainPageWidth", -1);
		int height = pref.getInt("MainPageHeight", -1);

		if (width != -1 && height != -1) {
		   pageContainer.setSize(width, height);
		}
		
		// Validates even when no saved size was applied.
		pageContainer.validate();
	}

	/**
	 * Saves the current page size.
	 */
	public void saveWindowSize(Preferences pref) {
		pref.putInt("MainPageWidth", pageContainer.getSize().width);
		pref.putInt("MainPageHeight", pageContainer.getSize().height);
	}

	/**
	 * Releases all resources held by this page builder.
	 */
	public void dispose() {
		mainModule = null;

		// The null checks let dispose run before buildPage, or run twice.
		if (pageContainer != null) {
		   pageContainer.removeAll();
		   pageContainer = null;
		}

		if (page != null) {
		   page.clearViews();
		   page = null;
		}
	}
}
