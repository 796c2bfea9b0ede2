/*
 * Provides the common base for formula functions: a case-insensitive name check, a factory that
 * turns a name and its parsed argument expressions into the matching subclass, and default
 * behaviour that walks those arguments. A caller can test a name with isKnownFunction and then
 * build the node with create. The context setters (row, column, sheet, form, control) and
 * reference collection push the call down to each non-null argument, so a whole argument tree
 * shares the same context. The isX queries report true as soon as any single argument does. Two
 * static helpers give subclasses the decimal digits of a character array, in reading order or
 * reversed.
 */
package unnamed;

import java.util.List;

/**
 * Base class for builtin functions. BuiltinFunction is used to describe
 * functions like LEN, SUBSTR, DATE etc
 */
public abstract class BuiltinFunction extends Expression {

	/**
	 * Argument expressions in call order. The array itself and any slot in it may be null; the
	 * methods of this class treat a null array as no arguments and skip null slots, while each
	 * subclass constructor decides how many arguments it requires.
	 */
	protected Expression[] args;

	/**
	 * Keeps the caller's array itself rather than a copy, so the array is shared with whoever
	 * built it.
	 */
	public BuiltinFunction(Expression[] args) {
		this.args = args;
	}

	/**
	 * Determines a function is builtin using its name
	 * 
	 * @param aName String
	 * @return boolean
	 */
	public static boolean isKnownFunction(String aName) {
		// Compares aName with each listed name using equalsIgnoreCase, so "LEN", "Len" and "len"
		// are all accepted and the mixed-case spellings such as "replaceAll" make no difference. A
		// null name throws NullPointerException at the first comparison. This list has to name the
		// same functions that create handles, otherwise a name passes this check but create
		// returns null for it.
		if (aName.equalsIgnoreCase("str"))
			return true;
		if (aName.equalsIgnoreCase("len"))
			return true;
		if (aName.equalsIgnoreCase("left"))
			return true;
		if (aName.equalsIgnoreCase("right"))
			return true;
		if (aName.equalsIgnoreCase("substr"))
			return true;
		if (aName.equalsIgnoreCase("instr"))
			return true;
		if (aName.equalsIgnoreCase("trimstr"))
			return true;
		if (aName.equalsIgnoreCase("subarray"))
			return true;
		if (aName.equalsIgnoreCase("getbytes"))
			return true;
		if (aName.equalsIgnoreCase("num"))
			return true;
		if (aName.equalsIgnoreCase("numbertowords"))
			return true;
		if (aName.equalsIgnoreCase("uppercase"))
			return true;
		if (aName.equalsIgnoreCase("lowercase"))
			return true;
		if (aName.equalsIgnoreCase("capitalcase"))
			return true;
		if (aName.equalsIgnoreCase("match"))
			return true;
		if (aName.equalsIgnoreCase("find"))
			return true;
		if (aName.equalsIgnoreCase("replaceAll"))
			return true;
		if (aName.equalsIgnoreCase("abs"))
			return true;
		if (aName.equalsIgnoreCase("min"))
			return true;
		if (aName.equalsIgnoreCase("max"))
			return true;
		if (aName.equalsIgnoreCase("sin"))
			return true;
		if (aName.equalsIgnoreCase("cos"))
			return true;
		if (aName.equalsIgnoreCase("tan"))
			return true;
		if (aName.equalsIgnoreCase("asin"))
			return true;
		if (aName.equalsIgnoreCase("acos"))
			return true;
		if (aName.equalsIgnoreCase("atan"))
			return true;
		if (aName.equalsIgnoreCase("round"))
			return true;
		if (aName.equalsIgnoreCase("ceil"))
			return true;
		if (aName.equalsIgnoreCase("floor"))
			return true;
		if (aName.equalsIgnoreCase("trunc"))
			return true;
		if (aName.equalsIgnoreCase("cover"))
			return true;
		if (aName.equalsIgnoreCase("exp"))
			return true;
		if (aName.equalsIgnoreCase("log"))
			return true;
		if (aName.equalsIgnoreCase("sqrt"))
			return true;
		if (aName.equalsIgnoreCase("incversion"))
			return true;
		if (aName.equalsIgnoreCase("total"))
			return true;
		if (aName.equalsIgnoreCase("timetotal"))
			return true;
		if (aName.equalsIgnoreCase("strtotal"))
			return true;
		if (aName.equalsIgnoreCase("cell"))
			return true;
		if (aName.equalsIgnoreCase("tblvalues"))
			return true;
		if (aName.equalsIgnoreCase("getvalues"))
			return true;
		if (aName.equalsIgnoreCase("getrow"))
			return true;
		if (aName.equalsIgnoreCase("getcol"))
			return true;
		if (aName.equalsIgnoreCase("getrowcount"))
			return true;
		if (aName.equalsIgnoreCase("today"))
			return true;
		if (aName.equalsIgnoreCase("now"))
			return true;
		if (aName.equalsIgnoreCase("date"))
			return true;
		if (aName.equalsIgnoreCase("time"))
			return true;
		if (aName.equalsIgnoreCase("gethour"))
			return true;
		if (aName.equalsIgnoreCase("getminute"))
			return true;
		if (aName.equalsIgnoreCase("getday"))
			return true;
		if (aName.equalsIgnoreCase("getmonth"))
			return true;
		if (aName.equalsIgnoreCase("getyear"))
			return true;
		if (aName.equalsIgnoreCase("addminute"))
			return true;
		if (aName.equalsIgnoreCase("addhour"))
			return true;
		if (aName.equalsIgnoreCase("addday"))
			return true;
		if (aName.equalsIgnoreCase("addmonth"))
			return true;
		if (aName.equalsIgnoreCase("addyear"))
			return true;
		if (aName.equalsIgnoreCase("calcdays"))
			return true;
		if (aName.equalsIgnoreCase("calchours"))
			return true;
		if (aName.equalsIgnoreCase("calcminutes"))
			return true;
		if (aName.equalsIgnoreCase("formatdate"))
			return true;
		if (aName.equalsIgnoreCase("setvisible"))
			return true;
		if (aName.equalsIgnoreCase("setprintable"))
			return true;
		if (aName.equalsIgnoreCase("setwritable"))
			return true;
		if (aName.equalsIgnoreCase("setfieldvisible"))
			return true;
		if (aName.equalsIgnoreCase("setfieldprintable"))
			return true;
		if (aName.equalsIgnoreCase("setfieldwritable"))
			return true;
		if (aName.equalsIgnoreCase("setfieldrequired"))
			return true;
		if (aName.equalsIgnoreCase("setpagevisible"))
			return true;
		if (aName.equalsIgnoreCase("setpageprintable"))
			return true;
		if (aName.equalsIgnoreCase("setchaptervisible"))
			return true;
		if (aName.equalsIgnoreCase("setchapterprintable"))
			return true;
		if (aName.equalsIgnoreCase("checkCardNumber"))
			return true;
		if (aName.equalsIgnoreCase("getMod10"))
			return true;
		if (aName.equalsIgnoreCase("checkMod10"))
			return true;
		if (aName.equalsIgnoreCase("getMod10r"))
			return true;
		if (aName.equalsIgnoreCase("checkMod10r"))
			return true;
		if (aName.equalsIgnoreCase("checkMod10r"))
			return true;
		if (aName.equalsIgnoreCase("checkIBAN"))
			return true;
		if (aName.equalsIgnoreCase("checkEAN13"))
			return true;
		if (aName.equalsIgnoreCase("createGUID"))
			return true;
		if (aName.equalsIgnoreCase("getSessionID"))
			return true;
		if (aName.equalsIgnoreCase("getPrintID"))
			return true;
		if (aName.equalsIgnoreCase("getDataID"))
			return true;
		if (aName.equalsIgnoreCase("getRandomString"))
			return true;
		if (aName.equalsIgnoreCase("getPrintIdStr"))
			return true;

		if (aName.equalsIgnoreCase("setlist"))
			return true;
		if (aName.equalsIgnoreCase("getselectedindex"))
			return true;
		if (aName.equalsIgnoreCase("setselectedindex"))
			return true;
		if (aName.equalsIgnoreCase("syncZipAndPlace"))
			return true;

		if (aName.equalsIgnoreCase("compress"))
			return true;
		if (aName.equalsIgnoreCase("if"))
			return true;
		if (aName.equalsIgnoreCase("isEmpty"))
			return true;
		if (aName.equalsIgnoreCase("importData"))
			return true;
		if (aName.equalsIgnoreCase("getVersion"))
			return true;
		if (aName.equalsIgnoreCase("checkVersion"))
			return true;
		if (aName.equalsIgnoreCase("isRequiredVersion"))
			return true;
		if (aName.equalsIgnoreCase("getContent"))
			return true;
		if (aName.equalsIgnoreCase("getAllData"))
			return true;
		if (aName.equalsIgnoreCase("setLanguageIndex"))
			return true;

		// Names not listed above fall through to false.
		return false;
	}

