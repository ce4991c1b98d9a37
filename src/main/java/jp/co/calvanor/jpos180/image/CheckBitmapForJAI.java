/*
 * Turns an image file or URL into packed one-bit-per-pixel byte tables held in inherited fields,
 * using Java Advanced Imaging (JAI) to decode, rotate and scale. check stores the compress and
 * rotate flags in inherited fields, normalises the path and picks a loader. The loaders read
 * m_bRotate180 to apply an optional 180-degree turn. createBitData then scales the image to the
 * requested width and aspect ratio, and createData packs its rows into the inherited tables
 * according to m_bMode and m_iColorMode. Load and conversion failures reach the caller as
 * JposException.
 */
package jp.co.calvanor.jpos180.image;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.renderable.ParameterBlock;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.net.URL;

import javax.media.jai.BorderExtender;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.TransposeDescriptor;

import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;

/**
 * Image checker whose constructor choice of m_bSmooth selects bilinear or nearest-neighbour
 * interpolation when createBitData scales.
 */
public class CheckBitmapForJAI extends CheckBitmap implements JposConst,EpsonExtendedConst
{
	public CheckBitmapForJAI() {
		super();
		super.m_bSmooth = true;
	}

	public CheckBitmapForJAI(boolean bSmooth) {
		super();
		super.m_bSmooth = bSmooth;
	}

	/**
	 * Same conversion without the 180-degree rotation.
	 */
	public void check(String strSrcFile,
			int iWidth,
			int iReduction_Point,
			int iDenominator,
			boolean bConpress,
			int iVertical,
			int iHorizontal) throws JposException
	{
		check( strSrcFile,
				iWidth,
				iReduction_Point,
				iDenominator,
				bConpress,
				iVertical,
				iHorizontal,
				false);
	}

	public void check(String strSrcFile,
			int iWidth,
			int iReduction_Point,
			int iDenominator,
			boolean bConpress,
			int iVertical,
			int iHorizontal,
			boolean bRotate180 ) throws JposException
	{
		// Start time for the elapsed-milliseconds line printed once conversion succeeds.
		long sTime = System.currentTimeMillis();
		super.m_bMode = bConpress;
		super.m_bRotate180 = bRotate180;

		PlanarImage objPlanarImage = null;
		String strLower   =  null;
		URL url = null;
		// Lower-cased once from the unmodified path, so the scheme tests below ignore case and are
		// not affected by separator replacement.
		strLower = strSrcFile.toLowerCase();
		// On a '/' separator platform, backslashes become slashes; elsewhere slashes become
		// backslashes unless the path begins with a URL scheme.
		if( ( System.getProperty( "file.separator" ) ).equals( "/" )){
			strSrcFile = strSrcFile.replace('\\', '/');
		}
		else
		{
			if( !strLower.startsWith("http://") && !strLower.startsWith("ftp://") && !strLower.startsWith("file://") ){
				strSrcFile = strSrcFile.replace('/', '\\');
			}
		}

		try{
			// Any http, ftp or file prefix goes through the URL loader; everything else is read as
			// a local file path.
			if( strLower.startsWith("http:") || strLower.startsWith("ftp:") || strLower.startsWith("file:") )	{
				url = new URL(strSrcFile);

				// The proxy is skipped when the server or port is null or empty, and always for
				// file URLs.
				if( super.m_strProxyServer == null || super.m_strProxyServer.equals("")
					|| super.m_strProxyPort == null || super.m_strProxyPort.equals("") || strLower.startsWith("file:") )
				{
					objPlanarImage = getImageForURL( url );
				}
				else
				{
					BmpImageLoader objBmpImageLoader = new BmpImageLoader();
					// A port that is not a decimal integer throws NumberFormatException here,
					// which the generic catch reports as JPOS_E_NOEXIST.
					objBmpImageLoader.setProxySettings(super.m_strProxyServer,
														Integer.parseInt(super.m_strProxyPort),
														super.m_strUserName,
														super.m_strPassword);
					// The proxy loader is configured and given the URL before getImageForURL opens
					// the stream.
					objBmpImageLoader.FormProxyProperties(url);
					objPlanarImage = getImageForURL( url );
				}
			} else
			{
				objPlanarImage = getImage(strSrcFile);
			}
		}catch (JposException e) {
			objPlanarImage = null;
			url = null;
			throw e;
		}
		catch (Exception e) {
			objPlanarImage = null;
			url = null;
			throw JposExceptionEx.getObject ( JposConst.JPOS_E_NOEXIST,"File was not found." );
		}

		try
		{
			createBitData(objPlanarImage,
						 iWidth,
						 iReduction_Point,
						 iDenominator,
						 iVertical,
						 iHorizontal );
		}
		catch (JposException e) {
			objPlanarImage = null;
			url = null;
			throw e;
		}

		System.out.println("Convert Time(JAI) = " + (System.currentTimeMillis() - sTime));

		objPlanarImage = null;
		url = null;
	}

