/*
 * Drives ModelControllerImpl through its public operations and reads the stored rows back through
 * the DAO to compare them with the in-memory tree. Each test first empties the table, then builds
 * a new model and trees under its database node with add, so no test sees another's rows. A
 * listener collects the events the model fires, and it is attached after any compute that should
 * not count. Distribution results are checked by their range and by AbstractCalculatorTest.mean.
 */
package pcalc.core.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static pcalc.core.business.AbstractCalculatorTest.mean;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import pcalc.core.common.DistributionType;
import pcalc.core.common.IDistribution;
import pcalc.core.common.IParameter;
import pcalc.core.persistence.ParameterDAO;
import pcalc.core.persistence.ParameterDAOUtility;
import pcalc.core.persistence.domain.ParameterImpl;

/**
 * The operations of the model on the test database in target/
 */
public class ModelControllerImplTest {
	private static final double DELTA = 1e-9;
	/**
	 * The same store the model writes to, so the rows the model creates can be read back and
	 * deleted here.
	 */
	private final ParameterDAO dao = ParameterDAOUtility.createParameterReader(ParameterDAOUtility.Type.hibernate);
	private final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
	/**
	 * Every event the model fires is appended to events, including a null one.
	 */
	private final PropertyChangeListener listener = events::add;
	private ModelControllerImpl model;
	private IModelComponent database;

	@Before
	public void setUp() {
		// The rows are removed before the model is built, so the model starts from an empty
		// database and each test from an empty tree.
		for (IParameter parameter : dao.retriveItems()) {
			dao.deleteItem(parameter.getId());
		}
		model = new ModelControllerImpl();
		database = model.getRootItem().getChildren(null)[0];
	}

	private IModelComponent node(IModelComponent parent, String name, DistributionType type) {
		return model.add(parent, new ParameterImpl(name, type), true);
	}

	private IModelComponent leaf(IModelComponent parent, String name, double minimum, double maximum) {
		ParameterImpl parameter = new ParameterImpl(name, DistributionType.rectangle);
		parameter.setMinimum(minimum);
		parameter.setMaximum(maximum);
		// actual equals maximum, so ready leaves are expected around their maximum, e.g. 50 for
		// Review in testOrBranches.
		parameter.setActual(maximum);
		return model.add(parent, parameter, true);
	}

	private IParameter stored(IModelComponent mc) {
		for (IParameter parameter : dao.retriveItems()) {
			// Reads the row back by id so that assertions see what the database holds, not the
			// component's in-memory parameter.
			if (parameter.getId() == mc.getPara().getId()) {
				return parameter;
			}
		}
		return null;
	}

	@Test
	public void testOpenLoadsTheStoredTree() {
		IModelComponent and = node(database, "Build", DistributionType.derived_and);
		IModelComponent code = leaf(and, "Code", 5, 10);
		// A second model on the same database has to rebuild the tree from the stored rows, with
		// the composite class that matches each type.
		IModelComponent loaded = new ModelControllerImpl().getRootItem().getChildren(null)[0];
		IModelComponent loadedAnd = loaded.getChildren(null)[0];
		assertEquals(and.getPara().getId(), loadedAnd.getPara().getId());
		assertTrue(loadedAnd instanceof ModelControllerImpl.CompositeImplAnd);
		assertEquals(code.getPara().getId(), loadedAnd.getChildren(null)[0].getPara().getId());
		assertEquals(10, loadedAnd.getChildren(null)[0].getPara().getMaximum(), DELTA);
	}

	@Test
	public void testAddGivesAUniqueNameAndTheStoredId() {
		IModelComponent or = node(database, "Speed", DistributionType.derived_or);
		model.getRootItem().compute();
		model.addPropertyChangeListener(listener);
		IModelComponent leaf = leaf(or, "Speed", 1, 2);
		assertTrue(or instanceof ModelControllerImpl.CompositeImplOr);
		assertFalse(leaf.hasChildren());
		// The or-node already holds the name Speed, so the leaf is expected to get the suffix "
		// 01", in memory and in its row.
		assertEquals("Speed 01", leaf.getPara().getName());
		assertEquals("Speed 01", stored(leaf).getName());
		// The stored idParent must be the parent's generated id.
		assertEquals(or.getPara().getId(), stored(leaf).getidParent());
		// The compute ran before the listener was attached, so the single event comes from this
		// add.
		assertEquals(1, events.size());
	}

