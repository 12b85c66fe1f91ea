package pcalc.core.persistence;

import java.util.Arrays;
import java.util.List;

/**
 * Tools for the files
 */
public abstract class AbstractTools {
	/**
	 * Split a line at ";", keeping empty tokens
	 * @param line - line to split
	 * @return - the tokens, never an empty list
	 */
	public static List<String> tokenizeString(String line) {
		return Arrays.asList(line.split(";", -1));
	}
}
