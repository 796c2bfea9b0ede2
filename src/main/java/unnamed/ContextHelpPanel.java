package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.swing.util.UIFactory;
import com.beltavia.app.tool.CopyrightText;
import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.StringUtil;
import com.beltavia.app.tool.actions.ActionManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * A toolbar that displays contextual help information
 */
public class ContextHelpPanel implements PanelListener, ChangeListener, ListSelectionListener
{
  /**
   * The background color
   */
  private static final Color BACKGROUND = Color.WHITE;

  /**
   * The constructor sets this; dispose() sets it to null.
   */
  private MainModule mainModule;

  /**
   * The toolbar
   */
  private TabPanel toolBar;

  /**
   * The top text area that displays the help title text
   */
  private JTextComponent summaryText;

  /**
   * The bottom text area that displays the help body text
   */
  private JTextComponent detailText;

  /**
   * The current form node
   */
  private SceneNode currentNode = null;

  /**
   * The mode.
   */
  private int mode = -1;

  /**
   * The list of available help topics
   */
  private HoverList topicList;

  /**
   * Constructs a <code>ContextHelpPanel</code>
   */
  public ContextHelpPanel(MainModule mainModule)
  {
    this.mainModule = mainModule;
    // Runs before the listener is registered, so a page selection event never reaches fields that
    // are still null.
    this.initialize();
    this.mainModule.getPageSelectionModel().addChangeListener(this);
  }

  /**
   * Initializes the form's user interface
   */
  private void initialize()
  {
    // Create the top text component.
    summaryText = HtmlPanes.createBoldPane(BACKGROUND);
    // Create the bottom text component
    detailText = HtmlPanes.createNormalPane(BACKGROUND);
    // Create the toolbar.
    toolBar = new TabPanel();
    toolBar.setAction(ActionManager.getSharedAction("contextHelp"));
    toolBar.addListener(this);
    topicList = new HoverList();
    topicList.addListSelectionListener(this);
    topicList.setCellRenderer(new ScopeListCellRenderer(topicList));
    toolBar.setContent(this.createMainPanel());
  }

  /**
   * Returns the toolbar
   * 
   * @return te toolbar
   */
  public TabPanel getToolBar()
  {
    return toolBar;
  }

  /**
   * Indicates whether the toolbar is visible
   * 
   * @return <code>true</code> if the toolbar is open, otherwise <code>false</code>
   */
  public boolean isToolBarVisible()
  {
    return toolBar.isOpen();
  }

  @Override
  public void clear()
  {
  }

  @Override
  public void refresh()
  {
    // If nothing is selected, the first topic is chosen, so the panel always has a mode to show.
    if (topicList.getSelectedIndex() == -1)
    {
      topicList.setSelectedIndex(0);
    }

    showSelectedTopic();
  }

  /**
   * Unregisters from the page selection and the topic list, then drops the references.
   */
  public void dispose()
  {
    if (currentNode != null)
    {
      currentNode = null;
    }
    if (mainModule != null)
    {
      UndoHistory selection = mainModule.getPageSelectionModel();
      if (selection != null)
      {
        selection.removeChangeListener(this);
      }
      mainModule = null;
    }
    if (topicList != null)
    {
      topicList.removeListSelectionListener(this);
      topicList = null;
    }
  }

  /**
   * Create the main panel with basic help.
   * 
   * @return the main panel
   */
  private JComponent createMainPanel()
  {
    // Topic list at its preferred width, a 2dlu gap, then the help text taking the remaining
    // width.
    FormLayout layout = new FormLayout("pref, 2dlu, pref:grow", "fill:pref:grow");
    PanelBuilder builder = new PanelBuilder(layout);
    CellConstraints cc = new CellConstraints();

    builder.add(createTopicPanel(), cc.xy(1, 1));
    builder.add(createTextPanel(), cc.xy(3, 1));
    builder.getPanel().setOpaque(true);
    builder.getPanel().setBackground(BACKGROUND);
    return builder.getPanel();
  }

