/*
 * Builds a small estimate tree and prints its computed distribution. A new ModelControllerImpl
 * exposes a database node under its root. When that node has no children, an and-node and an
 * or-node, each with two uniform leaves, are added under it and stored. The root is then computed,
 * its range, total mass and mean are printed, and the tree is printed with two more spaces of
 * indent per level.
 */
package pcalc.core;

import pcalc.core.common.DistributionType;
import pcalc.core.common.IDistribution;
import pcalc.core.common.IParameter;
import pcalc.core.model.IModelComponent;
import pcalc.core.model.ModelControllerImpl;
import pcalc.core.persistence.domain.ParameterImpl;

/**
 * Example: stores a small tree when the database holds none, computes the root and prints it
 */
public final class Example {
	private Example() {
	}

	/**
	 * Leaves get the rectangle type, so each becomes a uniform distribution over [minimum,
	 * maximum], e.g. Code spreads its mass evenly over 5 to 10.
	 */
	private static IParameter leaf(String name, double minimum, double maximum) {
		IParameter parameter = new ParameterImpl(name, DistributionType.rectangle);
		parameter.setMinimum(minimum);
		parameter.setMaximum(maximum);
		return parameter;
	}

	private static void print(IModelComponent mc, String indent) {
		System.out.println(indent + mc.getName());
		for (IModelComponent child : mc.getChildren(null)) {
			print(child, indent + "  ");
		}
	}

	public static void main(String[] args) {
		ModelControllerImpl model = new ModelControllerImpl();
		// A null comparator returns the children in insertion order, and the tests rely on this
		// node being the root's first child.
		IModelComponent database = model.getRootItem().getChildren(null)[0];
		if (database.hasChildren()) {
			System.out.println("tree loaded from the database");
		} else {
			// Passing true makes add also write the parameter through the DAO, so the next run
			// finds the tree and takes the branch above.
			IModelComponent and = model.add(database, new ParameterImpl("Build", DistributionType.derived_and), true);
			model.add(and, leaf("Design", 2, 4), true);
			model.add(and, leaf("Code", 5, 10), true);
			IModelComponent or = model.add(database, new ParameterImpl("Test", DistributionType.derived_or), true);
			model.add(or, leaf("Manual", 3, 6), true);
			model.add(or, leaf("Automated", 1, 2), true);
			System.out.println("new tree stored in the database");
		}
		IDistribution d = model.getRootItem().compute();
		double[] values = d.getValues();
		double integral = 0;
		double mean = 0;
		for (int i = 0; i < values.length; i++) {
			integral += values[i];
			// Mass i sits at minimum + i·(maximum − minimum)/(n − 1), e.g. 101 masses over [0, 10]
			// are 0.1 apart; a single mass sits at the minimum.
			mean += values[i] * (d.getMinimum() + (values.length == 1 ? 0 : i * (d.getMaximum() - d.getMinimum()) / (values.length - 1)));
		}
		System.out.printf("range [%.2f, %.2f], integral %.4f, mean %.2f%n", d.getMinimum(), d.getMaximum(), integral, mean / integral);
		print(model.getRootItem(), "");
	}
}
