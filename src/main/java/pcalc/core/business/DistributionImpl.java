package pcalc.core.business;

import pcalc.core.common.IDistribution;

/**
 * Discrete probability density: masses of equal steps from the minimum to the maximum
 */
public class DistributionImpl implements IDistribution {
	private final double minimum;
	private final double maximum;
	private final double[] values;

	/**
	 * @param minimum - position of the first mass
	 * @param maximum - position of the last mass
	 * @param values - masses of equal steps from the minimum to the maximum
	 */
	public DistributionImpl(double minimum, double maximum, double[] values) {
		this.minimum = minimum;
		this.maximum = maximum;
		this.values = values;
	}

	@Override
	public double getMaximum() {
		return this.maximum;
	}

	@Override
	public double getMinimum() {
		return this.minimum;
	}

	@Override
	public double[] getValues() {
		return this.values;
	}

	@Override
	public void scaleIntegral() {
		double integral = 0;
		for (double value : this.values) {
			integral += value;
		}
		for (int i = 0; i < this.values.length; i++) {
			this.values[i] /= integral;
		}
	}
}
