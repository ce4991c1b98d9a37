/*
 * Creates JposExceptionEx objects through four getObject factories that differ only in whether
 * they take an extended code and a description. A missing extended code becomes 0, and
 * getDescription supplies a missing description.
 */
package jp.co.calvanor.jposcommon;

import jpos.JposConst;
import jpos.JposException;

/**
 * Builds the services' JposExceptions: the code and the extended code are kept as given; the forms
 * without a description take one from the code.
 */
public class JposExceptionEx extends JposException
{
	/**
	 * Public, so callers can also build an exception directly with all three values.
	 */
	public JposExceptionEx( int errorCode, int errorCodeExtended, String description )
	{
		super(errorCode, errorCodeExtended, description);
	}

	/**
	 * Returns the exception instead of throwing it, so callers write throw
	 * JposExceptionEx.getObject(...) and the compiler sees that the path ends there.
	 */
	public static JposException getObject( int errorCode )
	{
		return new JposExceptionEx(errorCode, 0, getDescription(errorCode));
	}

	/**
	 * The extended code is 0 even though a description is given.
	 */
	public static JposException getObject( int errorCode, String description )
	{
		return new JposExceptionEx(errorCode, 0, description);
	}

	public static JposException getObject( int errorCode, int errorCodeExtended )
	{
		return new JposExceptionEx(errorCode, errorCodeExtended, getDescription(errorCode));
	}

	public static JposException getObject( int errorCode, int errorCodeExtended, String description )
	{
		return new JposExceptionEx(errorCode, errorCodeExtended, description);
	}

	private static String getDescription( int errorCode )
	{
		// Maps the standard JposConst codes to fixed texts; any other code, for example 999, gets
		// JPOS Exception=999.
		switch (errorCode) {
			case JposConst.JPOS_E_CLOSED:		return "Device is closed.";
			case JposConst.JPOS_E_CLAIMED:		return "Device is claimed by another.";
			case JposConst.JPOS_E_NOTCLAIMED:	return "Device is not claimed.";
			case JposConst.JPOS_E_NOSERVICE:	return "No service.";
			case JposConst.JPOS_E_DISABLED:		return "Device is not enabled.";
			case JposConst.JPOS_E_ILLEGAL:		return "Illegal request.";
			case JposConst.JPOS_E_NOHARDWARE:	return "No hardware.";
			case JposConst.JPOS_E_OFFLINE:		return "Device is offline.";
			case JposConst.JPOS_E_NOEXIST:		return "The file does not exist.";
			case JposConst.JPOS_E_EXISTS:		return "The file exists.";
			case JposConst.JPOS_E_FAILURE:		return "Failure.";
			case JposConst.JPOS_E_TIMEOUT:		return "Time out.";
			case JposConst.JPOS_E_BUSY:			return "Device is busy.";
			case JposConst.JPOS_E_EXTENDED:		return "Extended error.";
			default:							return "JPOS Exception=" + errorCode;
		}
	}
}
