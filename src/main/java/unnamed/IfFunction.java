/*
 * Evaluates the condition first and then only the branch it selects, so the other branch is never
 * evaluated.
 */
package unnamed;

/**
 * Implementation of the formula function IF()
 */
public class IfFunction extends BuiltinFunction {

	public IfFunction(Expression[] anArgs) {
		super(anArgs);
		if ((args == null) || (args.length < 2) || (args[0] == null) || (args[1] == null))
			throw new Error("Syntax: IF(logical_test, value_if_true [, value_if_false])");
	}

	@Override
	public Object evaluate() {
		// A null or non-Boolean condition gives null. False gives the third argument when there is
		// one, otherwise null. Any arguments after the third are ignored.
		Object arg0 = args[0].evaluate();
		if (isNull(arg0))
			return null;
		if (arg0 instanceof Boolean) {
			Boolean condition = (Boolean) arg0;
			if (condition.booleanValue()) {
				if (args[1] != null)
					return args[1].evaluate();
			}
			if (args.length > 2) {
				if (args[2] != null)
					return args[2].evaluate();
				return null;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// the third argument is optional
		return "if(" + args[0] + ", " + args[1] + (args.length > 2 ? ", " + args[2] : "") + ")";
	}
}