	private PlanarImage getImage( String strFileName ) throws JposException
	{
		PlanarImage dstImage = null;

		// Without the JAI_IMAGE_READER_USE_CODECS system property, the JAI fileload operator is
		// used; with it set to any value, a codec is picked by probing the file.
		if(  ( System.getProperty( "JAI_IMAGE_READER_USE_CODECS" ) ) == null )
		{
			RenderedOp op = null;
			try{
				op =  JAI.create("fileload", strFileName);
			}
			catch (Exception e) {
				dstImage = null;
				throw JposExceptionEx.getObject ( JposConst.JPOS_E_NOEXIST,"File was not found." );
			}

			// Any exception from palette expansion or rotation is reported as extended error 207,
			// unsupported format.
			try { dstImage = convertImage( op ); }
			catch (Exception e) {
				dstImage = null;
				throw JposExceptionEx.getObject(
						JPOS_E_EXTENDED, 207, "The specified file is in an unsupported format.");
			}
		}
		else
		{
			SeekableStream strSeekableStream = null;
			try{
				strSeekableStream = new FileSeekableStream( strFileName );
				String[] decoderNames = ImageCodec.getDecoderNames(strSeekableStream);
				// No registered codec recognises the header, so the format is rejected with
				// extended error 207.
				if (decoderNames.length == 0) {
					throw JposExceptionEx.getObject ( JposConst.JPOS_E_EXTENDED,207,"The specified file is in an unsupported format." );
				}
				System.out.println(decoderNames[0]);
				// When several decoders match, the first listed one is used.
				ImageDecoder codec		= ImageCodec.createImageDecoder(decoderNames[0], strSeekableStream, null);

				dstImage = PlanarImage.wrapRenderedImage(codec.decodeAsRenderedImage());
				// Copying the pixels into a BufferedImage detaches the result from the stream that
				// the finally block closes.
				dstImage = PlanarImage.wrapRenderedImage(dstImage.getAsBufferedImage());
				if( super.m_bRotate180 )
				{
					dstImage = getRotate180Data( dstImage );
				}
			}
			catch (JposException e) {
				dstImage = null;
				throw e;
			}
			catch (Exception e) {
				dstImage = null;
				throw JposExceptionEx.getObject ( JposConst.JPOS_E_NOEXIST,"File was not found." );
			}
			finally {
				try
				{
					if( strSeekableStream != null ) strSeekableStream.close();
				}
				catch (Exception ex) {}
			}
		}

		return dstImage;
	}

