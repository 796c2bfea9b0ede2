/*
 * Builds the application's menu bar (File, View, an Options menu kept only when non-empty, Help)
 * from shared actions looked up by name, and keeps some File items in step with the open document.
 * The File menu's contents depend on the Workbench mode flags and the recent-file list. Each File
 * menu build stores the export submenu and the send-back and attach-to-email items in static
 * fields. propertyChange, registered in the constructor for the "document" and "close_document"
 * events, reads those fields, so a menu bar must be built before either event arrives. Because the
 * fields are static, the File menu built last is the one every instance updates.
 */
package com.beltavia.app.view;

import com.jgoodies.uif.builder.MenuBuilder;
import com.jgoodies.util.Utilities;
import com.beltavia.app.tool.Icons;
import com.beltavia.app.tool.Workbench;
import com.beltavia.app.tool.MainModule;
import com.beltavia.app.tool.actions.ActionManager;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import unnamed.DocumentData;
import unnamed.Resources;

public final class MainMenuBar implements PropertyChangeListener {

    /**
     * Source of document state, submit permission and view settings; also the object this listener
     * registers with.
     */
    MainModule mainModule = null;
    /**
     * Reassigned on every createFileMenu call, including refreshFileMenu, so they always point at
     * the items of the most recently built File menu.
     */
    static JMenuItem sendBackItem;
    static JMenuItem attachToEmailItem;
    private static JMenu exportMenu;

    public MainMenuBar(MainModule mainModule) {
        this.mainModule = mainModule;
        // Only these two property names lead to updates; propertyChange returns without action for
        // any other name.
        this.mainModule.addPropertyChangeListener("document", this);
        this.mainModule.addPropertyChangeListener("close_document", this);
    }

    public JMenuBar createMenuBar() {
        return createMenuBar(true);
    }

    // Create the menu bar.
    public JMenuBar createMenuBar(boolean enableSubmitToHub) {
        // The File menu starts with attach-to-email disabled; updateMenuItems enables it once a
        // document is open.
        JMenuBar menuBar = new JMenuBar();

        // Build the File menu.
        menuBar.add(createFileMenu(false));

        // Build the View Menu.
        menuBar.add(createViewMenu());

        // Options Menu.
        JMenu optionsMenu = createOptionsMenu();
        // An empty Options menu is left out so no title without items appears in the bar.
        if (optionsMenu.getMenuComponentCount() > 0) {
            menuBar.add(optionsMenu);
        }

        // Build the Help menu.
        menuBar.add(createHelpMenu());
        return menuBar;
    }

