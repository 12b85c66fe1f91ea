/*
 * Combines the distributions of a range of model components in parallel with fork/join. A range of
 * two or more components is halved: the left half is forked, the right half is computed in the
 * calling thread, and both results are merged with evaluateAnd. Leaf tasks fold each active
 * component into a distribution that starts empty.
 */
package pcalc.core.model;

import java.util.concurrent.RecursiveTask;

import org.apache.log4j.Logger;

import pcalc.core.business.AbstractCalculator;
import pcalc.core.business.AbstractDistributionFactory;
import pcalc.core.common.IDistribution;

class RecursiveAdditionTask extends RecursiveTask<IDistribution> {
    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger(RecursiveAdditionTask.class);

    /**
     * Ranges of zero or one component are computed directly.
     */
    private static final int THRESHOLD = 2;
    private final IModelComponent[] nodes;
    final int lo;
    final int hi;
    IDistribution distribution;
    /**
     * Grows by one indent per split, so debug output shows recursion depth.
     */
    String prefix;

    RecursiveAdditionTask(IModelComponent[] nodes, int lo, int hi, String prefix) {
        this.nodes = nodes;
        this.lo = lo;
        this.hi = hi;
        this.distribution = AbstractDistributionFactory.createLeereVerteilung();
        this.prefix = prefix;
    }

    @Override
    protected IDistribution compute() {
        if (hi - lo < THRESHOLD) {
            for (int i = lo; i < hi; i++) {
                // Inactive components are skipped. Ready ones add their actual value, and the
                // others merge their computed distribution.
                if (nodes[i].getPara().isActive()) {
                    IDistribution dNext = nodes[i].compute();
                    if (nodes[i].getPara().isReady()) {
                        distribution = AbstractCalculator.addXUnits(distribution, nodes[i].getPara().getActual());
                    } else {
                        distribution = AbstractCalculator.evaluateAnd(distribution, dNext);
                    }
                }
            }
            LOGGER.debug(prefix + "calc: " + " lo=" + lo + " hi=" + hi + " number=" + (hi - lo));
        } else {
            // The unsigned shift avoids int overflow; lo=0, hi=5 gives mid=2, splitting the range
            // into 0..1 and 2..4.
            int mid = (lo + hi) >>> 1;

            RecursiveAdditionTask left = new RecursiveAdditionTask(nodes, lo, mid, prefix + "|  ");
            LOGGER.debug(prefix + "fork: " + " min=" + lo + " max=" + mid);
            left.fork();
            RecursiveAdditionTask right = new RecursiveAdditionTask(nodes, mid, hi, prefix + "|  ");
            LOGGER.debug(prefix + "fork: " + " min=" + mid + " max=" + hi);
            // Left is forked before right runs here, so both halves proceed concurrently until the
            // join.
            distribution = AbstractCalculator.evaluateAnd(right.compute(), left.join());
            LOGGER.debug(prefix + "join: " + " min=" + lo + " mid=" + mid + " max=" + hi);
        }
        return distribution;
    }
}
