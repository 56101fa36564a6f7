/*
 * Checks that a URL environment entry has both its name and its URL set. Each missing attribute is
 * reported to the given ValidationResult through ValidationHelper.
 */
package emds.epi.impl.landscapedirectory.url;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.entries.URLData;
import emds.epi.decl.validation.EnvironmentEntryValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.validation.ValidationHelper;

public class UrlValidator implements EnvironmentEntryValidator {

    @Override
    public void validateEnvironmentEntry(EnvironmentEntry element,
            ValidationResult result) {
        URLData urlEntry = (URLData) element;

        // The two checks run one after the other with no early return between them.
        ValidationHelper.checkNullString(element, urlEntry.getName(),
                "Name attribute not set", result);
        ValidationHelper.checkNullObject(element, urlEntry.getUrl(),
                "URL attribute not set", result);
    }

}
