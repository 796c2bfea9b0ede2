/*
 * Dialog for editing a form table, built from a row grid, a toolbar for cut, copy, paste and row
 * insert, delete and clear, a footer and a close bar. The constructor reads the model, source
 * document and column map from the context, which is also cast to FormTable, and creates the
 * buttons. The grid, footer and their sync objects are created later, when the content is built.
 * Toolbar actions go to the grid, and after each one the paste button is enabled only if the form
 * is writable and the grid can paste. close releases the grid and both sync objects before the
 * base dialog closes.
 */
package unnamed;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.uif.component.UIFButton;
import com.jgoodies.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public final class TableEditorDialog extends BaseDialog implements
    ActionListener {

    /**
     * Icons are loaded once, when the class is first used, and shared by every dialog.
     */
    protected static final ImageIcon copyIcon = Resources2.
        getIcon("edit_copy.icon");
    protected static final ImageIcon cutIcon = Resources2.getIcon(
        "edit_cut.icon");
    protected static final ImageIcon pasteIcon = Resources2.getIcon(
        "edit_paste.icon");
    protected static final ImageIcon rowInsertIcon = Resources2.getIcon(
        "table_row_add.icon");
    protected static final ImageIcon rowDeleteIcon = Resources2.getIcon(
        "table_row_delete.icon");
    protected static final ImageIcon rowClearIcon = Resources2.getIcon(
        "table_row_clear.icon");

    /**
     * context and form refer to the same object: context supplies the data, and form supplies the
     * label and the read-only state.
     */
    protected TableContext context;
    protected FormTable form;
    protected TableDataModel dataModel;
    /**
     * May be null, in which case the title falls back to the form label.
     */
    protected RowTable source;
    protected int[] columnIndexes;

    protected UIFButton cutButton;
    protected UIFButton copyButton;
    protected UIFButton pasteButton;
    protected UIFButton insertButton;
    protected UIFButton deleteButton;
    protected UIFButton clearButton;
    protected UIFButton closeButton;

    /**
     * These four are created by buildGrid and buildFooter and stay null until the content is
     * built, which is why close and actionPerformed check them.
     */
    protected GridRowSync rowModel = null;
    protected TableGrid grid = null;
    protected FooterRowSync footerRowSync = null;
    protected TableFooter footer = null;

    protected Border gridBorder = null;
    protected ToolbarBinding toolbarBinding;


    /**
     * context must also be a FormTable, otherwise the cast throws ClassCastException.
     */
    public TableEditorDialog(TableContext context) {
        super();
        this.context = context;
        form = (FormTable) this.context;
        dataModel = this.context.getTableModel();

        source = this.context.getDocument();
        columnIndexes = this.context.getColumnMap();
        if (source != null) {
            setTitle(source.getMeta().getSourceText());
        } else {
            setTitle(form.getLabel());
        }
        buildButtons();
    }


    /**
     * Each toolbar button shows only an icon, takes its tool tip from localize and has an action
     * command matching a branch of actionPerformed, with this dialog as listener. Outside macOS
     * each one gets a 24 by 24 preferred size.
     */
    private void buildButtons() {
        closeButton = new UIFButton("CLOSE");
        closeButton.setText(localize("btnClose"));
        closeButton.setActionCommand("CLOSE");
        closeButton.addActionListener(this);

        Dimension bSize = new Dimension(24, 24);

        cutButton = new UIFButton("CUT");
        if (!Utilities.IS_OS_MAC) {
            cutButton.setPreferredSize(bSize);
        }
        cutButton.setIcon(cutIcon);
        cutButton.setText("");
        cutButton.setToolTipText(localize("Cut"));
        cutButton.setActionCommand("CUT");
        cutButton.addActionListener(this);
        // Editing buttons start disabled on read-only forms; copy stays enabled either way.
        cutButton.setEnabled(!form.isReadOnly());

        copyButton = new UIFButton("COPY");
        if (!Utilities.IS_OS_MAC) {
            copyButton.setPreferredSize(bSize);
        }
        copyButton.setIcon(copyIcon);
        copyButton.setText("");
        copyButton.setToolTipText(localize("Copy"));
        copyButton.setActionCommand("COPY");
        copyButton.addActionListener(this);

        pasteButton = new UIFButton("PASTE");
        if (!Utilities.IS_OS_MAC) {
            pasteButton.setPreferredSize(bSize);
        }
        pasteButton.setIcon(pasteIcon);
        pasteButton.setText("");
        pasteButton.setToolTipText(localize("Paste"));
        pasteButton.setActionCommand("PASTE");
        pasteButton.addActionListener(this);
        // Paste starts disabled; actionPerformed enables it after a toolbar action once the grid
        // reports pasteable data.
        pasteButton.setEnabled(false);

        insertButton = new UIFButton("ROW_INSERT");
        if (!Utilities.IS_OS_MAC) {
            insertButton.setPreferredSize(bSize);
        }
        insertButton.setIcon(rowInsertIcon);
        insertButton.setText("");
        insertButton.setToolTipText(localize("rowInsert"));
        insertButton.setActionCommand("ROW_INSERT");
        insertButton.addActionListener(this);
        insertButton.setEnabled(!form.isReadOnly());

        deleteButton = new UIFButton("ROW_DELETE");
        if (!Utilities.IS_OS_MAC) {
            deleteButton.setPreferredSize(bSize);
        }
        deleteButton.setIcon(rowDeleteIcon);
        deleteButton.setText("");
        deleteButton.setToolTipText(localize("rowDelete"));
        deleteButton.setActionCommand("ROW_DELETE");
        deleteButton.addActionListener(this);
        deleteButton.setEnabled(!form.isReadOnly());

        clearButton = new UIFButton("ROW_CLEAR");
        if (!Utilities.IS_OS_MAC) {
            clearButton.setPreferredSize(bSize);
        }
        clearButton.setIcon(rowClearIcon);
        clearButton.setText("");
        clearButton.setToolTipText(localize("rowClear"));
        clearButton.setActionCommand("ROW_CLEAR");
        clearButton.addActionListener(this);
        clearButton.setEnabled(!form.isReadOnly());

        toolbarBinding = new ToolbarBinding(this, this);
    }


    /**
     * Does nothing in this dialog.
     */
    protected void resizeHook(JComponent content) {
    }


    /**
     * The focus request is deferred with invokeLater so it runs after the window-opened event is
     * handled; grid must already be built by then.
     */
    public void open() {
        this.setDefaultButton(null);
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        grid.requestFocusInWindow();
                        grid.selectFirstCell();
                    }
                });
            }
        });
        super.open();
    }


    /**
     * The grid and sync objects are released before the base class closes the window; each is
     * skipped if content was never built.
     */
    public void close() {
        if (grid != null) {
            grid.uninstall();
        }
        if (rowModel != null) {
            rowModel.dispose();
        }
        if (footerRowSync != null) {
            footerRowSync.dispose();
        }
        super.close();
    }


    /**
     * pack runs last, so the final size follows the content's preferred size.
     */
    protected void build() {
        super.build();
        setSize(initialSize);
        pack();
    }


    /**
     * The main panel fills the centre and the close bar sits at the bottom.
     */
    public JComponent buildContent() {
        JPanel content = new JPanel(new BorderLayout());
        content.add(buildMainPanel(), BorderLayout.CENTER);
        content.add(buildCloseBar(), BorderLayout.SOUTH);
        pack();
        return content;
    }


    /**
     * Layout rows are toolbar, grid taking the extra height, footer, then separator, in a column
     * at least 450 dlu wide. The grid is built before the footer because buildFooter reads
     * rowModel, which buildGrid creates.
     */
    private JComponent buildMainPanel() {
        FormLayout layout = new FormLayout("max(450dlu;pref):grow",
            "pref, 4dlu,fill:pref:grow, 1dlu,fill:pref, 6dlu,bottom:pref, 8dlu");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.add(buildToolbar(), cc.xy(1, 1));

        builder.add(buildGrid(), cc.xy(1, 3));
        builder.add(buildFooter(), cc.xy(1, 5));
        builder.addSeparator("", cc.xy(1, 7));
        return builder.getPanel();
    }


    private JComponent buildToolbar() {
        ButtonBarBuilder builder = new ButtonBarBuilder();

        // Glue placed first pushes the buttons to the right edge.
        builder.addGlue();
          builder.addFixedNarrow(cutButton);
          builder.addFixedNarrow(copyButton);
          builder.addFixedNarrow(pasteButton);
          builder.addFixedNarrow(insertButton);
          builder.addFixedNarrow(deleteButton);
          builder.addFixedNarrow(clearButton);
        return builder.getPanel();
    }


    private JComponent buildCloseBar() {
        ButtonBarBuilder builder = new ButtonBarBuilder();

        builder.addGlue();
        builder.addFixed(closeButton);
        return builder.getPanel();
    }


    /**
     * Builds the key QFFantomTable.<name>.text in the VectorForms bundle; for Cut that gives
     * QFFantomTable.Cut.text.
     */
    protected final static String localize(String name) {
        return Resources.getString("VectorForms",
                                   "QFFantomTable." + name + ".text");
    }


    /**
     * The read-only state is read once per event. Every grid action is skipped while the grid has
     * not been built.
     */
    public void actionPerformed(ActionEvent e) {
        boolean ro = form.isReadOnly();
        if ("CLOSE".equals(e.getActionCommand())) {
            doCancel();
        } else if ("CUT".equals(e.getActionCommand())) {
            if (grid != null) {
                grid.cutSelection();
                pasteButton.setEnabled(!ro && grid.canPaste());
            }
        } else if ("COPY".equals(e.getActionCommand())) {
            if (grid != null) {
                grid.copySelection();
                pasteButton.setEnabled(!ro && grid.canPaste());
            }
        } else if ("PASTE".equals(e.getActionCommand())) {
            if (grid != null) {
                grid.pasteSelection();
                pasteButton.setEnabled(!ro && grid.canPaste());
            }
        } else if ("ROW_INSERT".equals(e.getActionCommand())) {
            if (grid != null) {
                grid.insertRow();
                pasteButton.setEnabled(!ro && grid.canPaste());
            }
        } else if ("ROW_DELETE".equals(e.getActionCommand())) {
            if (grid != null) {
                grid.deleteRow();
                pasteButton.setEnabled(!ro && grid.canPaste());
            }
        } else if ("ROW_CLEAR".equals(e.getActionCommand())) {
            if (grid != null) {
                grid.clearSelectedRows();
                pasteButton.setEnabled(!ro && grid.canPaste());
            }
        }
    }


    /**
     * The right padding equals the scroll bar width, so footer columns line up with the grid
     * columns beside the always-shown vertical bar. The footer is hidden when rowModel has no
     * linked rows.
     */
    private JComponent buildFooter() {
        footerRowSync = new FooterRowSync(this);
        footer = new TableFooter(this);
        footer.buildButtons();


        Border b = BorderFactory.createEmptyBorder(0, 0, 0,
            UIManager.getDefaults().getInt("ScrollBar.width"));
        JPanel dummy = new JPanel(new GridLayout(0, 1));
        dummy.setBorder(b);
        dummy.setVisible(rowModel.hasLinkedRows());
        dummy.add(footer);
        return dummy;
    }


    /**
     * Must run before buildFooter, since rowModel is created here.
     */
    private JComponent buildGrid() {
        rowModel = new GridRowSync(this);

        grid = new TableGrid(this);
        JScrollPane scroller = new JScrollPane(grid);
        // Sets the preferred viewport height to 120 pixels and leaves the width to the layout's
        // column.
        grid.setPreferredScrollableViewportSize(new Dimension(1, 120));
        grid.setup();
        Color bg = UIManager.getColor("window");
        scroller.getViewport().setOpaque(false);
        scroller.getViewport().setBackground(bg);
        scroller.setOpaque(false);
        // Plain panels fill the scroll pane corners so they match the surrounding background.
        scroller.setCorner("UPPER_RIGHT_CORNER", new JPanel());
        scroller.setCorner("LOWER_RIGHT_CORNER", new JPanel());
        scroller.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        scroller.setBorder(BorderFactory.createEmptyBorder());
        // Overriding updateUI reapplies the window colour after a look-and-feel change, which
        // would otherwise reset the background.
        JPanel panel = new JPanel(new GridLayout(0, 1)) {
            public void updateUI() {
                super.updateUI();
                setBackground(UIManager.getColor("window"));
            }
        };

        panel.setBorder(BorderFactory.createEmptyBorder());
        panel.add(scroller);
        // The grid scroller is wrapped in a second scroll pane, whose border becomes gridBorder on
        // Windows and macOS.
        JScrollPane dummy = new JScrollPane(panel);
        if (!Utilities.IS_OS_WINDOWS && !Utilities.IS_OS_MAC) {
            gridBorder = BorderFactory.createLineBorder(Color.DARK_GRAY);
        } else {
            gridBorder = dummy.getBorder();
        }
        return dummy;
    }


    /**
     * Delegates to the footer, so the footer must have been built.
     */
    protected void beforeResize() {
        footer.beforeResize();
    }


    /**
     * Copies each grid column's current width to the matching footer column, so the footer needs
     * at least as many columns as the grid.
     */
    protected void afterResize() {
        for (int i = 0; i < grid.getColumnCount(); i++) {
            int w = grid.getColumnModel().getColumn(i).getWidth();
            footer.getColumnModel().getColumn(i).setPreferredWidth(w);
        }
    }
}
