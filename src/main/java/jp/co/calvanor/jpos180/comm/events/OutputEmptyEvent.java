/*
 * Event that carries the integer identifier of an output, returned unchanged by getOutputID.
 */
package jp.co.calvanor.jpos180.comm.events;

public class OutputEmptyEvent extends CommControlEvent {

	protected int outputID;

	public OutputEmptyEvent(Object source, int id) {
		super(source);
		this.outputID = id;

	}

	public int getOutputID() {
		return this.outputID;
	}

}
