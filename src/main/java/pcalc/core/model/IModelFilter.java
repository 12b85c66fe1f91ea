package pcalc.core.model;

import java.util.List;

/**
 * Filter in the model to apply the same state (active/deactive) to all item parameter in the filter 
 */
public interface IModelFilter {
	boolean exportFilter(String path);
	List<String> getValues();
	boolean importFilter(String path);
	/**
	 * Exact name match. Matching parameters are set active and all others inactive.
	 */
	boolean isInFilter(String name);
	void setValues(List<String> values);
}
