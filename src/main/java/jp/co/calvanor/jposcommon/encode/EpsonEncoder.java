package jp.co.calvanor.jposcommon.encode;

import java.nio.charset.Charset;

/**
 * Encoders for the code page names "Epson<charset>" of Page254UseCode and Page255UseCode: the name
 * after the prefix is a Java charset.
 */
public class EpsonEncoder implements IEpsonEncoderBase
{
	private static final String PREFIX = "Epson";

	private final Charset m_Charset;

	private EpsonEncoder( Charset charset )
	{
		m_Charset = charset;
	}

	public static IEpsonEncoderBase CreateEncoder( String codePageName )
	{
		return new EpsonEncoder(Charset.forName(codePageName.substring(PREFIX.length())));
	}

	public static byte[] getBytes( String text, IEpsonEncoderBase encoder )
	{
		return text.getBytes(((EpsonEncoder)encoder).m_Charset);
	}
}
