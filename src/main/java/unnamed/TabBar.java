/*
 * A bar of toggle tabs around a content area. A narrow strip on the left lists the top tabs and
 * the bottom tabs. Opening a top tab shows its panel to the left of the content, and opening a
 * bottom tab shows it below the content, using two nested split panes. Tabs report their changes
 * through selectTab, which keeps at most one tab open per group. The size of a tab being closed is
 * remembered for each group and given to the next tab opened in that group.
 */
package unnamed;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

public final class TabBar extends JPanel {
   private static final Logger LOGGER = Logger.getLogger(TabBar.class.getName());
   public static final Color BACKGROUND_COLOR = new Color(225, 225, 225);
   private List<TabPanel> topTabs = new ArrayList<TabPanel>();
   private List<TabPanel> bottomTabs = new ArrayList<TabPanel>();
   /**
    * The last recorded size of a top tab; only its width is reused.
    */
   private Dimension leftTabSize = null;
   /**
    * The last recorded size of a bottom tab; only its height is reused.
    */
   private Dimension bottomTabSize = null;
   private JPanel tabPanel;
   private JPanel topTabPanel;
   private JPanel bottomTabPanel;
   private JSplitPane verticalSplit;
   private JSplitPane horizontalSplit;
   private JPanel contentPanel;
   private JLabel placeholderLabel;

   public TabBar() {
      // initComponents creates the split panes, so it must run first. The following lines remove
      // the placeholder bottom component and hide both dividers, so no tab panel shows at start.
      initComponents();
      setBackground(BACKGROUND_COLOR);
      horizontalSplit.setLeftComponent(null);
      horizontalSplit.setDividerSize(0);
      verticalSplit.setBottomComponent(null);
      verticalSplit.setDividerSize(0);
   }

   public void setContent(JComponent content) {
      // Replaces any earlier content; revalidate and repaint are needed because the children
      // changed after layout.
      contentPanel.removeAll();
      contentPanel.add(content, "Center");
      contentPanel.revalidate();
      contentPanel.repaint();
   }

   /**
    * Compares by reference with the first top tab; false when there are no top tabs.
    */
   boolean isFirstTab(TabPanel tab) {
      return (!topTabs.isEmpty()) && (topTabs.get(0) == tab);
   }

   /**
    * Compares by reference with the last bottom tab; false when there are no bottom tabs.
    */
   boolean isLastTab(TabPanel tab) {
      return (!bottomTabs.isEmpty()) && (bottomTabs.get(bottomTabs.size() - 1) == tab);
   }

   public void setTabsVisible(boolean visible) {
      // Hiding closes every tab first, so no tab panel stays open behind a hidden strip; showing
      // reopens none.
      if (!visible) {
         for (TabPanel tab : topTabs) {
            tab.setOpen(false);
         }

         for (TabPanel tab : bottomTabs) {
            tab.setOpen(false);
         }
      }

      tabPanel.setVisible(visible);
   }

   public void addTopTab(TabPanel tab) {
      // A tab may be in only one group; a tab already in either list is logged and ignored.
      if ((topTabs.contains(tab)) || (bottomTabs.contains(tab))) {
         LOGGER.warning("AdoBar already contains AdoTab '" + tab + "'");
         return;
      }

      tab.setBar(this);
      // The compact flag marks the group: selectTab uses it to choose between the left split and
      // the bottom split.
      tab.setCompact(true);
      topTabs.add(tab);
      rebuildTabs(topTabs, topTabPanel);
   }

   public void addBottomTab(TabPanel tab) {
      if ((topTabs.contains(tab)) || (bottomTabs.contains(tab))) {
         LOGGER.warning("AdoBar already contains AdoTab '" + tab + "'");
         return;
      }

      tab.setBar(this);
      tab.setCompact(false);
      bottomTabs.add(tab);
      rebuildTabs(bottomTabs, bottomTabPanel);
   }

   private void rebuildTabs(List tabs, JPanel tabHolder) {
      tabHolder.removeAll();
      // Rebuilds the holder from scratch as one filling, growing column with one default-height
      // row per toggle button, in list order.
      PanelBuilder builder = new PanelBuilder(new FormLayout("F:D:G"), tabHolder);
      for (Iterator i = tabs.iterator(); i.hasNext();) {
         TabPanel tab = (TabPanel) i.next();
         builder.appendRow("D");
         builder.add(tab.getToggleButton());
         builder.nextLine();
      }

      // The outer strip is revalidated so that a change in the holder's height is laid out.
      tabPanel.revalidate();
      tabPanel.repaint();
   }

