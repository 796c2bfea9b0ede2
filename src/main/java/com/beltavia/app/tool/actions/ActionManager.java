package com.beltavia.app.tool.actions;

import com.beltavia.app.tool.Workbench;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.Action;

import unnamed.ResourceBundles;

/**
 * Registry of actions by id. Each action's text, icons and keys come from resource bundles, so
 * loadBundles must run before the add methods that use this manager's own bundle arrays.
 */
public final class ActionManager {

    private static final Logger logger = Logger.getLogger(
            ActionManager.class.getName());

    public static final ActionLoadMode EAGER = new ActionLoadMode("EAGER");
    public static final ActionLoadMode LAZY = new ActionLoadMode("LAZY");
    

    // Fields ----------------------------------------------------------------

    private final Map actions = new HashMap(50);
    private ResourceBundle[] bundles;
    private ResourceBundle[] fallbackBundles;

    // Loading ---------------------------------------------------------------

    public void loadBundles(String[] baseNames) {
        // Captured before the loop so that every pass can restore the user's default locale after
        // the English lookup.
        Locale userLocale = Locale.getDefault();
        // Both arrays are replaced on each call. Entries added earlier keep the arrays they were
        // created with.
        bundles = new ResourceBundle[baseNames.length];
        fallbackBundles = new ResourceBundle[baseNames.length];
        for (int i = 0; i < baseNames.length; i++) {
            // The fallback lookup takes no locale argument, so the JVM default is set to English
            // just around it and then put back for the user bundle.
            Locale.setDefault(Locale.ENGLISH);
            fallbackBundles[i] =
                ResourceBundles.getBundle(baseNames[i]);
            Locale.setDefault(userLocale);
            bundles[i] =
                ResourceBundles.getBundle(
                    baseNames[i],
                    Locale.getDefault(),
                    ActionManager.class.getClassLoader());
        }
    }

    // Adding Actions --------------------------------------------------------

    /**
     * Adds an action with the specified id and the specified action's i18n
     * information to the ActionManager. The given action must implement
     * the putValue method and react on any property changes.
     * The ActionManager will set the action properties as defined in the bundle.
     *
     * @param id      the id to be used to add the action to the manager
     * @param action  the action to be added and modified
     * @return  the modified action instance to simplify add & assign
     */
    public Action addAction(String id, Action action) {
        return addActionWithMode(id, action, LAZY);
    }

    /**
     * Adds an action with the specified id and the specified action's i18n
     * information to the ActionManager. The given action must implement
     * the putValue method and react on any property changes.
     * The ActionManager will set the action properties as defined in the bundle.
     *
     * @param id      the id to be used to add the action to the manager
     * @param action  the action to be added and modified
     * @param mode    LAZY or EAGER action load mode
     * @return  the modified action instance to simplify add & assign
     */
    public Action addActionWithMode(
        String id,
        Action action,
        ActionLoadMode mode) {

        return addActionWithKey(id, action, id, mode);
    }

    /**
     * Adds an action with the specified id and the specified action's i18n
     * information to the ActionManager. The given action must implement
     * the putValue method and react on any property changes.
     * The ActionManager will set the action properties as defined in the bundle.
     *
     * @param id      the id to be used to add the action to the manager
     * @param action  the action to be added and modified
     * @param key     the key of the action properties
     * @param mode    LAZY or EAGER action load mode
     * @return  the modified action instance to simplify add & assign
     */
    public Action addActionWithKey(
        String id,
        Action action,
        String key,
        ActionLoadMode mode) {

        return addActionWithBundles(
            id,
            action,
            bundles,
            fallbackBundles,
            key,
            mode);
    }

    /**
     * Adds an action with the specified id and the specified action's i18n
     * information to the ActionManager. The given action must implement
     * the putValue method and react on any property changes.
     * The ActionManager will set the action properties as defined in the bundle.
     *
     * @param id              the id to be used to add the action to the manager
     * @param action          the action to be added and modified
     * @param bundles         the resource bundles to be used
     * @param fallbackBundles the fallback resource bundles
     * @param key             the key of the action properties
     * @param mode            the  LAZY or EAGER action load mode
     * @return  the modified action instance to simplify add & assign
     */
    public Action addActionWithBundles(
        String id,
        Action action,
        ResourceBundle[] bundles,
        ResourceBundle[] fallbackBundles,
        String key,
        ActionLoadMode mode) {

        // Rejected here so that a registered id never yields a null action from getAction.
        if (action == null)
            throw new NullPointerException(
                    "Registered actions must not be null.");

        ActionEntry entry =
            new ActionEntry(this, bundles, fallbackBundles, key, action);
        // Adding under an id that is already present replaces the earlier entry.
        actions.put(id, entry);
        // EAGER applies the bundle properties now. LAZY defers that until the first getAction for
        // this id.
        if (mode == EAGER)
            entry.getAction();
        return action;
    }

    // Accessing Actions -----------------------------------------------------

    public static Action getSharedAction(String actionKey) {
        // Looks up the id in the workbench's manager, not in any particular instance.
        return Workbench.getActionManager().getAction(actionKey);
    }

    /**
     * Looks up and answers the action for the given key.
     * Answer null and log a message if the key can't be found.
     *
     * @param id  the action key to look up
     * @return the referenced action or null in case of a missing key
     */
    public Action getAction(String id) {
        ActionEntry entry = (ActionEntry) actions.get(id);
        // Unknown and removed ids are handled alike: logged as severe, and null is returned.
        if (null == entry) {
            logger.severe("No action found for id: " + id);
            return null;
        }
        else
            return entry.getAction();
    }

    // Removing Actions ------------------------------------------------------

    public void removeAction(String id) {
        actions.remove(id);
    }

    /**
     * Removes all actions.
     */
    public void removeAllActions() {
        actions.clear();
    }

    // Cleaning up for GC ----------------------------------------------------

    public void clear() {
        // Only drops the entries. The loaded bundles stay in place for later adds.
        removeAllActions();
    }

}
