/*
 * Keeps one process-wide registry of open communication ports, so opening the same port name again
 * returns the same Comm object. instance() hands out the single CommControl. portOpen looks the
 * name up in the list for its port type, builds a new Comm subclass by reflection when the name is
 * absent, records it and increments its open count. portClose drops the entry by name. Both are
 * synchronized on the singleton, so lookups, construction and removal for all port types run one
 * at a time.
 */
package jp.co.calvanor.jpos180.comm;

import java.util.Vector;

import jpos.config.JposEntry;

/**
 * Comm Control Class
 *
 */
public class CommControl implements CommConst, ICommControl {
	//Instance
	private static CommControl m_instance = new CommControl();
	protected static Vector m_USBInfo = new Vector(0);
	
	// internal class
	class PortHashTable {			
			/**
			 * One registry entry: the port name as passed to portOpen, matched with equals, and
			 * the Comm built for it.
			 */
			public String portName;    // PortName
			public Comm portObject;    // Port Object
	}

	// Port Object
	private Vector m_seriVector = new Vector(0);	// Serial
	/**
	 * Each port type has its own list, so the same name under two types yields two separate
	 * objects.
	 */
	private Vector m_lptVector = new Vector(0);		// LPT
	private Vector m_USBVector = new Vector(0);			// USB
	private Vector m_EnetVector = new Vector(0);        // Ethernet.
	protected Vector m_WirelessVector = new Vector(0);  //Wireless.


	//Constructor
	protected CommControl() {

		m_seriVector.setSize(0);
		m_lptVector.setSize(0);
		m_USBVector.setSize(0);
		m_EnetVector.setSize(0);
		m_WirelessVector.setSize(0);
	}	

	/**
	 * CommControl Instance
	 *
	 * @return CommControl
	 */
	synchronized static public CommControl instance() {
		// The instance is created when the class initializes, so every caller gets the same object
		// and shares one registry.
		return m_instance;
	}