	@Test
	public void testAddListWiresTheNewIds() {
		ParameterImpl and = new ParameterImpl("Build", DistributionType.derived_and);
		// The ids 1, 2 and 3 only link the list entries to each other; the test expects the stored
		// child to carry Build's new id as its parent.
		and.setId(1);
		and.setidParent(ModelControllerImpl.DATABASE_ID);
		ParameterImpl code = new ParameterImpl("Code", DistributionType.rectangle);
		code.setId(2);
		code.setidParent(1);
		ParameterImpl lost = new ParameterImpl("Lost", DistributionType.rectangle);
		lost.setId(3);
		// Parent 99 is not in the list, so Lost is expected neither in the tree nor in the table,
		// which leaves 2 rows.
		lost.setidParent(99);
		model.add(database, new ArrayList<IParameter>(Arrays.asList(and, code, lost)), true);
		IModelComponent build = ModelControllerHepler.findByName(database, "Build");
		assertEquals("Code", build.getChildren(null)[0].getPara().getName());
		assertEquals(build.getPara().getId(), stored(build.getChildren(null)[0]).getidParent());
		assertNull(ModelControllerHepler.findByName(database, "Lost"));
		assertEquals(2, dao.retriveItems().size());
	}

	@Test
	public void testComputeAddsAndMixes() {
		IModelComponent and = node(database, "Build", DistributionType.derived_and);
		leaf(and, "Design", 0, 10);
		leaf(and, "Code", 0, 10);
		IModelComponent or = node(database, "Test", DistributionType.derived_or);
		leaf(or, "Manual", 20, 30);
		leaf(or, "Automated", 40, 50);
		model.addPropertyChangeListener(listener);
		IDistribution d = model.getRootItem().compute();
		// Design and Code each span [0, 10], so their sum spans [0, 20].
		assertEquals(0, and.compute().getMinimum(), DELTA);
		assertEquals(20, and.compute().getMaximum(), DELTA);
		// The mixture of [20, 30] and [40, 50] has mean (25 + 45)/2 = 35.
		assertEquals(35, mean(or.compute()), DELTA);
		assertEquals(50, d.getMaximum(), DELTA);
		// The expected 22.5 = (10 + 35)/2 weights the two branches equally, and the maximum 50 is
		// the or-branch's.
		assertEquals(22.5, mean(d), DELTA);
		assertFalse(events.isEmpty());
	}

	@Test
	public void testReadyLeafAndAndBranches() {
		IModelComponent and = node(database, "Build", DistributionType.derived_and);
		IModelComponent ready = leaf(and, "Design", 0, 100);
		leaf(and, "Code", 0, 10);
		IModelComponent inactive = leaf(and, "Review", 1000, 2000);
		inactive.getPara().setActive(false);
		ready.getPara().setReady(true);
		model.getRootItem().compute();
		// The ready leaf is expected around its actual 100, from 100·0.997 − 0.003 = 99.697 to
		// 100·1.003 + 0.003 = 100.303.
		assertEquals(99.697, ready.compute().getMinimum(), DELTA);
		assertEquals(100.303, ready.compute().getMaximum(), DELTA);
		// The and-node is expected to add the ready leaf's actual 100 to Code's [0, 10], giving
		// [100, 110] with mean 105; the inactive Review [1000, 2000] adds nothing.
		assertEquals(100, and.compute().getMinimum(), DELTA);
		assertEquals(110, and.compute().getMaximum(), DELTA);
		assertEquals(105, mean(and.compute()), DELTA);
	}