	private PlanarImage getImageForURL( URL url) throws JposException
	{
		PlanarImage dstImage = null;

		SeekableStream strSeekableStream = null;
		FilterInputStream fltrInputStream = null;
		try
		{
			// Both the raw stream and its seekable wrapper are closed in the finally block, each
			// in its own try so one failure does not skip the other.
			fltrInputStream = new DataInputStream(url.openStream());
			// Passing true requests a stream that can seek backwards, so decoder probing can be
			// followed by decoding from the start.
			strSeekableStream = SeekableStream.wrapInputStream(fltrInputStream, true);

			String[] decoderNames = ImageCodec.getDecoderNames(strSeekableStream);
			if (decoderNames.length == 0) {
				throw JposExceptionEx.getObject ( JposConst.JPOS_E_EXTENDED,207,"The specified file is in an unsupported format." );
			}
			System.out.println(decoderNames[0]);
			ImageDecoder codec		= ImageCodec.createImageDecoder(decoderNames[0], strSeekableStream, null);

			dstImage = PlanarImage.wrapRenderedImage(codec.decodeAsRenderedImage());
			dstImage = PlanarImage.wrapRenderedImage(dstImage.getAsBufferedImage());
		}
		catch (JposException e) {
			dstImage = null;
			throw e;
		}
		catch (Exception e) {
			dstImage = null;
			throw JposExceptionEx.getObject ( JposConst.JPOS_E_NOEXIST,"File was not found." );
		}
		finally {
			try
			{
				if( fltrInputStream != null ) fltrInputStream.close();
			}
			catch (Exception ex) {}
			try
			{
				if( strSeekableStream != null ) strSeekableStream.close();
			}
			catch (Exception ex) {}
		}

		// Rotation runs after the streams are closed, on the in-memory copy made above.
		if( super.m_bRotate180 )
		{
			dstImage = getRotate180Data( dstImage );
		}

		return dstImage;
	}

	private PlanarImage convertImage( PlanarImage objPlanarImage )
	{
		PlanarImage	dstImage = null;
		dstImage = objPlanarImage;

		// A palette image is expanded to three RGB bands: each band is a lookup table indexed by
		// palette entry, so index i becomes (reds[i], greens[i], blues[i]).
		if( objPlanarImage.getColorModel() instanceof IndexColorModel )
		{
			IndexColorModel icm;
			icm = (IndexColorModel)objPlanarImage.getColorModel();
			byte[][] table    = new byte[3][icm.getMapSize()];
			icm.getReds(   table[ 0 ]);
			icm.getGreens( table[ 1 ]);
			icm.getBlues(  table[ 2 ]);
			LookupTableJAI lookup = new LookupTableJAI(table);
			dstImage = JAI.create("lookup", objPlanarImage, lookup);
		}

		if( super.m_bRotate180 )
		{
			dstImage = getRotate180Data( dstImage );
		}

		return dstImage;
	}

	private PlanarImage getRotate180Data( PlanarImage dstImage )
	{
		PlanarImage srcImage = dstImage;
		ParameterBlock param = new ParameterBlock();

		param.addSource( srcImage );
		param.add( TransposeDescriptor.ROTATE_180 );

		// JAI transpose with ROTATE_180 flips the image both horizontally and vertically.
		dstImage = JAI.create("transpose",param, null);

		return dstImage;
	}

