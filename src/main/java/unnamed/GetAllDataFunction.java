/*
 * Exports all data of the form registry, starting from its root, and returns it as a UTF-8 decoded
 * string. It reports itself as a literal text expression and takes no arguments.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * This function returns a string representation of all data
 * of the current form.
 */
public class GetAllDataFunction extends BuiltinFunction
{
    public GetAllDataFunction(Expression[] args) {
        super(args);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean isLiteral() {
        return true;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean isText() {
        return true;
    }
    
    /** {@inheritDoc} */
    @Override
    public Object evaluate() {
    	// Without a registry there is nothing to export, so the result is null.
    	if (formRegistry != null) {
    		byte[] data = formRegistry.exportData(formRegistry.getRoot(), true, true, true);
			try {
				return new String(data, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				return new String(data);
			}
    	}
        return null;
    }
    
    @Override
    public String toString() {
        return "getAllData()";
    }
}
