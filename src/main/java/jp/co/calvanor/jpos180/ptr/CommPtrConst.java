/*
 * Combines the JavaPOS and extended printer constant interfaces into one, so implementers reach
 * every constant through one type.
 */
package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.EpsonPrinterConst;

import jpos.JposConst;
import jpos.POSPrinterConst;

public interface CommPtrConst
	extends JposConst, POSPrinterConst, EpsonPrinterConst, EpsonExtendedConst
{
}
