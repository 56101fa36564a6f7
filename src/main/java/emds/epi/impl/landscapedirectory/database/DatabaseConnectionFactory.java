package emds.epi.impl.landscapedirectory.database;

/**
  * This interface is used for DatabaseConnectionNoXA.
 * @deprecated Use emds.epi.decl.server.landscape.DatabaseConnectionFactory instead.
 * @see emds.epi.decl.server.landscape.DatabaseConnectionFactory
  */
@Deprecated
public interface DatabaseConnectionFactory extends emds.epi.decl.server.landscape.DatabaseConnectionFactory
{

}
