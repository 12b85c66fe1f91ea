package pcalc.core.common;

/**
 * Type of a parameter: the derived types are nodes of the tree, rectangle is the leaf type
 */
public enum DistributionType {
	derived_and, derived_or, derived_root,
	/**
	 * Uniform between the minimum and the maximum of the parameter
	 */
	rectangle
}
