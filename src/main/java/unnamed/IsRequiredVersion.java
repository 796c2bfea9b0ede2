/*
 * Compares a version string from its argument with the value of DataModule.newSessionId and
 * returns a Boolean.
 */
package unnamed;

/**
* RequiredVersion is result of a version comparison of the argument.
*/
public class IsRequiredVersion extends BuiltinFunction {
    
    /**
     * Creates object.
     */
    public IsRequiredVersion(Expression[] args) {
        super(args);
    }

    public Object evaluate() {
        // A missing argument or a value that is not a String gives false; otherwise a comparison
        // result of zero or below gives true.
        Object value = args[0] != null ? args[0].evaluate() : null;
        if (value instanceof String) { 
            int res = com.beltavia.app.tool.CopyrightText.compareVersions((String)value, DataModule.newSessionId());
            return new Boolean(res <= 0);
        }
        return new Boolean(false);
    }

    public String toString() {
        return "isRequiredVersion(" + args[0] + ")";
    }
}
