/*
 * Reports one line's boolean state, identified by an integer type, plus an optional asb value that
 * the three-argument constructor sets to zero.
 */
package jp.co.calvanor.jpos180.comm.events;

public class LineStatusEvent extends CommControlEvent {

	protected int asb;
	protected boolean value;
	protected int type;

	public LineStatusEvent(Object source, int type, boolean value) {
		super(source);
		asb = 0;
		this.type = type;
		this.value = value;
	}

	/**
	 * Same as above, but the caller supplies asb.
	 */
	public LineStatusEvent(Object source, int type, boolean value, int asb) {
		super(source);
		this.type = type;
		this.value = value;
		this.asb = asb;
	}

	public int getASB() {
		return asb;
	}

	public boolean getValue() {
		return value;
	}

	public int getType() {
		return type;
	}
}
