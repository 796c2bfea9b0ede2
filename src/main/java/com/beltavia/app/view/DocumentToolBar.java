/*
 * Builds the document window's Swing tool bar and keeps it in step with the main module.
 * buildToolBar puts buttons for shared ActionManager actions into a GradientToolBar, choosing them
 * from the Workbench mode flags, and adds a zoom slider, a numeric zoom field, a group of zoom
 * toggles and page navigation controls. The class listens to the module's "document" and
 * "close_document" properties to swap the print action and update the mail buttons. It also
 * listens to the page selection model, the slider and the view settings, and mirrors each change
 * into the others. The constructor registers the property listeners, but the handlers dereference
 * buttons that buildToolBar creates, so buildToolBar must run before either event arrives.
 */
package com.beltavia.app.view;

import com.jgoodies.uif.component.ToolBarButton;
import com.jgoodies.uif.component.ToolBarToggleButton;
import com.jgoodies.util.Utilities;
import com.beltavia.app.interfaces.ModuleAction;
import com.beltavia.app.tool.Icons;
import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.actions.ActionManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import unnamed.DropDownButton;
import unnamed.GradientButtonUI;
import unnamed.GradientToolBar;
import unnamed.KeyNavPopupMenu;
import unnamed.Resources2;
import unnamed.UndoHistory;
import unnamed.ZoomLevel;

/**
 * DocumentToolBar liefert die ToolBar für das Dokument, das angesehen / ausgefüllt wird
 * extends Object
 * implements Interfaces 
 * PropertyChangeListener
 * ChangeListener
 */
public final class DocumentToolBar implements PropertyChangeListener, ChangeListener 
{
	/** Button size is 32x32 */
	private static final Dimension buttonSize = new Dimension(32, 32);
	/** Separator size is 8x28, derived from the 32 px high tool bar buttons */
	public static final Dimension separatorSize = new Dimension(8,
			buttonSize.height - 4);

	/** Reference to the main module */
	MainModule module = null;

	// zoom controls
	/** Gruppiert Buttons zum Steuern der Anzeige Zoom (Actual size, Whole Page, ...) */
	private ButtonGroup zoomButtonGroup = new ButtonGroup();
	/** Dummy-Knopf für den Fall, dass gar kein Button selektiert ist */
	private AbstractButton hiddenZoomToggle = null;
	/** Slider Element, mittels dem das Zoomen auf der Dokument Ansichte realisiert wird */
	private JSlider zoomSlider = null;
	/** Textbox, aktuelle Einstellung für den Zoom in Prozent */
	JTextField zoomField = null;
	/** Flag gibt an, ob der Slider gerade programmatisch gesetzt wird */
	private boolean updatingSlider = false;
	
	/** Button for "Drucken" */
	protected AbstractButton printButton;
	/** Button for "Absenden" */
	protected AbstractButton sendBackButton;
	/** Button for "Senden" */
	protected AbstractButton attachButton;

	//jumping pages
	/** Textfeld mit dem aktuellen Seitennummer und der Anzahl der Seiten in diesem Dokument */
	PageNumberField pageField = null;
	/** Button um zur ersten Seite zu springen, als Bild */
	protected AbstractButton firstPageButton;
	/** Button um zur letzten Seite zu springen, als Bild */
	protected AbstractButton lastPageButton;

	/**
	 * Set only by addFileMenuButton and addToolsMenuButton, which run only when
	 * Workbench.hasComponent() is true; otherwise these stay null.
	 */
	protected JButton fileCabinetButton;
	protected JButton toolsGearButton;

	/**
	 * Konstruktor mit übergebenem Module
	 * @param mainModule MainModul, Verbindung zu wichtigen Variablen
	 */
	public DocumentToolBar(MainModule mainModule) {
		module = mainModule;
		module.addPropertyChangeListener("document", this);
		module.addPropertyChangeListener("close_document", this);
	}

