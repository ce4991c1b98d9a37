/*
 * Wraps a TCP client socket to a host and port fixed at construction, with a read timeout applied
 * when it connects. connect must run before getOutputStream or getInputStream, because both use
 * the socket it creates. shutdown discards pending input, closes the streams those getters stored
 * and then the socket, and clears all three fields.
 */
package jp.co.calvanor.jpos180.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class EnetTCPIPPort
{
    // ********************************************************************************
    // Reference Definition
    // ********************************************************************************
    /**
     * TCP
     */
    public Socket m_tcpSocket = null;

    /**
     * Output stream for data transmission
     */
    DataOutputStream m_outputStream = null;

    /**
     * Input stream for data reception
     */
    DataInputStream m_inputStream = null;

    /**
     * Host name
     */
    private String m_strHostName = null;

    /**
     * Port number
     */
    private int m_iPortNum = 0;

    /**
     * Communication timeout
     */
    private int m_iTimeOut = 0;

    // ********************************************************************************
    // Constructor
    // ********************************************************************************
    /**
     ****************************************************************************
     * Initialize the members.
     ****************************************************************************
     */
    public EnetTCPIPPort(String hostName, int portNum, int timeout)
    {
        // member initialization
        m_strHostName = hostName;
        m_iPortNum = portNum;
        m_iTimeOut = timeout;
    }

    // ********************************************************************************
    // Method
    // ********************************************************************************
    /**
     ****************************************************************************
     * Open the socket if not yet opened and set its read timeout.
     * 
     * @throws UnknownHostException
     * @throws IOException
     ****************************************************************************
     */
    public void connect() throws UnknownHostException, IOException {
        // While a socket exists, a second call to connect keeps the open socket and does not apply
        // new settings.
        if (m_tcpSocket == null) {
            try {
                m_tcpSocket = new Socket(m_strHostName, m_iPortNum);
                // Per Socket.setSoTimeout the value is in milliseconds. Zero means reads block
                // with no limit, and a positive value makes a blocked read throw
                // SocketTimeoutException, which is an InterruptedIOException.
                m_tcpSocket.setSoTimeout(m_iTimeOut);
            } catch (UnknownHostException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            }
        }
    }

    /**
     ****************************************************************************
     * Fetch the output stream for data transmission from the Socket.
     * 
     * @return
     * @throws IOException
     ****************************************************************************
     */
    public OutputStream getOutputStream() throws IOException {
        try {
            // Each call wraps the socket stream in a new DataOutputStream and replaces the stored
            // one, so shutdown closes only the latest wrapper. If connect has not created the
            // socket, this throws NullPointerException.
            m_outputStream = new DataOutputStream(m_tcpSocket.getOutputStream());
            return m_outputStream;
        } catch (IOException e) {
            throw e;
        }

    }

    /**
     ****************************************************************************
     * Fetch the input stream for data reception from the Socket.
     * 
     * @return
     * @throws IOException
     ****************************************************************************
     */
    public InputStream getInputStream() throws IOException {
        try {
            // As with the output side, each call replaces the stored wrapper, and it needs the
            // socket from connect.
            m_inputStream = new DataInputStream(m_tcpSocket.getInputStream());
            return m_inputStream;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     ****************************************************************************
     * Close socket.
     ****************************************************************************
     */
    public void shutdown() {
        if (m_tcpSocket != null) {
            try {
            	// Pending bytes are read and thrown away before closing. One read may take fewer
            	// bytes than available reported.
            	if(m_inputStream.available() > 0)
            	{
            		byte[] tmp = new byte[m_inputStream.available()];
            		m_inputStream.read(tmp);
            	}
                // Each close has its own try, so a failure here does not stop the later closes.
                // That includes a null stream when getInputStream was never called.
                m_inputStream.close();
            } catch (Exception e) {

            }

            // This is skipped silently if getOutputStream was never called, since the null
            // stream's exception is caught.
            try {
                m_outputStream.close();
            } catch (Exception e) {

            }

            try {
                m_tcpSocket.close();
            } catch (Exception e) {

            }

            // Clearing the socket lets a later connect open a fresh one, because connect only
            // creates a socket when this field is null.
            m_inputStream = null;
            m_outputStream = null;
            m_tcpSocket = null;
        }
    }
}
