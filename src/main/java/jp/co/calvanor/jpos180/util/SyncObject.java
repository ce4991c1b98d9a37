package jp.co.calvanor.jpos180.util;

/**
 * The class for synchronization between threads.
 */
public class SyncObject {

    public boolean waitFlag = false;

    public SyncObject(){

    }

    // Wait until notified, unless already notified

    public synchronized void waiting(){
        // The flag is checked under the lock, so a setNotify that ran first is not lost.
        if(waitFlag){
            return;
        }

        try{
            while(!waitFlag){
                wait();
            }
        }
        catch(InterruptedException e){
            Thread.currentThread().interrupt();
        }
    }

    // Wait until notified or timeout, unless already notified

    public synchronized void waiting(long timeLimit){
        if(waitFlag){
            return;
        }

        try{
            // A limit of 0 waits with no timeout, as Object.wait does.
            wait(timeLimit);
        }
        catch(Exception e){
        }
    }

    public synchronized void setNotify(){
        // The flag is never cleared, so every later waiting() returns at once. notify wakes only
        // one thread.
        waitFlag = true;
        notify();
    }
}
