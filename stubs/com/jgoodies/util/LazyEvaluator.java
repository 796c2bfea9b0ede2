// Stand-in for JGoodies UIF com.jgoodies.util.LazyEvaluator (not served by any registry).
package com.jgoodies.util;

/**
 * Computes a value on the first call of value() and returns the same value afterwards.
 */
public abstract class LazyEvaluator {

    private boolean evaluated;
    private Object value;

    protected abstract Object evaluate();

    public synchronized Object value() {
        if (!evaluated) {
            value = evaluate();
            evaluated = true;
        }
        return value;
    }
}