  /**
   * Creates the panel holding the topic list.
   * 
   * @return the topic panel
   */
  private JComponent createTopicPanel()
  {
    FormLayout layout = new FormLayout("2dlu, fill:pref:grow, 2dlu", "2dlu, fill:pref:grow, 2dlu");
    PanelBuilder builder = new PanelBuilder(layout);
    CellConstraints cc = new CellConstraints();

    builder.add(wrapInScrollPane(topicList), cc.xy(2, 2));
    builder.getPanel().setOpaque(true);
    builder.getPanel().setBackground(BACKGROUND);
    return builder.getPanel();
  }

  /**
   * Creates the help text panel.
   * 
   * @return the help text panel
   */
  private JComponent createTextPanel()
  {

    FormLayout layout = new FormLayout("1dlu:grow", "pref, 1dlu, fill:d:grow");
    PanelBuilder builder = new PanelBuilder(layout);
    CellConstraints cc = new CellConstraints();

    builder.add(summaryText, cc.xy(1, 1));
    // The detail pane is wrapped in a panel before scrolling, so the scroll pane sizes the panel
    // instead of the text component directly.
    builder.add(wrapInScrollPane(wrapInPanel(detailText)), cc.xy(1, 3));
    builder.getPanel().setOpaque(true);
    builder.getPanel().setBackground(BACKGROUND);
    return builder.getPanel();
  }

