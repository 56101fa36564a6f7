package emds.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SQL statements of the runtime, read once from <code>emds/util/sql_statements.properties</code>
 * on the class path. The tables they use are created by <code>emds/util/transaction_log_schema.sql</code>.
 */
public final class SQLStatementRepository
{
	private static final Properties STATEMENTS = new Properties();

	static
	{
		try (InputStream in = SQLStatementRepository.class.getResourceAsStream("sql_statements.properties"))
		{
			if (in == null)
			{
				LogHelper.logError("SQLStatementRepository: sql_statements.properties not found", null);
			}
			else
			{
				STATEMENTS.load(in);
			}
		}
		catch (IOException e)
		{
			LogHelper.logError("SQLStatementRepository: failed to read sql_statements.properties", e);
		}
	}

	private SQLStatementRepository()
	{
	}

	/**
	 * @param key
	 *            the key of the statement
	 * @return the statement
	 * @throws IllegalArgumentException
	 *             when no statement has this key
	 */
	public static String get(String key)
	{
		String statement = STATEMENTS.getProperty(key);
		if (statement == null)
		{
			throw new IllegalArgumentException("No SQL statement for key " + key);
		}
		return statement;
	}
}
