package javax.comm;

import java.util.EventListener;

/**
 * Stand-in for the javax.comm API (no registry serves it); see CommPortIdentifier.
 */
public interface ParallelPortEventListener extends EventListener
{
	public void parallelEvent(ParallelPortEvent event);
}