	@Test
	public void testOrBranches() {
		IModelComponent or = node(database, "Test", DistributionType.derived_or);
		IModelComponent manual = leaf(or, "Manual", 0, 10);
		IModelComponent inactive = leaf(or, "Automated", 20, 30);
		inactive.getPara().setActive(false);
		inactive.getPara().setReady(true);
		// Automated is ignored because it is inactive, even though it is ready, so the maximum is
		// Manual's 10 and the or-node is not ready.
		assertEquals(10, or.compute().getMaximum(), DELTA);
		assertFalse(or.isReady());
		IModelComponent ready = leaf(or, "Review", 40, 50);
		ready.getPara().setReady(true);
		// An active ready child decides the or-node: its range lies around 50 and the node takes
		// over that child's actual.
		assertEquals(50 * 0.997 - 0.003, or.compute().getMinimum(), DELTA);
		assertEquals(50, or.getPara().getActual(), DELTA);
		assertTrue(or.isReady());
		manual.getPara().setActive(false);
		ready.getPara().setActive(false);
		// The flags were changed directly on the parameters, so the node is marked dirty before it
		// is computed again; with no active child the result is empty.
		or.setDirty(true, true);
		assertEquals(0, or.compute().getValues().length);
		assertFalse(or.isReady());
	}

	@Test
	public void testSetReadyClearsTheOtherAlternatives() {
		IModelComponent or = node(database, "Test", DistributionType.derived_or);
		IModelComponent manual = leaf(or, "Manual", 0, 10);
		IModelComponent automated = leaf(or, "Automated", 20, 30);
		// setReady also writes the flag; readying a sibling under the same or-node clears the
		// other one in memory and in its row.
		ModelControllerImpl.setReady(manual, true);
		assertTrue(stored(manual).isReady());
		ModelControllerImpl.setReady(automated, true);
		assertFalse(manual.isReady());
		assertFalse(stored(manual).isReady());
		assertTrue(stored(automated).isReady());
		assertEquals(30 * 0.997 - 0.003, or.compute().getMinimum(), DELTA);
		IModelComponent review = node(database, "Review", DistributionType.derived_or);
		IModelComponent quick = leaf(node(review, "Reading", DistributionType.derived_or), "Quick", 0, 5);
		leaf(review, "Tool", 20, 30);
		// Quick sits two levels below Review; after unreadying, Review is expected to mix again,
		// with Tool's maximum 30.
		ModelControllerImpl.setReady(quick, true);
		ModelControllerImpl.setReady(quick, false);
		assertEquals(30, review.compute().getMaximum(), DELTA);
	}

	@Test
	public void testStoreParameterMarksDirty() {
		IModelComponent and = node(database, "Build", DistributionType.derived_and);
		IModelComponent code = leaf(and, "Code", 0, 10);
		model.getRootItem().compute();
		model.addPropertyChangeListener(listener);
		// The change is made in memory and only reaches the row through storeParameter; a "*"
		// marks the node and its ancestors until the next compute.
		code.getPara().setMaximum(20);
		code.storeParameter(false);
		assertEquals(20, stored(code).getMaximum(), DELTA);
		assertEquals("Code*", code.getName());
		assertEquals("Build*", and.getName());
		assertFalse(events.isEmpty());
		assertEquals(20, model.getRootItem().compute().getMaximum(), DELTA);
		assertEquals("Build", and.getName());
	}

	@Test
	public void testDeleteRemovesTheSubtree() {
		IModelComponent and = node(database, "Build", DistributionType.derived_and);
		IModelComponent code = leaf(and, "Code", 0, 10);
		leaf(database, "Test", 20, 30);
		// false keeps this node out of the table, so deleting it has no row to remove.
		IModelComponent unstored = model.add(database, new ParameterImpl("Unstored", DistributionType.rectangle), false);
		model.delete(unstored);
		model.delete(and);
		assertNull(ModelControllerHepler.findByName(database, "Build"));
		// Deleting Build also detaches its child and removes its row, so only Test's row remains.
		assertNull(code.getParent());
		assertEquals(1, dao.retriveItems().size());
		assertEquals(20, model.getRootItem().compute().getMinimum(), DELTA);
		IModelComponent manual = leaf(node(database, "Review", DistributionType.derived_or), "Manual", 0, 10);
		model.getRootItem().compute();
		// Review loses its only child and yields the empty distribution, which is neutral, so the
		// root's minimum is Test's 20 again.
		model.delete(manual);
		assertEquals(20, model.getRootItem().compute().getMinimum(), DELTA);
	}

