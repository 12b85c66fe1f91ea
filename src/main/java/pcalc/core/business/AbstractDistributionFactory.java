package pcalc.core.business;

import java.util.Arrays;

import pcalc.core.common.DistributionType;
import pcalc.core.common.IDistribution;
import pcalc.core.common.IParameter;

/**
 * Creates the distributions
 */
public abstract class AbstractDistributionFactory {
	/**
	 * Number of steps between the minimum and the maximum of a distribution
	 */
	static final int STEPS = 100;

	/**
	 * Masses of a distribution over [min, max]: one for a single value, else STEPS + 1
	 * @param min - minimum
	 * @param max - maximum
	 * @return - masses, all 0
	 */
	static double[] createValues(double min, double max) {
		return new double[min == max ? 1 : STEPS + 1];
	}

	/**
	 * @return - the empty distribution (no values)
	 */
	public static IDistribution createLeereVerteilung() {
		return new DistributionImpl(0, 0, new double[0]);
	}

	/**
	 * Uniform distribution, integral 1
	 * @param min - minimum
	 * @param max - maximum
	 * @return - distribution
	 */
	public static IDistribution createRechteckVerteilung(double min, double max) {
		double[] values = createValues(min, max);
		Arrays.fill(values, 1.0 / values.length);
		return new DistributionImpl(min, max, values);
	}

	/**
	 * @param parameter - leaf parameter
	 * @return - the uniform distribution over its range for rectangle, otherwise the empty one
	 */
	public static IDistribution createDistribution(IParameter parameter) {
		if (DistributionType.rectangle.equals(parameter.getType())) {
			return createRechteckVerteilung(parameter.getMinimum(), parameter.getMaximum());
		}
		return createLeereVerteilung();
	}
}