	/**
	 * Builds the function object for aName by testing names in a fixed order; the first
	 * case-insensitive match wins and receives the argument array unchanged. A subclass
	 * constructor may reject the arguments itself by throwing an Error, as GetContentFunction and
	 * IfFunction do when the count is wrong.
	 */
	public static BuiltinFunction create(String aName, Expression[] args) {
		// Everything sits in this try block so that a NullPointerException raised while matching
		// the name or constructing a function object is turned into an Error. Its message comes
		// from formulaText with the key WrongParamNumber, and the NullPointerException is not
		// attached as the cause.
		try {
			if (aName.equalsIgnoreCase("str"))
				return new StrFunction(args);
			if (aName.equalsIgnoreCase("len"))
				return new LenFunction(args);
			if (aName.equalsIgnoreCase("left"))
				return new LeftFunction(args);
			if (aName.equalsIgnoreCase("right"))
				return new RightFunction(args);
			if (aName.equalsIgnoreCase("substr"))
				return new SubStrFunction(args);
			if (aName.equalsIgnoreCase("instr"))
				return new InStrFunction(args);
			if (aName.equalsIgnoreCase("trimstr"))
				return new TrimStrFunction(args);
			if (aName.equalsIgnoreCase("subarray"))
				return new SubArray(args);
			if (aName.equalsIgnoreCase("getbytes"))
				return new GetBytesFunction(args);
			if (aName.equalsIgnoreCase("num"))
				return new NumFunction(args);
			if (aName.equalsIgnoreCase("numbertowords"))
				return new NumberToWordsFunction(args);
			if (aName.equalsIgnoreCase("uppercase"))
				return new UpperCase(args);
			if (aName.equalsIgnoreCase("lowercase"))
				return new LowerCaseFunction(args);
			if (aName.equalsIgnoreCase("capitalcase"))
				return new CapitalCaseFunction(args);
			if (aName.equalsIgnoreCase("match"))
				return new Match(args);
			if (aName.equalsIgnoreCase("find"))
				return new Find(args);
			if (aName.equalsIgnoreCase("replaceAll"))
				return new ReplaceAll(args);
			if (aName.equalsIgnoreCase("abs"))
				return new Abs(args);
			if (aName.equalsIgnoreCase("min"))
				return new MinFunction(args);
			if (aName.equalsIgnoreCase("max"))
				return new MaxFunction(args);
			if (aName.equalsIgnoreCase("sin"))
				return new SinFunction(args);
			if (aName.equalsIgnoreCase("cos"))
				return new CosFunction(args);
			if (aName.equalsIgnoreCase("tan"))
				return new TanFunction(args);
			if (aName.equalsIgnoreCase("asin"))
				return new Asin(args);
			if (aName.equalsIgnoreCase("acos"))
				return new Acos(args);
			if (aName.equalsIgnoreCase("atan"))
				return new AtanFunction(args);
			if (aName.equalsIgnoreCase("round"))
				return new RoundFunction(args);
			if (aName.equalsIgnoreCase("ceil"))
				return new CeilFunction(args);
			if (aName.equalsIgnoreCase("floor"))
				return new FloorFunction(args);
			if (aName.equalsIgnoreCase("trunc"))
				return new TruncFunction(args);
			if (aName.equalsIgnoreCase("cover"))
				return new CoverFunction(args);
			if (aName.equalsIgnoreCase("exp"))
				return new ExpFunction(args);
			if (aName.equalsIgnoreCase("log"))
				return new LogFunction(args);
			if (aName.equalsIgnoreCase("sqrt"))
				return new SqrtFunction(args);
			if (aName.equalsIgnoreCase("incversion"))
				return new IncVersionFunction(args);
			if (aName.equalsIgnoreCase("total"))
				return new Total(args);
			if (aName.equalsIgnoreCase("timetotal"))
				return new TimeTotal(args);
			if (aName.equalsIgnoreCase("strtotal"))
				return new StrTotal(args);
			if (aName.equalsIgnoreCase("cell"))
				return new CellFunction(args);
			if (aName.equalsIgnoreCase("tblvalues"))
				return new TblValues(args);
			if (aName.equalsIgnoreCase("getvalues"))
				return new GetValuesFunction(args);
			if (aName.equalsIgnoreCase("getrow"))
				return new GetRowFunction(args);
			if (aName.equalsIgnoreCase("getcol"))
				return new GetColFunction(args);
			if (aName.equalsIgnoreCase("getrowcount"))
				return new GetRowCountFunction(args);
			if (aName.equalsIgnoreCase("today"))
				return new TodayFunction(args);
			if (aName.equalsIgnoreCase("now"))
				return new Now(args);
			if (aName.equalsIgnoreCase("date"))
				return new DateFunction(args);
			if (aName.equalsIgnoreCase("time"))
				return new TimeFunction(args);
			if (aName.equalsIgnoreCase("gethour"))
				return new GetHourFunction(args);
			if (aName.equalsIgnoreCase("getminute"))
				return new GetMinuteFunction(args);
			if (aName.equalsIgnoreCase("getday"))
				return new GetDayFunction(args);
			if (aName.equalsIgnoreCase("getmonth"))
				return new GetMonthFunction(args);
			if (aName.equalsIgnoreCase("getyear"))
				return new GetYear(args);
			if (aName.equalsIgnoreCase("addminute"))
				return new AddMinuteFunction(args);
			if (aName.equalsIgnoreCase("addhour"))
				return new AddHourFunction(args);
			if (aName.equalsIgnoreCase("addday"))
				return new AddDay(args);
			if (aName.equalsIgnoreCase("addmonth"))
				return new AddMonthFunction(args);
			if (aName.equalsIgnoreCase("addyear"))
				return new AddYearFunction(args);
			if (aName.equalsIgnoreCase("calcdays"))
				return new CalcDaysFunction(args);
			if (aName.equalsIgnoreCase("calchours"))
				return new CalcHoursFunction(args);
			if (aName.equalsIgnoreCase("calcminutes"))
				return new CalcMinutesFunction(args);
			if (aName.equalsIgnoreCase("formatdate"))
				return new FormatDateFunction(args);

			if (aName.equalsIgnoreCase("setvisible"))
				return new SetVisible(args);
			if (aName.equalsIgnoreCase("setprintable"))
				return new SetPrintable(args);
			if (aName.equalsIgnoreCase("setwritable"))
				return new SetWritable(args);
			if (aName.equalsIgnoreCase("setfieldvisible"))
				return new SetFieldVisible(args);
			if (aName.equalsIgnoreCase("setfieldprintable"))
				return new SetFieldPrintable(args);
			if (aName.equalsIgnoreCase("setfieldwritable"))
				return new SetFieldWritable(args);
			if (aName.equalsIgnoreCase("setfieldrequired"))
				return new SetFieldRequired(args);
			if (aName.equalsIgnoreCase("setpagevisible"))
				return new SetPageVisible(args);
			if (aName.equalsIgnoreCase("setpageprintable"))
				return new SetPagePrintable(args);
			if (aName.equalsIgnoreCase("setchaptervisible"))
				return new SetChapterVisible(args);
			if (aName.equalsIgnoreCase("setchapterprintable"))
				return new SetChapterPrintable(args);

			if (aName.equalsIgnoreCase("checkCardNumber"))
				return new CheckCardNumberFunction(args);
			if (aName.equalsIgnoreCase("getMod10"))
				return new GetMod10Function(args);
			if (aName.equalsIgnoreCase("checkMod10"))
				return new CheckMod10Function(args);
			if (aName.equalsIgnoreCase("getMod10r"))
				return new GetMod10RFunction(args);
			if (aName.equalsIgnoreCase("checkMod10r"))
				return new CheckMod10RFunction(args);
			if (aName.equalsIgnoreCase("checkIBAN"))
				return new CheckIbanFunction(args);
			if (aName.equalsIgnoreCase("checkEAN13"))
				return new CheckEan13Function(args);
			if (aName.equalsIgnoreCase("createGUID"))
				return new CreateGuid(args);
			if (aName.equalsIgnoreCase("getSessionID"))
				return new GetSessionId(args);
			if (aName.equalsIgnoreCase("getPrintID"))
				return new GetPrintId(args);
			if (aName.equalsIgnoreCase("getDataID"))
				return new GetDataId(args);
			if (aName.equalsIgnoreCase("getRandomString"))
				return new GetRandomStringFunction(args);
			if (aName.equalsIgnoreCase("getPrintIdStr"))
				return new GetPrintIdStr(args);

			if (aName.equalsIgnoreCase("setlist"))
				return new SetListFunction(args);
			if (aName.equalsIgnoreCase("getselectedindex"))
				return new GetSelectedIndex(args);
			if (aName.equalsIgnoreCase("setselectedindex"))
				return new SetSelectedIndex(args);
			if (aName.equalsIgnoreCase("syncZipAndPlace"))
				return new SyncZipAndPlace(args);
			if (aName.equalsIgnoreCase("compress"))
				return new CompressFunction(args);
			if (aName.equalsIgnoreCase("if"))
				return new IfFunction(args);
			if (aName.equalsIgnoreCase("isEmpty"))
				return new IsEmpty(args);
			if (aName.equalsIgnoreCase("importData"))
				return new ImportDataFunction(args);
			if (aName.equalsIgnoreCase("getVersion"))
				return new GetVersionFunction(args);
			if (aName.equalsIgnoreCase("checkVersion"))
				return new CheckVersionFunction(args);
			if (aName.equalsIgnoreCase("isRequiredVersion"))
				return new IsRequiredVersion(args);
			if (aName.equalsIgnoreCase("getContent"))
				return new GetContentFunction(args);
			if (aName.equalsIgnoreCase("getAllData"))
				return new GetAllDataFunction(args);
			if (aName.equalsIgnoreCase("setLanguageIndex"))
				return new SetLanguageIndex(args);

			// No name matched: null is returned rather than an exception, so callers have to check
			// the result before using it.
			return null;
		} catch (NullPointerException e) {
			throw new Error(formulaText("WrongParamNumber"));
		}
	}

