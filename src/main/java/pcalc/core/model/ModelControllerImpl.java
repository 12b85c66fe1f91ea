package pcalc.core.model;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ForkJoinPool;

import org.apache.log4j.Logger;

import pcalc.core.business.AbstractCalculator;
import pcalc.core.business.AbstractDistributionFactory;
import pcalc.core.common.DistributionType;
import pcalc.core.common.IDistribution;
import pcalc.core.common.IParameter;
import pcalc.core.persistence.ParameterDAO;
import pcalc.core.persistence.ParameterDAOUtility;
import pcalc.core.persistence.domain.ParameterImpl;

/**
 * Model containing the spanning tree
 */
public class ModelControllerImpl implements IModelController {
	/**
	 * ForkJoinPool
	 * Is used as ExecutorService giving sets, executes, fork/join task which run 
	 * within associated thread pool 
	 */
	private static final ForkJoinPool MAIN_POOL = new ForkJoinPool(Runtime.getRuntime().availableProcessors());
	private static final String EQUATED = "] (equated)";
	/**
	 * database system flag use by model  
	 */
	public static final Integer DATABASE_ID = 1001;
	private static final Integer ROOT_ID = 1000;
	/**
	 * Relative and absolute margin around an exact (ready) value
	 */
	public static final double MIN_BOUND_CONST = 0.003;
	private static final int DEFAULT_SIZE_ARRAY_LISTENER = 20;

	/**
	 * LeafImpl - class implements a leave in the tree
	 */
	public class LeafImpl implements IModelComponent {
		/**
		 * One empty array is shared by every getChildren call on this leaf.
		 */
		private final IModelComponent[] emptyResult = new IModelComponent[] {};
		protected IModelComponent parent = null;
		protected IDistribution distribution;
		protected IParameter parameter;
		protected boolean isDirtyFlag;

		/**
		 * A new leaf starts dirty with an empty distribution until its first compute.
		 */
		public LeafImpl(IParameter parameter) {
			setParameter(parameter);
			this.distribution = AbstractDistributionFactory.createLeereVerteilung();
			this.isDirtyFlag = true;
		}

		@Override
		public void addChild(IModelComponent child) {
			LOGGER.debug("no implementation - addChild");
		}

		@Override
		public IModelComponent[] getChildren(Comparator<IModelComponent> comparator) {
			LOGGER.debug("no implementation - getChildren");
			return this.emptyResult;
		}

		@Override
		public IDistribution compute() {
			if (isDirty()) {
				if (this.parameter.isReady()) {
					// Exact values become a narrow rectangle. Example: actual 100 gives 99.697 to
					// 100.303. For -100 the two formulas come out reversed (-99.703 and -100.297),
					// hence the min/max.
					double minimum = this.parameter.getActual() * (1.0 - MIN_BOUND_CONST) - MIN_BOUND_CONST;
					double maximum = this.parameter.getActual() * (1.0d + MIN_BOUND_CONST) + MIN_BOUND_CONST;
					this.distribution = AbstractDistributionFactory.createRechteckVerteilung(Math.min(minimum, maximum),
							Math.max(minimum, maximum));
				} else {
					this.distribution = AbstractDistributionFactory.createDistribution(this.parameter);
				}
				this.isDirtyFlag = false;
				LOGGER.debug("compute - LeafImpl [" + getName() + EQUATED);
			}
			return this.distribution;
		}

		@Override
		public IModelController getModel() {
			return ModelControllerImpl.this.model;
		}

		@Override
		public String getName() {
			return this.parameter.getName() + (isDirty() ? "*" : "");
		}

		@Override
		public IParameter getPara() {
			return this.parameter;
		}

		@Override
		public IModelComponent getParent() {
			return this.parent;
		}

		@Override
		public boolean hasChildren() {
			return false;
		}

		@Override
		public boolean isDirty() {
			return this.isDirtyFlag;
		}

		@Override
		public boolean isReady() {
			return this.parameter.isReady();
		}

		@Override
		public void removeComposite(IModelComponent child) {
			LOGGER.debug("no implementation - removeComposite");
		}