	/**
	 * create the tool bar that will contain the different buttons
	 * @return ToolBar für das aktuelle Dokument
	 **/
	protected JToolBar buildToolBar() 
	{
		// prepare zoom slider
		zoomSlider = new JSlider(SwingConstants.HORIZONTAL, 25, 500, 100);
		// Keeps the slider's natural height but fixes its width at 100 px. Setting the same size
		// as minimum and maximum stops the tool bar layout from stretching or shrinking it.
		Dimension zoomPrefSize = zoomSlider.getPreferredSize();
		zoomPrefSize.width = 100;
		zoomSlider.setPreferredSize(zoomPrefSize);
		zoomSlider.setMaximumSize(zoomSlider.getPreferredSize());
		zoomSlider.setMinimumSize(zoomSlider.getPreferredSize());
		zoomSlider.setOpaque(false);
		// Slider moves arrive in stateChanged's JSlider branch, which pushes the value into the
		// view settings.
		zoomSlider.addChangeListener(this);

		GradientToolBar toolBar = new GradientToolBar("ToolBar");

		// The file drop-down goes first and the tools drop-down goes further along, both only when
		// the workbench has a component.
		if (Workbench.hasComponent()) {
			addFileMenuButton(toolBar);
			toolBar.addSeparator();
		}

		boolean odmaIntegrated = Workbench.isUseOdma();
		boolean odmaIntegratedOnly = Workbench.isModeOnlyOdma();

		// Picking the save buttons: without ODMA, an idle workbench gets open and save, a
		// component-hosted or standalone one gets save, and any other gets saveAs. If either ODMA
		// flag is set, an idle workbench gets ODMA open and save, and otherwise only ODMA save-as.
		if (!odmaIntegrated && !odmaIntegratedOnly) {
			if (Workbench.isIdle()) {
				toolBar.add(createToolBarButton(ActionManager
						.getSharedAction("openDocument")));
				toolBar.add(createToolBarButton(ActionManager
						.getSharedAction("save")));
			} else {
				if (Workbench.hasComponent() || Workbench.isStandalone()) {
					toolBar.add(createToolBarButton(ActionManager
							.getSharedAction("save")));
				} else {
					toolBar.add(createToolBarButton(ActionManager
							.getSharedAction("saveAs")));
				}
			}
		} else {
			if (Workbench.isIdle()) {
				toolBar.add(createToolBarButton(ActionManager
						.getSharedAction("odmaOpenDoc")));
				toolBar.add(createToolBarButton(ActionManager
						.getSharedAction("odmaSaveDoc")));
			} else {
				toolBar.add(createToolBarButton(ActionManager
						.getSharedAction("odmaSaveDocAs")));
			}
		}
		toolBar.addSeparator();
		printButton = createToolBarButton(ActionManager.getSharedAction("print"));
		toolBar.add(printButton);
		toolBar.add(createToolBarButton(ActionManager
				.getSharedAction("printPreview")));
		toolBar.addSeparator();
		sendBackButton = createToolBarButton(ActionManager.getSharedAction("sendBack"));
		// Hidden until a "document" event finds module.canSubmit() true; updateEmailButtons
		// toggles it after that.
		sendBackButton.setVisible(false);
		toolBar.add(sendBackButton);

		attachButton = createToolBarButton(ActionManager.getSharedAction("attachToEmail"));
		// Stays disabled until updateEmailButtons sees module.hasDocument().
		attachButton.setEnabled(false);
		toolBar.add(attachButton);
		toolBar.addSeparator();
		toolBar.add(zoomSlider);
		// Bound to the view settings and this tool bar, so leaving the field can change the zoom.
		// It clamps to the same 25 to 500 range as the slider.
		zoomField = createZoomField(25, 500, module.getViewSettings(), this);
		// Starts as "100%", the slider's initial value.
		zoomField.setText(zoomSlider.getValue() + "%");
		// The preferred size comes from the field's four columns and is fixed so typed text does
		// not resize the tool bar.
		Dimension pref = zoomField.getPreferredSize();
		zoomField.setMaximumSize(pref);
		zoomField.setMinimumSize(pref);
		zoomField.setPreferredSize(pref);
		zoomField.setToolTipText("Enter Zoom rate");
		toolBar.addRigidArea(2);
		toolBar.add(zoomField);
		toolBar.addRigidArea(2);

		// Actual size
		AbstractButton actualSizeToggle = createToggleButton(ActionManager
				.getSharedAction("viewActualSize"));
		toolBar.add(actualSizeToggle);
		zoomButtonGroup.add(actualSizeToggle);
		// whole page toggle
		AbstractButton wholePageToggle = createToggleButton(ActionManager
				.getSharedAction("viewFitWindow"));
		toolBar.add(wholePageToggle);
		zoomButtonGroup.add(wholePageToggle);
		// fit width toggle
		AbstractButton fitWidthToggle = createToggleButton(ActionManager
				.getSharedAction("viewFitWidth"));
		toolBar.add(fitWidthToggle);
		zoomButtonGroup.add(fitWidthToggle);
		// hidden button for no selection when user modifies the zoom percent
		hiddenZoomToggle = new JToggleButton();
		hiddenZoomToggle.setVisible(false);
		zoomButtonGroup.add(hiddenZoomToggle);

		// Selects the toggle that matches each new zoom mode of the view settings.
		ZoomButtonGroupListener zoomListener = new ZoomButtonGroupListener(this,
				actualSizeToggle, wholePageToggle, fitWidthToggle);
		module.getViewSettings().addChangeListener(zoomListener);
		toolBar.addRigidArea(4);

		toolBar.addSeparator();
		firstPageButton = createTallToolBarButton(ActionManager
				.getSharedAction("navigateFirstPage"));
		toolBar.add(firstPageButton);
		toolBar.add(createTallToolBarButton(ActionManager
				.getSharedAction("navigatePrevPage")));
		toolBar.addRigidArea(2);
		// The placeholder text only sizes the field, fitting up to three-digit page numbers and
		// counts. stateChanged replaces it once the page selection changes.
		pageField = new PageNumberField(this, " 000/000 ");
		Dimension pageNumberDimension = pageField.getPreferredSize();
		pageField.setMaximumSize(pageNumberDimension);
		pageField.setMinimumSize(pageNumberDimension);
		pageField.setPreferredSize(pageNumberDimension);
		pageField.setHorizontalAlignment(JTextField.CENTER);
		toolBar.add(pageField);
		toolBar.addRigidArea(2);
		toolBar.add(createTallToolBarButton(ActionManager
				.getSharedAction("navigateNextPage")));
		lastPageButton = createTallToolBarButton(ActionManager
				.getSharedAction("navigateLastPage"));
		toolBar.add(lastPageButton);
		toolBar.addSeparator();
		toolBar.add(createTallToolBarButton(ActionManager
				.getSharedAction("navigateBack")));
		toolBar.addRigidArea(2);
		toolBar.add(createTallToolBarButton(ActionManager
				.getSharedAction("navigateForward")));

		toolBar.addSeparator();
		// Page selection events reach stateChanged's UndoHistory branch, which enables the
		// navigation actions and writes the page text.
		module.getPageSelectionModel().addChangeListener(this);

		if (Workbench.hasComponent()) {
			addToolsMenuButton(toolBar);
			toolBar.addRigidArea(4);
		}

		// In standalone mode, glue pushes the module actions to the right edge. Available actions
		// become toggle buttons, other actions become plain buttons, and null entries are skipped.
		if (Workbench.isStandalone()) {
			toolBar.addGlue();
			toolBar.addRigidArea(20);
			toolBar.addSeparator();
			ModuleAction modActions[] = Workbench.getWorkbenchModule()
					.getActions();

			if (modActions != null && modActions.length > 0) {
				for (int i = 0; i < modActions.length; i++) {
					if (modActions[i] != null) {
						toolBar.addRigidArea(4);
						if (modActions[i].isAvailable()) {
							toolBar.add(createToggleButton(modActions[i]));
						} else {
							toolBar.add(createToolBarButton(modActions[i]));
						}
					}
				}
			}
			toolBar.addRigidArea(4);
		} else {
			toolBar.addGlue();
		}

		// Last button: an idle workbench gets close-document, a busy non-standalone one gets the
		// about dialog, and a busy standalone one gets none.
		if (Workbench.isIdle()) {
			toolBar.add(createToolBarButton(ActionManager
					.getSharedAction("closeDocument")));
		} else if (!Workbench.isStandalone()) {
			toolBar.add(createToolBarButton(ActionManager
					.getSharedAction("helpAboutDialog")));
		}
		toolBar.addRigidArea(2);
		// The four zoom and page controls are handed to the module as one list.
		List controls = new ArrayList();
		controls.add(zoomSlider);
		controls.add(zoomField);
		controls.add(hiddenZoomToggle);
		controls.add(pageField);
		module.setControls(controls);
		// Registered last, so view settings changes update the slider, the field text and the Mac
		// background through stateChanged's final branch.
		module.getViewSettings().addChangeListener(this);
		return toolBar;
	}

