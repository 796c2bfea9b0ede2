/*
 * Menu action for one recent-file entry, labelled with its number and a shortened path, with the
 * full path or Odma display name as its tooltip. Odma entries open through the controller's
 * recent-file route. Other files open only if they lie in the forms folder and exist. Otherwise
 * the action shows an error and removes the entry from the recent list.
 */
package com.beltavia.app.view;

import com.beltavia.app.tool.Dialogs;
import com.beltavia.app.tool.Workbench;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;

import unnamed.OdmaHandler;
import unnamed.Resources;

class RecentFileAction extends AbstractAction {

    private String filePath;

    public RecentFileAction(int num, String path) {
        super(recentFileLabel(num, path));
        filePath = path;

        String description = path;
        if (OdmaHandler.isOdmaDocument(path)) {
            description = OdmaHandler.getDisplayName(path);
        }

        // The mnemonic is the first digit of num, so entry 12 gets key 1, the same as entry 1;
        // index 0 underlines the label's leading digit.
        this.putValue("mnemonicIndex", new Integer(0));
        this.putValue("MnemonicKey", new Integer(String.valueOf(num).charAt(0)));

        this.putValue(Action.LONG_DESCRIPTION, description);
        this.putValue(Action.SHORT_DESCRIPTION, description);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (OdmaHandler.isOdmaDocument(filePath)) {
            Workbench.getMainController().openRecent(filePath);
        } else if (Workbench.isFileInFormsFolder(filePath) && (new File(filePath)).exists()) {
            Workbench.getMainController().openPath(filePath);
        } else {
            // A missing file or one outside the forms folder is reported, then dropped from the
            // recent list.
            Dialogs.showError(Resources.getString("Framework", "Message.UnableToOpenFile.text") + ": " + filePath);
            Workbench.removeFromMru(filePath);
            Workbench.setActiveMenuKey(filePath);
        }
    }

    private static String recentFileLabel(int num, String path) {
        if (OdmaHandler.isOdmaDocument(path)) {
            return num + ". " + OdmaHandler.getDisplayName(path);
        }

        // Two separators mark a UNC prefix, which the tokenizer would otherwise drop because it
        // skips empty tokens.
        String unc = File.separator + File.separator;

        // Requires an active view with a document path; dir keeps the text up to and including its
        // last separator, and files under it are shown by name only.
        String dir = Workbench.getActiveView().getDocumentPath();
        int index = dir.lastIndexOf(File.separator);
        dir = (index == -1) ? "" : dir.substring(0, index + 1);

        if (dir.length() > 0 && path.startsWith(dir)) {
            path = (new File(path)).getName();
        } else {
            // Shorten long paths to "first/second/.../parent/name".
            StringTokenizer tokens = new StringTokenizer(path, File.separator);
            // count is the number of directory parts; paths with three or fewer stay whole. For
            // \\srv\share\a\b\c\f.xml, count is 5 and the label becomes \\srv\share\...\c\f.xml.
            int count = tokens.countTokens() - 1;

            if (count > 3) {
                StringBuffer sb = new StringBuffer();
                if (path.startsWith(unc)) {
                    sb.append(unc);
                }
                sb.append(tokens.nextToken());
                sb.append(File.separator);
                sb.append(tokens.nextToken());
                sb.append(File.separator);
                // Skips the middle directories, leaving only the parent directory as the next
                // token.
                for (int i = 2; i < count - 1; i++) {
                    tokens.nextToken();
                }
                sb.append("...");
                sb.append(File.separator);
                sb.append(tokens.nextToken());
                sb.append(File.separator);
                sb.append((new File(path)).getName());

                path = sb.toString();
            }
        }

        // Backslashes are substituted before numbering, so only the path part can change.
        return num + ". " + MainMenuBar.fixBackslashes(path);
    }
}
