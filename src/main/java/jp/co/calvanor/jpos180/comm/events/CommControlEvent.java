package jp.co.calvanor.jpos180.comm.events;

import java.util.EventObject;

public abstract class CommControlEvent extends EventObject {
	
	/**
	 * Shadows the EventObject source field; getSource and setSource use only this copy, so
	 * setSource changes what getSource returns.
	 */
	protected Object source;
	protected long sequenceNumber;

	// Class properties
    private static long globalSequenceNumber = 0;
	
	//
	// Constructor
	//
	public CommControlEvent(Object source) {

		super(source);
		// Store the source
		this.source = source;

		// Update the sequence number immediately so as to establish event
		// arrival order
		updateSequenceNumber();
	}

	//
	// Method for returning the source
	//
	public Object getSource() {
		return source;
	}

	//
	// Method for updating of the source
	//
	public void setSource(Object source) {
		this.source = source;
	}

	//
	// Method for updating the sequence number
	//
	public final synchronized void updateSequenceNumber() {
		// One static counter serves every event type, so numbers rise across all kinds of event in
		// creation order.
		sequenceNumber = incrSequenceNumber();
	}

	//
	// Method for incrementing and returning the sequence number
	//
    public static final synchronized long incrSequenceNumber() {
        // Increment the counter
        globalSequenceNumber++;

      // return the sequence number
      return globalSequenceNumber;
  }

}
