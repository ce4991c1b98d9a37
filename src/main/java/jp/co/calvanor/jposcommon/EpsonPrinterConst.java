package jp.co.calvanor.jposcommon;

/**
 * Printer constants of the services.
 */
public interface EpsonPrinterConst
{
	// 印字面 (the values of POSPrinterConst.PTR_PS_SIDE1, PTR_PS_SIDE2 and PTR_PS_OPPOSITE)
	public static final int PTR_SIDE_SIDE1		= 1;
	public static final int PTR_SIDE_SIDE2		= 2;
	public static final int PTR_SIDE_OPPOSITE	= 3;
}