	/**
	 * Computes the target size from the width, reduction fraction and pixel pitch, scales only
	 * when that size differs, then hands a BufferedImage to createData.
	 */
	private void createBitData(PlanarImage dstImage,
			int iWidth,
			int iReduction_Point,
			int iDenominator,
			int iVertical,
			int iHorizontal) throws JposException
	{
		BufferedImage bi				= null;
		int iOrgWidth					= 0;
		int iOrgHeight					= 0;
		int iAfterWidth				= 0;
		int iAfterHeight				= 0;

		// Any exception in this block, including a null image, reaches the caller as
		// JPOS_E_NOEXIST.
		try
		{
			iOrgWidth = dstImage.getWidth();
			// A negative width means the original width
			if( iWidth < 0 )
			{
				iWidth = iOrgWidth;
			}
			iOrgHeight = dstImage.getHeight();

			if( iOrgWidth <= 0 || iOrgHeight <= 0)
			{
				throw JposExceptionEx.getObject ( JposConst.JPOS_E_EXTENDED,207,"The specified file is in an unsupported format." );
			}
		}
		catch (Exception e) {
			throw JposExceptionEx.getObject ( JposConst.JPOS_E_NOEXIST,"File was not found." );
		}

		// Scaling is considered when a positive width is requested, the reduction numerator
		// exceeds 1, or the vertical and horizontal values differ.
		if( (iWidth > 0) || (iReduction_Point > 1) || (iVertical != iHorizontal) )
		{
			iOrgWidth		= dstImage.getWidth();
			iOrgHeight		= dstImage.getHeight();

			if(iVertical != iHorizontal)
			{
				// Corrects the aspect ratio by stretching the height by iHorizontal/iVertical,
				// e.g. a height of 100 with horizontal 180 and vertical 360 becomes 50.
				iOrgHeight = (int)((long)iOrgHeight * iHorizontal * 100000L / (iVertical * 100000));
			}

			if( iWidth > 0 )
			{
				// The ratio is fixed point with four decimals, e.g. width 200 from 400 gives 5000;
				// a 300-pixel height then becomes 300*5000*1/(10000*1) = 150.
				int iRatio = iWidth * 10000 / iOrgWidth;
				iAfterWidth		= iWidth;
				iAfterHeight	= ((iOrgHeight) * iRatio * iReduction_Point) / (10000 * iDenominator);
				if( iAfterHeight == 0 )
				{
					iAfterHeight = 1;
				}
			}
			else
			{
				// The width is multiplied and divided by the same reduction value, so it stays at
				// the original width, while the height becomes
				// height*iReduction_Point/iDenominator, e.g. 80*1/2 = 40.
				int iAfterWidth2	= (iOrgWidth) * iReduction_Point;
				int iAfterHeight2	= (iOrgHeight) * iReduction_Point;

				iAfterWidth		= iAfterWidth2 / iReduction_Point;
				iAfterHeight	= iAfterHeight2 / iDenominator;
				if( iAfterWidth == 0 )
				{
					iAfterWidth = 1;
				}
				if( iAfterHeight == 0 )
				{
					iAfterHeight = 1;
				}
			}

			if( !(iAfterWidth == dstImage.getWidth() && iAfterHeight == dstImage.getHeight()) )
			{
				// 幅・高さを小数点数の比率に変換
				float A_width = (float)iAfterWidth / (float)dstImage.getWidth();
				float A_height = (float)iAfterHeight / (float)dstImage.getHeight();

				ParameterBlock param = new ParameterBlock();
				param.addSource( dstImage );
				param.add( A_width );
				param.add( A_height );
				param.add(0.0F);
				param.add(0.0F);

				{
					// Interpolation type 1 is bilinear and 0 is nearest neighbour in JAI.
					if(super.m_bSmooth)
					{
						Interpolation interpolation = Interpolation.getInstance(1);
						param.add(interpolation);
					}
					else
					{
						Interpolation interpolation = Interpolation.getInstance(0);
						param.add(interpolation);
					}
				}

				// Border extender type 1 copies edge pixels outward, so bilinear sampling at the
				// image edges does not pull in zero pixels.
				RenderingHints hints = new RenderingHints(JAI.KEY_BORDER_EXTENDER,BorderExtender.createInstance(1));
				dstImage = JAI.create("scale", param, hints);
			}
		}
		bi = dstImage.getAsBufferedImage();

		try
		{
			createData( bi );
		}
		catch (Exception e)
		{
			throw JposExceptionEx.getObject ( JposConst.JPOS_E_NOEXIST,"File was not found." );
		}
	}

