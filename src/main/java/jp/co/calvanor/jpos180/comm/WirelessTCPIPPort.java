/*
 * Holds one TCP socket to a fixed host and port, with a read timeout. connect opens the socket
 * only if none is open and applies the timeout. The stream getters wrap the socket's streams and
 * keep the wrappers for shutdown, so they need connect first. shutdown drains unread input, closes
 * both streams and the socket while ignoring errors, and clears the fields so that connect can
 * open a new socket.
 */
package jp.co.calvanor.jpos180.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class WirelessTCPIPPort {
    
    public  Socket                        m_tcpSocket = null;
    
    DataOutputStream                    m_outputStream = null;
    DataInputStream                        m_inputStream = null;
    
    private String                        m_strHostName = null;
    private int                            m_iPortNum = 0;
    /**
     * Passed to setSoTimeout in milliseconds; Java treats 0 as no timeout, so reads block until
     * data arrives.
     */
    private int                            m_iTimeOut = 0;    
    
    public WirelessTCPIPPort(String strHost,int iPort,int iTimeOut) {
        m_strHostName = strHost;
        m_iPortNum = iPort;
        m_iTimeOut = iTimeOut;
                
        return;        
    }
    
    public void connect() throws UnknownHostException, IOException {

        // Calling connect again while a socket is held does nothing.
        if (m_tcpSocket == null)    {
            try {
                m_tcpSocket = new Socket(m_strHostName,m_iPortNum);
                m_tcpSocket.setSoTimeout(m_iTimeOut);
            } catch (UnknownHostException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            }
        }
        
        return;
    }
    
    public OutputStream getOutputStream() throws IOException {
        try {
            // Each call makes a new wrapper and replaces the one kept for shutdown.
            m_outputStream = new DataOutputStream(m_tcpSocket.getOutputStream());
        } catch (IOException e) {
            throw e;
        }
        return m_outputStream;
    }
    
    public InputStream getInputStream() throws IOException {
        try {
            m_inputStream = new DataInputStream(m_tcpSocket.getInputStream());
        } catch (IOException e) {
            throw e;
        }
        return m_inputStream;
    }
    
    public void shutdown() {
        
        if(m_tcpSocket != null)    {
            
            try  { 
                // Only the bytes available now are drained, and a single read may take fewer than
                // that.
                if( m_inputStream.available() > 0 )    {
                    byte[] buf = new byte[m_inputStream.available()];
                    m_inputStream.read(buf);
                }
                
                // Each close has its own catch, so an error on one stream, or a stream that was
                // never fetched, still lets the rest be closed.
                m_inputStream.close(); 
            } catch(Exception e)    { 
            }
            
            try  { 
                m_outputStream.close(); 
            } catch(Exception e)    { 
            }
            
            try  {
                m_tcpSocket.close();   
            } catch(Exception e)    { 
            }
            
            // Nulling the socket lets a later connect open a new one.
            m_inputStream = null;
            m_outputStream = null;
            m_tcpSocket = null;
        }
    }
}
