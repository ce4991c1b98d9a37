/*
 * Extends the bar-code builder contract with a create overload taking raw bytes and a code-page
 * setter.
 */
package jp.co.calvanor.jpos180.ptr.util;

import jpos.JposException;

/*!
2次元バーコード作成クラスインタフェース
*/
public interface ICreate2DimensionalBarCode extends ICreateBarCode{
	public abstract byte[] create( byte[] data,int symbology,int height,int width,int Alignment) throws JposException ;
	public abstract void setCodePage(int JposEscCodePage);
}
