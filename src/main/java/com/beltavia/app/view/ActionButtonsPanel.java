/*
 * Builds a horizontal strip of fourteen action buttons whose visibility follows the settings of
 * the document open in the main module. The panel listens for four main module events: a document
 * change recomputes which buttons show, closing a document hides the strip, and mapping start and
 * stop switch a translucent white overlay on and off. Each button sits between its two spacers in
 * a single FormLayout row that has growing columns at both ends. paintComponent draws a tab-like
 * rounded accent background with inner shadows, and dispose unregisters the listeners and detaches
 * every button from its action.
 */
package com.beltavia.app.view;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.Workbench;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import unnamed.SecurityProperties;
import unnamed.TabPanel;

/**
 * Panel containing action buttons like Save, Save As, etc.
 * 
 */
public class ActionButtonsPanel extends JPanel implements PropertyChangeListener
{
  public static final Color accentColor = new Color(43, 81, 122);
  /**
   * Alpha values 80, 40 and 20 make three shadow lines that fade inward from the top and left
   * edges.
   */
  private static final Color shadowStrong = new Color(0, 0, 0, 80);
  private static final Color shadowMedium = new Color(0, 0, 0, 40);
  private static final Color shadowSoft = new Color(0, 0, 0, 20);
  /**
   * Alpha 128 is about half opacity, so the overlay lightens the panel and its buttons without
   * hiding them.
   */
  private static final Color highlightColor = new Color(255, 255, 255, 128);
  private boolean mappingMode = false;

  private MainModule mainModule = null;
  private ActionButton purgeValuesButton;
  private ActionButton saveButton;
  private ActionButton saveAsButton;
  private ActionButton verifyDataButton;
  private ActionButton signButton;
  private ActionButton printDialogButton;
  private ActionButton printValuesButton;
  private ActionButton printPdfButton;
  private ActionButton sendBackButton;
  private ActionButton importButton;
  private ActionButton exportButton;
  private ActionButton purchaseButton;
  private ActionButton attachmentsButton;
  private ActionButton attachToEmailButton;

  public ActionButtonsPanel()
  {
    // The strip stays hidden until a document event finds at least one button to show.
    setVisible(false);
    setOpaque(false);
    setBorder(new EmptyBorder(7, 2, 5, 2));

    mainModule = Workbench.getMainModule();
    mainModule.addPropertyChangeListener("document", this);
    mainModule.addPropertyChangeListener("close_document", this);
    mainModule.addPropertyChangeListener("mode_mapping_start", this);
    mainModule.addPropertyChangeListener("mode_mapping_stop", this);

    boolean isUseOdma = Workbench.isUseOdma();
    boolean isModeOnlyOdma = Workbench.isModeOnlyOdma();
    // When ODMA is used or is the only mode, the save buttons are bound to the ODMA save actions
    // instead of the plain ones; the rest of the panel treats them the same way.
    if (isUseOdma || isModeOnlyOdma) {
      saveButton = new ActionButton("odmaSaveDoc");
      saveAsButton = new ActionButton("odmaSaveDocAs");
    } else {
      saveButton = new ActionButton("save");
      saveAsButton = new ActionButton("saveAs");
    }
    
    purgeValuesButton = new ActionButton("purgeValues");
    verifyDataButton = new ActionButton("verifyData");
    importButton = new ActionButton("cmdImport");
    exportButton = new ActionButton("cmdExport");
    signButton = new ActionButton("eSign");
    printDialogButton = new ActionButton("printDialog");
    printValuesButton = new ActionButton("printValues");
    printPdfButton = new ActionButton("printPDF");
    sendBackButton = new ActionButton("sendBack");
    purchaseButton = new ActionButton("cmdPurchase");
    attachmentsButton = new ActionButton("showAttachments");
    attachToEmailButton = new ActionButton("attachToEmail");

    // The layout starts with no columns and one row of preferred height; each column is appended
    // as it is filled.
    FormLayout layout = new FormLayout("", "P");
    PanelBuilder builder = new PanelBuilder(layout, this);
    
    // This column and the final growing column share whatever width the buttons leave, one at each
    // end of the row.
    builder.appendColumn("1px:grow");

    addButtonColumn(builder, purgeValuesButton);
    addButtonColumn(builder, saveButton);
    addButtonColumn(builder, saveAsButton);
    addButtonColumn(builder, verifyDataButton);
    addButtonColumn(builder, importButton);
    addButtonColumn(builder, exportButton);
    addButtonColumn(builder, attachmentsButton);
    addButtonColumn(builder, signButton);
    addButtonColumn(builder, printDialogButton);
    addButtonColumn(builder, printValuesButton);
    addButtonColumn(builder, printPdfButton);
    addButtonColumn(builder, sendBackButton);
    addButtonColumn(builder, attachToEmailButton);
    addButtonColumn(builder, purchaseButton);
    
    builder.appendColumn("1px:grow");
  }
  
