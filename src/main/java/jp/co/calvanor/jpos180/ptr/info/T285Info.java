package jp.co.calvanor.jpos180.ptr.info;

import jpos.POSPrinterConst;

/**
 *<p>Class for storing information of T285
 *
 *</p>
 */
public class T285Info extends PrinterInfo implements POSPrinterConst
{
	// =====================================================
	// constructor
	// =====================================================
	protected T285Info()
	{
		super();
	}

}
