/*
 * Contract for a node of the parameter tree: each node wraps a parameter, links to a parent and
 * children, and computes a distribution that stays cached until the node is marked dirty.
 */
package pcalc.core.model;

import java.util.Comparator;

import pcalc.core.common.IDistribution;
import pcalc.core.common.IParameter;

/**
 * Model component in the model to define the spanning tree
 */
public interface IModelComponent{
	void addChild(IModelComponent child);
	/**
	 * A null comparator returns the children in insertion order; in the shown implementations,
	 * leaves return an empty array.
	 */
	IModelComponent[] getChildren(Comparator<IModelComponent> comparator);
	IDistribution compute();
	IModelController getModel();
	String getName();
	IParameter getPara();
	IModelComponent getParent();
	boolean hasChildren();
	boolean isDirty();
	boolean isReady();
	void removeComposite(IModelComponent child);
	/**
	 * In the shown implementations, setting the flag also marks the parent dirty, and listeners
	 * are told only when active is false and the flag changed.
	 */
	void setDirty(boolean check, boolean active);
	void setParameter(IParameter parameter);
	void setParent(IModelComponent parent);
	void storeParameter(boolean activeInTree);
}