	@Test
	public void testSetFilterActivatesExactlyTheNames() {
		IModelComponent and = node(database, "Build", DistributionType.derived_and);
		leaf(and, "Design", 0, 10);
		IModelComponent code = leaf(and, "Code", 100, 110);
		IModelComponent or = node(and, "Test", DistributionType.derived_or);
		leaf(or, "Manual", 0, 10);
		leaf(or, "Automated", 1000, 1010);
		model.getRootItem().compute();
		model.addPropertyChangeListener(listener);
		ModelFilterImpl filter = new ModelFilterImpl();
		// Only the listed names stay active, so Code and Automated are deactivated and stored that
		// way, and Build's maximum becomes Design 10 + Manual 10 = 20.
		filter.setValues(Arrays.asList("Build", "Design", "Test", "Manual"));
		model.setFilter(filter);
		assertFalse(stored(code).isActive());
		assertTrue(stored(and).isActive());
		assertEquals(20, model.getRootItem().compute().getMaximum(), DELTA);
		assertFalse(events.isEmpty());
	}

	@Test
	public void testListeners() {
		model.addPropertyChangeListener(listener);
		// Notifying directly sends a null event.
		model.notifyPropertyChangeListenerModelListener();
		assertEquals(Arrays.asList((PropertyChangeEvent) null), events);
		model.removePropertyChangeListener(listener);
		model.getRootItem().compute();
		// Once the listener is removed, compute adds nothing, so the single event is the earlier
		// null one.
		assertEquals(1, events.size());
	}

	@Test
	public void testFindAndValidNames() {
		IModelComponent and = node(database, "Speed", DistributionType.derived_and);
		IModelComponent speed = leaf(and, "Speed", 0, 10);
		IModelComponent item = node(and, ModelControllerHepler.NEW_ITEM, DistributionType.derived_or);
		assertSame(speed, ModelControllerHepler.findById(model.getRootItem(), speed.getPara().getId()));
		assertSame(speed, ModelControllerHepler.findByName(model.getRootItem(), "Speed 01"));
		// The search starts below the given node, so the node's own name is not matched.
		assertNull(ModelControllerHepler.findByName(speed, "Speed 01"));
		// " 01" is taken, so the next free suffix is " 02"; a name that is not in use comes back
		// unchanged.
		assertEquals("Speed 02", ModelControllerHepler.createValidName(model.getRootItem(), "Speed"));
		assertEquals("New Item 01", item.getPara().getName());
		assertEquals("Other", ModelControllerHepler.createValidName(model.getRootItem(), "Other"));
	}

	@Test
	public void testBrowse() {
		IModelComponent or = node(database, "Test", DistributionType.derived_or);
		IModelComponent manual = leaf(or, "Manual", 0, 10);
		IModelComponent automated = leaf(or, "Automated", 0, 10);
		// A null comparator keeps insertion order, while a comparator sorts the returned children.
		assertArrayEquals(new IModelComponent[] { manual, automated }, or.getChildren(null));
		Comparator<IModelComponent> byName = Comparator.comparing(IModelComponent::getName);
		assertArrayEquals(new IModelComponent[] { automated, manual }, or.getChildren(byName));
		assertSame(or, manual.getParent());
		assertSame(database, or.getParent());
		assertEquals(0, manual.getChildren(null).length);
		assertFalse(manual.isReady());
		assertEquals("Test", or.getPara().getName());
	}
}
