/*
 * Checks a file environment entry and records its problems in the given validation result instead
 * of throwing. The name and the file path must be set. For the SMB protocol, the path also goes
 * through the SMB file check.
 */
package emds.epi.impl.landscapedirectory.file;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.entries.FileEnvironmentEntry;
import emds.epi.decl.validation.EnvironmentEntryValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.decl.validation.ValidationType;
import emds.epi.impl.landscapedirectory.SMBOrchestraFile;
import emds.epi.impl.validation.ValidationHelper;
import emds.util.LocalizedStringRepository;

import java.io.IOException;

public class FileValidator implements EnvironmentEntryValidator {

	/**
	 * Validate a file environment entry
	 * 
	 */
	public void validateEnvironmentEntry(EnvironmentEntry element,
			ValidationResult result) {

		// Throws ClassCastException for entries that are not file entries.
		FileEnvironmentEntry fileEntry = (FileEnvironmentEntry) element;

		// the filesystem entry must have a name and a path
		ValidationHelper.checkNullString(element, fileEntry.getName(),
				"Name attribute not set", result);

		String filePath = fileEntry.getFilepath();

		ValidationHelper.checkNullString(element, filePath,
				LocalizedStringRepository.get("description.file_path_not_set"),
				result);

		String protocol = fileEntry.getProtocoll();

		// Ask for additional validation of the entry (e.g. SMB)
		try {
			// The comparison is case-sensitive and tolerates a null protocol, so only exactly
			// "SMB" leads to the extra check.
			if ("SMB".equals(protocol)) {
				SMBOrchestraFile.validate(filePath);
			}
		} catch (IOException e) {
			String errorMessage = e.getLocalizedMessage();

			// Turns the IOException into an error entry that carries its localized message.
			result.addResult(ValidationType.ERROR, element.getReference(),
					null, element.getName(), errorMessage);
		}
	}
}