	/**
	 * Adds a drop-down of file commands behind the file cabinet icon. With both ODMA flags set,
	 * only the ODMA save entries appear. With useOdma alone, the ODMA and plain save-as entries
	 * both appear. Without useOdma, no save entries appear.
	 */
	private void addFileMenuButton(JToolBar bar) 
	{
		boolean useOdma = Workbench.isUseOdma();
		boolean modeOnlyOdma = Workbench.isModeOnlyOdma();

		KeyNavPopupMenu menu = new KeyNavPopupMenu();
		if (useOdma && modeOnlyOdma) {
			menu.add(createMenuItem(ActionManager.getSharedAction("odmaSaveDocAs")));
			menu.add(createMenuItem(ActionManager.getSharedAction("odmaSaveReadOnlyDoc")));
			menu.addSeparator();
		} else {
			if (useOdma) {
				menu.add(createMenuItem(ActionManager.getSharedAction("odmaSaveDocAs")));
				menu.add(createMenuItem(ActionManager.getSharedAction("odmaSaveReadOnlyDoc")));
				menu.addSeparator();

				menu.add(createMenuItem(ActionManager.getSharedAction("saveAs")));
				menu.add(createMenuItem(ActionManager.getSharedAction("saveReadOnlyAs")));
				menu.addSeparator();
			}
		}

		menu.add(MainMenuBar.createExportMenu());
		menu.add(createMenuItem(ActionManager.getSharedAction("importDATA")));

		menu.add(createMenuItem(ActionManager.getSharedAction("sendBack")));
		menu.addSeparator();
		menu.add(createMenuItem(ActionManager.getSharedAction("printDialog")));

		// PDF printing is left out in ODMA-only mode.
		if (!modeOnlyOdma) {
			menu.add(createMenuItem(ActionManager.getSharedAction("printPDF")));
		}
		menu.add(createMenuItem(ActionManager.getSharedAction("printValues")));
		menu.add(createMenuItem(ActionManager.getSharedAction("printPreview")));

		menu.addSeparator();
		menu.add(createMenuItem(ActionManager.getSharedAction("purgeValues")));
		menu.addSeparator();
		menu.add(createMenuItem(ActionManager.getSharedAction("showAttachments")));
		menu.addSeparator();
		menu.add(createMenuItem(ActionManager.getSharedAction("setPassword")));
		menu.addSeparator();
		menu.add(createMenuItem(ActionManager.getSharedAction("showDocSettings")));

		fileCabinetButton = (JButton) createToolBarIconButton(Resources2.getIcon("fileCabinet.icon"));
		DropDownButton ddb = new DropDownButton(fileCabinetButton, menu);
		ddb.getArrowButton().setUI(new GradientButtonUI());
		// Both halves of the drop-down use the same gradient UI as the other tool bar buttons.
		ddb.setDropPressed(true);
		ddb.addToToolBar(bar);
	}

