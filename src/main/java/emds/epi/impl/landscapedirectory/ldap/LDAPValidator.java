/*
 * Checks an LDAP entry and passes each rule to ValidationHelper along with its message and the
 * shared result. The name and host must be set, the port must be above 0, and a non-empty security
 * protocol must be "ssl".
 */
package emds.epi.impl.landscapedirectory.ldap;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.entries.LDAPData;
import emds.epi.decl.validation.EnvironmentEntryValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.validation.ValidationHelper;

/**
 * Validator for LDAP environment entries.
 */
public class LDAPValidator implements EnvironmentEntryValidator {

    @Override
    public void validateEnvironmentEntry(EnvironmentEntry element, ValidationResult result) {
        // An element that is not LDAPData fails here with ClassCastException.
        LDAPData entry = (LDAPData) element;

        ValidationHelper.checkNullString(element, entry.getName(), "Name attribute not set", result);
        ValidationHelper.checkNullString(element, entry.getHost(), "host attribute not set", result);
        ValidationHelper.checkBooleanVal(element, entry.getPort() > 0, "Port attribute not properly set", result);
        String securityProtocol = entry.getSecurityProtocol();
        if (securityProtocol != null && securityProtocol.length() > 0) {
            // equals is case-sensitive, so "SSL" is reported as invalid.
            ValidationHelper.checkBooleanVal(element, securityProtocol.equals("ssl"), "Invalid security protocol", result);
        }
    }

}