  @Override
  protected void paintComponent(Graphics g)
  {
    // Drawing on a copy keeps the antialiasing hint and the colors out of the caller's Graphics.
    Graphics2D g2 = (Graphics2D) g.create();
    
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    
    int w = getWidth();
    int h = getHeight();
 
    // Fill the panel with accent color.
    g2.setColor(accentColor);
    // The fill and both rounded rectangles run 20 pixels past the bottom, so only the top corners
    // appear rounded. For example, with h = 40 the fill spans y = 2 to 62 while the panel ends at
    // 40.
    g2.fillRect(1, 2, w - 2, h + 20);
 
    // Outline and inner shadow along the left and top edges.
    g2.setColor(TabPanel.topShadowColor);
    g2.drawRoundRect(0, 0, w - 1, h + 20, 6, 6);
    
    g2.setColor(shadowStrong);
    g2.drawLine(1, 3, 1, h);
    g2.setColor(shadowMedium);
    g2.drawLine(2, 2, 2, h);
    g2.setColor(shadowSoft);
    g2.drawLine(3, 2, 3, h);

    g2.setColor(shadowStrong);
    g2.drawLine(2, 2, w - 3, 2);
    g2.setColor(shadowMedium);
    g2.drawLine(1, 3, w - 2, 3);
    g2.setColor(shadowSoft);
    g2.drawLine(1, 4, w - 2, 4);

    // Border around the buttons.
    g2.setColor(TabPanel.borderColor);
    // This border is drawn one pixel below the outline, so the top edge shows as two lines of
    // different colors.
    g2.drawRoundRect(0, 1, w - 1, h + 20, 6, 6);

    // Small ridge.
    g2.setColor(new Color(0, 0, 0, 100));
    g2.drawLine(1, h - 1, w - 2, h - 1);
    
    g2.dispose();
  }

  /**
   * Puts the left spacer, the button and the right spacer into three consecutive cells. Each step
   * appends a preferred-width column before adding, so there is always a column past the cursor,
   * and then moves the cursor on.
   */
  private void addButtonColumn(PanelBuilder builder, ActionButton button)
  {
    builder.appendColumn("P");
    builder.add(button.getLeftSpacer());
    
    builder.nextColumn();
    builder.appendColumn("P");
    builder.add(button);
    
    builder.nextColumn();
    builder.appendColumn("P");
    builder.add(button.getRightSpacer());
    
    builder.nextColumn();
  }

  /**
   * Dispatches on the event name; any name other than the four registered ones has no effect.
   */
  public void propertyChange(PropertyChangeEvent e)
  {
    String name = e.getPropertyName();

    if ("document".equals(name)) {
      updateButtonVisibility();

    } else if ("close_document".equals(name)) {
      hidePanel();

    } else if ("mode_mapping_start".equals(name)) {
      showMappingOverlay();

    } else if ("mode_mapping_stop".equals(name)) {
      hideMappingOverlay();
    }
  }