   void selectTab(TabPanel tab, boolean selected) {
      boolean compact = tab.isCompact();

      // Only tabs in the same group as the given tab are visited.
      for (Iterator i = (compact ? topTabs.iterator() : bottomTabs.iterator()); i.hasNext();) {
         TabPanel otherTab = (TabPanel) i.next();
         // Records the size of the tab being deselected, or of another open tab, before it is
         // closed, so the next tab opened in this group takes over that size.
         if ((otherTab == tab && !selected) || (otherTab != tab && otherTab.isOpen())) {
            if (compact) {
               leftTabSize = otherTab.getSize();
            } else {
               bottomTabSize = otherTab.getSize();
            }

         }

         if ((otherTab != tab) && (otherTab.isOpen())) {
            // Closing every other open tab in the group keeps at most one tab open in it.
            otherTab.setOpenState(false, false, true);
         }

      }

      if (selected) {
         if (compact) {
            horizontalSplit.setLeftComponent(tab);
            horizontalSplit.setDividerSize(5);
            if (leftTabSize != null) {
               // Only the remembered width is used; resetToPreferredSizes then moves the divider
               // to match it.
               tab.setPreferredSize(new Dimension(leftTabSize.width, 0));
               horizontalSplit.resetToPreferredSizes();
            }
         } else {
            verticalSplit.setBottomComponent(tab);
            verticalSplit.setDividerSize(5);
            if (bottomTabSize != null) {
               tab.setPreferredSize(new Dimension(0, bottomTabSize.height));
               verticalSplit.resetToPreferredSizes();
            }
         }
      } else if (compact) {
         // Closing removes the tab panel and hides the divider, so the content gets all the space.
         horizontalSplit.setLeftComponent(null);
         horizontalSplit.setDividerSize(0);
      } else {
         verticalSplit.setBottomComponent(null);
         verticalSplit.setDividerSize(0);
      }
      // Every tab in both groups is told whether the bottom group has no open tab.
      boolean isBottomTabsCollapsed = areBottomTabsCollapsed();
      for (TabPanel userTab : topTabs) {
         userTab.updateLayout(isBottomTabsCollapsed);
      }

      for (TabPanel userTab : bottomTabs) {
         userTab.updateLayout(isBottomTabsCollapsed);
      }
   }
   
   private boolean areBottomTabsCollapsed() {
      // Ends true when no bottom tab is open, which includes having no bottom tabs at all.
      boolean hasBottomOpen = true;

      for (TabPanel bottomTab : bottomTabs) {
         if (bottomTab.isOpen()) {
            hasBottomOpen = false;
            break;
         }
      }

      return hasBottomOpen;
   }

   private void createSplitPanes() {
      horizontalSplit = new ThinDividerSplitPane();
      verticalSplit = new ThinDividerSplitPane();
   }

   private void initComponents() {
      createSplitPanes();

      tabPanel = new JPanel();
      topTabPanel = new JPanel();
      bottomTabPanel = new JPanel();
      contentPanel = new JPanel();
      placeholderLabel = new JLabel();

      CellConstraints cc = new CellConstraints();

      setBorder(new EmptyBorder(3, 3, 3, 3));
      // Column 1 holds the tab strip at its default width; column 2 holds the split panes and
      // takes the remaining width.
      setLayout(new FormLayout("default, default:grow", "fill:pref:grow"));

      tabPanel.setOpaque(false);
      // Strip rows are top tabs, a growing gap, then bottom tabs, so the bottom tabs sit at the
      // foot of the strip.
      tabPanel.setLayout(new FormLayout("40px:grow", "fill:default, default:grow, fill:default"));

      topTabPanel.setOpaque(false);
      topTabPanel.setLayout(new BorderLayout());
      tabPanel.add(this.topTabPanel, cc.xy(1, 1));

      bottomTabPanel.setOpaque(false);
      bottomTabPanel.setLayout(new BorderLayout());
      tabPanel.add(this.bottomTabPanel, cc.xy(1, 3));

      add(this.tabPanel, cc.xy(1, 1));

      // VERTICAL_SPLIT stacks the content above the bottom tab.
      verticalSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
      // A resize weight of 1 gives all extra height to the top component, so resizing keeps the
      // bottom panel's height.
      verticalSplit.setResizeWeight(1.0D);
      verticalSplit.setOpaque(false);

      horizontalSplit.setOpaque(false);
      horizontalSplit.setMinimumSize(new Dimension(150, 150));

      contentPanel.setOpaque(false);
      contentPanel.setLayout(new BorderLayout());

      horizontalSplit.setRightComponent(this.contentPanel);

      verticalSplit.setTopComponent(this.horizontalSplit);

      placeholderLabel.setText("PlaceHolder");
      placeholderLabel.setOpaque(true);
      placeholderLabel.setBackground(Color.white);

      // The constructor removes this placeholder again right after initComponents.
      verticalSplit.setBottomComponent(this.placeholderLabel);

      add(this.verticalSplit, cc.xy(2, 1));
   }

   public void clearTabs() {
      // Only the lists are emptied; buttons already in the strip and any open tab panel stay until
      // a later add or selectTab changes them.
      topTabs.clear();
      bottomTabs.clear();
   }
}