	/**
	 * Adds to refs the cell references this call depends on. A CellRef argument is added at most
	 * once, because indexOf compares it, by equals, with what refs already holds. Any other
	 * argument, including a nested function, is asked to add its own references and applies its
	 * own duplicate rules. For instance, two equal CellRef arguments followed by a sum expression
	 * add one entry, then whatever the sum adds.
	 */
	@Override
	public void collectReferences(List refs) {
		// cell references are collected directly, other arguments are searched recursively
		if (args == null)
			return;
		int i;
		for (i = 0; i < args.length; i++) {
			// Null slots are skipped here, as in each of the argument-walking methods below.
			if (args[i] == null)
				continue;
			if (args[i] instanceof CellRef) {
				if (refs.indexOf(args[i]) == -1)
					refs.add(args[i]);
			} else
				args[i].collectReferences(refs);
		}
	}

	/**
	 * Sets the row on this node first, then passes the same row to each non-null argument. A value
	 * of -1 reaches only the super call and is not propagated. So setRow(-1) leaves the arguments'
	 * rows unchanged, while setRow(4) sets 4 on this node and on every argument beneath it.
	 */
	@Override
	public void setRow(int aRow) {
		super.setRow(aRow);
		// The -1 check comes before the null check, so super has already run for every value,
		// including when args is null.
		if (aRow != -1) {
			if (args == null)
				return;
			for (int i = 0; i < args.length; i++)
				if (args[i] != null)
					args[i].setRow(aRow);
		}
	}