	/**
	 * portOpen
	 *
	 * @param PortType Port Object Type ( SERIAL, LPT, USB, ETHERNET or WIRELESS )
	 * @param PortName Port Name
	 * @param Entry JposEntry
	 * @return Comm
	 * @throws CommControlException
	 */
	synchronized public Object portOpen(int PortType, String PortName, JposEntry Entry) throws CommControlException {
		// Every supported branch either assigns an object or throws, and any other type throws, so
		// the method never returns null.
		Comm obj = null;

		if (PortType == CommConst.SERIAL) {
			boolean keyfound = false;
			int index = 0;

			// Linear search by name; index is left at the match so the else branch can read that
			// entry.
			for( index = 0; index < m_seriVector.size(); index++) {
				if(((PortHashTable)m_seriVector.elementAt(index)).portName.equals(PortName)) {
					keyfound = true;
					break;
				}
			}
			// A first open of this name. Construction runs while holding the singleton lock, so a
			// concurrent open of the same name waits and then finds this entry instead of building
			// a second object.
			if(keyfound == false){
				 	try {
				 	    // Resolves the (String, JposEntry) constructor signature. classForName
				 	    // turns a missing class into NoClassDefFoundError, an Error that the catch
				 	    // blocks below do not catch.
				 	    Class[] paramdef = new Class[]{
				                classForName("java.lang.String")
				                ,classForName("jpos.config.JposEntry")
				        };

				 	    obj = (Comm)(
				 	            Class.forName("jp.co.calvanor.jpos180.comm.SerialComm")
				                .getConstructor(paramdef)
				                .newInstance(new Object[]{PortName, Entry})
				        );

				 	} catch (java.lang.reflect.InvocationTargetException ite) {
				 	        // A CommControlException thrown by the constructor reaches the caller
				 	        // unchanged and keeps its result code; anything else it throws becomes
				 	        // result code -1.
				 	        Throwable thr = ite.getTargetException();
				 	        if (thr instanceof CommControlException) {
				 	            throw (CommControlException)thr;
				 	        }
				 	        else {
				 	            throw new CommControlException(-1);
				 	        }
			        }
				    catch (Exception e) {
				 	    // Reflection failures, such as a missing Comm subclass or no matching
				 	    // constructor, also map to -1.
				 	    throw new CommControlException(-1);
				 	}
				
				// Registered only after construction succeeds, so a failed open leaves no entry
				// behind.
				PortHashTable ph = new PortHashTable();
				ph.portName = PortName;
				ph.portObject = obj;
				m_seriVector.addElement(ph);
			} else {
				obj = ((PortHashTable)m_seriVector.elementAt(index)).portObject;
			}
			// Incremented on both the new and the existing path. Example: two portOpen calls for
			// the same serial name build one SerialComm and increment its m_openCount twice.
			obj.m_openCount.increment();
		} else if (PortType == CommConst.LPT) {
			boolean keyfound = false;
			int index = 0;

			for( index = 0; index < m_lptVector.size(); index++) {
				if(((PortHashTable)m_lptVector.elementAt(index)).portName.equals(PortName)) {
					keyfound = true;
					break;
				}
			}
			if(keyfound == false){
		        try {
			                    Class[] paramdef = new Class[]{
		                            classForName("java.lang.String")
		                            ,classForName("jpos.config.JposEntry")
		                    };

			                    obj = (Comm)(
			                            Class.forName("jp.co.calvanor.jpos180.comm.LptComm")
		                            .getConstructor(paramdef)
		                            .newInstance(new Object[]{PortName, Entry})
		                    );
			    
			    } catch (java.lang.reflect.InvocationTargetException ite) {
			            Throwable thr = ite.getTargetException();
			            if (thr instanceof CommControlException) {
			                throw (CommControlException)thr;
			            }
			            else {
			                throw new CommControlException(-1);
			            }
		            }
		        catch (Exception e) {
			        throw new CommControlException(-1);
			    }
				PortHashTable ph = new PortHashTable();
				ph.portName = PortName;
				ph.portObject = obj;
				m_lptVector.addElement(ph);
			} else {
				obj = ((PortHashTable)m_lptVector.elementAt(index)).portObject;
			}
			obj.m_openCount.increment();
		} else if (PortType == CommConst.USB) {
			boolean winFlag = false;
			String osName = System.getProperty("os.name");
			// Case-insensitive test on os.name. A value such as "Windows 10" lowercases to contain
			// "window" and selects TMUSBComm; any other system gets LinUSBComm.
			if(osName.toLowerCase().indexOf("window") != -1){
				winFlag = true;
			}
			boolean keyfound = false;
			int index = 0;

			for( index = 0; index < m_USBVector.size(); index++) {
				if(((PortHashTable)m_USBVector.elementAt(index)).portName.equals(PortName)) {
					keyfound = true;
					break;
				}
			}
			if(keyfound == false){
		        try {
		        	Class cls;
		        	if (!winFlag)
					{
            			cls = Class.forName("jp.co.calvanor.jpos180.comm.LinUSBComm");
					}
					else {
                		cls = Class.forName("jp.co.calvanor.jpos180.comm.TMUSBComm");
					}

			        Class[] paramdef = new Class[]{
		                    classForName("java.lang.String")
		                    ,classForName("jpos.config.JposEntry")
		            };
			            obj = (Comm)(cls.getConstructor(paramdef)
		            .newInstance(new Object[]{PortName, Entry})
		            );
			    } catch (java.lang.reflect.InvocationTargetException ite) {
			            Throwable thr = ite.getTargetException();
			            if (thr instanceof CommControlException) {
			                throw (CommControlException)thr;
			            }
			            else {
			                throw new CommControlException(-1);
			            }
		            }
		        catch (Exception e) {
			        throw new CommControlException(-1);
			    }
				PortHashTable ph = new PortHashTable();
				ph.portName = PortName;
				ph.portObject = obj;
				m_USBVector.addElement(ph);
			} else {
				obj = ((PortHashTable)m_USBVector.elementAt(index)).portObject;
			}
			obj.m_openCount.increment();
		} else if (PortType == CommConst.ETHERNET) {
			boolean keyfound = false;
			int index = 0;

			for( index = 0; index < m_EnetVector.size(); ++index) {
				if(((PortHashTable)m_EnetVector.elementAt(index)).portName.equals(PortName)) {
					keyfound = true;
					break;
				}
			}
			if(keyfound == false){
			   	try {
			   	    Class[] paramdef = new Class[]{
			                classForName("java.lang.String")
			                ,classForName("jpos.config.JposEntry")
			        };

			   	    obj = (Comm)(
			   	            Class.forName("jp.co.calvanor.jpos180.comm.EnetComm")
			                .getConstructor(paramdef)
			                .newInstance(new Object[]{PortName, Entry})
			        );

			   	} catch (java.lang.reflect.InvocationTargetException ite) {
			   	        Throwable thr = ite.getTargetException();
			   	        if (thr instanceof CommControlException) {
			   	            throw (CommControlException)thr;
			   	        }
			   	        else {
			   	            throw new CommControlException(-1);
			   	        }
			        }
			    catch (Exception e) {
			   	    throw new CommControlException(-1);
			   	}

				PortHashTable ph = new PortHashTable();
				ph.portName = PortName;
				ph.portObject = obj;
				m_EnetVector.addElement(ph);
			} else {
				obj = ((PortHashTable)m_EnetVector.elementAt(index)).portObject;
			}
			obj.m_openCount.increment();
		} else if (PortType == CommConst.WIRELESS) {
			boolean keyfound = false;
			int index = 0;
		
			for( index = 0; index < m_WirelessVector.size(); ++index) {
				if(((PortHashTable)m_WirelessVector.elementAt(index)).portName.equals(PortName)) {
					keyfound = true;
					break;
				}
			}
			if(keyfound == false){
				try
			   	{
			   	    Class[] paramdef = new Class[]{
			                classForName("java.lang.String")
			                ,classForName("jpos.config.JposEntry")
			        };

			   	    obj = (Comm)(
			                Class.forName("jp.co.calvanor.jpos180.comm.WirelessComm")
			                .getConstructor(paramdef)
			                .newInstance(new Object[]{PortName, Entry})

			        );
			   	}
			   	catch( java.lang.reflect.InvocationTargetException ite )
			   	{
			   	    Throwable thr = ite.getTargetException();
			   	    if( thr instanceof CommControlException )
			   	    {
			   	        throw (CommControlException)thr;
			   	    }
			   	    else
			   	    {
			   	        throw new CommControlException(-1);
			   	    }
			   	}
			   	catch( Exception e )
			   	{
			   	    throw new CommControlException(-1);
			   	}

				PortHashTable ph = new PortHashTable();
				ph.portName = PortName;
				ph.portObject = obj;
				m_WirelessVector.addElement(ph);
			} else {
				obj = ((PortHashTable)m_WirelessVector.elementAt(index)).portObject;
			}
			obj.m_openCount.increment();
		} else {
			// Any PortType other than the five handled values is rejected before any list is
			// touched.
			throw new CommControlException(CommConst.COMM_E_NOSUPPORT_INTERFACE);
		}

		// return 
		return obj;

	}

