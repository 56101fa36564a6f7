/*
 * Runs the example program against a temporary server configuration and an in-memory H2 database,
 * capturing its console output to check the success path and the rejection of an entry whose
 * password is empty.
 */
package emds.epi.impl.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class ExampleTest
{
	private String run(String password) throws Exception
	{
		File dir = Files.createTempDirectory("example").toFile();
		File xml = new File(dir, "server.xml");
		// The file transaction log writes into the temp directory, which is why cleanup deletes
		// the log as well.
		Files.write(xml.toPath(), ("<server><environmentsettings/><identity/><security/><runtimedatabase/><transactionfactory><talog class="
			+ "\"emds.epi.impl.landscapedirectory.transaction.FileTransactionLog\" path=\"" + dir + "/log\"/></transactionfactory></server>")
			.getBytes("UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Output is redirected so the program's printing can be captured; the finally restores it
		// even if main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try
		{
			// Each run gets its own temp directory name, so the two runs use distinct in-memory
			// databases.
			Example.main(new String[] {xml.getPath(), "jdbc:h2:mem:example" + dir.getName(), "sa", password});
		}
		finally
		{
			System.setOut(console);
			xml.delete();
			new File(dir, "log").delete();
			dir.delete();
		}
		return out.toString("UTF-8");
	}

	@Test
	public void exampleRunsBothStatementsOrReportsTheInvalidEntry() throws Exception
	{
		String out = run("sa");
		assertTrue(out, out.contains("-> 1 row, committed at context end"));
		assertTrue(out, out.contains("-> 1 row, committed by 2PC transaction"));
		assertTrue(out, out.endsWith("EXAMPLE_NOTE holds: NoXA, XA" + System.lineSeparator()));
		// With an empty password the example stops after reporting the entry, so that line is its
		// whole output.
		assertEquals("invalid: database password not set" + System.lineSeparator(), run(""));
	}
}
