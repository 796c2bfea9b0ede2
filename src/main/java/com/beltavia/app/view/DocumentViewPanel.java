package com.beltavia.app.view;

import com.beltavia.app.tool.MainModule;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import unnamed.AttachmentsPanel;
import unnamed.ContextHelpPanel;
import unnamed.TabBar;
import unnamed.ThumbnailPanel;
import unnamed.ValidationPanel;

/**
 * DocumentViewPanel liefert die Ansicht mit dem Editor, den Thumbnails,
 * der Validation, den Anhängen und der Kontexthilfe
 */
public final class DocumentViewPanel implements PropertyChangeListener 
{
	private MainModule module;
	/** TabBar um den Editor, um verschiedene Sektionen darzustellen */
	private TabBar scrollPanel;

	/** Thumbnail panel */
	private ThumbnailPanel thumbnailPanel;

	/** Attachments panel */
	private AttachmentsPanel attachmentsPanel;

	/** Validation panel */
	private ValidationPanel validationPanel;

	/** Context help panel */
	private ContextHelpPanel contextHelpPanel;

	/** Listener on the page selection model */
	private ChangeListener pageListener;

	/**
	 * Konstruktor, registriert sich beim Modul für Dokument-Ereignisse
	 * @param mainModule MainModul
	 */
	public DocumentViewPanel(MainModule mainModule) 
	{
		this.module = mainModule;
		// propertyChange dereferences scrollPanel and thumbnailPanel, so buildView must run before
		// any of these three events arrive.
		this.module.addPropertyChangeListener("document_rendering_begin", this);
		this.module.addPropertyChangeListener("document_rendering_end", this);
		this.module.addPropertyChangeListener("close_document", this);
	}

	/**
	 * Liefert die komplette View mit den Reitern um den Editor
	 * @param editorPanel Panel, in dem der Editor enthalten ist
	 * @return View mit den Reitern
	 */
	public JComponent buildView(JComponent editorPanel) 
	{
		thumbnailPanel = new ThumbnailPanel();
		module.setThumbnailPanel(thumbnailPanel);

		// On every page change, the thumbnail panel selects the current page.
		pageListener = new ChangeListener() 
		{
			public void stateChanged(ChangeEvent event) 
			{
				selectCurrentPage();
			}
		};
		module.getPageSelectionModel().addChangeListener(pageListener);

		scrollPanel = new TabBar();
		scrollPanel.setContent(editorPanel);

		// Thumbnails sit on the top tab. Validation, attachments and context help are the bottom
		// tabs.
		scrollPanel.addTopTab(thumbnailPanel.getToolbar());

		validationPanel = new ValidationPanel(module);
		// Each panel is registered with the module as it is created.
		module.setValidationPanel(validationPanel);

		scrollPanel.addBottomTab(validationPanel.getActionBar());

		attachmentsPanel = new AttachmentsPanel(module);
		module.setAttachmentsPanel(attachmentsPanel);
		scrollPanel.addBottomTab(attachmentsPanel.getToolbar());

		contextHelpPanel = new ContextHelpPanel(module);
		module.setContextHelpPanel(contextHelpPanel);
		scrollPanel.addBottomTab(contextHelpPanel.getToolBar());

		// initially, the tabs are invisible
		scrollPanel.setTabsVisible(false);

		return scrollPanel;
	}

	/**
	 * Dieser Teil wird beim Aufräumen verwendet (Reset aller Komponenten)
	 */
	public void dispose() 
	{
		// cleanup
		if (scrollPanel != null) 
		{
			// Fields are nulled and the module reference dropped, so a second dispose call finds
			// nothing left to do.
			scrollPanel.clearTabs();
			scrollPanel = null;
		}
		thumbnailPanel = null;
		validationPanel = null;
		attachmentsPanel = null;
		contextHelpPanel = null;

		if (module != null) 
		{
			// Removes exactly the three listeners added in the constructor.
			module.removePropertyChangeListener("document_rendering_begin", this);
			module.removePropertyChangeListener("document_rendering_end", this);
			module.removePropertyChangeListener("close_document", this);
			if (pageListener != null)
			{
				module.getPageSelectionModel().removeChangeListener(pageListener);
				pageListener = null;
			}
			module = null;
		}
	}

	/**
	 * Reagiert auf Beginn und Ende des Renderings sowie auf das Schließen
	 * des Dokuments und aktualisiert Thumbnails und Sichtbarkeit der Reiter
	 * @param event Property Change Event
	 */
	public void propertyChange(PropertyChangeEvent event) 
	{
		String prop = event.getPropertyName();
		if ("close_document".equals(prop))
		{
			// Closing hides the tabs. Rendering start clears the thumbnails, and rendering end
			// supplies the new thumbnail source and shows the tabs.
			scrollPanel.setTabsVisible(false);
		} 
		else 
		{
			if ("document_rendering_begin".equals(prop))
			{
				thumbnailPanel.setDocument(null);
			} 
			else 
			{
				if ("document_rendering_end".equals(prop))
				{
					thumbnailPanel.setDocument(module.getThumbnailsProvider());
					scrollPanel.setTabsVisible(true);
				} 
			}
		}
	}

	/**
	 * Wählt im Thumbnail panel die aktuell angezeigte Seite aus
	 */
	final void selectCurrentPage() 
	{
		// The position is zero-based and is passed to the thumbnail panel unchanged.
		int currentPage = module.getPageSelectionModel().getPosition();
		thumbnailPanel.selectPage(currentPage);
	}
}
