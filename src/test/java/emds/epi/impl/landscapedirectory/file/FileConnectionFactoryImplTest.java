/*
 * Checks that a file connection factory built from a file environment entry accepts an existing
 * folder and rejects a missing sibling, for LOCAL, NFS and SMB paths. Each test creates its folder
 * through tempDir or smbDir, which store it in the dir field, and removeDir deletes that folder
 * after the test. The SMB tests need SMB_TEST_HOST (the Samba host) and SMB_TEST_ROOT (the local
 * directory holding its shares), and are skipped when either is unset. startServices registers the
 * "smb" credential that the secure-share test resolves by name.
 */
package emds.epi.impl.landscapedirectory.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.FileSystemDescriptor;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.impl.modell.OrchestraModelImpl;
import emds.epi.impl.services.TestServer;

import java.io.File;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

public class FileConnectionFactoryImplTest
{
	private static final String HOST = System.getenv("SMB_TEST_HOST");

	/**
	 * Local directory that holds the shares, so a folder created under ROOT/share is visible on
	 * the server as //HOST/share/name.
	 */
	private static final String ROOT = System.getenv("SMB_TEST_ROOT");

	/**
	 * Folder made by the current test, or null when it made none, in which case removeDir does
	 * nothing.
	 */
	private File dir;

	@BeforeClass
	public static void startServices() throws Exception
	{
		// Registers a credential named "smb", which the secure-share test passes to getFile as a
		// NamedReference.
		TestServer.start("<security><credential name=\"smb\" type=\"TECHNICAL_LOGIN\" user=\"smbtest\" password=\"smbtest\"/></security>");
	}

	@After
	public void removeDir()
	{
		if (dir != null)
		{
			// File.delete removes only an empty directory; the tests put nothing inside the
			// folders they create.
			dir.delete();
		}
	}

	private FileConnectionFactoryImpl factory(String protocol, String path) throws EpiBaseException
	{
		FileEnvironmentEntry entry = new FileEnvironmentEntry("scenario", 1L);
		entry.setProtocoll(protocol);
		entry.setFilepath(path);
		return new FileConnectionFactoryImpl(entry);
	}

	/** The entry's folder passes testEntry, a missing one beside it fails. */
	private void checkFolder(String protocol, String path) throws EpiBaseException
	{
		// The existing folder must pass; an exception here fails the test before the negative case
		// runs.
		factory(protocol, path).testEntry();
		try
		{
			// Appending "-missing" names a sibling that was never created, so testEntry has to
			// reject it.
			factory(protocol, path + "-missing").testEntry();
			fail();
		}
		catch (EpiBaseException e)
		{
			assertEquals("Directory does not exist", e.getMessage());
		}
	}

	/** A new folder in a share of the Samba server (the test is skipped without one), as an SMB path. */
	private String smbDir(String share)
	{
		// Assume marks the test as skipped rather than failed when no Samba server is configured.
		Assume.assumeTrue(HOST != null && ROOT != null);
		// nanoTime keeps the name unique per call, e.g. ROOT/public/h9-123456 for the share
		// "public".
		dir = new File(ROOT + "/" + share, "h9-" + System.nanoTime());
		assertTrue(dir.mkdir());
		// Builds //host/share/name, the form FileValidator demands for SMB, e.g.
		// //HOST/public/h9-123456.
		return "//" + HOST + "/" + share + "/" + dir.getName();
	}

	private String tempDir() throws Exception
	{
		// createTempFile reserves a unique name as a file; deleting it frees that name so mkdir
		// can create a directory there.
		dir = File.createTempFile("files", "");
		dir.delete();
		assertTrue(dir.mkdir());
		return dir.getPath();
	}

	@Test
	public void localFolder() throws Exception
	{
		checkFolder("LOCAL", tempDir());
	}

	@Test
	public void nfsIsTheEditorsThirdProtocolAndAMountedPath() throws Exception
	{
		FileSystemDescriptor[] systems = OrchestraModelImpl.getInstance().getFileSystemDescriptors();
		// Pins the editor's descriptor order: index 0 is LOCAL, 1 is SMB, 2 is NFS.
		assertEquals("LOCAL SMB NFS", systems[0].getProtocol() + " " + systems[1].getProtocol() + " "
				+ systems[2].getProtocol());
		// NFS is checked against a mounted local path, so an ordinary temp folder serves.
		checkFolder("NFS", tempDir());
	}

	/**
	 * The timeout stops an unreachable server from hanging the run.
	 */
	@Test(timeout = 60000)
	public void smbGuestShare() throws Exception
	{
		checkFolder("SMB", smbDir("public"));
	}

	@Test(timeout = 60000)
	public void smbSecureShareOnlyWithCredential() throws Exception
	{
		String path = smbDir("secure");
		// With the "smb" credential the secure share resolves and the folder is found.
		assertTrue(factory("SMB", path).getFile(new NamedReference<Credential>("smb")).exists());
		try
		{
			// Without a credential testEntry must fail; the server's denial is the cause of the
			// wrapping EpiBaseException.
			factory("SMB", path).testEntry();
			fail();
		}
		catch (EpiBaseException e)
		{
			assertEquals("Access is denied.", e.getCause().getMessage());
		}
	}
}
