/*
 * Stores parameters through Hibernate, with one session and one transaction per DAO call, all run
 * through inTransaction. The shared SessionFactory is built on the first call under a class lock.
 * Update and delete first look the row up by id and do nothing when none is stored. The read
 * returns every row ordered by id.
 */
package pcalc.core.persistence;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

import pcalc.core.common.IParameter;
import pcalc.core.persistence.domain.ParameterImpl;

/**
 * Storage of the parameters with Hibernate (hibernate.cfg.xml), one SessionFactory for the process
 */
public class ParameterDAOHibernateImpl implements ParameterDAO {
	private static final Logger LOGGER = Logger.getLogger(ParameterDAOHibernateImpl.class);
	private static SessionFactory sessionFactory;

	/**
	 * The lock keeps two threads that call this at the same time from building two factories; only
	 * the first call pays the build cost.
	 */
	private static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			LOGGER.debug("build SessionFactory");
			sessionFactory = new Configuration().configure().buildSessionFactory();
		}
		return sessionFactory;
	}

	/**
	 * Run work in one transaction
	 * @param work - work on the session
	 * @return - result of the work
	 */
	private static <T> T inTransaction(Function<Session, T> work) {
		// try-with-resources closes the session whether the work returns or throws; commit runs
		// only when the work returned.
		try (Session session = getSessionFactory().openSession()) {
			Transaction transaction = session.beginTransaction();
			T result = work.apply(session);
			transaction.commit();
			return result;
		}
	}

	@Override
	public int createItem(IParameter parameter) {
		// save returns the generated identifier, an Integer for the IDENTITY-generated int id,
		// which is unboxed as the result.
		return inTransaction(session -> (Integer) session.save(parameter));
	}

	@Override
	public void deleteItem(int id) {
		inTransaction(session -> {
			// The lookup decides whether there is anything to delete, so an unknown id ends the
			// transaction without a change.
			ParameterImpl stored = session.get(ParameterImpl.class, id);
			if (stored != null) {
				session.delete(stored);
			}
			return stored;
		});
	}

	@Override
	public List<IParameter> retriveItems() {
		return inTransaction(session -> new ArrayList<IParameter>(
				session.createQuery("from ParameterImpl order by id", ParameterImpl.class).list()));
	}

	@Override
	public void updateItem(IParameter parameter) {
		// Without the get first, merge of an unknown id would insert a new row; with it, a missing
		// id leaves the table as it is.
		inTransaction(session -> session.get(ParameterImpl.class, parameter.getId()) == null ? null : session.merge(parameter));
	}
}
