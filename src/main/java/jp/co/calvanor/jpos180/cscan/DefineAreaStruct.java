/*
 * Holds a map mode number and an area rectangle, created empty.
 */
package jp.co.calvanor.jpos180.cscan;

import java.awt.Rectangle;

/**
 * データ範囲を保存する構造体
 */
public class DefineAreaStruct {

	/// mapmode
	public int iMapMode;

	/// 矩形座標.
	public Rectangle rectArea;

	/**
	 * デフォルト構築
	 */
	public DefineAreaStruct() {
		rectArea = new Rectangle();
	}
}
