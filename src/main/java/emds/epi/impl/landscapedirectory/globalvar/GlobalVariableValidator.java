package emds.epi.impl.landscapedirectory.globalvar;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.entries.GlobalVariable;
import emds.epi.decl.validation.EnvironmentEntryValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.validation.ValidationHelper;

public class GlobalVariableValidator implements EnvironmentEntryValidator
{
    /**
     * Validiert den Wert der globalen Variable.
     *
     * @param entryToValidate der Systemdatensatz
     * @param validationResult Liste, in die die ggf. auftretenden Faehler geschrieben werden
     */
    public void validateEnvironmentEntry(EnvironmentEntry entryToValidate, ValidationResult validationResult)
    {
        // The entry must be a GlobalVariable. validateValue returns null when the value passes,
        // and only a non-null message is recorded.
        GlobalVariable variable = (GlobalVariable) entryToValidate;

        String text = variable.validateValue();
        if (text != null)
            ValidationHelper.addResult(entryToValidate, text, validationResult);
    }

}
