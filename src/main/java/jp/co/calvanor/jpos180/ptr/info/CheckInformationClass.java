package jp.co.calvanor.jpos180.ptr.info;

/**
 * クラス名を取得するクラス
 */
class CheckInformationClass {

	/**
	 * 装置名
	 */
	private final static String g_strDeviceName[] = {

		""
		,""
		,""
		,""
		,""
		,""
		,""
		,""
		,""
		,""
		,""
		,""
		,""
		,""

		,""
		,""
		,""
		,""
		,""
		,""
		,""
		,""
		,""
		,""
		,""
		,""
		,""
		,""
		,""

	};

	/**
	 * インフォメーションクラス名
	 */
	private final static String g_strDeviceClassName[] = {

		"H3000RInfo"
		,""
		,"H6000Info"
		,""
		,"J2000Info"
		,"J2100Info"
		,"J8000Info"
		,"L90Info"
		,"T285Info"
		,""
		,""
		,""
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