	/**
	 * Same rule as setRow: super always runs, and only a column other than -1 is pushed down to
	 * the non-null arguments.
	 */
	@Override
	public void setColumn(int aColumn) {
		super.setColumn(aColumn);
		if (aColumn != -1) {
			if (args == null)
				return;
			for (int i = 0; i < args.length; i++)
				if (args[i] != null)
					args[i].setColumn(aColumn);
		}
	}

	/**
	 * Is a range function
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isRange() {
		// True as soon as one non-null argument is a range. A null or empty argument array gives
		// false, and null slots count as not a range. isArray, isError, isLiteral and isText below
		// follow the same any-argument rule.
		if (args == null)
			return false;
		for (int i = 0; i < args.length; i++)
			if ((args[i] != null) && args[i].isRange())
				return true;
		return false;
	}

	/**
	 * Is an array function
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isArray() {
		// True if any non-null argument reports an array. The first match ends the loop, so later
		// arguments are not asked.
		if (args == null)
			return false;
		for (int i = 0; i < args.length; i++)
			if ((args[i] != null) && args[i].isArray())
				return true;
		return false;
	}

	/**
	 * Is components is in error state
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isError() {
		// An error in a single argument marks the whole call as in error. A call with no
		// arguments, or only null ones, reports no error.
		if (args == null)
			return false;
		for (int i = 0; i < args.length; i++)
			if ((args[i] != null) && args[i].isError())
				return true;
		return false;
	}

	/**
	 * Binds this Value Node control to the specified ValueNode.
	 * 
	 * @param control ValueNode
	 * @see ValueNode
	 */
	@Override
	public void bindControl(ValueNode control) {
		// Unlike setSheet and setForm, nothing is set on this node itself; the control is only
		// handed to each non-null argument, and with no arguments nothing is bound.
		if (args == null)
			return;
		for (int i = 0; i < args.length; i++)
			if (args[i] != null)
				args[i].bindControl(control);
	}

