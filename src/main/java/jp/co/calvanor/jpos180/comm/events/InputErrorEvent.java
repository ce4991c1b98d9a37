/*
 * Carries an input error's integer status with its source; getStatus returns the value unchanged.
 */
package jp.co.calvanor.jpos180.comm.events;

public class InputErrorEvent extends CommControlEvent {
	protected int status;

	public InputErrorEvent(Object source, int status) {
		super(source);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

}
