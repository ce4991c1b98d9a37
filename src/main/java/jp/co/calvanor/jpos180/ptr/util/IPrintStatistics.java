/*
 * Read-only counters of characters, line feeds, printed lines, cuts and stamp fires.
 */
package jp.co.calvanor.jpos180.ptr.util;

/**
統計カウント用インタフェース
*/

public interface IPrintStatistics {
	public int getChars();
	
	public int getLineFeed();

	public int getLinePrint();

	public int getPaperCut();

	public int getStampFire();
}
