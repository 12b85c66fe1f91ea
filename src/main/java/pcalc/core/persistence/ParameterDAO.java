package pcalc.core.persistence;

import java.util.List;

import pcalc.core.common.IParameter;

/**
 * Storage of the parameters
 */
public interface ParameterDAO {
	/**
	 * @param parameter - parameter to store
	 * @return - the id given by the database
	 */
	int createItem(IParameter parameter);
	/**
	 * Remove the row of the id, nothing where none is stored
	 * @param id - id of the parameter
	 */
	void deleteItem(int id);
	/**
	 * @return - every stored parameter, parents before children (by id)
	 */
	List<IParameter> retriveItems();
	/**
	 * Write the row of the parameter's id, nothing where none is stored
	 * @param parameter - parameter to write
	 */
	void updateItem(IParameter parameter);
}