	/**
	 * Is any argument a literal
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isLiteral() {
		// Needs only one literal argument, not all of them: with two arguments where only the
		// second is a literal, this still returns true.
		if (args == null)
			return false;
		for (int i = 0; i < args.length; i++)
			if ((args[i] != null) && args[i].isLiteral())
				return true;
		return false;
	}

	/**
	 * Is a text function
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isText() {
		// True when at least one non-null argument is text. A call whose arguments are all
		// non-text, or that has none, gives false.
		if (args == null)
			return false;
		for (int i = 0; i < args.length; i++)
			if ((args[i] != null) && args[i].isText())
				return true;
		return false;
	}

	/**
	 * The super call runs before the null check, so a function without arguments still records the
	 * sheet. Each argument then gets the same DataModule, so the whole tree evaluates against one
	 * sheet.
	 */
	@Override
	public void setSheet(DataModule sheet) {
		super.setSheet(sheet);
		if (args == null)
			return;
		for (int i = 0; i < args.length; i++)
			if (args[i] != null)
				args[i].setSheet(sheet);
	}

	/**
	 * Same order as setSheet: the project is recorded on this node even when there are no
	 * arguments, then passed to each non-null argument.
	 */
	@Override
	public void setForm(Project p) {
		super.setForm(p);
		if (args == null)
			return;
		for (int i = 0; i < args.length; i++)
			if (args[i] != null)
				args[i].setForm(p);
	}