    /**
     * Build the "File" menu.
     *
     * @param enableAttachToEmail whether the "attachToEmail" item starts enabled
     */
    private static JMenu createFileMenu(boolean enableAttachToEmail) {
        String menuTitle = Resources.getString("Framework", "MainMenu.word.File.text");
        // Precondition: the localized title must be non-empty, because its first character becomes
        // the mnemonic.
        com.jgoodies.uif.builder.MenuBuilder fileMenu = new com.jgoodies.uif.builder.MenuBuilder(menuTitle, menuTitle.charAt(0));

        boolean isOdma = Workbench.isUseOdma();
        boolean isOdmaOnly = Workbench.isModeOnlyOdma();
        boolean isStandalone = Workbench.isStandalone();
        // Open and close entries exist only outside standalone mode; with Odma on, the Odma open
        // takes Ctrl+O and the plain open gets no accelerator.
        if (!isStandalone) {
            if (isOdma) {
                JMenuItem item = addAction(fileMenu, "odmaOpenDoc");
                item.setAccelerator(KeyStroke.getKeyStroke("ctrl O"));
                item = addAction(fileMenu, "openDocument");
            } else {
                JMenuItem item = addAction(fileMenu, "openDocument");
                item.setAccelerator(KeyStroke.getKeyStroke("ctrl O"));
            }
            addAction(fileMenu, "closeDocument");
            fileMenu.addSeparator();
        }
        // In each branch exactly one save item gets Ctrl+S: the Odma save whenever Odma is used,
        // otherwise the plain save; Odma-only mode omits the plain save entries entirely.
        if (isOdma && isOdmaOnly) {
            JMenuItem item = addAction(fileMenu, "odmaSaveDoc");
            item.setAccelerator(KeyStroke.getKeyStroke("ctrl S"));
            item = addAction(fileMenu, "odmaSaveDocAs");
            item = addAction(fileMenu, "odmaSaveReadOnlyDoc");
        } else if (isOdma) {
            JMenuItem item = addAction(fileMenu, "odmaSaveDoc");
            item.setAccelerator(KeyStroke.getKeyStroke("ctrl S"));
            item = addAction(fileMenu, "odmaSaveDocAs");
            item = addAction(fileMenu, "odmaSaveReadOnlyDoc");
            fileMenu.addSeparator();
            item = addAction(fileMenu, "save");
            item = addAction(fileMenu, "saveAs");
            item = addAction(fileMenu, "saveReadOnlyAs");
        } else {
            JMenuItem item = addAction(fileMenu, "save");
            item.setAccelerator(KeyStroke.getKeyStroke("ctrl S"));
            item = addAction(fileMenu, "saveAs");
            item = addAction(fileMenu, "saveReadOnlyAs");
        }
        fileMenu.addSeparator();
        // Starts disabled; propertyChange enables it once a document permits export.
        exportMenu = createExportMenu();
        exportMenu.setEnabled(false);
        fileMenu.add(exportMenu);

        JMenuItem item = addAction(fileMenu, "importDATA");
        fileMenu.addSeparator();
        item = addAction(fileMenu, "printDialog");
        item.setAccelerator(KeyStroke.getKeyStroke("ctrl P"));
        // The PDF print entry is left out in Odma-only mode.
        if (!isOdmaOnly) {
            item = addAction(fileMenu, "printPDF");
        }
        item = addAction(fileMenu, "printValues");
        item = addAction(fileMenu, "printPreview");

        fileMenu.addSeparator();

        // Send-back starts hidden; updateMenuItems shows it only when the module reports it can
        // submit.
        sendBackItem = addAction(fileMenu, "sendBack");
        sendBackItem.setVisible(false);
        attachToEmailItem = addAction(fileMenu, "attachToEmail");
        if (!enableAttachToEmail) {
            attachToEmailItem.setEnabled(false);
        }

        fileMenu.addSeparator();
        item = addAction(fileMenu, "purgeValues");

        fileMenu.addSeparator();
        item = addAction(fileMenu, "showAttachments");
        fileMenu.addSeparator();
        item = addAction(fileMenu, "setPassword");
        fileMenu.addSeparator();
        item = addAction(fileMenu, "showDocSettings");

        // lade liste mit letzten dateien
        if (!isStandalone) {
            // Entries are numbered from 1, so the first recent file is labelled "1. ..." and the
            // last is labelled with the list size.
            ArrayList mru = Workbench.getMruEntries();
            if (mru.size() > 0) {
                fileMenu.addSeparator();
                for (int i = 0; i < mru.size(); i++) {
                    RecentFileAction fileAction = new RecentFileAction(i + 1, (String) mru.get(i));
                    item = addAction(fileMenu, fileAction);
                }
            }
        }

        // Exit is omitted only on a Mac while the Workbench is idle; the Preferences and About
        // entries use the same test.
        if (!Utilities.IS_OS_MAC || !Workbench.isIdle()) {
            fileMenu.addSeparator();
            item = addAction(fileMenu, "exit");
        }
        return fileMenu.getMenu();
    }

    /**
     * Export sub menu.
     */
    public static JMenu createExportMenu() {
        String menuTitle = Resources.getString("Framework", "MainMenu.word.Export.text");
        com.jgoodies.uif.builder.MenuBuilder exportMenu = new com.jgoodies.uif.builder.MenuBuilder(menuTitle, menuTitle.charAt(0));
        JMenuItem item = addAction(exportMenu, "exportBIN");
        item = addAction(exportMenu, "exportXML");
        item = addAction(exportMenu, "exportCSV");
        // The submenu takes the icon of its last item, the CSV export, which addAction guarantees
        // is non-null.
        exportMenu.getMenu().setIcon(item.getIcon());
        return exportMenu.getMenu();
    }

