package unnamed;

/**
 * Function being able to retrieve the current column number
 * in a table. See the description of {@link GetRowFunction} for more details.
 */
public class GetColFunction extends BuiltinFunction {

	/**
	 * Creates a new instance for this class.
	 * @param args the arguments
	 */
	public GetColFunction(Expression[] args) {
		super(args);
	}

	/**
	 * @see unnamed.Expression#evaluate()
	 */
	@Override
	public Object evaluate() {
		return new Integer(column);
	}
	
	/**
	 * @see unnamed.Expression#toString()
	 */
	@Override
	public String toString() {
		return "getCol()";
	}
}
