/*
 * Holds one tree node as a JPA entity that Hibernate maps field by field. Its id comes from the
 * database, its parent is named by id, and its type chooses how the node is evaluated. The
 * minimum, maximum and actual values carry the estimate itself. The no-argument constructor serves
 * Hibernate loading rows; code that builds nodes uses the name-and-type constructor and the
 * setters.
 */
package pcalc.core.persistence.domain;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import pcalc.core.common.DistributionType;
import pcalc.core.common.IParameter;

/**
 * Parameter stored by Hibernate
 */
@Entity
public class ParameterImpl implements IParameter {
	/**
	 * IDENTITY lets the database assign the id on insert; until then it stays 0, the int default.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	/**
	 * The parent is a plain id column, not a mapped association; the tests set it to
	 * ModelControllerImpl.DATABASE_ID for direct children of the database node.
	 */
	private int idParent;
	private String name;
	/**
	 * Stored as the constant's name, so reordering DistributionType leaves stored rows readable,
	 * while renaming a constant would not.
	 */
	@Enumerated(EnumType.STRING)
	private DistributionType type;
	/**
	 * New parameters start active; ready starts false and the three numbers start at 0.
	 */
	private boolean active = true;
	private boolean ready;
	private double actual;
	private double minimum;
	private double maximum;

	/**
	 * For Hibernate
	 */
	public ParameterImpl() {
	}

	/**
	 * @param name - name of the parameter
	 * @param type - type of the parameter
	 */
	public ParameterImpl(String name, DistributionType type) {
		// The range stays 0 to 0 until the setters are called, which Example and the tests do for
		// rectangle leaves.
		this.name = name;
		this.type = type;
	}

	@Override
	public double getActual() {
		return this.actual;
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public int getidParent() {
		return this.idParent;
	}

	@Override
	public double getMaximum() {
		return this.maximum;
	}

	@Override
	public double getMinimum() {
		return this.minimum;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public DistributionType getType() {
		return this.type;
	}

	@Override
	public boolean isActive() {
		return this.active;
	}

	@Override
	public boolean isReady() {
		return this.ready;
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public void setActual(double actual) {
		this.actual = actual;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void setidParent(int idParent) {
		this.idParent = idParent;
	}

	@Override
	public void setMaximum(double maximum) {
		this.maximum = maximum;
	}

	@Override
	public void setMinimum(double minimum) {
		this.minimum = minimum;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setReady(boolean ready) {
		this.ready = ready;
	}

	@Override
	public void setType(DistributionType type) {
		this.type = type;
	}
}
