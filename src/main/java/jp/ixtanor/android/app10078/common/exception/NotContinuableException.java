/*
 * Unchecked exception with the four standard constructors, letting code signal a failure without
 * declaring it in throws clauses.
 */
package jp.ixtanor.android.app10078.common.exception;

public class NotContinuableException extends RuntimeException {
	public NotContinuableException() {}
	public NotContinuableException(String message, Throwable throwable) {
		super(message, throwable);
	}
	public NotContinuableException(String message) {
		super(message);
	}
    public NotContinuableException(Throwable throwable) {
    	super(throwable);
    }
}
