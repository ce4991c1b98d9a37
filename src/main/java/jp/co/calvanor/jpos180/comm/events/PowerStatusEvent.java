/*
 * Event that pairs an integer power value with an index, both returned unchanged by its getters.
 */
package jp.co.calvanor.jpos180.comm.events;

public class PowerStatusEvent extends CommControlEvent{
	
	protected int 	value;
	protected int	iIndex;
	
	public PowerStatusEvent(Object source, int value, int iIndex){
		super (source);
		this.iIndex		= 0;
		this.value 		= value;
		this.iIndex		= iIndex;
	}
	
	public int getValue(){
		return this.value;
	}
	
	public int getIndex(){
		return this.iIndex;
	}

}
