package emds.epi.decl.server.identityservice;

/**
 * Builds unique identifiers.
 */
public interface IdentifierStrategy
{
	/**
	 * @param kind what the identifier is for, e.g. "USERTRANSACTION"
	 * @param prefix put in front of the identifier, may be null
	 * @return a new identifier
	 */
	String getStringIdentifier(String kind, String prefix);
}
