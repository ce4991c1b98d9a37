package jp.co.calvanor.jpos180.image;

import java.awt.Image;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;

import javax.imageio.ImageIO;

import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;

/**
 * Loads a BMP image (which the AWT Toolkit cannot decode) from a file, a URL or a stream, and
 * sets the JVM's proxy for a URL.
 */
public class BmpImageLoader implements JposConst
{
	private String m_strProxyHost = null;
	private int m_iProxyPort = 0;
	private String m_strUserName = null;
	private String m_strPassword = null;

	public BmpImageLoader() {
	}

	public void setProxySettings(String strHost, int iPort, String strUserName, String strPassword) {
		m_strProxyHost = strHost;
		m_iProxyPort = iPort;
		m_strUserName = strUserName;
		m_strPassword = strPassword;
	}

	/**
	 * Makes the URL machinery use the proxy for the protocol of the URL (http or ftp), with the
	 * user and password when a user is given.
	 */
	public void FormProxyProperties(URL url) {
		if (m_strProxyHost == null || m_strProxyHost.equals("")) {
			return;
		}
		String strProtocol = url.getProtocol().toLowerCase();
		System.setProperty(strProtocol + ".proxyHost", m_strProxyHost);
		System.setProperty(strProtocol + ".proxyPort", String.valueOf(m_iProxyPort));
		if (m_strUserName != null && !m_strUserName.equals("")) {
			final PasswordAuthentication objAuth = new PasswordAuthentication(m_strUserName,
					(m_strPassword == null ? "" : m_strPassword).toCharArray());
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return getRequestorType() == RequestorType.PROXY ? objAuth : null;
				}
			});
		}
	}

	/**
	 * Loads a BMP from a local path or an http/ftp/file URL.
	 */
	public Image getImage(String strFile) throws JposException {
		String strLower = strFile.toLowerCase();
		InputStream objStream = null;
		try {
			if (strLower.startsWith("http:") || strLower.startsWith("ftp:") || strLower.startsWith("file:")) {
				URL url = new URL(strFile);
				FormProxyProperties(url);
				objStream = url.openStream();
			} else {
				objStream = new FileInputStream(strFile);
			}
		} catch (IOException e) {
			throw JposExceptionEx.getObject(JPOS_E_NOEXIST, "File was not found.");
		}
		try {
			return getImage(new DataInputStream(objStream));
		} catch (IOException e) {
			throw JposExceptionEx.getObject(JPOS_E_EXTENDED, 207, "The specified file is in an unsupported format.");
		} finally {
			try {
				objStream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Decodes a BMP (1, 4, 8 or 24 bits per pixel) from the stream.
	 */
	public Image getImage(DataInputStream objStream) throws IOException {
		Image objImage = ImageIO.read(objStream);
		if (objImage == null) {
			throw new IOException("Not a BMP image.");
		}
		return objImage;
	}
}
