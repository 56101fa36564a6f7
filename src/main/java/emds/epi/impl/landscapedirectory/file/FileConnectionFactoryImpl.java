/*
 * Gives access to the file or directory described by a file environment entry. The constructor
 * keeps the entry as a file entry. getFile asks the model's file system factory for the entry's
 * protocol to build a file at the entry's path. testEntry builds that file and checks that it
 * exists.
 */
package emds.epi.impl.landscapedirectory.file;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.OrchestraModel;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.server.landscape.FileConnectionFactory;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.impl.landscapedirectory.BaseConnectionFactory;
import emds.epi.impl.landscapedirectory.OrchestraFile;
import emds.epi.impl.modell.OrchestraModelImpl;

public class FileConnectionFactoryImpl extends BaseConnectionFactory
		implements FileConnectionFactory {

	private FileEnvironmentEntry fileEntry;

	public FileConnectionFactoryImpl(EnvironmentEntry environmentEntry)
			throws EpiBaseException {
		super(environmentEntry);
		setSupportsDynamicOverwrite(false);
		// Throws ClassCastException if the entry is not a file entry.
		fileEntry = (FileEnvironmentEntry) environmentEntry;
	}

	public OrchestraFile getFile(NamedReference<Credential> security)
			throws EpiBaseException {
		OrchestraModel model = OrchestraModelImpl.getInstance();
		return model.getFileSystemFactory(fileEntry.getProtocoll())
				.createFile(fileEntry.getFilepath(), security);
	}

	@Override
	public FileEnvironmentEntry getEntry() {
		return (FileEnvironmentEntry) environmentEntry;
	}

	public void testEntry() throws EpiBaseException {
		boolean exists = false;
		try {
			// Builds the file with a null credential reference.
			OrchestraFile file = getFile(null);
			exists = file.exists();
		} catch (Exception e) {
			// A failure while building or probing the file and a missing file both give this
			// message; only this case keeps the cause.
			throw new TechnicalException("Directory does not exist", e, false);
		}
		if (!exists) {
			throw new TechnicalException("Directory does not exist", false);
		}
	}

}
