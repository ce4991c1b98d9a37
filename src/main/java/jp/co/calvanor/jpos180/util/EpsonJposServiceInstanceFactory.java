/*
 * Creates the service object for a JavaPOS logical device by reading serviceClass from the
 * JposEntry, loading that class by name, building it through its public no-argument constructor
 * and handing it the entry. Trace settings are loaded once into static state shared by all factory
 * instances under the class lock. If that succeeds, the service class is replaced by a trace
 * service chosen by the entry's deviceCategory. The method reports its failures as JposException
 * with JPOS_E_NOSERVICE.
 */
package jp.co.calvanor.jpos180.util;

import java.lang.reflect.Constructor;

import jp.co.calvanor.jposcommon.EpsonJposServiceInstance;
import jp.co.calvanor.jposcommon.trace.BaseTraceOutput;
import jp.co.calvanor.jposcommon.trace.EpsonTraceProperties;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public class EpsonJposServiceInstanceFactory implements JposServiceInstanceFactory
{
	/**
	 * Outcomes of loading the trace settings; m_iResult holds one of them, and the switch below
	 * picks its path by it.
	 */
	private static final int	SERVICE_NORMAL	= 0;		// 通常処理
	private static final int	SERVICE_TRACE	= 1;		// トレースあり
	private static final int	SERVICE_ERROR	= 2;		// 読み込みエラー

	/**
	 * Shared by every factory instance and written only inside the class-lock block; it stays
	 * SERVICE_NORMAL until loading has been attempted.
	 */
	private static int m_iResult;
	/**
	 * It is assigned before getTraceProperties runs, so a failure after construction still leaves
	 * it non-null, and later calls reuse the stored m_iResult without trying again.
	 */
	private static EpsonTraceProperties	m_epsonTraceProperties = null;

	static {
		m_iResult = SERVICE_NORMAL;
	}

    public synchronized JposServiceInstance createInstance( String logicalDeviceName, JposEntry jposEntry )
    throws JposException {

        // 設定の獲得
        if( !jposEntry.hasPropertyWithName( "serviceClass" )) {
            throw new JposException( JposConst.JPOS_E_NOSERVICE, "" );
        }

        // サービスクラスの取得
        String servic_class_name = (String)jposEntry.getPropertyValue( "serviceClass" );
		Object traceCls = null;

		//////////////////////////////////////////////////////////////////////////////////
        // トレース情報の読み込み
        //////////////////////////////////////////////////////////////////////////////////
		int iResult;
		// The method's own lock covers only this factory object, so the static trace state also
		// needs the class lock.
		synchronized (EpsonJposServiceInstanceFactory.class) {
		if (null == m_epsonTraceProperties) {

			try {

				m_epsonTraceProperties = new EpsonTraceProperties();
				m_epsonTraceProperties.getTraceProperties();
				// The properties must reach BaseTraceOutput before openStream, and m_iResult
				// becomes SERVICE_TRACE only after both calls succeed.
				BaseTraceOutput.setProperties(m_epsonTraceProperties);
				BaseTraceOutput.openStream();
                m_iResult = SERVICE_TRACE;


			} catch (JposException e) {

				// トレース設定がない場合は通常処理
                m_iResult = SERVICE_NORMAL;
			} catch (Exception e) {

                m_iResult = SERVICE_ERROR;
			}
		}
		// Copied while the lock is held, so the switch works on one consistent value.
		iResult = m_iResult;
		}

		//////////////////////////////////////////////////////////////////////////////////
        // トレース情報の書き込み
        //////////////////////////////////////////////////////////////////////////////////
		switch (iResult) {

			case SERVICE_NORMAL:
                break;

			// Success
			case SERVICE_TRACE:
				// Any exception while reading or matching deviceCategory is swallowed and keeps
				// the configured serviceClass in use, as does a category not listed below.
				try {

					String deviceCategory
                    = (String)jposEntry.getPropertyValue("deviceCategory");

					if(deviceCategory.equals("POSPrinter")){
						servic_class_name
                        = "jp.co.calvanor.jposcommon.trace.POSPrinterTraceService";
					}
					else if(deviceCategory.equals("LineDisplay")){
						servic_class_name
                        = "jp.co.calvanor.jposcommon.trace.DisplayTraceService";
					}
					else if(deviceCategory.equals("CashDrawer")){
						servic_class_name
                        = "jp.co.calvanor.jposcommon.trace.DrawerTraceService";
					}
					else if(deviceCategory.equals("MICR")){
						servic_class_name
                        = "jp.co.calvanor.jposcommon.trace.MICRTraceService";
					}
					else if(deviceCategory.equals("Scanner")){
						servic_class_name
                        = "jp.co.calvanor.jposcommon.trace.ScannerTraceService";
					}
					else if(deviceCategory.equals("MSR")){
						servic_class_name
                        = "jp.co.calvanor.jposcommon.trace.MSRTraceService";
					}
					else if(deviceCategory.equals("Keylock")){
						servic_class_name
                        = "jp.co.calvanor.jposcommon.trace.KeylockTraceService";
					}
					else if(deviceCategory.equals("HardTotals")){
						servic_class_name
                        = "jp.co.calvanor.jposcommon.trace.TotalsTraceService";
					}
					else if(deviceCategory.equals("CheckScanner")){
						servic_class_name
                        = "jp.co.calvanor.jposcommon.trace.CheckScannerTraceService";
					}
					else if(deviceCategory.equals("CAT")){
						servic_class_name
                        = "jp.co.calvanor.jposcommon.cat.CATTraceService";
					}
				} catch (Exception e1) {
					// 処理なし
				}
				break;

			// Failure
			case SERVICE_ERROR:
				// トレース設定の読み込みまたはストリームのオープンに失敗
				throw new JposException(JposConst.JPOS_E_NOSERVICE, "Property or stream open error.");
		}

		// インスタンスの生成
        try {

            // The class must have a public no-argument constructor and implement
            // EpsonJposServiceInstance. A failure in lookup, construction, the cast or setEntry is
            // reported only as JPOS_E_NOSERVICE, and its cause is dropped.
            Class cls = Class.forName( servic_class_name );

            // 引数なしコンストラクタを利用
			Class[] paramCls = new Class[0];
            Constructor cons = cls.getConstructor(paramCls);

			// 引数なし
			Object[] params = new Object[0];
            EpsonJposServiceInstance instance = (EpsonJposServiceInstance)cons.newInstance(params);

			// 設定をインスタンスへ通知
			instance.setEntry( jposEntry );

			return( instance );
        }
        catch( Exception e ) {
            // サービスクラスを生成できない場合
            throw new JposException( JposConst.JPOS_E_NOSERVICE,  "Could not create service instance." );
        }
    }
}