	/**
	 * Same drop-down pattern as the file menu, behind the gear icon, offering preferences and
	 * e-signature.
	 */
	private void addToolsMenuButton(JToolBar bar) {
		KeyNavPopupMenu menu = new KeyNavPopupMenu();
		menu.add(createMenuItem(ActionManager.getSharedAction("openPreferences")));
		menu.add(createMenuItem(ActionManager.getSharedAction("eSignature")));

		toolsGearButton = (JButton) createToolBarIconButton(Resources2
				.getIcon("toolsGear.icon"));
		DropDownButton ddb = new DropDownButton(toolsGearButton, menu);
		ddb.getArrowButton().setUI(new GradientButtonUI());
		ddb.setDropPressed(true);
		ddb.addToToolBar(bar);
	}

	/**
	 * Every square button is fixed at 32x32 and drawn non-opaque with the gradient UI, so it
	 * matches the tool bar background.
	 */
	public static AbstractButton createToolBarButton(Action a) {
		ToolBarButton button = new ToolBarButton(a);
		button.setMinimumSize(buttonSize);
		button.setPreferredSize(buttonSize);
		button.setMaximumSize(buttonSize);
		button.setOpaque(false);
		button.setUI(new GradientButtonUI());
		return button;
	}

	public static AbstractButton createToolBarIconButton(Icon i) {
		ToolBarButton button = new ToolBarButton(i);
		button.setMinimumSize(buttonSize);
		button.setPreferredSize(buttonSize);
		button.setMaximumSize(buttonSize);
		button.setOpaque(false);
		button.setUI(new GradientButtonUI());
		return button;
	}

