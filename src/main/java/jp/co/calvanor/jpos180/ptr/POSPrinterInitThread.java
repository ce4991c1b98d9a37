/*
 * Runs a printer initialization on a worker thread: startThread stores the PrinterInfo and ID,
 * sets the work flag and notifies, while threadAction waits on the same monitor until that flag is
 * set, then calls startInitData with that ID.
 */
package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.info.PrinterInfo;
import jp.co.calvanor.jposcommon.EpsonJposThread;

public class POSPrinterInitThread  extends EpsonJposThread{
    boolean m_bWork = false;
    int m_iInitID = 0;
    PrinterInfo m_PrinterInfo;

    //thread起動
    public synchronized void startThread(PrinterInfo PrinterInfo,int iInitID){
        m_bWork = true;
        m_PrinterInfo = PrinterInfo;
        m_iInitID = iInitID;
        this.notify();
    }
    
     //スレッドで実行させるコードを記述する。
     protected void threadAction(){
         synchronized (this){
             while(!m_bWork){
                 try{
                     wait();
                 }catch(Exception e){
                     // Any exception from the wait ends the action without initializing.
                     return;
                 }
             }
         }
         try{
             m_PrinterInfo.startInitData(m_iInitID);
         }catch(Exception e){
         }
         m_bWork = false;
     }


}
