/*
 * Event that carries an output identifier and an integer status code; the constructor takes
 * outputID before status.
 */
package jp.co.calvanor.jpos180.comm.events;

public class OutputErrorEvent extends CommControlEvent {
	protected int status;
	protected int outputID;

	public OutputErrorEvent(Object source, int outputID, int status) {
		super(source);
		this.status = status;
		this.outputID = outputID;
	}

	public int getStatus() {
		return status;
	}

	public int getOutputID() {
		return this.outputID;
	}

}
