package jp.co.calvanor.jposcommon;

import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;

/**
 * A service that EpsonJposServiceInstanceFactory creates: it is handed its jpos.xml entry before use.
 */
public interface EpsonJposServiceInstance extends JposServiceInstance
{
	public void setEntry( JposEntry entry );
}
