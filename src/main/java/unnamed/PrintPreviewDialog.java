/*
 * Non-modal print preview window that shows a Pageable through a PageView inside a centered,
 * scrollable gradient panel, with a toolbar and menus driven by named preview actions.
 * Construction registers the actions before building the toolbar and menus, because both look the
 * actions up by name. updateControls runs last because it needs pageLabel, which createToolBar
 * creates. The window takes the parent's bounds, or goes full screen when the parent is maximized.
 * Page changes arrive through PreviewAction and WheelScrollHandler, which call updateControls
 * afterward.
 */
package unnamed;

import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.swing.util.UIFactory;
import com.jgoodies.uif.builder.MenuBuilder;
import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.actions.ActionManager;
import com.beltavia.app.view.DocumentToolBar;
import com.beltavia.app.view.MainMenuBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.print.Pageable;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class PrintPreviewDialog extends JDialog {
	private boolean enabled = false;
	PageView pageView;
	private Pageable pageable;
	private ActionManager actions;
	JTextField pageLabel;

    public PrintPreviewDialog(String title, Frame parent, Pageable pageable, double initialZoom) {
		super(parent, title, false);

		this.pageable = pageable;
		pageView = new PageView(this.pageable, initialZoom);
		actions = new ActionManager();
		actions.loadBundles(new String[] { Workbench.getGlobals().getActionsBundlePath() });
		registerActions();

		// Build page panels
		BackgroundPanel backgroundPanel = new BackgroundPanel();
		backgroundPanel.setBorder(new EmptyBorder(16, 16, 16, 16));
		// A single growing cell with centered alignment keeps the page view in the middle when it
		// is smaller than the viewport.
		backgroundPanel.setLayout(new FormLayout("center:default:grow", "center:default:grow"));
		backgroundPanel.add(pageView, "1, 1");
		
		// Scrollpane the panel
		JScrollPane scrollpane = UIFactory.createStrippedScrollPane(backgroundPanel);
		// WheelScrollHandler scrolls by units times this increment, so with 3 units per notch one
		// notch moves 150 pixels.
		scrollpane.getHorizontalScrollBar().setUnitIncrement(50);
		scrollpane.getVerticalScrollBar().setUnitIncrement(50);

		// Build dialog
		getContentPane().add(scrollpane, BorderLayout.CENTER);
		getContentPane().add(createToolBar(), BorderLayout.NORTH);
		setJMenuBar(createMenuBar());
		pack();
		// MAXIMIZED_HORIZ plus MAXIMIZED_VERT equals MAXIMIZED_BOTH, so only a fully maximized
		// parent makes the preview full screen.
		if (parent.getExtendedState() == Frame.MAXIMIZED_HORIZ + Frame.MAXIMIZED_VERT)
			parent.getGraphicsConfiguration().getDevice().setFullScreenWindow(this);
		else
			setBounds(parent.getBounds());
		addWindowListener(new PreviewWindowListener(this));
		// The handler registers itself on the background panel, so no reference needs to be kept.
		new WheelScrollHandler(this, backgroundPanel, scrollpane.getVerticalScrollBar());

	    updateControls();
	}

    public PrintPreviewDialog(String title, Frame parent, Pageable pageable) {
		// The page is fitted when the window opens, through PreviewWindowListener calling
		// zoomToFit.
		this(title, parent, pageable, 0.0);	    
	}

    public void updateControls() {
		int pageIndex = pageView.getPageIndex();
		int lastPageIndex = pageView.getLastPageIndex();
		
	    // Shows one-based numbers, so index 0 of 5 pages reads " 1 / 5 ". First and previous are
	    // enabled only after the first page, and next and last only before the last page.
	    pageLabel.setText(" " + (pageIndex + 1) + " / " + (lastPageIndex + 1) + " ");
	    actions.getAction("previewFirstPage").setEnabled(pageIndex > 0);
	    actions.getAction("previewPrevPage").setEnabled(pageIndex > 0);
	    actions.getAction("previewNextPage").setEnabled(pageIndex < lastPageIndex);
	    actions.getAction("previewLastPage").setEnabled(pageIndex < lastPageIndex);
	}

    private void registerActions() {
    	actions.addAction("previewClose", new PreviewAction(this, "previewClose"));
		actions.addAction("previewPrint", new PreviewAction(this, "previewPrint"));
		actions.addAction("previewFirstPage", new PreviewAction(this, "previewFirstPage"));
		actions.addAction("previewPrevPage", new PreviewAction(this, "previewPrevPage"));
		actions.addAction("previewNextPage", new PreviewAction(this, "previewNextPage"));
		actions.addAction("previewLastPage", new PreviewAction(this, "previewLastPage"));
		actions.addAction("previewZoomIn", new PreviewAction(this, "previewZoomIn"));
		actions.addAction("previewZoomOut", new PreviewAction(this, "previewZoomOut"));
    }

    /**
     * Removes exactly the eight IDs that registerActions adds.
     */
    final void unregisterActions() {
    	actions.removeAction("previewClose");
    	actions.removeAction("previewPrint");
    	actions.removeAction("previewFirstPage");
    	actions.removeAction("previewPrevPage");
    	actions.removeAction("previewNextPage");
    	actions.removeAction("previewLastPage");
    	actions.removeAction("previewZoomIn");
    	actions.removeAction("previewZoomOut");
    }

    public void dispose() {
		// A disposable pageable is released together with the window.
		if (pageable instanceof DisposablePageable)
			((DisposablePageable) pageable).dispose(); 
		unregisterActions();
		super.dispose();
	}

	final void print() {
		// When the document cannot print, a document refresh is scheduled instead and nothing is
		// printed.
		if (Workbench.getMainModule().getDocument().canPrint()) {
	        // Printing uses the main module's current document, not the pageable shown here, and
	        // runs in the background with this dialog as its window.
	        FormPrinter fp = new FormPrinter(Workbench.getMainModule().getDocument(), true, false);
	        fp.setWindow(this);
	        fp.printInBackground(true);
		} else {
			Workbench.getMainModule().refreshDocumentLater();
		}
	}

	private JToolBar createToolBar() {
		GradientToolBar tb = new GradientToolBar("PreviewToolBar");
		tb.addSeparator();
		tb.addRigidArea(2);
		tb.add(DocumentToolBar.createToolBarButton(actions.getAction("previewClose")));
		tb.add(DocumentToolBar.createToolBarButton(actions.getAction("previewPrint")));
		tb.addRigidArea(4);
		tb.addSeparator();
		tb.addRigidArea(2);
		tb.add(DocumentToolBar.createToolBarButton(actions.getAction("previewFirstPage")));
		tb.add(DocumentToolBar.createToolBarButton(actions.getAction("previewPrevPage")));
		tb.addRigidArea(2);
		// The placeholder text fixes the field width: its preferred size becomes the minimum,
		// maximum and preferred size, so the field keeps its width as page numbers change.
		pageLabel = new JTextField(" 00 / 00 ");
		Dimension dim = pageLabel.getPreferredSize();
		pageLabel.setMaximumSize(dim);
		pageLabel.setMinimumSize(dim);
		pageLabel.setPreferredSize(dim);
		pageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		pageLabel.setFocusable(false);
		tb.add(pageLabel);
		tb.addRigidArea(2);
		tb.add(DocumentToolBar.createToolBarButton(actions.getAction("previewNextPage")));
		tb.add(DocumentToolBar.createToolBarButton(actions.getAction("previewLastPage")));
		tb.addRigidArea(4);
		tb.addSeparator();
		tb.addRigidArea(2);
		tb.add(DocumentToolBar.createToolBarButton(actions.getAction("previewZoomIn")));
		tb.add(DocumentToolBar.createToolBarButton(actions.getAction("previewZoomOut")));
		return tb;
    }

    private JMenuBar createMenuBar() {
    	JMenuBar menuBar = new JMenuBar();

    	String text = Resources2.getString("Preview");
    	// Each menu's mnemonic is the first character of its localized title, so the titles must
    	// not be empty.
    	MenuBuilder mb = new MenuBuilder(text, text.charAt(0));
		createMenuItem(mb, "previewPrint");
		mb.addSeparator();
		createMenuItem(mb, "previewClose");
		menuBar.add(mb.getMenu());

    	text = Resources2.getString("PreviewPage");
    	mb = new MenuBuilder(text, text.charAt(0));
		createMenuItem(mb, "previewNextPage");
		createMenuItem(mb, "previewPrevPage");
		mb.addSeparator();
		createMenuItem(mb, "previewFirstPage");
		createMenuItem(mb, "previewLastPage");
		menuBar.add(mb.getMenu());

    	text = Resources2.getString("PreviewView");
    	mb = new MenuBuilder(text, text.charAt(0));
		createMenuItem(mb, "previewZoomIn");
		createMenuItem(mb, "previewZoomOut");
		menuBar.add(mb.getMenu());
		
		return menuBar;
	}

	private JMenuItem createMenuItem(MenuBuilder builder, String actionID) {
        return MainMenuBar.addAction(builder, actions.getAction(actionID));
	}

    /**
     * Only the print action is toggled; navigation enablement is left to updateControls.
     */
    public void setPrintEnabled(boolean value) {
	    actions.getAction("previewPrint").setEnabled(value);
	}
}
