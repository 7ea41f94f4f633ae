/**
 * A checked exception that carries no message or cause.
 */
public class UpdateException extends Exception {

	public UpdateException() {
		super();
	}
}