	/**
	 * Returns the decimal digits found in input, last digit first. A first pass counts digit
	 * characters to size the array, a second fills it with Character.digit values, and a third
	 * copies them backwards. Non-digits such as spaces or dashes are skipped, so "12-3" gives [3,
	 * 2, 1], and input without digits gives an empty array. Character.isDigit also accepts digits
	 * from other Unicode scripts, and Character.digit maps those to 0 to 9 as well.
	 */
	protected static int[] toReversedDigits(char[] input) {
		int size = 0;
		for (int i = 0; i < input.length; i++)
			if (Character.isDigit(input[i]))
				size++;
		int[] vals = new int[size];
		// size is reused as the write position; after this pass it equals the count from the first
		// pass again.
		size = 0;
		for (int i = 0; i < input.length; i++)
			if (Character.isDigit(input[i]))
				vals[size++] = Character.digit(input[i], 10);
		int[] res = new int[vals.length];
		// i walks vals from its end while j walks res from its start: vals [1, 2, 3] becomes res
		// [3, 2, 1].
		for (int i = vals.length - 1, j = 0; i >= 0; i--, j++)
			res[j] = vals[i];
		return res;
	}

	/**
	 * Uses the same counting and filling passes as toReversedDigits but keeps reading order:
	 * "12-3" gives [1, 2, 3], and input without digits gives an empty array.
	 */
	protected static int[] toDigits(char[] input) {
		int size = 0;
		for (int i = 0; i < input.length; i++)
			if (Character.isDigit(input[i]))
				size++;
		int[] vals = new int[size];
		size = 0;
		for (int i = 0; i < input.length; i++)
			if (Character.isDigit(input[i]))
				vals[size++] = Character.digit(input[i], 10);
		return vals;
	}
}
