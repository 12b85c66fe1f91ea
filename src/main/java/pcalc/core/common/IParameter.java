package pcalc.core.common;

/**
 * Estimated parameter: a node of the tree, stored in the database
 */
public interface IParameter {
	double getActual();
	int getId();
	int getidParent();
	double getMaximum();
	double getMinimum();
	String getName();
	DistributionType getType();
	boolean isActive();
	boolean isReady();
	void setActive(boolean active);
	void setActual(double actual);
	void setId(int id);
	void setidParent(int idParent);
	void setMaximum(double maximum);
	void setMinimum(double minimum);
	void setName(String name);
	void setReady(boolean ready);
	void setType(DistributionType type);
}