	/**
	 * Keeps the button's natural width and forces only the height to 32. The page navigation
	 * arrows therefore stay narrower than the square buttons.
	 */
	public static AbstractButton createTallToolBarButton(Action a) {
		ToolBarButton button = new ToolBarButton(a);
		Dimension prefSize = button.getPreferredSize();
		prefSize.height = buttonSize.height;
		button.setPreferredSize(prefSize);
		button.setMinimumSize(prefSize);
		button.setMaximumSize(prefSize);
		button.setOpaque(false);
		button.setUI(new GradientButtonUI());
		return button;
	}

	/**
	 * The toggle is created empty and its action is set afterwards.
	 */
	public static AbstractButton createToggleButton(Action a) {
		ToolBarToggleButton button = new ToolBarToggleButton();
		button.setAction(a);
		button.setMinimumSize(buttonSize);
		button.setPreferredSize(buttonSize);
		button.setMaximumSize(buttonSize);
		button.setUI(new GradientButtonUI());
		return button;
	}

	/**
	 * Select dummy button that has no visual representation
	 */
	protected void resetZoomSelection() {
		// Null before buildToolBar runs, so an early call does nothing.
		if (hiddenZoomToggle != null) {
			hiddenZoomToggle.setSelected(true);
		}
	}

	/**
	 * Prefers the action's "smallMenuIcon" value. Otherwise it keeps whatever icon JMenuItem took
	 * from the action, and falls back to an empty icon so the texts of items with and without
	 * icons line up.
	 */
	private JMenuItem createMenuItem(Action a) {
		ImageIcon ic = (ImageIcon) a.getValue("smallMenuIcon");
		JMenuItem tmpItem = new JMenuItem(a);
		if (ic != null) {
			tmpItem.setIcon(ic);
		}
		if (tmpItem.getIcon() == null) {
			tmpItem.setIcon(Icons.emptyMenuIcon);
		}
		return tmpItem;
	}

