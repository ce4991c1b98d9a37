package jp.co.calvanor.jposcommon;

/**
 * MICR constants of the services.
 */
public interface EpsonMICRConst
{
	// 小切手なし (extended code of a read without a check)
	public static final int EMICR_NOCHECK	= 201;
}
