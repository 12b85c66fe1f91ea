package pcalc.core.model;

/**
 * Model Controller Helper
 * This class provides some static methods which are dealing with the model (find, new item, child, parent ...).
 * No state - no methods dealing with the parameters.
 */
public final class ModelControllerHepler {
	private ModelControllerHepler() {
	}

	/**
	 * This name always receives a numbered suffix, even when unused.
	 */
	public static final String NEW_ITEM = "New Item";

	/**
	 * Create a name that is unique in the model
	 * @param mc - model component where we search the name
	 * @param oldName - wished name
	 * @return - the wished name if unused, otherwise the name with a numbered suffix
	 */
	public static String createValidName(IModelComponent mc, String oldName) {
		// Searches the descendants of mc. Example: if "Speed" is taken the result is "Speed 01",
		// or "Speed 02" when that is taken too.
		if (findByName(mc, oldName) != null || NEW_ITEM.equals(oldName)) {
			String newName = "";
			int idNew = 0;
			do {
				idNew += 1;
				newName = String.format("%s %02d", oldName, idNew);
			} while (findByName(mc, newName) != null);
			return newName;
		}
		return oldName;
	}

	/**
	 * Depth-first over descendants only, so mc itself is never matched. Returns the first match in
	 * child order, or null.
	 */
	public static IModelComponent findById(IModelComponent mc, int id) {
		IModelComponent result = null;
		if (mc.hasChildren()) {
			for (IModelComponent mcChild : mc.getChildren(null)) {
				if (id == mcChild.getPara().getId()) {
					return mcChild;
				}
				if (mcChild.hasChildren()) {
					result = findById(mcChild, id);
					if (result != null) {
						return result;
					}
				}
			}
		} else {
			return null;
		}
		return null;

	}

	/**
	 * Same search as findById, by exact parameter name.
	 */
	public static IModelComponent findByName(IModelComponent mc, String name) {
		IModelComponent result = null;
		if (mc.hasChildren()) {
			for (IModelComponent mcChild : mc.getChildren(null)) {
				if (name.equals(mcChild.getPara().getName())) {
					return mcChild;
				}
				if (mcChild.hasChildren()) {
					result = findByName(mcChild, name);
					if (result != null) {
						return result;
					}
				}
			}
		} else {
			return null;
		}
		return null;

	}
}
