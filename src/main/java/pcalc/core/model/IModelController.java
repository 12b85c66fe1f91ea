package pcalc.core.model;

import java.beans.PropertyChangeListener;
import java.util.List;

import pcalc.core.common.IParameter;

/**
 * Model containing the spanning tree
 */
public interface IModelController {
	/**
	 * Add a parameter to the tree and calculate the new model tree (could be a composite) 
	 * @param parent - parent component in the tree where we add the parameter
	 * @param child - parameter to add in the tree
	 * @param addToPersistence - flag to update the database too
	 * @return - created parent component to add (depends on the type of the parameter)
	 */
	IModelComponent add(IModelComponent parent, IParameter child, boolean addToPersistence);
	/**
	 * Add a list parameter to the tree and calculate the new model for every parameter
	 * @param parent - parent component in the tree where we add the parameter
	 * @param child - parameter list to add in the tree
	 * @param addToPersistence - flag to update the database too
	 */
	void add(IModelComponent parent, List<IParameter> child, boolean addToPersistence);
	/**
	 * addListener - will notify listeners (PropertyChangeListener) ex: view to update the display
	 * @param listener - listener to add
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);
	/**
	 * Delete object from the tree model 
	 * @param child: Model component to delete 
	 */
	void delete(IModelComponent child);
	/**
	 * Get the root item of the tree 
	 * @return - root item of the model  
	 */
	IModelComponent getRootItem();
	/**
	 * removeListener - will notify listeners (PropertyChangeListener) ex: view to update the display
	 * @param listener - listener to remove
	 */
	void removePropertyChangeListener(PropertyChangeListener listener);
	/**
	 * Set the filter tree model and activate all the parameter in the filter 
	 * @param child - filter to activate in the tree
	 */
	void setFilter(IModelFilter child);
	/**
	 * Notify all the listener after an event
	 */
	void notifyPropertyChangeListenerModelListener();

}
