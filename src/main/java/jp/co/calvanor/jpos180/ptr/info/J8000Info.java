/*
 * Sets m_bHaveSlip and m_bHaveInkASB; everything else is inherited from PrinterInfo.
 */
package jp.co.calvanor.jpos180.ptr.info;

import jpos.POSPrinterConst;

public class J8000Info extends PrinterInfo implements POSPrinterConst
{
	protected J8000Info()
	{
		m_bHaveSlip = true;
		m_bHaveInkASB = true;
	}
}
