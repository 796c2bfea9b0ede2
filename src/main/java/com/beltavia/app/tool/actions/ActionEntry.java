/*
 * Keeps an Action together with the bundles, fallback bundles and key used to label it. evaluate
 * applies those resources to the action through ActionProperties and returns null. getAction calls
 * value() and then returns the same action instance. ActionManager creates entries in
 * addActionWithBundles and calls getAction at once in EAGER mode, or later when an action is
 * looked up.
 */
package com.beltavia.app.tool.actions;

import com.jgoodies.util.LazyEvaluator;

import java.util.ResourceBundle;

import javax.swing.Action;

class ActionEntry extends LazyEvaluator {

    private final String key;
    private final ResourceBundle[] bundles;
    private final ResourceBundle[] fallbackBundles;
    /**
     * The instance passed in is handed back unchanged; evaluate edits its properties in place.
     */
    private final Action action;
    final ActionManager manager;

    ActionEntry(ActionManager manager,
            ResourceBundle[] bundles,
            ResourceBundle[] fallbackBundles,
            String key,
            Action action) {

        super();
        this.manager = manager;
        this.bundles = bundles;
        this.fallbackBundles = fallbackBundles;
        this.key = key;
        this.action = action;
    }

    /**
     * @see com.jgoodies.util.LazyEvaluator#evaluate()
     */
    protected Object evaluate() {
        ActionProperties.applyResources(
        		action, bundles, fallbackBundles, key);
        // The configured action is the result callers use, so no computed value is kept here.
        return null;
    }

    Action getAction() {
        value();
        return action;
    }

}
