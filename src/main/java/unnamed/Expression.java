package unnamed;

import java.util.List;

/**
 * Abstract base class for all that an expression can contain.
 */

public abstract class Expression {
  /**
   * Both stay null until the setters are called, so subclasses check them before use.
   */
  protected DataModule sheet;
  protected Project form;
  /**
   * The form data that getAllData exports; set together with the sheet.
   */
  protected FormRegistry formRegistry;
  
  public void setSheet(DataModule sheet) {
    this.sheet = sheet;
    this.formRegistry = (sheet != null) ? new FormRegistry(sheet) : null;
  }

  public void setForm(Project form) {
    this.form = form;
  }

  /**
   * Reads key "Formula.<key>.text" from the "Functions" resources, e.g. key "Sum" reads
   * "Formula.Sum.text".
   */
  protected static String formulaText(String key) {
    return Resources.getString("Functions", "Formula." + key + ".text");
  }

  /**
   * Evaluate the expression, return a value.
   */
  public abstract Object evaluate();

  /**
   * Add references, which are required by this expression to be evaluated.
   */
  public void collectReferences(List refs) {
  }

  /**
   * Returns true if the expression value is an array.
   */
  public boolean isArray() {
    return false;
  }

  /**
   * Returns true if the expression value is a range.
   */
  public boolean isRange() {
    return false;
  }

  /**
   * Returns true if the expression is invalid.
   */
  public boolean isError() {
    return false;
  }

  /**
   * Indicates whether the expression is a literal (boolean, number, ...).
   */
  public boolean isLiteral() {
    return false;
  }

  /**
   * Indicates whether the expression is a text literal (String).
   */
  public boolean isText() {
    return false;
  }

  public void bindControl(ValueNode control) {
  }

  /**
   * Returns true if each evaluation may give a new value (random, GUID, ...).
   */
  public boolean isVolatile() {
    return false;
  }

  /**
   * Returns true if the value, once computed, is kept.
   */
  public boolean isConstant() {
    return false;
  }


  /**
   * Check, if one of the arguments is null.
   * Convenience method.
   */
  protected static boolean eitherNull(Object o1, Object o2) {
    return (o1 == null || o2 == null);
  }

  /**
   * Check, if an argument is null.
   * Convenience method.
   */
  protected static boolean isNull(Object o) {
    // Tests only Java null; an empty string is not null here.
    return (o == null);
  }

  /**
   * Return a string with no characters.
   * Convenience method.
   */
  protected static String blank() {
    return "";
  }

    /**
     * -1 means no position has been recorded.
     */
    protected int row    =  -1;
    protected int column =  -1;

    public int getRow()
    {
        return row;
    }

    public void setRow(int row)
    {
        this.row = row;
    }

    public int getColumn()
    {
        return column;
    }

    public void setColumn(int clmn)
    {
        this.column = clmn;
    }

    /**
     * A null source leaves this position unchanged.
     */
    protected void copyPosition(Expression other)
    {
        if (other != null)
        {
            this.setRow(other.getRow());
            this.setColumn(other.getColumn());
        }
    }

    /**
     * True only for a cell reference whose cell is a DateField2; any other value, including null,
     * gives false.
     */
    public static boolean isTextReference(Object value)
    {
        if (value instanceof CellRef)
        {
            ValueNode cell = ((CellRef)value).getCell();
            if (cell != null && cell instanceof  DateField2)
            {
                return true;
            }

        }
        return false;
    }

    /**
     * True only for a cell reference whose cell is a LongItem.
     */
    public static boolean isImageReference(Object value)
    {
        if (value instanceof CellRef)
        {
            ValueNode cell = ((CellRef)value).getCell();
            if (cell != null && cell instanceof  LongItem)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a cell reference whose cell is a NumberField.
     */
    public static boolean isSpinnerReference(Object value)
    {
        if (value instanceof CellRef)
        {
            ValueNode cell = ((CellRef)value).getCell();
            if (cell != null && cell instanceof  NumberField)
            {
                return true;
            }

        }
        return false;
    }

}
