/*
 * Keeps a transaction log in the default database as a transaction row, log entries and serialized
 * branch resources, using statements looked up from SQLStatementRepository. Each public method
 * gets RuntimeDatabaseService from the ServiceRegistry, borrows the "default" connection, runs its
 * statements and commits. On failure it rolls back before the connection is released in a finally
 * block. writeCommitAdvise differs: it writes on the connection of the caller's runtime context
 * and leaves the commit to that transaction.
 */
package emds.epi.impl.landscapedirectory.transaction;

import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.baseservices.RuntimeDatabaseService;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.util.ResourceHelper;
import emds.util.LocalizedStringRepository;
import emds.util.SQLStatementRepository;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class implements a database based transaction log.
 */
public class DatabaseTransactionLog implements TransactionLog {
	/**
	 * All SQL texts are resolved once, when the class loads, by key from SQLStatementRepository;
	 * the parameter indexes bound below must match the placeholders in those texts.
	 */
	static final String SQL_DELETE_ENTRIES = SQLStatementRepository
			.get("emds.epi.impl.landscapedirectory.transaction.databasetransactionlog.SQL_DELETE_ENTRIES");
	static final String SQL_DELETE_BRANCHES = SQLStatementRepository.get(
			"emds.epi.impl.landscapedirectory.transaction.databasetransactionlog.SQL_DELETE_BRANCHES");
	static final String SQL_DELETE_TA = SQLStatementRepository
			.get("emds.epi.impl.landscapedirectory.transaction.databasetransactionlog.SQL_DELETE_TA");
	static final String SQL_INSERT_ENTRY = SQLStatementRepository
			.get("emds.epi.impl.landscapedirectory.transaction.databasetransactionlog.SQL_INSERT_ENTRY");
	static final String SQL_INSERT_BRANCH = SQLStatementRepository
			.get("emds.epi.impl.landscapedirectory.transaction.databasetransactionlog.SQL_INSERT_BRANCH");
	static final String SQL_INSERT_TRANS = SQLStatementRepository
			.get("emds.epi.impl.landscapedirectory.transaction.databasetransactionlog.SQL_INSERT_TRANS");
	static final String SQL_ACTIVE_TAS = SQLStatementRepository
			.get("emds.epi.impl.landscapedirectory.transaction.databasetransactionlog.SQL_ACTIVE_TAS");
	static final String SQL_SELECT_ENTRIES = SQLStatementRepository.get(
			"emds.epi.impl.landscapedirectory.transaction.databasetransactionlog.SQL_SELECT_ENTRIES");
	static final String SQL_SELECT_BRANCHES = SQLStatementRepository.get(
			"emds.epi.impl.landscapedirectory.transaction.databasetransactionlog.SQL_SELECT_BRANCHES");
	static final String SQL_MARK_FOR_RECOVERY = SQLStatementRepository.get(
			"emds.epi.impl.landscapedirectory.transaction.databasetransactionlog.SQL_MARK_FOR_RECOVERY");
	static final String SQL_MARK_ALL_FOR_RECOVERY = SQLStatementRepository.get(
			"emds.epi.impl.landscapedirectory.transaction.databasetransactionlog.SQL_MARK_ALL_FOR_RECOVERY");

	/**
	 * Supplies the sequence value of each inserted entry. It starts at zero for every new instance
	 * and lives only in memory, so values are unique only among entries written through this
	 * instance.
	 */
	private AtomicLong entrySequence = new AtomicLong();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createLog(String transactionIdentifier, String actionOnMissingAdvise) throws TechnicalException {
		RuntimeDatabaseService runtimeDatabaseService = (RuntimeDatabaseService) ServiceRegistry
				.getServiceInstance("DatabaseService", RuntimeDatabaseService.class);
		Connection connection = null;
		PreparedStatement stmtInsert = null;

		try {
			connection = runtimeDatabaseService.getConnection("default");
			stmtInsert = connection.prepareStatement(SQL_INSERT_TRANS);
			stmtInsert.setString(1, transactionIdentifier);
			stmtInsert.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmtInsert.executeUpdate();
			// Written on the same connection before the single commit, so the transaction row and
			// its CREATED entry become visible together or, after a failure, neither does.
			writeLogEntry(connection, transactionIdentifier, XAConstants.CREATED, XAConstants.NOOP, actionOnMissingAdvise);
			connection.commit();
		} catch (Exception e) {
			// Any failure, including one from commit, undoes the uncommitted insert before the
			// exception is wrapped in a TechnicalException.
			rollback(connection);
			throw new TechnicalException(
					LocalizedStringRepository.get("exception.failed_to_create_transaction_log"), e, true);
		} finally {
			ResourceHelper.close(stmtInsert);

			// Null when getConnection itself failed, in which case there is nothing to release.
			if (connection != null) {
				runtimeDatabaseService.releaseConnection(connection);
			}
		}
	}

