package rs.evvinor.swing.fields;

/**
 * Stand-in for the host's PzField: what every input field of the framework offers. PzPanel's
 * validateForm and updateAllFieldsState go through validateField and updateState.
 */
public interface PzField
{
	/** The field's value in its own type (String, Double, java.sql.Date, ...). */
	Object getVal();

	/** Shows the given value; null empties the field. */
	void setVal(Object val);

	/** One of the PzFieldIndikator.STATE_* constants (0 when nothing has been decided). */
	int getState();

	void setState(int state);

	/** The indicator that shows this field's state; the field's state is kept in it from now on. */
	void setStateIndikator(PzFieldIndikator indikator);

	/**
	 * Checks the field as a form check does: a disabled, read-only or hidden field passes; one marked
	 * STATE_INVALID fails; one not checked yet (no state) is checked by its input verifier now (and a
	 * mandatory one must not be empty); a valid or optional one passes.
	 */
	boolean validateField();

	/** Sets the state from the content after the program filled the field: VALID when it holds a value. */
	void updateState();
}
