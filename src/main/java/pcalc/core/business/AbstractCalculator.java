package pcalc.core.business;

import pcalc.core.common.IDistribution;

/**
 * Combines distributions; the arguments are never changed
 */
public abstract class AbstractCalculator {
	/**
	 * Sum of two independent values (convolution); the empty distribution is neutral
	 * @param a - first distribution
	 * @param b - second distribution
	 * @return - distribution of the sum
	 */
	public static IDistribution evaluateAnd(IDistribution a, IDistribution b) {
		if (a.getValues().length == 0) {
			return b;
		}
		if (b.getValues().length == 0) {
			return a;
		}
		double min = a.getMinimum() + b.getMinimum();
		double max = a.getMaximum() + b.getMaximum();
		double[] values = AbstractDistributionFactory.createValues(min, max);
		for (int i = 0; i < a.getValues().length; i++) {
			for (int j = 0; j < b.getValues().length; j++) {
				put(values, min, max, position(a, i) + position(b, j), a.getValues()[i] * b.getValues()[j]);
			}
		}
		return new DistributionImpl(min, max, values);
	}

	/**
	 * @param d - distribution
	 * @param x - units to add
	 * @return - d moved by x; the single value x for the empty distribution
	 */
	public static IDistribution addXUnits(IDistribution d, double x) {
		if (d.getValues().length == 0) {
			return AbstractDistributionFactory.createRechteckVerteilung(x, x);
		}
		return new DistributionImpl(d.getMinimum() + x, d.getMaximum() + x, d.getValues().clone());
	}

	/**
	 * Mixture: both sets of masses on one grid over both ranges; the empty distribution adds nothing
	 * @param a - first distribution
	 * @param b - second distribution
	 * @param scale - scale the result to the integral 1
	 * @return - distribution of the alternatives
	 */
	public static IDistribution evaluateOr(IDistribution a, IDistribution b, boolean scale) {
		if (a.getValues().length == 0) {
			return b;
		}
		if (b.getValues().length == 0) {
			return a;
		}
		double min = Math.min(a.getMinimum(), b.getMinimum());
		double max = Math.max(a.getMaximum(), b.getMaximum());
		double[] values = AbstractDistributionFactory.createValues(min, max);
		for (IDistribution d : new IDistribution[] { a, b }) {
			for (int i = 0; i < d.getValues().length; i++) {
				put(values, min, max, position(d, i), d.getValues()[i]);
			}
		}
		IDistribution result = new DistributionImpl(min, max, values);
		if (scale) {
			result.scaleIntegral();
		}
		return result;
	}

	/**
	 * @param d - distribution
	 * @param i - index of a mass
	 * @return - position of the mass i
	 */
	private static double position(IDistribution d, int i) {
		int steps = d.getValues().length - 1;
		return steps == 0 ? d.getMinimum() : d.getMinimum() + i * (d.getMaximum() - d.getMinimum()) / steps;
	}

	/**
	 * Add a mass at x, split between the two nearest steps so that the mean stays
	 * @param values - masses over [min, max]
	 * @param min - minimum
	 * @param max - maximum
	 * @param x - position of the mass
	 * @param mass - mass to add
	 */
	private static void put(double[] values, double min, double max, double x, double mass) {
		if (values.length == 1) {
			values[0] += mass;
			return;
		}
		double index = (x - min) / (max - min) * (values.length - 1);
		int i = Math.max(0, Math.min((int) index, values.length - 2));
		values[i] += mass * (i + 1 - index);
		values[i + 1] += mass * (index - i);
	}
}