   /**
	* portClose
	*
	* @param PortType Port Object Type ( SERIAL, LPT, USB, ETHERNET or WIRELESS )
	* @param PortName Port Name
	*/
	synchronized public void portClose(int PortType, String PortName) {

		// Removes the first entry whose name matches in the list for PortType; an unknown name or
		// type is ignored. It neither reads m_openCount nor calls anything on the stored Comm. So
		// one call removes the entry however many times the name was opened, and the next portOpen
		// for that name constructs a new object.
		int index = 0;

		if (PortType == CommConst.SERIAL) {
			boolean keyfound = false;

			for(index = 0;index < m_seriVector.size(); index++) {
				if(((PortHashTable)m_seriVector.elementAt(index)).portName.equals(PortName)) {
					keyfound = true;
					break;
				}
			}
			if(keyfound != false){
				// index still points at the match because the loop broke there.
				m_seriVector.removeElementAt(index);
			}
		} else if (PortType == CommConst.LPT) {
			boolean keyfound = false;

			for(index = 0;index < m_lptVector.size(); index++) {
				if(((PortHashTable)m_lptVector.elementAt(index)).portName.equals(PortName)) {
					keyfound = true;
					break;
				}
			}
			if(keyfound != false){
				m_lptVector.removeElementAt(index);
			}
		} else if (PortType == CommConst.USB) {
			boolean keyfound = false;

			for(index = 0;index < m_USBVector.size(); index++) {
				if(((PortHashTable)m_USBVector.elementAt(index)).portName.equals(PortName)) {
					keyfound = true;
					break;
				}
			}
			if(keyfound != false){
				m_USBVector.removeElementAt(index);
			}
		} else if (PortType == CommConst.ETHERNET) {
			boolean keyfound = false;
			
			for(index = 0;index < m_EnetVector.size(); ++index) {
				if(((PortHashTable)m_EnetVector.elementAt(index)).portName.equals(PortName)) {
					keyfound = true;
					break;
				}
			}
			if(keyfound != false){
				m_EnetVector.removeElementAt(index);
			}
		} else if (PortType == CommConst.WIRELESS) {
			boolean keyfound = false;
			for(index = 0;index < m_WirelessVector.size(); ++index) {
				if(((PortHashTable)m_WirelessVector.elementAt(index)).portName.equals(PortName)) {
					keyfound = true;
					break;
				}
			}
			if(keyfound != false){
				m_WirelessVector.removeElementAt(index);
			}
		}
	}

	/**
	 * Returns the <code>Class</code> instance of the given class name.
	 *
	 * @param name class name
	 * @return the class
	 * @exception NoClassDefFoundError if the class cannot be found
	 */
	static Class classForName(String name) {
		// Lets callers skip the checked ClassNotFoundException; the thrown error carries the
		// original message.
		try
		{
			return Class.forName(name);
		}
		catch(java.lang.ClassNotFoundException e)
		{
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
}
