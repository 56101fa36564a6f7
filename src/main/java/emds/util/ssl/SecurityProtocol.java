package emds.util.ssl;

/**
 * Transport protocol of a connection: plain TCP or one of the TLS protocols.
 */
public enum SecurityProtocol
{
	/** plain TCP */
	TCP(null),
	/** any SSL version */
	SSL("SSL"),
	/** SSL 3 */
	SSLv3("SSLv3"),
	/** any TLS version */
	TLS("TLS"),
	/** TLS 1.0 */
	TLSv1("TLSv1"),
	/** TLS 1.1 */
	TLSv1_1("TLSv1.1"),
	/** TLS 1.2 */
	TLSv1_2("TLSv1.2"),
	/** TLS 1.3 */
	TLSv1_3("TLSv1.3");

	private final String protocolName;

	private SecurityProtocol(String protocolName)
	{
		this.protocolName = protocolName;
	}

	/**
	 * @return the SSLContext protocol name, null for TCP
	 */
	public String getProtocolName()
	{
		return protocolName;
	}
}