	/**
	 * A zoom text field not bound to a zoom model nor controller.
	 */
	public static JTextField createDefaultZoomField() {
		// The unbound field still strips and restores "%" and clamps the number, but losing focus
		// never touches a zoom model.
		return createZoomField(25, 500, null, null);
	}
	
	/**
	 * Works by switching the shared NumericDocument between numeric-only mode while focused and
	 * free text otherwise.
	 */
	private static JTextField createZoomField ( final int minPercent, final int maxPercent, final ZoomLevel zoomModel, final DocumentToolBar toolBar)
	{
		final JTextField zoomField = new JTextField(4);
		final NumericDocument textDocument = new NumericDocument();
		// add focus lost listener
		zoomField.addFocusListener ( new FocusAdapter() {
				// Example with range 25 to 500: typing "800" gives 500, "10" gives 25 and "130"
				// gives 130. An empty field falls back to the digits saved on focus gain,
				// unclamped, or to 25 if those were empty too.
				public void focusLost ( final FocusEvent e ) {
					final JTextField field = (JTextField) e.getSource();
					// This must come before setText below, because numeric-only mode would reject
					// the "%" suffix.
					textDocument.setNumericOnly(false);
					String oldVal = textDocument.getPendingText();
					String newVal = field.getText();
					int percent = 0;
					try {
						if (newVal.length() == 0)
							if (oldVal.length() == 0) percent = minPercent;
							else percent = Integer.parseInt(oldVal);
						else {
							percent = Integer.parseInt(newVal);
							if (percent < minPercent) percent = minPercent;
							if (percent > maxPercent) percent = maxPercent;
						}
					} catch ( final NumberFormatException nfe ) {}
					field.setText(percent + "%");
					// Pushes a value only when the field is bound and the percent really changed,
					// so tabbing through the field leaves the zoom mode alone.
					if (zoomModel != null && toolBar != null && zoomModel.getPercent() != percent) {
						zoomModel.setMode((byte)0);
						zoomModel.setPercent(percent);
						// Clears the fit toggles, because a typed percentage matches none of them.
						toolBar.resetZoomSelection();
					}
				}
				public void focusGained(FocusEvent e) {
					final JTextField field = (JTextField)e.getSource();
					// "150%" becomes "150" and is all selected, so typing replaces it.
					String digits = field.getText().replaceAll("%","");
					field.setText(digits);
					field.selectAll();
					// Remembered so that clearing the field and leaving restores this value.
					textDocument.setPendingText(digits);
					textDocument.setNumericOnly(true);
				}
		});
			
		// bind the text field to numeric document
		zoomField.setDocument(textDocument);
		zoomField.setHorizontalAlignment(SwingConstants.CENTER);
		return zoomField;
	}

