/*
 * Checks a proxy server entry: its name and host must be set and its port must be above 0. Each
 * failure goes to ValidationHelper with its message and the shared result.
 */
package emds.epi.impl.landscapedirectory.proxy;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.entries.ProxyServerData;
import emds.epi.decl.validation.EnvironmentEntryValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.validation.ValidationHelper;

/**
 * Validator for proxy server environment entries.
 */
public class ProxyServerValidator implements EnvironmentEntryValidator {

    @Override
    public void validateEnvironmentEntry(EnvironmentEntry element, ValidationResult result) {
        ProxyServerData entry = (ProxyServerData) element;

        ValidationHelper.checkNullString(element, entry.getName(), "Name attribute not set", result);
        ValidationHelper.checkNullString(element, entry.getHost(), "Host attribute not set", result);
        // A port of 0 or below fails; no upper limit is checked.
        ValidationHelper.checkBooleanVal(element, entry.getPort() > 0, "Port attribute not properly set", result);

    }
}
