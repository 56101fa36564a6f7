/*
 * Maps the protocols LOCAL, SMB and NFS to descriptors and to factories that turn a path and an
 * optional credential reference into an OrchestraFile. A caller gets a factory by protocol and
 * calls createFile. LOCAL and NFS share one factory that ignores the credential. The SMB factory
 * resolves the credential through the registered SecurityService before it builds an
 * SMBOrchestraFile. The factories map is filled only in the private constructor.
 */
package emds.epi.impl.modell;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.FileSystemDescriptor;
import emds.epi.decl.modell.FileSystemFactory;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.OrchestraModel;
import emds.epi.decl.modell.security.AuthenticationType;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.modell.security.PasswordAuthentication;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.security.SecurityService;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.epi.impl.landscapedirectory.SMBOrchestraFile;

import java.util.HashMap;
import java.util.Map;

/**
 * The model of the landscape: the file systems LOCAL, SMB and NFS with their file factories.
 */
public class OrchestraModelImpl implements OrchestraModel
{
	private static final OrchestraModelImpl INSTANCE = new OrchestraModelImpl();

	/**
	 * getFileSystemDescriptors returns this array in this order, and getFileSystem searches it in
	 * this order; each protocol string must match a key put into factories by the constructor.
	 */
	private final FileSystemDescriptor[] descriptors = new FileSystemDescriptor[]
	{ new FileSystemDescriptor("LOCAL", "Local file system"), new FileSystemDescriptor("SMB", "SMB (Windows share)"),
			new FileSystemDescriptor("NFS", "NFS (mounted directory)") };

	private final Map<String, FileSystemFactory> factories = new HashMap<String, FileSystemFactory>();

	private OrchestraModelImpl()
	{
		FileSystemFactory local = new LocalFileSystemFactory();
		factories.put("LOCAL", local);
		factories.put("SMB", new SMBFileSystemFactory());
		// NFS reuses the LOCAL factory object because a mounted path is reached through
		// java.io.File like a local one, so getFileSystemFactory("NFS") ==
		// getFileSystemFactory("LOCAL").
		factories.put("NFS", local);
	}

	/**
	 * Returns the model.
	 * 
	 * @return the single model instance
	 */
	public static OrchestraModelImpl getInstance()
	{
		return INSTANCE;
	}

	/** {@inheritDoc} */
	public FileSystemDescriptor[] getFileSystemDescriptors()
	{
		return descriptors;
	}

	/** {@inheritDoc} */
	public FileSystemDescriptor getFileSystem(String protocol)
	{
		// Linear search over the three descriptors; a protocol not listed, e.g. "FTP", falls
		// through to null.
		for (FileSystemDescriptor descriptor : descriptors)
		{
			if (descriptor.getProtocol().equals(protocol))
			{
				return descriptor;
			}
		}
		return null;
	}

	/** {@inheritDoc} */
	public FileSystemFactory getFileSystemFactory(String protocol)
	{
		return factories.get(protocol);
	}

	/**
	 * Local and NFS paths: files reached through java.io.File; no credential is used.
	 */
	private static class LocalFileSystemFactory implements FileSystemFactory
	{
		public OrchestraFile createFile(String path, NamedReference<Credential> security)
		{
			return new OrchestraFile(path);
		}
	}

	/**
	 * SMB paths: the credential's password data is the login, no credential an anonymous login.
	 */
	private static class SMBFileSystemFactory implements FileSystemFactory
	{
		public OrchestraFile createFile(String path, NamedReference<Credential> security) throws EpiBaseException
		{
			PasswordAuthentication authentication = null;
			// A null reference leaves authentication null, which makes SMBOrchestraFile log in
			// anonymously.
			if (security != null)
			{
				SecurityService securityService = (SecurityService) ServiceRegistry.getServiceInstance("SecurityService",
						SecurityService.class);
				// The cast relies on PASSWORD data being a PasswordAuthentication, as
				// SecurityServiceImpl returns; with that service an unknown credential name
				// throws, so no file is created.
				authentication = (PasswordAuthentication) securityService.getAuthenticationData(AuthenticationType.PASSWORD,
						security);
			}
			return new SMBOrchestraFile(path, authentication);
		}
	}
}
