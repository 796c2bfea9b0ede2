package unnamed;

/**
 * Function being able to retrieve the current row number
 * in a table. This allows to calculate the value of each table cell based on
 * the same global code, including the current row and column number.
 */
public class GetRowFunction extends BuiltinFunction {

	/**
	 * Creates a new instance for this class.
	 * @param args the arguments
	 */
	public GetRowFunction(Expression[] args) {
		super(args);
	}

	/**
	 * @see unnamed.Expression#evaluate()
	 */
	@Override
	public Object evaluate() {
		return new Integer(row);
	}
	
	/**
	 * @see unnamed.Expression#toString()
	 */
	@Override
	public String toString() {
		return "getRow()";
	}
}
