/*
 * Checks a TCP/IP environment entry: the element is cast to TCPData. Name and host go through
 * ValidationHelper's null-string check, and the port goes through a boolean check requiring a
 * value above zero, with each failure reported into the given result under its own message.
 */
package emds.epi.impl.landscapedirectory.tcp;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.entries.TCPData;
import emds.epi.decl.validation.EnvironmentEntryValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.validation.ValidationHelper;

/**
 * Validates a TCP/IP environment entry and records problems in the given result.
 */


public class TCPIPValidator implements EnvironmentEntryValidator{

    @Override
    public void validateEnvironmentEntry(EnvironmentEntry element, ValidationResult result) {
        TCPData entry = (TCPData) element;
        ValidationHelper.checkNullString(element, entry.getName(), "Name attribute not set", result);
        ValidationHelper.checkNullString(element, entry.getHost(), "Host attribute not set", result);
        ValidationHelper.checkBooleanVal(element, entry.getPort()>0, "Port attribute not properly set", result);
    }
}
