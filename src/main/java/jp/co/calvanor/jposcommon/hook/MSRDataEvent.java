package jp.co.calvanor.jposcommon.hook;

/**
 * One card swipe, or one status, from the keyboard hook.
 * getData holds the three physical tracks without sentinels (the third is track 3, or JIS-II
 * track 4 on JIS-II models); getStatus holds one status per track, 0 for success or 201 to 204
 * for a track that was not read to its end. getInpStatus is 0 for a swipe; other values are
 * statuses of the reader (2001 power on, 2004 power off).
 */
public class MSRDataEvent
{
	private int			m_iInpStatus;
	private String[]	ma_strData;
	private int[]		ma_iStatus;

	public MSRDataEvent( int inpStatus, String[] data, int[] status )
	{
		m_iInpStatus = inpStatus;
		ma_strData = data;
		ma_iStatus = status;
	}

	public int getInpStatus()
	{
		return m_iInpStatus;
	}

	public String[] getData()
	{
		return ma_strData;
	}

	public int[] getStatus()
	{
		return ma_iStatus;
	}
}
