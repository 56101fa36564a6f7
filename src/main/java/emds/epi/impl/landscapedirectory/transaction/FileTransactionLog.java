/*
 * Keeps a transaction log as plain files in a configured directory, one file per transaction and
 * kind, named by the identifier plus a suffix. Text entries are appended as comma-separated lines
 * to the .talog file and read back by getLogEntries. Branch resources are appended as binary
 * records to the .resource file and read back by getLogResources. Recovery marking renames .talog
 * to .invalid, getTransactionForRecovery lists transactions by their .invalid files, and
 * releaseLog deletes the .talog, .resource and .invalid files; loadConfiguration must run first,
 * since every path is built from parentDirectory.
 */
package emds.epi.impl.landscapedirectory.transaction;

import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.baseservices.ConfigurableObject;
import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.context.TransactionAdapter;
import emds.epi.impl.util.ResourceHelper;
import emds.util.LocalizedStringRepository;
import emds.util.LogHelper;
import emds.util.StreamHelper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class writes a transaction log to the file system.
 */
public class FileTransactionLog implements TransactionLog, ConfigurableObject {
	private static Logger logger = Logger.getLogger(FileTransactionLog.class.getCanonicalName());
	private File parentDirectory = null;

	/**
	 * File-name suffixes that getTaFile appends after a dot to the transaction identifier.
	 */
	static final String TA_LOG = "talog";
	static final String TA_RES = "resource";
	static final String TA_COMM = "commit";
	static final String TA_INVALID = "invalid";

	/**
	 * {@inheritDoc}
	 */
	public void loadConfiguration(ConfigurationElement configurationElement) throws Exception {
		// The "path" attribute names the log directory. A failed mkdirs is only logged, so later
		// writes fail with an IOException that is reported as a TechnicalException.
		parentDirectory = new File(configurationElement.getAttribute("path"));
		if (!parentDirectory.exists()) {
			if (!parentDirectory.mkdirs()) {
				logger.severe("Failed to create parent directory for transaction logging: "
						+ parentDirectory.getAbsolutePath());
			}
		}
	}