		@Override
		public void setDirty(boolean check, boolean isActiveInTree) {
			// Root and database nodes are never marked dirty.
			if (!"root".equals(getName()) && !"database".equals(getName())) {
				LOGGER.debug("setDirty [" + this.getName() + "] = " + check);
				boolean isDirtyOld = isDirtyFlag;
				this.isDirtyFlag = check;
				// Only a dirty mark travels up to the ancestors; clearing the flag stays local.
				if (this.isDirtyFlag && this.getParent() != null) {
					this.getParent().setDirty(check, isActiveInTree);
				}
				// Tree-wide walks pass true and notify once at the end instead of once per node.
				if (!isActiveInTree && this.isDirtyFlag != isDirtyOld) {
					notifyPropertyChangeListenerModelListener();
				}
			}
		}

		@Override
		public final void setParameter(IParameter param) {
			this.parameter = param;
		}

		@Override
		public void setParent(IModelComponent parent) {
			this.parent = parent;
		}

		@Override
		public void storeParameter(boolean activeInTree) {
			// Persists first, then marks this node and its ancestors dirty.
			ModelControllerImpl.getParameterIO().updateItem(this.parameter);
			setDirty(true, activeInTree);
		}
	}

	/**
	 * CompositeImpl - class implements a node in the tree
	 */
	public class CompositeImpl extends LeafImpl {
		private static final int DEFAULT_SIZE_ARRAY = 10;
		private final ArrayList<IModelComponent> children = new ArrayList<IModelComponent>(DEFAULT_SIZE_ARRAY);

		public CompositeImpl(IParameter parameter) {
			super(parameter);
			// The type is forced to derived_and, and subclasses overwrite it.
			parameter.setType(DistributionType.derived_and);
			this.isDirtyFlag = true;
		}

		@Override
		public void addChild(IModelComponent mc) {
			this.children.add(mc);
			mc.setParent(this);
		}

		@Override
		public IModelComponent[] getChildren(Comparator<IModelComponent> comparator) {
			// This is a copy, so sorting never changes the stored order.
			IModelComponent[] modelComponents = this.children.toArray(new IModelComponent[this.children.size()]);
			if (comparator != null) {
				Arrays.sort(modelComponents, comparator);
			}
			return modelComponents;
		}

		@Override
		public boolean hasChildren() {
			return !this.children.isEmpty();
		}

		@Override
		public void removeComposite(IModelComponent child) {
			// Removes child wherever it sits below this node and has no effect where it is absent.
			// The flag is set directly, without propagation or notification.
			for (IModelComponent c : this.children) {
				c.removeComposite(child);
			}
			this.children.remove(child);
			child.setParent(null);
			this.isDirtyFlag = true;
		}
	}

	/**
	 * CompositeImplAnd class
	 * Define the node on the tree concerning the logical And 
	 */
	public class CompositeImplAnd extends CompositeImpl {
		public CompositeImplAnd(IParameter parameter) {
			super(parameter);
			this.parameter.setType(DistributionType.derived_and);
			this.isDirtyFlag = true;
		}

		@Override
		public IDistribution compute() {
			if (isDirty()) {
				final IModelComponent nodes[] = getChildren(null);
				LOGGER.debug("number of threads = " + MAIN_POOL.getParallelism());
				// invoke blocks until the task over the index range [0, length) of all children
				// finishes in the shared pool.
				this.distribution = MAIN_POOL.invoke(new RecursiveAdditionTask(nodes, 0, nodes.length, ""));
				this.isDirtyFlag = false;
				LOGGER.debug("compute - CompositeImplAnd [" + getName() + EQUATED);
			}
			return this.distribution;
		}

		@Override
		public boolean isReady() {
			// True only when every child is ready, and also true with no children.
			final IModelComponent nodes[] = getChildren(null);
			boolean areAllChildrenReady = true;
			for (int i = 0; i < nodes.length; i++) {
				if (!nodes[i].isReady()) {
					areAllChildrenReady = false;
				}
			}
			return areAllChildrenReady;
		}
	}

	/**
	 * CompositeImplOr class
	 * Define the node on the tree concerning the logical Or
	 */
	public class CompositeImplOr extends CompositeImpl {
		/**
		 * Set only when a ready child decided the result of the last computation.
		 */
		private boolean isOneChildReady = false;

