package emds.epi.impl.landscapedirectory.jndi;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.data.LandscapeEntryValue;

import java.util.List;

/**
 * Environment entry holding seven string settings for a JNDI lookup. They are exchanged as
 * LandscapeEntryValue items keyed by display name.
 */
public class JNDIConfiguration extends EnvironmentEntry {
	/** the factory used for creating jndi objects */
	private String initialContextFactory;
	/** the URL for accessing JNDI */
	private String providerUrl;
	/** the principality to get connected to JNDI */
	private String prinipal;
	/** the credentials used for accessing JNDI */
	private String credential;
	/** the security protocol */
	private String securityProtocol;
	/** the JNDI authentication mechanism */
	private String authentication;
	/** the name used to lookup the object in JNDI */
	private String jndiName;

	/**
	 * @param processSenarioID
	 * @param ID
	 */
	public JNDIConfiguration(String processSenarioID, long ID) {
		super(processSenarioID, ID);
	}

	/**
     * This is a short information that describes the setup of this environment
     * entry.   this may be an URL or path
     * @return  the address of this object - the actual meaning depends on the adapter
     */
	public String getAddressInfo(){
		// The provider URL serves as the address summary shown for this entry.
		return providerUrl;
	}

	/**
	 * copies the state from this entry to the specified entry.
	 * @param target the target to copy the date to
	 * @throws EpiBaseException catch all for all exceptions
	 */
	public void copyState(EnvironmentEntry target) throws EpiBaseException   {
		super.copyState(target);
		// The target must be a JNDIConfiguration. The base state is copied first, then every JNDI
		// field, including the credential.
		JNDIConfiguration targetEntry = (JNDIConfiguration)target;
		targetEntry.initialContextFactory = initialContextFactory;
		targetEntry.providerUrl = providerUrl;
		targetEntry.securityProtocol = securityProtocol;
		targetEntry.authentication = authentication;
		targetEntry.prinipal = prinipal;
		targetEntry.credential = credential;
		targetEntry.jndiName = jndiName;
	}	

	/**
	 * adds the properties of this entry to the specified list.
	 * @throws EpiBaseException catch all for all exceptions
	 */
	public void intAddProperties(List<LandscapeEntryValue> props) throws EpiBaseException {
		// These names must match the names tested in intSetProperties exactly, or a value written
		// here is not read back. Only the password passes true as the last argument.
		props.add(new LandscapeEntryValue("Context Factory", initialContextFactory, "", 0, false));
		props.add(new LandscapeEntryValue("Service URL", providerUrl, "", 0, false));
		props.add(new LandscapeEntryValue("Security Protocol", securityProtocol, "", 0, false));
		props.add(new LandscapeEntryValue("Authentication", authentication, "", 0, false));
		props.add(new LandscapeEntryValue("Username", prinipal, "", 0, false));
		props.add(new LandscapeEntryValue("Password", credential, "", 0, true));
		props.add(new LandscapeEntryValue("JNDI-Name", jndiName, "", 0, false));
	}

	/**
	 * assigns the values of the given properties to this entry
	 * @param properties the properties
	 * @throws EpiBaseException catch all for all exceptions
	 */
	public void intSetProperties(List<LandscapeEntryValue> properties, int mode) throws EpiBaseException{
		// Names are compared exactly and case-sensitively, and unknown names are ignored. A field
		// with no matching value keeps its current value, and when a name appears twice the later
		// value wins.
		for (LandscapeEntryValue value: properties){
			if (value.getName().equals("Context Factory"))
				setInitialContextFactory(value.getValue());
			if (value.getName().equals("Service URL"))
				setProviderUrl(value.getValue());
			if (value.getName().equals("Security Protocol"))
				setSecurityProtocol(value.getValue());
			if (value.getName().equals("Authentication"))
				setAuthentication(value.getValue());
			if (value.getName().equals("Username"))
				setPrinipal(value.getValue());
			if (value.getName().equals("Password"))
				setCredential(value.getValue());
			if (value.getName().equals("JNDI-Name"))
				setJndiName(value.getValue());
		}
	}

	/**
	 * answers the factoy used to create JNDI objects
	 */
	public String getInitialContextFactory() {
		return initialContextFactory;
	}

	/**
	 * sets the factory used for creating jndi objects
	 * @param initialContextFactory the factory class name
	 */
	public void setInitialContextFactory(String initialContextFactory) {
		this.initialContextFactory = initialContextFactory;
	}
	
	/**
	 * answers the URL for accessing JNDI 
	 */
	public String getProviderUrl() {
		return providerUrl;
	}

	/**
	 * sets  the URL for accessing JNDI
	 * @param providerUrl the URL to use
	 */
	public void setProviderUrl(String providerUrl) {
		this.providerUrl = providerUrl;
	}

	public String getSecurityProtocol() {
		return securityProtocol;
	}

	/**
	 * sets the security protocol
	 * @param securityProtocol
	 */
	public void setSecurityProtocol(String securityProtocol) {
		this.securityProtocol = securityProtocol;
	}

	public String getAuthentication() {
		return authentication;
	}

	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}

	public String getPrinipal() {
		return prinipal;
	}

	public void setPrinipal(String prinipal) {
		this.prinipal = prinipal;
	}

	public String getCredential() {
		return credential;
	}

	public void setCredential(String credential) {
		this.credential = credential;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

}