    /**
     * Rebuilds the File menu of the passed in JMenuBar, including the list of
     * recently opened files.
     */
    public static void refreshFileMenu(JMenuBar menuBar) {
        String menuTitle = Resources.getString("Framework", "MainMenu.word.File.text");
        // Finds the File menu by case-insensitive comparison with the current localized title;
        // when no title matches, the bar is left unchanged.
        int fileMenuIndex = -1;
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            // getMenu returns null for bar components that are not a JMenu, so those are skipped.
            if (menuBar.getMenu(i) != null
                    && menuBar.getMenu(i).getText().equalsIgnoreCase(menuTitle)) {
                fileMenuIndex = i;
                break;
            }
        }
        if (fileMenuIndex > -1) {
            // The rebuilt menu has attach-to-email enabled, and building it also repoints the
            // static export, send-back and attach fields at the new items.
            JMenu fileMenu = createFileMenu(true);
            // The components are copied into an array first, because adding each one to the
            // existing menu takes it out of the new menu.
            Component[] components = fileMenu.getMenuComponents();
            // Replacing only the contents keeps the existing JMenu object and its position in the
            // bar.
            menuBar.getMenu(fileMenuIndex).removeAll();
            for (int i = 0; i < components.length; i++) {
                menuBar.getMenu(fileMenuIndex).add(components[i]);
            }
        }
    }

    public static JMenuItem addAction(MenuBuilder menu, String actionName) {
        return addAction(menu, ActionManager.getSharedAction(actionName));
    }

    public static JMenuItem addAction(MenuBuilder menu, Action a) {
        // The action's smallMenuIcon, if set, overrides any icon the item got from the action; the
        // cast requires that value to be an ImageIcon or null.
        ImageIcon icon = (ImageIcon) a.getValue("smallMenuIcon");
        JMenuItem item = menu.add(a);
        if (icon != null) {
            item.setIcon(icon);
        }
        // The empty placeholder is used only when neither smallMenuIcon nor the action itself
        // supplied an icon, so no item is left without one.
        if (item.getIcon() == null) {
            item.setIcon(Icons.emptyMenuIcon);
        }
        return item;
    }

    /**
     * Applies the same icon rules as addAction, but joins the item to the group so that selecting
     * one view mode deselects the others.
     */
    public static JRadioButtonMenuItem addRadioAction(MenuBuilder menu,
            String actionName, ButtonGroup group) {
        Action a = ActionManager.getSharedAction(actionName);
        ImageIcon icon = (ImageIcon) a.getValue("smallMenuIcon");
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(a);
        if (icon != null) {
            item.setIcon(icon);
        }
        if (item.getIcon() == null) {
            item.setIcon(Icons.emptyMenuIcon);
        }
        group.add(item);
        menu.add(item);
        return item;
    }

    /**
     * Build the "Options" menu.
     */
    private JMenu createOptionsMenu() {
        String menuTitle = Resources.getString("Framework", "MainMenu.word.Options.text");
        com.jgoodies.uif.builder.MenuBuilder menu = new com.jgoodies.uif.builder.MenuBuilder(menuTitle, menuTitle.charAt(0));
        if (!Utilities.IS_OS_MAC || !Workbench.isIdle()) {
            addAction(menu, "openPreferences");
        }
        addAction(menu, "eSignature");
        return menu.getMenu();
    }

    /**
     * Build the "View" menu.
     */
    private JMenu createViewMenu() {
        String menuTitle = Resources.getString("Framework", "MainMenu.word.View.text");
        com.jgoodies.uif.builder.MenuBuilder menu = new com.jgoodies.uif.builder.MenuBuilder(menuTitle, menuTitle.charAt(0));
        ButtonGroup group = new ButtonGroup();
        JRadioButtonMenuItem actualSizeItem = addRadioAction(menu, "viewActualSize", group);
        JRadioButtonMenuItem wholePageItem = addRadioAction(menu, "viewFitWindow", group);
        JRadioButtonMenuItem fitWidthItem = addRadioAction(menu, "viewFitWidth", group);

        // Hidden item used to clear the selection of the group.
        AbstractButton hiddenItem = new JRadioButtonMenuItem();
        // Selecting this invisible member deselects the three visible modes without showing a
        // fourth choice.
        hiddenItem.setVisible(false);
        group.add(hiddenItem);

        // The listener receives the three visible items and the hidden one, and is registered on
        // the module's view settings so their changes reach it.
        ViewModeListener listener = new ViewModeListener(this, actualSizeItem, wholePageItem, fitWidthItem, hiddenItem);
        mainModule.getViewSettings().addChangeListener(listener);

        menu.addSeparator();
        addAction(menu, "navigatePrevPage");
        addAction(menu, "navigateNextPage");
        menu.addSeparator();
        addAction(menu, "navigateFirstPage");
        addAction(menu, "navigateLastPage");
        menu.addSeparator();
        addAction(menu, "navigateBack");
        addAction(menu, "navigateForward");
        return menu.getMenu();
    }

    /**
     * Build the "Help" menu.
     */
    private JMenu createHelpMenu() {
        String menuTitle = Resources.getString("Framework", "MainMenu.word.Help.text");
        com.jgoodies.uif.builder.MenuBuilder helpMenu = new com.jgoodies.uif.builder.MenuBuilder(menuTitle, menuTitle.charAt(0));

        // Live updates are offered only while the Workbench is idle.
        if (Workbench.isIdle()) {
            addAction(helpMenu, "helpLiveUpdates");
            helpMenu.addSeparator();
        }
        addAction(helpMenu, "helpOnlineSupport");

        if (!Utilities.IS_OS_MAC || !Workbench.isIdle()) {
            helpMenu.addSeparator();
            addAction(helpMenu, "helpAboutDialog");
        }
        return helpMenu.getMenu();
    }

    /**
     * On Windows, replaces the backslash by the FULLWIDTH REVERSE SOLIDUS
     * (U+ff3c), if it is printable by the current menu font.
     */
    protected static String fixBackslashes(String s) {
        // On any platform other than Windows the string is returned unchanged.
        if (!Utilities.IS_OS_WINDOWS) {
            return s;
        }

        FontUIResource font = null;
        // Any exception, such as a ClassCastException when the look and feel stores a plain Font,
        // leaves font null, so the input is returned as is.
        try {
            font = (FontUIResource) UIManager.get("MenuItem.font");
        } catch (Exception ignored) {
        }
        if (font == null) {
            return s;
        }

        // Both checks must pass: the font reports the glyph, and its glyph count reaches 0xFF3C; a
        // font reporting 500 glyphs keeps ordinary backslashes.
        boolean canDisplayReverseSolidus = font.canDisplay('\uFF3C')
                && font.getNumGlyphs() >= 0xFF3C;
        if (canDisplayReverseSolidus) {
            return s.replaceAll("\\\\", "\uFF3C");
        } else {
            return s;
        }
    }

    /**
     * Called when a document is opened or closed; updates the export menu and
     * the send back / attach to e-mail items.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();
        if ("document".equals(prop)) {
            DocumentData doc = mainModule.getDocument();
            // Precondition: a document is present. Export needs the form to be unlocked or
            // read-only, plus both XML and binary export allowed; a locked form that is not
            // read-only gives false whatever the settings. The non-short-circuit & evaluates all
            // three calls.
            boolean exportAllowed = (!doc.isFormLocked() || doc.isFormReadOnly())
                    & doc.getSettings().isXmlExportAllowed()
                    & doc.getSettings().isBinaryExportAllowed();
            exportMenu.setEnabled(exportAllowed);
            updateMenuItems();
            return;
        } else if ("close_document".equals(prop)) {
            // Closing a document disables export regardless of any earlier settings.
            exportMenu.setEnabled(false);
            updateMenuItems();
            return;
        } else {
            return;
        }
    }

    /**
     * Make sure the sendBackItem is visible when can do is set.
     */
    private void updateMenuItems() {
        /* Workaround for the menu not being correctly refreshed:
         * replaces the existing sendBackItem by a new one
         */
        try {
            // If the item has no JPopupMenu parent, the cast throws, and the catch keeps the old
            // item in place.
            JPopupMenu menu = (JPopupMenu) sendBackItem.getParent();
            int idx = menu.getComponentIndex(sendBackItem);

            JMenuItem newSendBackItem = new JMenuItem(ActionManager.getSharedAction("sendBack"));
            // The icon comes straight from smallMenuIcon, without the empty-icon fallback that
            // addAction applies.
            newSendBackItem.setIcon((Icon) newSendBackItem.getAction().getValue("smallMenuIcon"));

            // Inserting before removing keeps the new item in the old one's slot, because idx
            // still refers to the old position.
            menu.add(newSendBackItem, idx);
            menu.remove(sendBackItem);
            sendBackItem = newSendBackItem;
        } catch (Exception e) {
            // do nothing
        }

        // Runs whether or not the swap succeeded, so visibility and enabled state are always
        // refreshed.
        sendBackItem.setVisible(mainModule.canSubmit());
        attachToEmailItem.setEnabled(mainModule.hasDocument());
    }
}