	/**
	 * Rolls back the connection if one was obtained. A failed rollback is ignored.
	 */
	private static void rollback(Connection connection) {
		if (connection != null) {
			try {
				connection.rollback();
			} catch (SQLException e) {
				// do nothing
			}
		}
	}

	/**
	 * Inserts one entry on a connection supplied by the caller and does not commit, so the caller
	 * decides when the row becomes durable. Parameters are bound as transaction id, action, info,
	 * mode, sequence, which must match SQL_INSERT_ENTRY. Each call takes the next value of
	 * entrySequence atomically; for example, the third entry written through this instance gets 3.
	 */
	private void writeLogEntry(Connection connection, String transactionIdentifier, String action, int mode,
			String info) throws TechnicalException, SQLException {

		PreparedStatement stmtInsert = null;
		try {
			stmtInsert = connection.prepareStatement(SQL_INSERT_ENTRY);
			stmtInsert.setString(1, transactionIdentifier);
			stmtInsert.setString(2, action);
			stmtInsert.setString(3, info);
			stmtInsert.setInt(4, mode);
			stmtInsert.setLong(5, entrySequence.incrementAndGet());
			stmtInsert.executeUpdate();
		} finally {
			ResourceHelper.close(stmtInsert);
		}
	}

	/***
	 * {@inheritDoc}
	 */
	@Override
	public void writeLogEntry(String transactionIdentifier, String action, int mode, String info)
			throws TechnicalException {
		RuntimeDatabaseService runtimeDatabaseService = (RuntimeDatabaseService) ServiceRegistry
				.getServiceInstance("DatabaseService", RuntimeDatabaseService.class);
		Connection connection = null;

		try {
			connection = runtimeDatabaseService.getConnection("default");
			// Delegates to the private overload and then commits, making each entry its own
			// database transaction.
			writeLogEntry(connection, transactionIdentifier, action, mode, info);
			connection.commit();
		} catch (Exception e) {
			rollback(connection);
			throw new TechnicalException(
					LocalizedStringRepository.get("exception.failed_to_write_transaction_log"), e, true);

		} finally {
			if (connection != null) {
				runtimeDatabaseService.releaseConnection(connection);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void markForRecovery(String transactionIdentifier) {
		RuntimeDatabaseService runtimeDatabaseService = (RuntimeDatabaseService) ServiceRegistry
				.getServiceInstance("DatabaseService", RuntimeDatabaseService.class);
		Connection connection = null;
		PreparedStatement stmtUpdateMark = null;

		try {
			connection = runtimeDatabaseService.getConnection("default");
			stmtUpdateMark = connection.prepareStatement(SQL_MARK_FOR_RECOVERY);
			stmtUpdateMark.setString(1, transactionIdentifier);
			stmtUpdateMark.executeUpdate();
			connection.commit();
		} catch (Exception e) {
			// Unlike createLog and the other writers, a failure here is rolled back and swallowed:
			// the caller gets no exception and cannot tell whether the mark was stored.
			rollback(connection);
		} finally {
			ResourceHelper.close(stmtUpdateMark);

			if (connection != null) {
				runtimeDatabaseService.releaseConnection(connection);
			}
		}
	}

	/**
	 * Marks all open entries of the log for recovery.
	 */
	@Override
	public void markForRecovery() {
		RuntimeDatabaseService runtimeDatabaseService = (RuntimeDatabaseService) ServiceRegistry
				.getServiceInstance("DatabaseService", RuntimeDatabaseService.class);
		Connection connection = null;
		PreparedStatement stmtUpdateMark = null;

		try {
			connection = runtimeDatabaseService.getConnection("default");
			stmtUpdateMark = connection.prepareStatement(SQL_MARK_ALL_FOR_RECOVERY);
			// No parameters are bound; the statement applies to every matching row at once, within
			// one commit.
			stmtUpdateMark.executeUpdate();
			connection.commit();
		} catch (Exception e) {
			// Failures are rolled back and swallowed, as in the single-transaction variant.
			rollback(connection);
		} finally {
			ResourceHelper.close(stmtUpdateMark);

			if (connection != null) {
				runtimeDatabaseService.releaseConnection(connection);
			}
		}
	}

	/**
	 * Serializes the resource with Java serialization into a byte array for the binary column. The
	 * object stream is closed before toByteArray so its buffered data reaches bOut; reading the
	 * array earlier could give a truncated stream. convertToObject reverses this.
	 */
	byte[] convertToByte(Serializable resource) throws IOException {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		ObjectOutputStream oOut = new ObjectOutputStream(bOut);
		oOut.writeObject(resource);
		oOut.close();
		return bOut.toByteArray();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void attachBranchResource(String transactionIdentifier, String type, String resIdentifier,
			Serializable resource) throws TechnicalException {
		RuntimeDatabaseService runtimeDatabaseService = (RuntimeDatabaseService) ServiceRegistry
				.getServiceInstance("DatabaseService", RuntimeDatabaseService.class);
		Connection connection = null;
		PreparedStatement stmtInsert = null;

		try {
			connection = runtimeDatabaseService.getConnection("default");
			stmtInsert = connection.prepareStatement(SQL_INSERT_BRANCH);
			stmtInsert.setString(1, transactionIdentifier);
			stmtInsert.setString(2, type);
			stmtInsert.setString(3, resIdentifier);
			// Serialization runs inside the try, so a non-serializable object graph raises an
			// IOException that is rolled back and reported like an SQL failure.
			stmtInsert.setBytes(4, convertToByte(resource));
			stmtInsert.executeUpdate();
			connection.commit();
		} catch (Exception e) {
			rollback(connection);
			throw new TechnicalException(
					LocalizedStringRepository.get("exception.failed_to_write_transaction_log"), e, true);

		} finally {
			ResourceHelper.close(stmtInsert);

			if (connection != null) {
				runtimeDatabaseService.releaseConnection(connection);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void releaseLog(String transactionIdentifier) throws TechnicalException {
		RuntimeDatabaseService runtimeDatabaseService = (RuntimeDatabaseService) ServiceRegistry
				.getServiceInstance("DatabaseService", RuntimeDatabaseService.class);
		Connection connection = null;
		PreparedStatement stmtDelBranch = null;
		PreparedStatement stmtDelEntry = null;

		try {
			connection = runtimeDatabaseService.getConnection("default");
			// The branch, entry and transaction deletes run on one connection and are committed
			// once, so either all rows of the transaction go or, on failure, none do.
			stmtDelBranch = connection.prepareStatement(SQL_DELETE_BRANCHES);
			stmtDelBranch.setString(1, transactionIdentifier);
			stmtDelBranch.executeUpdate();
			stmtDelEntry = connection.prepareStatement(SQL_DELETE_ENTRIES);
			stmtDelEntry.setString(1, transactionIdentifier);
			stmtDelEntry.executeUpdate();
			// Closed here because the variable is reused for the transaction delete; the finally
			// block then closes only the statement it holds at the end.
			ResourceHelper.close(stmtDelEntry);
			stmtDelEntry = connection.prepareStatement(SQL_DELETE_TA);
			stmtDelEntry.setString(1, transactionIdentifier);
			stmtDelEntry.executeUpdate();
			connection.commit();
		} catch (Exception e) {
			rollback(connection);
			throw new TechnicalException(
					LocalizedStringRepository.get("exception.failed_to_delete_transaction_log"), e, true);

		} finally {
			ResourceHelper.close(stmtDelEntry);
			ResourceHelper.close(stmtDelBranch);

			if (connection != null) {
				runtimeDatabaseService.releaseConnection(connection);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> getTransactionForRecovery() {
		RuntimeDatabaseService runtimeDatabaseService = (RuntimeDatabaseService) ServiceRegistry
				.getServiceInstance("DatabaseService", RuntimeDatabaseService.class);
		Connection connection = null;
		PreparedStatement stmtSelEntry = null;
		ResultSet resSet = null;
		List<String> result = new ArrayList<String>();

		try {
			connection = runtimeDatabaseService.getConnection("default");
			stmtSelEntry = connection.prepareStatement(SQL_ACTIVE_TAS);
			resSet = stmtSelEntry.executeQuery();

			while (resSet.next()) {
				result.add(resSet.getString(1));
			}
		} catch (Exception e) {
			// On any failure the identifiers read so far, possibly none, are returned and no
			// exception is raised.
			rollback(connection);
		} finally {
			ResourceHelper.close(resSet);
			ResourceHelper.close(stmtSelEntry);
			if (connection != null) {
				runtimeDatabaseService.releaseConnection(connection);
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TransactionLogEntry> getLogEntries(String transactionIdentifier) throws TechnicalException {
		RuntimeDatabaseService runtimeDatabaseService = (RuntimeDatabaseService) ServiceRegistry
				.getServiceInstance("DatabaseService", RuntimeDatabaseService.class);
		Connection connection = null;
		PreparedStatement stmtSelEntry = null;
		ResultSet resSet = null;
		List<TransactionLogEntry> result = new ArrayList<TransactionLogEntry>();

		try {
			connection = runtimeDatabaseService.getConnection("default");
			stmtSelEntry = connection.prepareStatement(SQL_SELECT_ENTRIES);
			stmtSelEntry.setString(1, transactionIdentifier);
			resSet = stmtSelEntry.executeQuery();

			while (resSet.next()) {
				// The query yields action, info and mode in columns 1 to 3, while the constructor
				// takes identifier, action, mode, info, so column 3 is passed before column 2.
				result.add(new TransactionLogEntry(transactionIdentifier, resSet.getString(1), resSet.getInt(3),
						resSet.getString(2)));
			}
		} catch (Exception e) {
			rollback(connection);
			throw new TechnicalException(
					LocalizedStringRepository.get("exception.failed_to_getlogentries"), e, true);
		} finally {
			ResourceHelper.close(resSet);
			ResourceHelper.close(stmtSelEntry);
			if (connection != null) {
				runtimeDatabaseService.releaseConnection(connection);
			}
		}
		return result;
	}

	/**
	 * Deserializes a blob written by convertToByte. A class not on the classpath raises
	 * ClassNotFoundException, which getLogResources wraps in a TechnicalException.
	 */
	private Serializable convertToObject(byte[] data) throws IOException, ClassNotFoundException {
		ByteArrayInputStream bIn = new ByteArrayInputStream(data);
		ObjectInputStream oIn = new ObjectInputStream(bIn);
		Object result = oIn.readObject();
		oIn.close();
		return (Serializable) result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TransactionLogResource> getLogResources(String transactionIdentifier) throws TechnicalException {
		RuntimeDatabaseService runtimeDatabaseService = (RuntimeDatabaseService) ServiceRegistry
				.getServiceInstance("DatabaseService", RuntimeDatabaseService.class);
		Connection connection = null;
		PreparedStatement stmtSelEntry = null;
		ResultSet resSet = null;
		List<TransactionLogResource> result = new ArrayList<TransactionLogResource>();

		try {
			connection = runtimeDatabaseService.getConnection("default");
			stmtSelEntry = connection.prepareStatement(SQL_SELECT_BRANCHES);
			stmtSelEntry.setString(1, transactionIdentifier);
			resSet = stmtSelEntry.executeQuery();

			while (resSet.next()) {
				// Columns are type, resource identifier and the serialized blob, matching the
				// parameters of attachBranchResource; the transaction id comes from the argument.
				result.add(new TransactionLogResource(transactionIdentifier, resSet.getString(1), resSet.getString(2),
						convertToObject(resSet.getBytes(3))));
			}
		} catch (Exception e) {
			rollback(connection);
			throw new TechnicalException(
					LocalizedStringRepository.get("exception.failed_to_getlogentries"), e, true);
		} finally {
			ResourceHelper.close(resSet);
			ResourceHelper.close(stmtSelEntry);
			if (connection != null) {
				runtimeDatabaseService.releaseConnection(connection);
			}
		}
		return result;
	}

	/**
	 * Writes a COMMIT_ADVISE entry with mode AFTER through the private overload, which does not
	 * commit, so the advise becomes durable only when the context's own transaction commits and is
	 * lost if it rolls back.
	 */
	@Override
	public void writeCommitAdvise(String transactionIdentifier) throws TechnicalException {
		// the advise is written through the connection of the current database context
		RuntimeContext runtimeContext = RuntimeContext.obtainContext();
		try {
			writeLogEntry((Connection) runtimeContext.getContextObject("DATABASECONTEXT", Connection.class),
					transactionIdentifier, XAConstants.COMMIT_ADVISE, XAConstants.AFTER,
					null);
		} catch (Exception e) {
			// Any failure is wrapped without a rollback, since the connection belongs to the
			// runtime context and not to this method.
			throw new TechnicalException(
					LocalizedStringRepository.get("exception.failed_to_create_commit_advise"), e, true);
		}
	}
}
