/*
 * Contract for turning bar-code data, symbology, height, width and alignment into printer bytes,
 * with width, height, margin and font accessors.
 */
package jp.co.calvanor.jpos180.ptr.util;

import jpos.JposException;

/*!
バーコード作成クラスのインタフェース
*/
public interface ICreateBarCode{
	public abstract byte[] create( String szDataBar, int nSymbology, int iHeight, int iWidth,int iAlignment ) throws JposException;
	public abstract int getWidth();
	public abstract int getHeight();
	public abstract int getLeftMargin();
	public abstract void setLeftMargin(int leftMargin);
	public abstract int getRightMargin();
	public abstract void setRightMargin(int rightMargin);
	public abstract void setFont(byte bFont);
}
