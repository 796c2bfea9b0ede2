/*
 * Named marker compared by identity: ActionManager defines EAGER and LAZY and tests mode == EAGER.
 */
package com.beltavia.app.tool.actions;

public class ActionLoadMode {

    private final String name;

    ActionLoadMode(String name) {
        this.name = name;
    }


    public String toString() {
        return name;
    }

}
