/*
 * Carries a received byte array, an associated lock object and a last-byte value to listeners,
 * with a global sequence number stamped by CommControlEvent at construction.
 */
package jp.co.calvanor.jpos180.comm.events;

public class DataUpdateEvent extends CommControlEvent {
	protected byte [] data;
	protected Object lockedObject;
	protected byte lastData;

	public DataUpdateEvent(Object source, byte [] data, Object lockedObject) {
		super(source);
		// Stays -1 until setLastData stores a real byte.
		this.lastData = -1;
		this.data = data;
		this.lockedObject = lockedObject;
	}

	public byte [] getData() {
		return this.data;
	}

	public Object getLockedObject() {
		return this.lockedObject;
	}

	public byte getLastData() {
		return this.lastData;
	}

	public void setLastData(byte data) {
		this.lastData = data;
	}
}