	/**
	 * For identifier TA1 and TA_LOG this yields the file TA1.talog inside parentDirectory.
	 */
	private File getTaFile(String taIdentifier, String typ) {
		return new File(parentDirectory, taIdentifier + "." + typ);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createLog(String transactionIdentifier, String actionOnMissingAdvise) throws TechnicalException {
		// A new log is just its first CREATED entry with mode NOOP; the append-mode open in
		// writeLogEntry creates the file.
		writeLogEntry(transactionIdentifier, XAConstants.CREATED, XAConstants.NOOP, actionOnMissingAdvise);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeLogEntry(String transactionIdentifier, String action, int mode, String info)
			throws TechnicalException {
		File file = getTaFile(transactionIdentifier, TA_LOG);
		FileOutputStream fOut = null;
		PrintStream oOut = null;

		try {
			// Builds the line identifier,action,mode,info; a null info appends the text "null",
			// which getLogEntries reads back as that string rather than as null.
			StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append(transactionIdentifier);
			stringBuilder.append(",");
			stringBuilder.append(action);
			stringBuilder.append(",");
			stringBuilder.append(mode);
			stringBuilder.append(",");
			stringBuilder.append(info);
			// Append mode keeps earlier entries; each call opens the file, writes one line and
			// closes it again.
			fOut = new FileOutputStream(file, true);
			oOut = new PrintStream(fOut);
			oOut.println(stringBuilder.toString());

			oOut.flush();
		} catch (IOException e) {
			throw new TechnicalException(
					LocalizedStringRepository.get("exception.failed_to_write_log_entry"), e, true);
		} finally {
			ResourceHelper.close(oOut);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void attachBranchResource(String transactionIdentifier, String type, String resIdentifier,
			Serializable resource) throws TechnicalException {
		File file = getTaFile(transactionIdentifier, TA_RES);
		FileOutputStream fOut = null;
		DataOutputStream oOut = null;

		try {
			fOut = new FileOutputStream(file, true);
			oOut = new DataOutputStream(fOut);
			// A zero marker byte starts each record so getLogResources can tell another record
			// from end of file before reading its fields.
			oOut.write(0);
			StreamHelper.writeString(oOut, transactionIdentifier);
			StreamHelper.writeString(oOut, type);
			StreamHelper.writeString(oOut, resIdentifier);
			StreamHelper.writeObject(oOut, resource);
			oOut.flush();
		} catch (IOException e) {
			throw new TechnicalException(
					LocalizedStringRepository.get("exception.failed_to_attach_resource"), e, true);
		} finally {
			ResourceHelper.close(oOut);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void releaseLog(String transactionIdentifier) {
		File file = getTaFile(transactionIdentifier, TA_LOG);
		// The results of delete are ignored, so a file that does not exist, such as an .invalid
		// file for a log never marked, causes no error.
		file.delete();
		File resourceFile = getTaFile(transactionIdentifier, TA_RES);
		resourceFile.delete();
		File invalidFile = getTaFile(transactionIdentifier, TA_INVALID);
		invalidFile.delete();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void markForRecovery(String transactionIdentifier) {
		File taFile = getTaFile(transactionIdentifier, TA_LOG);
		File renameTo = getTaFile(transactionIdentifier, TA_INVALID);
		// After the rename, getLogEntries still finds the entries under the .invalid name; the
		// rename result is ignored.
		taFile.renameTo(renameTo);
	}

	/**
	 * Marks all open entries of the log for recovery.
	 */
	@Override
	public void markForRecovery() {
		File[] fileList = parentDirectory.listFiles();

		if (fileList != null) {
			for (File file : fileList) {
				String name = file.getName();

				if (name.endsWith(TA_LOG)) {
					// Strips the suffix and its dot: for TA1.talog the length 9 minus 5 minus 1
					// leaves TA1.
					markForRecovery(name.substring(0, name.length() - TA_LOG.length() - 1));
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> getTransactionForRecovery() {
		List<String> result = new ArrayList<String>();
		File[] fileList = parentDirectory.listFiles();

		if (fileList != null) {
			for (File file : fileList) {
				String name = file.getName();

				if (name.endsWith(TA_INVALID)) {
					// Same stripping as for .talog: TA1.invalid has length 11, minus 7 minus 1
					// leaves TA1.
					result.add(name.substring(0, name.length() - TA_INVALID.length() - 1));
				}
			}
		} else {
			logger.warning("Failed to lookup directory for transaction records");
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TransactionLogEntry> getLogEntries(String transactionIdentifier) throws TechnicalException {
		File file = getTaFile(transactionIdentifier, TA_LOG);
		List<TransactionLogEntry> result = new ArrayList<TransactionLogEntry>();
		BufferedReader bReader = null;

		// Falls back to the .invalid file so entries stay readable after markForRecovery; null,
		// not an empty list, means neither file exists.
		if (!file.exists()) {
			file = getTaFile(transactionIdentifier, TA_INVALID);
		}
		if (!file.exists()) {
			return null;
		}
		try {
			bReader = new BufferedReader(new FileReader(file));
			String strLine;

			while ((strLine = bReader.readLine()) != null) {
				String[] token = strLine.split(",");
				// Missing fields become null, or -1 for the mode; a non-numeric mode field raises
				// NumberFormatException, which the IOException handler does not catch.
				result.add(new TransactionLogEntry(token.length > 0 ? token[0] : null, token.length >= 2 ? token[1]
						: null, (token.length >= 3 ? Integer.parseInt(token[2]) : -1), (token.length >= 4 ? token[3]
						: null)));
			}
		} catch (IOException e) {
			throw new TechnicalException(LocalizedStringRepository.get(
					"exception.failed_to_load_transaction_log_for_{0}", new Object[] { transactionIdentifier }), e,
					true);
		} finally {
			ResourceHelper.close(bReader);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TransactionLogResource> getLogResources(String transactionIdentifier) throws TechnicalException {
		File file = getTaFile(transactionIdentifier, TA_RES);
		List<TransactionLogResource> result = new ArrayList<TransactionLogResource>();
		DataInputStream oIn = null;
		FileInputStream fIn = null;

		if (!file.exists()) {
			// Null, not an empty list, means no resource was ever attached for this transaction.
			return null;
		}

		try {
			fIn = new FileInputStream(file);
			oIn = new DataInputStream(fIn);
			// read the marker byte in front of each record
			while (oIn.read() != -1) {
				String taIdentifier = StreamHelper.readString(oIn);
				String type = StreamHelper.readString(oIn);
				String res = StreamHelper.readString(oIn);
				Serializable obj = (Serializable) StreamHelper.readObject(oIn);
				result.add(new TransactionLogResource(taIdentifier, type, res, obj));
			}
		} catch (IOException e) {
			throw new TechnicalException(LocalizedStringRepository.get(
					"exception.failed_to_load_transaction_resources_for_{0}", new Object[] { transactionIdentifier }),
					e, true);
		} finally {
			ResourceHelper.close(oIn);
		}
		return result;
	}

	/**
	 * Tries the advise entry up to five times with a five-second pause after each failure, so a
	 * lasting failure costs about 25 seconds. After the last attempt it returns without an
	 * exception, leaving only the logged errors.
	 */
	private void writeCommitAdvise(String taIdentifier, int mode) {
		int remainingAttempts = 5;

		while (remainingAttempts > 0) {
			try {
				writeLogEntry(taIdentifier, XAConstants.COMMIT_ADVISE, mode, null);
				return;
			} catch (TechnicalException e) {
				LogHelper.logError("Failed to write transaction advise", e);
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
				}
				remainingAttempts--;
			}
		}
	}

	@Override
	public void writeCommitAdvise(String transactionIdentifier) throws TechnicalException {
		final String taIdentifier = transactionIdentifier;

		// The BEFORE advise is written at once; if it fails the exception propagates and no
		// adapter is registered.
		writeLogEntry(transactionIdentifier, XAConstants.COMMIT_ADVISE, XAConstants.BEFORE, null);
		// The adapter registered with the current context records the outcome later: rollback
		// writes an ERROR advise and sets isRollback so that a following close does not also write
		// AFTER.
		RuntimeContext.obtainContext().registerMember(new TransactionAdapter() {
			boolean isRollback = false;

			public void rollback() {
				isRollback = true;
				writeCommitAdvise(taIdentifier, XAConstants.ERROR);
			}

			public void close() {
				if (!isRollback) {
					writeCommitAdvise(taIdentifier, XAConstants.AFTER);
				}
			}
		});
	}
}
