package emds.epi.decl.server.landscape;

/**
 * A resource that takes part in a transaction.
 */
public interface TransactionResource
{
}
