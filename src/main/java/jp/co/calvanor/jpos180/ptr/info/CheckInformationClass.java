/*
 * Maps a device name to a fully qualified info class name by finding its index in the first array
 * and reading the same index of the second. The two arrays must stay the same length and order,
 * and several names share one class: "TM-T88II" and "TM-T88IIR" both give T88IIInfo.
 */
package jp.co.calvanor.jpos180.ptr.info;

/**
 * クラス名を取得するクラス
 */
class CheckInformationClass {

	/**
	 * 装置名 (jpos.xmlのPhysicalDevice。"TM-" とインフォメーションクラス名からInfoを除いたもの)
	 */
	private final static String g_strDeviceName[] = {

		"TM-H3000R"
		,"TM-H5000II"
		,"TM-H6000"
		,"TM-H6000II"
		,"TM-J2000"
		,"TM-J2100"
		,"TM-J8000"
		,"TM-L90"
		,"TM-T285"
		,"TM-T88II"
		,"TM-T88IIR"
		,"TM-T88III"
		,"TM-T90"
		,"TM-U210A"

		,"TM-U210AR"
		,"TM-U210B"
		,"TM-U210D"
		,"TM-U230"
		,"TM-U675"
		,"TM-U950"
		,"TM-H5200"
		,"TM-J7000"
		,"TM-J7100"
		,"TM-J7500"
		,"TM-J7600"
		,"TM-U220A"
		,"TM-U220B"
		,"TM-U220D"
		,"TM-P60"

	};

	/**
	 * インフォメーションクラス名
	 */
	private final static String g_strDeviceClassName[] = {

		"H3000RInfo"
		,"H5000IIInfo"
		,"H6000Info"
		,"H6000IIInfo"
		,"J2000Info"
		,"J2100Info"
		,"J8000Info"
		,"L90Info"
		,"T285Info"
		,"T88IIInfo"
		,"T88IIInfo"
		,"T88IIIInfo"
		,"T90Info"
		,"U210AInfo"

		,"U210AInfo"
		,"U210BInfo"
		,"U210DInfo"
		,"U230Info"
		,"U675Info"
		,"U950Info"
		,"H5200Info"
		,"J7000Info"
		,"J7100Info"
		,"J7500Info"
		,"J7600Info"
		,"U220AInfo"
		,"U220BInfo"
		,"U220DInfo"
		,"P60Info"

	};

	/**
	 * 引数に対応したクラス名を取得する
	 *
	 * @param strName 装置名
	 *
	 */
	public static String getInformationClass(String strName) {

		//装置名から位置を取得する
		int i;
		// Linear search that stops at the first match.
		for(i = 0; i< g_strDeviceName.length; i++){
			if(g_strDeviceName[i].equals(strName) == true){
				 break;
			}
		}

		// i reaches the array length only when nothing matched. This happens for an unlisted name
		// or null, because equals(null) is false, and the method then returns null.
		if(i == g_strDeviceName.length) return null;

		//クラス名を生成する
		return new String("jp.co.calvanor.jpos180.ptr.info."+ g_strDeviceClassName[i]);

	}
}