  /**
   * Wraps the specified component in a scroll pane.
   * 
   * @param component the component to wrap.
   * @return the scroll pane
   */
  private JComponent wrapInScrollPane(JComponent component)
  {
    JScrollPane scrollPane = UIFactory.createStrippedScrollPane(component);
    scrollPane.getViewport().setOpaque(true);
    scrollPane.getViewport().setBackground(BACKGROUND);
    scrollPane.setOpaque(true);
    scrollPane.setBackground(BACKGROUND);
    scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new JPanel());
    scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new JPanel());
    return scrollPane;
  }

  /**
   * Wraps the component in a panel.
   * 
   * @param component the component
   * @return the wrapping panel
   */
  private JComponent wrapInPanel(JComponent component)
  {
    FormLayout layout = new FormLayout("pref", "fill:pref:grow");
    PanelBuilder builder = new PanelBuilder(layout);
    builder.add(component, new CellConstraints().xy(1, 1));
    builder.getPanel().setOpaque(false);
    return builder.getPanel();
  }

  /**
   * Sets the form node currently selected in a viewer or the model tree. If non-null and in 'current element' help mode,
   * shows the node's context help
   * 
   * @param node the node, if any, that's currently selected
   */
  public void setCurrentNode(SceneNode node)
  {
    currentNode = node;
    // 1 shows the form notes, 2 the node's page notes or the current section's notes, 3 the node
    // tag; any other mode loads nothing.
    switch (mode)
    {
    case 1:
      loadHelpText(mainModule.getDocument().getForm().getNotes());
      break;
    case 2:
      if (currentNode != null)
      {
        loadHelpText(currentNode.getOwner().getSubject());
      }
      else
      {
        showCurrentSectionHelp();
      }
      break;
    case 3:
      // Unlike mode 2, a null node still triggers a lookup, with an empty context.
      if (currentNode != null)
        this.loadHelpText(currentNode.getTag());
      else
        this.loadHelpText("");
    }
  }

  /**
   * Display the help as defined in the metadata with the given context.
   * 
   * @param context The help context is normally the name of the control.
   */
  private void loadHelpText(String context)
  {
    HelpTopicList metaData = mainModule.getDocument().getForm().getHelpTopics();
    // Without metadata the previous texts stay as they are; an unknown context clears both texts.
    if (metaData != null)
    {
      HelpTopic helpTopic = metaData.findItem(context);
      if (helpTopic != null)
      {
        HelpPage helpContext = helpTopic.getPage(getCurrentIndex());
        summaryText.setText(CopyrightText.toDisplayText(helpContext.getTitle()));
        // Scrolls each pane back to the top after replacing its text.
        summaryText.setCaretPosition(0);
        detailText.setText(CopyrightText.toDisplayText(helpContext.getText()));
        detailText.setCaretPosition(0);
      }
      else
      {
        summaryText.setText("");
        detailText.setText("");
      }
    }
  }

  /**
   * Returns the current index according to the page selection. Both it and the help text are 0 ord
   * 
   * @return The current index, which is never smaller than 0.
   */
  private int getCurrentIndex()
  {
    // The page selection counts pages from 0, as the help pages do; no page (-1) is clamped to 0.
    int currentIndex = mainModule.getPageSelectionModel().getPosition();
    if (currentIndex < 0)
    {
      currentIndex = 0;
    }
    return currentIndex;
  }

  /**
   * Populates help topic list, and forces redisplay of help
   * 
   * @param populateTopics true if topic list should be populated, false otherwise
   */
  public void refresh(boolean populateTopics)
  {
    if (populateTopics)
    {
      populateTopics();
    }
    // Reloads the help for the current mode and page.
    setCurrentNode(currentNode);
  }

  private void populateTopics()
  {
    Project form = mainModule.getDocument().getForm();
    // The form and section topics are offered only when there are notes to show; a section counts
    // only if it is visible.
    boolean formMetadataExists = StringUtil.isNotBlank(form.getNotes());
    boolean sectionMetadataExists = false;
    for (int i = 0; i < form.getPageCount(); i++)
    {
      PageModel section = form.getPage(i);
      if (section.isVisible() && StringUtil.isNotBlank(section.getSubject()))
      {
        sectionMetadataExists = true;
        break;
      }
    }

    List topics = new ArrayList();
    if (formMetadataExists)
      topics.add(new HelpModeItem(1, getHelpText("actionForm")));
    if (sectionMetadataExists)
      topics.add(new HelpModeItem(2, getHelpText("actionPage")));
    // The control topic is always added, so the list is never empty and index 0 is valid.
    topics.add(new HelpModeItem(3, getHelpText("actionControl")));
    topicList.setItems(topics.toArray());
    topicList.setSelectedIndex(0);
  }

  private static String getHelpText(String key)
  {
    return Resources.getString("Framework", "ContextHelpView." + key + ".text");
  }

  /**
   * Sets the mode that determines the behavior of this toolbar.
   * 
   * @param aMode the mode to set
   */
  private void setMode(int aMode)
  {
    mode = aMode;
    // Reapplies the current page so the text switches to the new mode at once.
    setCurrentNode(currentNode);
  }

  /***************************************************************************
   * ChangeListener Implementation *
   **************************************************************************/

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
   */
  @Override
  public void stateChanged(ChangeEvent e)
  {
    // Events are ignored while the toolbar is closed; refresh() brings the text up to date when
    // needed.
    if (!isToolBarVisible()) // ignore event
      return;

    if (e.getSource() instanceof UndoHistory)
    {
      // A new page selection drops the remembered node; in mode 2 the current section's help is
      // shown instead.
      currentNode = null;
      if (mode == 2)
        showCurrentSectionHelp();
    }
  }

  /**
   * Shows the help of the current section, if any.
   */
  private void showCurrentSectionHelp()
  {
    // Also guards against calls after dispose(), which sets mainModule to null.
    if (!isToolBarVisible() || mainModule == null)
      return;
    PageModel contentNode = mainModule.findCurrentSection();
    if (contentNode != null)
      loadHelpText(contentNode.getSubject());
  }

  /***************************************************************************
   * ListSelectionListener Implementation *
   **************************************************************************/

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
   */
  @Override
  public void valueChanged(ListSelectionEvent event)
  {
    // Skips intermediate events while the user is still dragging the selection.
    if (event.getValueIsAdjusting() || !isToolBarVisible())
      return;

    if (event.getSource() == topicList)
      showSelectedTopic();
  }

  private void showSelectedTopic()
  {
    HelpModeItem selectedTopic = (HelpModeItem) topicList.getSelectedValue();
    if (selectedTopic != null)
    {
      setMode(selectedTopic.getMode());
    }
  }
}
