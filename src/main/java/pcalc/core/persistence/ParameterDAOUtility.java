package pcalc.core.persistence;

/**
 * Creates the storage of the parameters
 */
public final class ParameterDAOUtility {
	/**
	 * Kind of storage
	 */
	public enum Type {
		hibernate
	}

	private ParameterDAOUtility() {
	}

	/**
	 * @param type - kind of storage
	 * @return - the storage of that kind
	 */
	public static ParameterDAO createParameterReader(Type type) {
		return Type.hibernate.equals(type) ? new ParameterDAOHibernateImpl() : null;
	}
}