		public CompositeImplOr(IParameter parameter) {
			super(parameter);
			this.parameter.setType(DistributionType.derived_or);
			this.isDirtyFlag = true;
		}

		@Override
		public IDistribution compute() {
			if (isDirty()) {
				isOneChildReady = false;
				if (hasChildren()) {
					IModelComponent nodes[] = getChildren(null);
					boolean isOneChildActive = false;
					for (IModelComponent node : nodes) {
						if (node.getPara().isActive()) {
							isOneChildActive = true;
							break;
						}
					}
					// With no active child the result is the empty distribution.
					if (isOneChildActive) {
						// If the first active child is ready, it alone decides the result and its
						// actual value is copied. Otherwise its distribution starts the
						// disjunction.
						int i = 0;
						for (i = 0; i < nodes.length; i++) {
							if (nodes[i].isReady() && nodes[i].getPara().isActive()) {
								this.distribution = nodes[i].compute();
								this.parameter.setActual(nodes[i].getPara().getActual());
								isDirtyFlag = false;
								isOneChildReady = true;
								// The ready-child paths return before scaleIntegral.
								return this.distribution;
							}
							if (nodes[i].getPara().isActive()) {
								this.distribution = nodes[i].compute();
								break;
							}
						}
						// Every later child is computed. The first active ready one replaces the
						// result, and active unready ones are OR-combined.
						for (i = i + 1; i < nodes.length; i++) {
							IDistribution dNext = nodes[i].compute();
							if (nodes[i].isReady() && nodes[i].getPara().isActive()) {
								isDirtyFlag = false;
								isOneChildReady = true;
								this.distribution = dNext;
								this.parameter.setActual(nodes[i].getPara().getActual());
								return this.distribution;
							}
							if (nodes[i].getPara().isActive()) {
								// disjunction of the active children
								this.distribution = AbstractCalculator.evaluateOr(this.distribution, dNext, false);
							}
						}
					} else
						this.distribution = AbstractDistributionFactory.createLeereVerteilung();
					isDirtyFlag = false;
					LOGGER.debug("compute - CompositeImplOr [" + getName() + EQUATED);
				} else
					this.distribution = AbstractDistributionFactory.createLeereVerteilung();
				this.distribution.scaleIntegral();
				isDirtyFlag = false;
			}
			return this.distribution;
		}

		@Override
		public boolean isReady() {
			// A dirty Or node is computed first, so the flag matches its children. An inactive Or
			// node always counts as ready.
			compute();
			if (!this.isOneChildReady && this.parameter.isActive()) {
				return false;
			}
			return true;
		}
	}

	/**
	 * CompositeImplRoot class
	 * Define the top node on the tree
	 */
	public class CompositeImplRoot extends CompositeImpl {
		public CompositeImplRoot(IParameter parameter) {
			super(parameter);
			this.parameter.setType(DistributionType.derived_root);
		}

		/**
		 * Ignores the dirty flag, recomputes on every call and then notifies the listeners.
		 */
		@Override
		public IDistribution compute() {
			if (hasChildren()) {
				IModelComponent nodes[] = getChildren(null);
				if (1 <= nodes.length) {
					this.distribution = nodes[0].compute();
					for (int i = 1; i < nodes.length; i++) {
						IDistribution dNext = nodes[i].compute();
						// Root children are combined with evaluateOr and flag true, while Or nodes
						// pass false.
						this.distribution = AbstractCalculator.evaluateOr(this.distribution, dNext, true);
					}
				}
				notifyPropertyChangeListenerModelListener();
				LOGGER.debug("compute - CompositeImplRoot [" + getName() + EQUATED);
			}
			return this.distribution;
		}

		/**
		 * Always false, so the root and database names never gain "*" and the name check in
		 * setDirty keeps matching them.
		 */
		@Override
		public boolean isDirty() {
			return false;
		}
	}

	/**
	 *	For Debugging class
	 */
	static final Logger LOGGER = Logger.getLogger(ModelControllerImpl.class);

