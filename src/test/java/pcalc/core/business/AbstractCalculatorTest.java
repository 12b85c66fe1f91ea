/*
 * Checks AbstractCalculator on uniform distributions from AbstractDistributionFactory. The sum is
 * checked by its range, total mass, mean and mass near the peak and ends. The mixture is checked
 * by its range, how its mass splits, its mean and the effect of scaling. The empty distribution is
 * checked as the neutral element, and the arguments are checked to stay unchanged. The public mass
 * and mean helpers place each mass by the calculator's rule and are reused by
 * ModelControllerImplTest.
 */
package pcalc.core.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import pcalc.core.common.IDistribution;

public class AbstractCalculatorTest {
	private static final double DELTA = 1e-9;

	/**
	 * @param d - distribution
	 * @param from - lower bound
	 * @param to - upper bound
	 * @return - mass at positions in [from, to]
	 */
	public static double mass(IDistribution d, double from, double to) {
		double mass = 0;
		for (int i = 0; i < d.getValues().length; i++) {
			// Both bounds are inclusive, so a mass exactly at from or to counts.
			mass += position(d, i) >= from && position(d, i) <= to ? d.getValues()[i] : 0;
		}
		return mass;
	}

	/**
	 * @param d - distribution with integral 1
	 * @return - its mean
	 */
	public static double mean(IDistribution d) {
		double mean = 0;
		for (int i = 0; i < d.getValues().length; i++) {
			// A plain weighted sum, so it is the mean only when the masses add to 1.
			mean += d.getValues()[i] * position(d, i);
		}
		return mean;
	}

	private static double position(IDistribution d, int i) {
		int steps = d.getValues().length - 1;
		// The same rule as the calculator: with one mass, steps is 0 and the mass sits at the
		// minimum instead of dividing by zero.
		return d.getMinimum() + (steps == 0 ? 0 : i * (d.getMaximum() - d.getMinimum()) / steps);
	}

	@Test
	public void testAndIsTheSumAndLeavesItsArguments() {
		IDistribution a = AbstractDistributionFactory.createRechteckVerteilung(0, 10);
		double[] before = a.getValues().clone();
		IDistribution sum = AbstractCalculator.evaluateAnd(a, a);
		assertEquals(0, sum.getMinimum(), DELTA);
		assertEquals(20, sum.getMaximum(), DELTA);
		assertEquals(1, mass(sum, 0, 20), DELTA);
		assertEquals(10, mean(sum), DELTA);
		// Two uniforms on [0, 10] sum to a triangle peaking at 10 with density 0.1, so [9, 11]
		// holds about 2·(0.09 + 0.1)/2 = 0.19, inside the 0.01 tolerance.
		assertEquals(0.2, mass(sum, 9, 11), 0.01);
		// At 1 the triangle's density is only 0.01, so [0, 1] holds about 1·0.01/2 = 0.005.
		assertEquals(0.005, mass(sum, 0, 1), 0.005);
		assertArrayEquals(before, a.getValues(), DELTA);
	}

	@Test
	public void testOrIsTheMixture() {
		IDistribution a = AbstractDistributionFactory.createRechteckVerteilung(0, 10);
		IDistribution b = AbstractDistributionFactory.createRechteckVerteilung(20, 30);
		IDistribution or = AbstractCalculator.evaluateOr(a, b, true);
		assertEquals(0, or.getMinimum(), DELTA);
		assertEquals(30, or.getMaximum(), DELTA);
		// The grid over [0, 30] is 0.3 apart; a's last mass at 10 is split onto 9.9 and 10.2, so
		// the bound 10.5 takes all of a's half.
		assertEquals(0.5, mass(or, 0, 10.5), 0.01);
		assertEquals(0, mass(or, 10.5, 19.5), DELTA);
		assertEquals(15, mean(or), DELTA);
		// Without scaling the two unit masses simply add up to 2.
		assertEquals(2, mass(AbstractCalculator.evaluateOr(a, b, false), 0, 30), DELTA);
		assertEquals(1, mass(b, 20, 30), DELTA);
	}

	@Test
	public void testEmptyDistribution() {
		IDistribution empty = AbstractDistributionFactory.createLeereVerteilung();
		IDistribution a = AbstractDistributionFactory.createRechteckVerteilung(0, 10);
		assertArrayEquals(a.getValues(), AbstractCalculator.evaluateAnd(empty, a).getValues(), DELTA);
		assertArrayEquals(a.getValues(), AbstractCalculator.evaluateOr(a, empty, true).getValues(), DELTA);
		IDistribution single = AbstractCalculator.addXUnits(empty, 7);
		assertEquals(7, single.getMinimum(), DELTA);
		assertEquals(7, single.getMaximum(), DELTA);
		assertEquals(1, mass(single, 7, 7), DELTA);
		IDistribution moved = AbstractCalculator.addXUnits(a, 100);
		// The mean of uniform [0, 10] is 5, and moving it by 100 gives 105.
		assertEquals(105, mean(moved), DELTA);
		assertEquals(0, a.getMinimum(), DELTA);
		// With no values, the division loop never runs, so scaling the empty distribution leaves
		// it empty.
		empty.scaleIntegral();
		assertEquals(0, empty.getValues().length);
	}
}