	/**
	 * Fills the inherited byte tables one row per pixel row, with each byte holding eight pixels,
	 * the leftmost in bit 7.
	 */
	private void createData(BufferedImage strImage )
	{

		super.m_iBmpWidth = strImage.getWidth();
		super.m_iBmpHeight = strImage.getHeight();
		int width = super.m_iBmpWidth ;
		int height = super.m_iBmpHeight;

		int[] mGrayScaleTable = new int[width * height];

		super.m_iWidth = 0;
		if( ( super.m_iBmpWidth % 8 ) != 0 )
		{
			super.m_iWidth = 1;
		}
		// Bytes per row is the width divided by 8, rounded up, e.g. a width of 203 gives 25 + 1 =
		// 26.
		super.m_iWidth = ( super.m_iBmpWidth / 8 ) + super.m_iWidth;
		super.m_iHeight = super.m_iBmpHeight;

		int x, y;

		super.m_maBlackTeble = new byte[super.m_iHeight][super.m_iWidth];

		// Monochrome path used when m_bMode is false and m_iColorMode is 0; every other
		// combination takes the three-plane path below.
		if(( super.m_bMode == false) && ( super.m_iColorMode == 0 ) )
		{
			for( y = 0; y < super.m_iHeight; y++)
			{
				for( x = 0; x < super.m_iWidth; x++)
				{
					int a = 0;

					for(int z = 0; z < 8 ;z++)
					{
						// Pixels beyond the image width in the last byte leave their bits at zero.
						if( z + (x*8) < super.m_iBmpWidth )
						{
							int color = strImage.getRGB(z + (x*8), y);
							int ret;
							ret = super.checkMono(color,0);
							a  |= ret << (7-z);
						}
					}

					// Maps values 128 to 255 onto -128 to -1 so the stored byte keeps the same bit
					// pattern.
					if( a> 127)
					{
						a = (a -256);
					}

					super.m_maBlackTeble[y][x] = (byte)a;
				}
			}
		}
		else
		{
			int cx = 0;
			int cy = 0;

			//Black and White
			super.m_maBlackTeble1 = new byte[super.m_iHeight][super.m_iWidth];
			//Red
			super.m_maColorTeble = new byte[super.m_iHeight][super.m_iWidth];

			int mono = 0;
			int color = 0;
			int black = 0;

			for( y = 0; y < super.m_iHeight; y++)
			{
				// m_iCounter is set once per row, before that row's checkMono calls. It alternates
				// 0 and 1 when m_iColorFilter is 1, and 0 and 2 otherwise.
				if(super.m_iColorFilter == 1)
					{super.m_iCounter = y % 2;}
				else
					{super.m_iCounter = y % 2 * 2;}

				for( x = 0; x < super.m_iWidth; x++)
				{
					mono = 0;
					black = 0;
					color = 0;

					for(int z = 0; z < 8 ;z++)
					{
						if( z + (x*8) < super.m_iBmpWidth )
						{
							cx = z + (x*8);
							cy = y;

							int pixel = strImage.getRGB(cx, cy);

							int ret;
							int l = 0;
							int m = 0;

							// The threshold comes from m_iStandardData, indexed by row modulo 8
							// and bit position, so the pattern repeats every eight rows and eight
							// columns.
							ret = super.checkMono(pixel,super.m_iStandardData[y%8][z]);

							l = 0;
							// The color and black planes take their bits from m_iColor and
							// m_iBlack, read after checkMono has run for this pixel. The mono
							// plane uses checkMono's return value.
							m = super.m_iColor;
							l = m;
							color |= l << (7-z);

							m = super.m_iBlack;
							l = 0;
							l = m;
							black |= l << (7-z);

							m = ret;
							l = 0;
							l = m;
							mono |= l << (7-z);

						}
					}
					if( mono> 127)
					{
						mono = (mono -256);
					}

					super.m_maBlackTeble[y][x] = (byte)mono;

					if( color> 127)
					{
						color = (color - 256);
					}

					super.m_maColorTeble[y][x] = (byte)color;
					if( black> 127)
					{
						black = (black - 256);
					}

					super.m_maBlackTeble1[y][x] = (byte)black;
				}
			}
		}
	}
}