  private void updateButtonVisibility()
  {
    SecurityProperties props = null;
    boolean anyButtonVisible = false;

    // A missing document, or one without settings, hides the whole strip, because anyButtonVisible
    // is still false at this point.
    if (mainModule.getDocument() == null
        || mainModule.getDocument().getSettings() == null)
    {
      // Hide the panel if no document is open.
      this.setVisible(anyButtonVisible);
      return;
    }

    props = mainModule.getDocument().getSettings();

    // Each setVisible also shows or hides the button's two spacers, so the padding goes along with
    // the button.
    purgeValuesButton.setVisible(props.isPurgeValuesButtonShown());
    saveButton.setVisible(props.isSaveButtonShown());
    saveAsButton.setVisible(props.isSaveAsButtonShown());
    verifyDataButton.setVisible(props.isVerifyDataButtonShown());
    importButton.setVisible(props.isImportButtonShown());
    exportButton.setVisible(props.isExportButtonShown());
    signButton.setVisible(props.isSignButtonShown());
    printDialogButton.setVisible(props.isPrintDialogButtonShown());
    printValuesButton.setVisible(props.isPrintValuesButtonShown());
    printPdfButton.setVisible(props.isPrintPdfButtonShown());
    sendBackButton.setVisible(props.isSendBackButtonShown());
    // Unlike the other buttons, the purchase button follows whether the document is digitally
    // signed, not a shown flag from the settings.
    purchaseButton.setVisible(props.isDigitallySigned());
    attachmentsButton.setVisible(props.isAttachmentsButtonShown());
    attachToEmailButton.setVisible(props.isAttachToEmailButtonShown());
    
    // isVisible reads each button's own flag, not whether it is on screen, so this works even
    // while the panel itself is still hidden.
    anyButtonVisible = 
      purgeValuesButton.isVisible() || 
      saveButton.isVisible() ||
      saveAsButton.isVisible() ||
      verifyDataButton.isVisible() ||
      importButton.isVisible() ||
      exportButton.isVisible() ||
      signButton.isVisible() ||
      printDialogButton.isVisible() ||
      printValuesButton.isVisible() ||
      printPdfButton.isVisible() || 
      attachmentsButton.isVisible() || 
      sendBackButton.isVisible() ||
      purchaseButton.isVisible() ||
      attachToEmailButton.isVisible();

    // Show or hide panel containing buttons.
    this.setVisible(anyButtonVisible);
  }

  private void hidePanel()
  {
    setVisible(false);
  }

  private void showMappingOverlay()
  {
    mappingMode = true;
    
    // Invalidate and repaint to show the overlay.
    this.invalidate();
    this.repaint();
  }

  private void hideMappingOverlay()
  {
    mappingMode = false;

    // Invalidate and repaint to hide the overlay.
    this.invalidate();
    this.repaint();
  }
  
  @Override
  public void paint(Graphics g)
  {
    super.paint(g);
    
    // paint is overridden instead of paintComponent so the overlay is drawn after the children and
    // covers the buttons as well as the background.
    if (mappingMode) {
      Graphics2D g2 = (Graphics2D) g.create();

      // Paint the whole panel.
      int x = 0;
      int y = 0;
      int w = this.getWidth();
      int h = this.getHeight();

      g2.setColor(highlightColor);
      g2.fillRect(x, y, w, h);
      g2.dispose();
    }
  }
  
  public void dispose()
  {
    // mainModule is cleared at the end, so a second call does nothing.
    if (mainModule != null) {
      mainModule.removePropertyChangeListener("document", this);
      mainModule.removePropertyChangeListener("close_document", this);
      mainModule.removePropertyChangeListener("mode_mapping_start", this);
      mainModule.removePropertyChangeListener("mode_mapping_stop", this);
      
      // Without this, each action would keep its listener, which refers to the button, after the
      // panel is gone.
      purgeValuesButton.detachAction();
      saveButton.detachAction();
      saveAsButton.detachAction();
      verifyDataButton.detachAction();
      signButton.detachAction();
      printDialogButton.detachAction();
      printValuesButton.detachAction();
      printPdfButton.detachAction();
      sendBackButton.detachAction();
      importButton.detachAction();
      exportButton.detachAction();
      purchaseButton.detachAction();
      attachmentsButton.detachAction();
      attachToEmailButton.detachAction();

      mainModule = null;
    }
  }

}
