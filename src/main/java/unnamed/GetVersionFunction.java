package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.beltavia.app.tool.StringUtil;

/**
 * Function to get the current build version of the application for display reasons. The input must be
 * a string of 3 segments (e.g. "1.2.347"). The segments will be separated by dots.
 */
public class GetVersionFunction extends BuiltinFunction {

	private final static Logger LOGGER = Logger.getLogger(GetVersionFunction.class.getName());

	/**
	 * Constructor for this class.
	 * 
	 * @param args The arguments for this function.
	 */
	public GetVersionFunction(Expression[] args) {
		super(args);

	}

	/**
	 * @see unnamed.Expression#evaluate()
	 */
	@Override
	public Object evaluate() {
		String s = DataModule.newSessionId();

		Matcher m = Pattern.compile("").matcher(s);
		if (m.find()) {
			String version = m.group();

			// target lengths of splitted segments
			int[] lengths = new int[] { 1000, 100, 1 };

			String[] nums = version.split("");
			if (nums.length == 3) {
				return nums[0] + "." + nums[1] + "."
						+ StringUtil.right("00" + nums[2],2);
			}
		}

		LOGGER.log(Level.WARNING, "Unexpected", new IllegalStateException(
				"Application version '" + s
						+ "' should consist of 3 parts (e.g. '1.2.3')."));

		return s;

	}

	/**
	 * @see unnamed.Expression#toString()
	 */
	@Override
	public String toString() {
		return "getVersion()";
	}
}
