/*
 * Extends J7000Info with an OCRB flag, read through getHaveOCRB, which stays true until getTypeID
 * reads it from the printer.
 */
package jp.co.calvanor.jpos180.ptr.info;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class J7500Info extends J7000Info implements GetHaveOCRB
{
	protected boolean m_bHaveOCRB = true;
	public J7500Info()
	{
	}

	public boolean getHaveOCRB()
	{
		return m_bHaveOCRB;
	}

	protected void getTypeID(IComm comm)
		throws JposException, CommControlException
	{
		byte[] gsIData;
		ByteArray baSearch;

		super.getTypeID(comm);
		baSearch = new ByteArray(SELECT);
		baSearch.append("\u001DIp");
		gsIData = getGSI(comm, baSearch);
		if (gsIData.length != 3)
		{
			throw JposExceptionEx.getObject(111);
		}
		m_bHaveEP = (gsIData[1] & 2) != 0;
		// Mask 8 of the second reply byte gives OCRB, just as mask 2 gives EP; for example, 0x0A
		// sets both flags.
		m_bHaveOCRB = (gsIData[1] & 8) != 0;
	}
}
