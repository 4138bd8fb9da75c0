/*
 * Stand-in for LipeRMI, which no package registry here serves: a small replacement with only the
 * members this project calls (see README).
 */
package lipermi.exception;

public class LipeRMIException extends Exception {

	private static final long serialVersionUID = 1L;

	public LipeRMIException(String message) {
		super(message);
	}
}
