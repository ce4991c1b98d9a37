/*
 * Event with no payload beyond its source and sequence number.
 */
package jp.co.calvanor.jpos180.comm.events;

public class OutputEndEvent extends CommControlEvent {

	public OutputEndEvent(Object source) {
		super(source);
	}
}
