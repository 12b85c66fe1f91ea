package pcalc.core.common;

/**
 * Discrete probability density
 */
public interface IDistribution {
	double getMaximum();
	double getMinimum();
	/**
	 * @return - the masses of equal steps from the minimum to the maximum, empty for the empty distribution
	 */
	double[] getValues();
	/**
	 * Scale the masses in place to the sum 1
	 */
	void scaleIntegral();
}
