package jp.co.calvanor.jpos180.disp.util;

import jp.co.calvanor.jpos180.util.ByteArrayForDisplay;

/**
 * This is the class that is used for storing the return values.  
 *
 */
//--------------------------------------------------------------------------------------------------
public class ReturnData
{
   // For retaining the return values
   public ByteArrayForDisplay  ma_byteData = null;
   public int                  m_iCursorColumn = 0;
   public int                  m_iCursorRow = 0;

   /**
    * The array is held, not copied, so bytes appended through this object also appear in the
    * caller's ByteArrayForDisplay.
    */
   public ReturnData(ByteArrayForDisplay ByteData, int iColumn, int iRow)
   {
      ma_byteData = ByteData;
      m_iCursorColumn = iColumn;
      m_iCursorRow = iRow;
   }

   public void append(byte[] b)
   {
      ma_byteData.append(b);
   }

   public void append(byte b)
   {
      ma_byteData.append(b);
   }

   public void append(int b)
   {
      ma_byteData.append(b);
   }

}