	/**
	 * Replace the parent got by the database with correct id parent
	 * @param listParameterID - parameter in the tree model
	 * @param idOld - id to replace
	 * @param idNew - new id of the parent
	 */
	private static void replaceParentID(List<IParameter> listParameterID, int idOld, int idNew) {
		for (IParameter parameter : listParameterID) {
			if (idOld == parameter.getidParent()) {
				parameter.setidParent(idNew);
			}
		}
	}

	/**
	 * Calculate child concerning node to set it ready or not
	 * @param mc - top top model component to handle (linked with notReady)
	 * @param item - Childrens differend to this item to set to not  
	 */
	private static void setAllItemsNotReady(IModelComponent mc, IModelComponent item) {
		for (IModelComponent node : mc.getChildren(null)) {
			// Under an Or node every ready child is cleared. Elsewhere the children of item's own
			// parent keep their state. The recursion covers the whole subtree.
			if (mc instanceof CompositeImplOr || (!mc.equals(item.getParent()))) {
				if (node.getPara().isReady()) {
					node.getPara().setReady(false);
					node.setDirty(true, true);
					node.storeParameter(true);
				}
			}
			if (node.hasChildren()) {
				setAllItemsNotReady(node, item);
			}
		}

	}

	/**
	 * No-op when unchanged. Otherwise it persists the flag, marks the ancestors dirty and
	 * recomputes the whole tree from the root.
	 */
	private static void setItemReady(IModelComponent mc, boolean ready) {
		if (ready != mc.getPara().isReady()) {
			mc.getPara().setReady(ready);
			mc.storeParameter(true);
			mc.setDirty(true, true);
			mc.getModel().getRootItem().compute();
		}

	}

	/**
	 * Calculate the model component concerning node to set it ready or not
	 * @param mc - top top model component to handle (linked with ready)
	 * @param ready - ready/not ready
	 */
	public static void setReady(IModelComponent mc, boolean ready) {
		// mc must have a parent. This climbs to the topmost Or node in an unbroken chain of Or
		// ancestors above mc.
		setItemReady(mc, ready);
		IModelComponent parent = mc.getParent();
		while (parent.getParent() instanceof CompositeImplOr) {
			parent = parent.getParent();
		}
		// Clearing that Or subtree may reset mc too, so the state of mc is set again afterwards.
		if (parent instanceof CompositeImplOr) {
			setItemReady(parent, false);
			setAllItemsNotReady(parent, mc);
		}
		setItemReady(mc, ready);
	}

	/**
	 * List of property change listener: will be handled by the GUI 
	 * By the notify which are called by the set methods of the model controller  
	 */
	private final List<PropertyChangeListener> listener = new ArrayList<PropertyChangeListener>(DEFAULT_SIZE_ARRAY_LISTENER);
	private final CompositeImplRoot root;
	final IModelController model;

	/**
	 * Constructor: creates the root and database nodes and loads the stored parameters
	 */
	public ModelControllerImpl() {
		super();
		// The root's parent id is its own id.
		ParameterImpl rootParameter = new ParameterImpl("root", DistributionType.derived_root);
		rootParameter.setId(ROOT_ID);
		rootParameter.setidParent(ROOT_ID);
		this.root = new CompositeImplRoot(rootParameter);
		ParameterImpl databaseParameter = new ParameterImpl("database", DistributionType.derived_root);
		databaseParameter.setId(DATABASE_ID);
		databaseParameter.setidParent(ROOT_ID);
		// The database node is the first child of the root. Loading and setFilter reach it through
		// getChildren(null)[0].
		this.root.addChild(new CompositeImplRoot(databaseParameter));
		this.model = this;
		ParameterDAO dao = getParameterIO();
		if (dao != null) {
			List<IParameter> parameters = dao.retriveItems();
			this.add(this.getRootItem().getChildren(null)[0], parameters, false);
		}
	}

