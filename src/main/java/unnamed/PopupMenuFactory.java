/*
 * Builds context menus for the report pane. A LayoutItem's menu can hold an automation entry, a
 * listing entry for table cells and a workbench entry. Every menu ends with previous-page and
 * next-page actions, and a blank area gets only those two. The menu opens at the mouse position,
 * relative to the clicked component. Table lookups use the pane's navigators list, which this
 * class reads through a shared reference.
 */
package unnamed;

import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.actions.ActionManager;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

class PopupMenuFactory {

    /**
     * This is the same list object as the pane's navigators. It is scanned to find the FormTable
     * that owns a clicked cell.
     */
    List navigationTargets;

    public PopupMenuFactory(final ReportPane pane) {
        navigationTargets = pane.navigators;
    }

    public void showPopupForComponent(final LayoutItem l, MouseEvent e) {
        JPopupMenu basic = buildComponentMenu(l);

        basic.show(((Component) l), e.getX(), e.getY());
    }

    public void showPopupAt(Component c, MouseEvent e) {
        JPopupMenu basic = buildDefaultMenu();

        basic.show(c, e.getX(), e.getY());
    }

    /**
     * Menu order: automate for active change sources, the listing entry for table cells, the
     * workbench item, and page navigation always last.
     */
    private JPopupMenu buildComponentMenu(final LayoutItem l) {
        JPopupMenu basic = new JPopupMenu();
        // The entry appears only when the item is a ChangeSource that reports itself active.
        // Choosing it calls relink on that item.
        if (l instanceof ChangeSource && ((ChangeSource) l).isActive()) {
            JMenuItem item = new JMenuItem(localize("Automatisieren"));
            item.setIcon(Resources2.getIcon("Automatisieren.icon"));
            item.setFont(item.getFont().deriveFont(Font.BOLD));
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ((ChangeSource) l).relink();
                }
            });
            basic.add(item);
        }

        if (l.isTableCell()) {
            JMenuItem item = new JMenuItem(localize("OpenPopup"));
            item.setIcon(Resources2.getIcon("OpenFantomTable.icon"));
            item.setFont(item.getFont().deriveFont(Font.BOLD));
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Scans the navigators in order and opens the listing of the first FormTable
                    // that contains the cell. If no table contains it, the click does nothing.
                    // showListing is queued with invokeLater, so it runs after the current menu
                    // event is handled.
                    for (int i = 0; i < navigationTargets.size(); i++) {
                        if (((FormTable) navigationTargets.get(i)).hasCell(l)) {
                            final FormTable v = (FormTable) navigationTargets.get(i);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    v.showListing();
                                }
                            });
                            break;
                        }
                    }
                }
            });
            basic.add(item);
        }

        addComponentMenuItem(basic, l);
        addNavigationItems(basic);
        return basic;
    }

    private JPopupMenu buildDefaultMenu() {
        JPopupMenu basic = new JPopupMenu();
        addNavigationItems(basic);
        return basic;
    }

    private void addComponentMenuItem(JPopupMenu d, final LayoutItem l) {
        // This entry exists only in standalone mode. If the workbench module returns null, nothing
        // is added. A separator is added only when earlier entries exist, so the menu never starts
        // with one.
        if (Workbench.isStandalone()) {
            JMenuItem item = Workbench.getWorkbenchModule().createMenuItem(l);
            if (item != null) {
                if (d.getComponentCount() > 0) {
                    d.addSeparator();
                }
                d.add(item);
            }
        }
    }

    private void addNavigationItems(final JPopupMenu menu) {
        // The same separator rule applies: a menu for a blank area has no entries yet, so it
        // starts directly with the page actions.
        if (menu.getComponentCount() > 0) {
            menu.addSeparator();
        }

        menu.add(new JMenuItem(ActionManager.getSharedAction("navigatePrevPage")));
        menu.add(new JMenuItem(ActionManager.getSharedAction("navigateNextPage")));

        // Escape hides the menu directly. Each built menu gets its own key listener.
        menu.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    menu.setVisible(false);
                }
            }
        });
    }

    /**
     * Builds the key NavigationMenu.<key>.text in the Framework bundle; for example, OpenPopup
     * becomes NavigationMenu.OpenPopup.text.
     */
    private String localize(String resourceKey) {
        return Resources.getString("Framework", "NavigationMenu." + resourceKey + ".text");
    }

}
;
