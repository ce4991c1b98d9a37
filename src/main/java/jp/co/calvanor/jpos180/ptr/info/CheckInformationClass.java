package jp.co.calvanor.jpos180.ptr.info;

/**
 * クラス名を取得するクラス
 */
class CheckInformationClass {

	/**
	 * 装置名 (jpos.xmlのPhysicalDevice。インフォメーションクラス名からInfoを除いたもの)
	 */
	private final static String g_strDeviceName[] = {

		"H3000R"
		,"H5000II"
		,"H6000"
		,"H6000II"
		,"J2000"
		,"J2100"
		,"J8000"
		,"L90"
		,"T285"
		,"T88II"
		,"T88IIR"
		,"T88III"
		,"T90"
		,"U210A"

		,"U210AR"
		,"U210B"
		,"U210D"
		,"U230"
		,"U675"
		,"U950"
		,"H5200"
		,"J7000"
		,"J7100"
		,"J7500"
		,"J7600"
		,"U220A"
		,"U220B"
		,"U220D"
		,"P60"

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
		for(i = 0; i< g_strDeviceName.length; i++){
			if(g_strDeviceName[i].equals(strName) == true){
				 break;
			}
		}

		if(i == g_strDeviceName.length) return null;

		//クラス名を生成する
		return new String("jp.co.calvanor.jpos180.ptr.info."+ g_strDeviceClassName[i]);

	}
}