	/**
	 * The name is made unique over the whole tree, not just among siblings. Only derived_or and
	 * derived_and become composites; any other type becomes a leaf.
	 */
	@Override
	public final IModelComponent add(IModelComponent parent, IParameter parameter, boolean addToPersistence) {
		LOGGER.debug("add -> start; parent=" + parent);
		IModelComponent item;
		// Test if the name is unique
		parameter.setName(ModelControllerHepler.createValidName(parent.getModel().getRootItem(), parameter.getName()));
		parameter.setidParent(parent.getPara().getId()); // important to
															// database
															// storage
		if (DistributionType.derived_or.equals(parameter.getType())) {
			item = new CompositeImplOr(parameter);
		} else if (DistributionType.derived_and.equals(parameter.getType())) {
			item = new CompositeImplAnd(parameter);
		} else {
			item = new LeafImpl(parameter);
		}
		if (addToPersistence) {
			// The database assigns the id. Without persistence the parameter keeps its id.
			int newId = getParameterIO().createItem(item.getPara());
			item.getPara().setId(newId);
		}
		parent.addChild(item);
		// Passing false notifies the listeners if the parent's flag changed.
		parent.setDirty(true, false);
		LOGGER.debug("add -> end; parent=" + parent);
		return item;
	}

	@Override
	public final void add(IModelComponent parent, List<IParameter> arParameters, boolean addToPersistence) {
		LOGGER.debug("add parameter list" + parent + " - " + arParameters);
		IModelComponent mcCurrent = null;
		// index 0: first parameter of the list goes directly under the parent
		for (int index = 0, size = arParameters.size(); index < size; index++) {
			// Parents must come before their children in the list, and entries whose parent is not
			// found are skipped.
			IParameter para = arParameters.get(index);
			Integer idParent = para.getidParent();
			// A DATABASE_ID parent marks a top-level entry, which goes directly under parent.
			if (index == 0 || idParent.equals(DATABASE_ID)) {
				mcCurrent = parent;
			} else {
				mcCurrent = ModelControllerHepler.findById(parent, idParent);
			}
			if (mcCurrent != null) {
				int idOld = para.getId();
				IModelComponent item = this.add(mcCurrent, para, addToPersistence);
				int idNew = item.getPara().getId();
				// Later entries still point to the old id. Rewriting them lets findById locate the
				// re-numbered parent.
				replaceParentID(arParameters, idOld, idNew);
			}
		}
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener newListener) {
		listener.add(newListener);
	}

	@Override
	public void delete(IModelComponent child) {
		LOGGER.trace("deleteItem - " + child.toString());
		// Post-order: each descendant is removed from the tree and deleted from the database
		// before child, with a full recompute after each removal.
		if (child.hasChildren()) {
			for (IModelComponent c : child.getChildren(null)) {
				this.delete(c);
			}
		}
		this.getRootItem().removeComposite(child);
		ModelControllerImpl.getParameterIO().deleteItem(child.getPara().getId());
		root.compute();
	}

	/**
	 * Get the parameter DAO (hibernate)
	 * @return - Factory
	 */
	private static ParameterDAO getParameterIO() {
		return ParameterDAOUtility.createParameterReader(ParameterDAOUtility.Type.hibernate);
	}

	@Override
	public final IModelComponent getRootItem() {
		return this.root;
	}

	@Override
	public void notifyPropertyChangeListenerModelListener() {
		LOGGER.debug(String.format("notifyModelListener() - number of listeners = %d", listener.size()));
		// Listeners receive a null event.
		for (PropertyChangeListener l : listener) {
			l.propertyChange(null);
		}
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener newListener) {
		listener.remove(newListener);
	}

	@Override
	public void setFilter(IModelFilter child) {
		if (child != null) {
			// Starts below the database node. Every parameter becomes active exactly when its name
			// is in the filter, and each one is persisted.
			setFilterChildren(child, root.getChildren(null)[0]);
			root.compute();
			notifyPropertyChangeListenerModelListener();
		}
	}

	/**
	 * Activate/deactivate children in the tree
	 */
	private void setFilterChildren(IModelFilter filter, IModelComponent mc) {
		for (IModelComponent mcChild : mc.getChildren(null)) {
			boolean active = true;
			if (filter != null) {
				active = filter.isInFilter(mcChild.getPara().getName());
			}
			IParameter parameter = mcChild.getPara();
			parameter.setActive(active);
			getParameterIO().updateItem(parameter);
			// Passing true suppresses notification here; setFilter notifies once at the end.
			mcChild.setDirty(true, true);
			if (mcChild.hasChildren()) {
				setFilterChildren(filter, mcChild);
			}
		}
	}
}
