/*
 * Checks a TCP endpoint entry: the name must be set, and both the connection count and the port
 * must be above 0.
 */
package emds.epi.impl.landscapedirectory.tcp;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.entries.TCPEndpointData;
import emds.epi.decl.validation.EnvironmentEntryValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.validation.ValidationHelper;

/**
 * Validator for TCP endpoint entries.
 */
public class TCPEndpointValidator implements EnvironmentEntryValidator {

    public void validateEnvironmentEntry(EnvironmentEntry element, ValidationResult result) {
        TCPEndpointData entry = (TCPEndpointData) element;

        ValidationHelper.checkNullString(element, entry.getName(), "Name attribute not set", result);
        // TCPIPEndpointsPanelDescriptor saves an empty connections field as 0, so a blank field is
        // reported here.
        ValidationHelper.checkBooleanVal(element, entry.getConnection() > 0, "Connection attribute not properly set", result);
        ValidationHelper.checkBooleanVal(element, entry.getPort() > 0, "Port attribute not properly set", result);
    }
}
