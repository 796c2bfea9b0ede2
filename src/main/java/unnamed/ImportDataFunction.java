/*
 * Loads XML from the URL in the single argument, builds a DataModule from it and registers that
 * module with FormRegistry.
 */
package unnamed;

import org.w3c.dom.Node;

/**
 * Implementation of the formula function IMPORTDATA()
 */
public class ImportDataFunction extends BuiltinFunction {

	public ImportDataFunction(Expression[] anArgs) {
		super(anArgs);
		if ((args == null) || (args.length != 1))
			throw new Error("Syntax: " + usage());
	}

	@Override
	public Object evaluate() {
		Object url = args[0].evaluate();
		// The result has three states: true after registration; false when no node or module could
		// be built, or when any exception occurs; and null when the argument is not a String or
		// isNull rejects it.
		if (url instanceof String && !isNull(url)) {
			try {

				Node dataNode = Document2.readNodeFromUrl((String) url);
				if (dataNode == null)
					return new Boolean(false);
				DataModule dmodule = DataModule.fromXml(dataNode);
				if (dmodule == null)
					return new Boolean(false);
				FormRegistry.register(dmodule);
				return new Boolean(true);

			} catch (Exception ex) {
				return new Boolean(false);
			}

		}
		return null;
	}

	@Override
	public String toString() {
		return "importData(" + args[0] + ")";
	}

	public static String usage() {
		return "importData(url)";
	}
}