	/*
	 * Updates page navigation, zoom slider and zoom field when the page
	 * selection, the slider or the view settings change.
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 **/
	public void stateChanged(ChangeEvent event) 
	{
		// The page selection model is the only UndoHistory registered here. Its state is read from
		// the module, not from the event.
		if (event.getSource() instanceof UndoHistory) 
		{
			UndoHistory selection = module.getPageSelectionModel();
			int total = selection.size();
			// Every navigation action needs more than one page. For example, at position 0 of 5,
			// first and previous are disabled and next and last are enabled.
			ActionManager.getSharedAction("navigateFirstPage").setEnabled(
					(!selection.isAtFirst() && (total > 1)));
			ActionManager.getSharedAction("navigatePrevPage").setEnabled(
					(!selection.isAtFirst() && (total > 1)));
			ActionManager.getSharedAction("navigateNextPage").setEnabled(
					(!selection.isAtLast() && (total > 1)));
			ActionManager.getSharedAction("navigateLastPage").setEnabled(
					(!selection.isAtLast() && (total > 1)));
			ActionManager.getSharedAction("navigateBack").setEnabled(
					(selection.canUndo() && (total > 1)));
			ActionManager.getSharedAction("navigateForward").setEnabled(
					(selection.canRedo() && (total > 1)));
			if (total > 0) 
			{
				// Position is zero-based, so position 0 of 5 shows " 1/5 ".
				pageField.setText(" " + (selection.getPosition() + 1) + "/"
						+ total + " ");
			} 
			else 
			{
				pageField.setText("");
			}
			// The first and last page buttons appear only for documents of four or more pages.
			lastPageButton.setVisible(total > 3);
			firstPageButton.setVisible(total > 3);
		} 
		else 
		{
			// Slider events reach here both from the user and from setValue in the branch below.
			if (event.getSource() instanceof JSlider) 
			{
				module.getViewSettings().setEnabled(
						((JSlider) event.getSource()).getValueIsAdjusting());
				// Set by the view settings branch around its own setValue. Returning here keeps
				// that programmatic update from being written back into the view settings.
				if (updatingSlider) 
				{
					updatingSlider = false;
					return;
				}
				// Deferred to a later event dispatch, and the slider value is read when the
				// runnable runs, not when the event fired.
				SwingUtilities.invokeLater(new Runnable() 
				{
					public void run() 
					{
						module.getViewSettings().setMode((byte) 0);
						module.getViewSettings().setPercent(
								((JSlider) event.getSource()).getValue());
						resetZoomSelection();
					}
				});
			} 
			else 
			{
				// update slider value
				updatingSlider = true;
				// setValue fires a change event only when the value differs. Resetting the flag
				// afterwards covers the case where no event came to clear it.
				zoomSlider.setValue(module.getViewSettings().getPercent());
				updatingSlider = false;

				// update textbox if user isn't typing something into it
				if (!zoomField.isFocusOwner()) {
					zoomField.setText(module.getViewSettings().getPercent()
							+ "%");
				}

				// update textbox background
				if (Utilities.IS_OS_MAC) {
					// On a Mac, fit-width tints the field blue, fit-page tints it green, and any
					// other mode restores the window colour.
					if (module.getViewSettings().getMode() == ZoomLevel.ZOOM_TO_FIT_WIDTH) {
						zoomField.setBackground(new Color(238, 244, 253)); // blue
					} else if (module.getViewSettings().getMode() == ZoomLevel.ZOOM_TO_FIT_PAGE) {
						zoomField.setBackground(new Color(216, 239, 223)); // green
					} else {
						zoomField.setBackground(UIManager.getColor("window"));
					}
				}
			}
		}
	}

	public void propertyChange ( final PropertyChangeEvent event )
	{
		String prop = event.getPropertyName();
		// A newly loaded document can change both the print action and the mail buttons. Closing
		// updates only the mail buttons and leaves the last print action in place.
		if ("document".equals(prop)) {
			updatePrintButton();
			updateEmailButtons();
		} else if ( "close_document".equals(prop)) {
			updateEmailButtons();
		}
	}
	
	private void updatePrintButton() 
	{
		Action printAction;
		// A signed-only document rebinds the print button to the action that prints values.
		if (module.isSignedOnly()) 
		{
			printAction = ActionManager.getSharedAction("printValues");
		} 
		else 
		{
			printAction = ActionManager.getSharedAction("print");
		}
		printButton.setAction(printAction);
		String smallIcon = "SmallIcon";
		// Reapplies the action's small icon as both the normal and the rollover icon after the
		// action swap.
		printButton.setIcon((Icon)printAction.getValue(smallIcon));
		printButton.setRolloverIcon((Icon)printAction.getValue(smallIcon));
	}
	
	private void updateEmailButtons()
	{
		// Submit shows only when the module allows it, and attach is enabled only while a document
		// is loaded.
		sendBackButton.setVisible(module.canSubmit());
		
		attachButton.setEnabled(module.hasDocument());
	}
}
