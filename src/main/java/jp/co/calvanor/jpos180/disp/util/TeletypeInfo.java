package jp.co.calvanor.jpos180.disp.util;

import java.util.Vector;

import jp.co.calvanor.jpos180.util.ByteArrayForDisplay;

//--------------------------------------------------------------------------------------------------
public class TeletypeInfo
{
   private int m_iRowPosition;
   private int m_iColumnPosition;

   private int m_iRows;
   private int m_iColumns;
   private int m_iViewportRows;
   private int m_iViewportColumns;
   private int m_iCursorRow;
   private int m_iCursorColumn;
   private int iDataIndex = 0;
   private int m_iCodePage = 0;
   private int m_iAttribute = 0;

   private String m_strDisplayData;
   CellData[][] m_ViewportData;

   //For use when parsing the data from the host
   int m_iRow = 0;
   int m_iColumn = 0;

   boolean m_bBoldMode = false;
   boolean m_bReverseMode = false;
   boolean m_bKanjiJ = false;
   boolean m_bKanjiC = false;

   private int m_iViewportRowPos;
   private int m_iViewportColumnPos;
   
   //Byte to be send for 1 cell
   protected Vector  m_vByteVector = new Vector(0);

   //If true, style sequences are parsed even without a leading <ESC>
   protected boolean m_bStyleChange = false;
   
   /**
    * Sets the viewport position and size
    */
//--------------------------------------------------------------------------------------------------
   public void setViewportSize( int iRowPos, int iColumnPos, int iRows, int iColumns)
   {
      m_iViewportRowPos = iRowPos;
      m_iViewportColumnPos = iColumnPos;
      m_iViewportRows = iRows;
      m_iViewportColumns = iColumns;
   }

   /**
    * Setting the window position
    */
//--------------------------------------------------------------------------------------------------
   public void setWindowData(int iRowPos, int iColumnPos, CellData[][] cddata)
   {
      m_iRows = iRowPos;
      m_iColumns = iColumnPos;
      // setViewportSize must run first, because the copy is sized from the viewport rows and
      // columns. cddata must reach the row and column offsets plus those sizes. Each cell is a new
      // CellData, so the viewport can be rewritten without changing cddata.
      m_ViewportData = new CellData[m_iViewportRows][m_iViewportColumns];
      for(int ii = 0; ii < m_iViewportRows; ii++)
      {
         for(int jj = 0; jj < m_iViewportColumns; jj++)
         {
            m_ViewportData[ii][jj] = new CellData(cddata[ii + m_iRows][jj + m_iColumns]);
         }
      }
   }
   
   /**
    * Obtaining and setting the text/cursor position
    */
//--------------------------------------------------------------------------------------------------
   public void setData(String strData, int iCursorRow, int iCursorColumn, 
                              int iCodePage, int iAttribute)
   {
      m_strDisplayData = strData;
      m_iCursorRow = iCursorRow;
      m_iCursorColumn = iCursorColumn;
      m_iCodePage = iCodePage;
      m_iAttribute = iAttribute;
   }

   /**
    * Not implemented; always returns null
    */
//--------------------------------------------------------------------------------------------------
   public byte[] getViewportData()
   {
      return null;
   }

   public int getCodePage()
   {
      return m_iCodePage;
   }

   /**
    * Returns the string
    */
//--------------------------------------------------------------------------------------------------
   public String getNextDisplayString(boolean bFlush)
   {
      // If it's the end, there's no need to look any further
      if(iDataIndex < m_strDisplayData.length())
      {
         // Without flush, return the next display unit
         if(!bFlush)
         {
            //The index is advanced to the head of the text to be returned
            iDataIndex++;
            StringBuffer sbuffer = new StringBuffer();      // StringBuffer for joining what is returned
            String strString = new String();                // Temporary string
            do
            {

               // iDataIndex is one past the character being read. Example: "\rA" is returned as
               // "\rA" and leaves the index at 2, so the next call returns null.
               strString = m_strDisplayData.substring(iDataIndex - 1, iDataIndex);
               sbuffer.append(strString);

               // If this was <CR>, continue with the next character
               if(strString.equals("\r"))
               {
                  iDataIndex++;
               }
               else if(strString.charAt(0) == 0x1b)
               {

                  int iTemp;
                  // parseData returns the index just past a recognized sequence, or its argument
                  // unchanged. The sequence is added and reading goes on with the next character,
                  // so a sequence comes back together with the character after it; for example,
                  // ESC|NX is returned whole.
                  iTemp = parseData(m_strDisplayData, (iDataIndex - 1));

                  // If there's no change, finish processing
                  if(iTemp == (iDataIndex - 1))
                  {
                     // An ESC not followed by a known sequence is returned on its own.
                     break;
                  }
                  else
                  {
                  	 sbuffer.append(m_strDisplayData.substring(iDataIndex, iTemp));
                     iDataIndex = iTemp + 1;
                  }
               }
               else
               {

                  break;
               }
            }
            // Continues processing the while statement
            while(iDataIndex <= m_strDisplayData.length());

            strString = sbuffer.toString();

            //Conditions for returning null
            if(strString.equals(""))
            {
               return null;
            }
            else
            {
               return strString;
            }
         }
         else
         {
            // With flush, return what is left
            String strString = m_strDisplayData.substring(iDataIndex, m_strDisplayData.length());
            // A flush returns everything after the current position and resets the index to 0. The
            // non-flush path never resets it.
            iDataIndex = 0;
            return strString;
         }
      }
      else
      {
         return null;
      }
   }

   /**
    * Setting Vector for Storing Text
    */
//--------------------------------------------------------------------------------------------------
   public void setByteVector(Vector vByte)
   {
      m_vByteVector = vByte;
   }
   
   /**
    * Returns the byte of 1 field
    */
//--------------------------------------------------------------------------------------------------
   public byte[] getNextDisplayBytes(boolean bFlush)
   {

      if(m_vByteVector.size() > 0)
      {

         // Without flush, return the next non-empty entry
         if(!bFlush)
         {
            byte[] cBytes;
            do
            {
               // Empty entries are removed and skipped. If only empty entries remain, null is
               // returned and the vector is left empty.
               if(m_vByteVector.size() > 0)
               {

                  cBytes = (byte[])m_vByteVector.elementAt(0);
               
                  m_vByteVector.removeElementAt(0);
                  
               }
               else
               {
                  return null;
               }
            }
            while(cBytes.length == 0);
            //Value is needed for the next data
            checkNextDataAndSet(cBytes);
            
            // The chunk has already been parsed into m_ViewportData by the time it is returned.
            return cBytes;
         }
         else
         {
            //Buffer for the combined bytes
            ByteArrayForDisplay sbuffer = new ByteArrayForDisplay();      
            byte[] cBytes = null;
            for(int i = 0; i < m_vByteVector.size(); i++)
            {
               cBytes = (byte[])m_vByteVector.elementAt(i);
               // In flush mode, null entries count as empty, and the whole vector is joined and
               // then cleared.
               if (cBytes == null){
                  cBytes = new byte[0];
               }
               sbuffer.append(cBytes);
            }
            //Array must be cleared once the data has been retrieved.
            m_vByteVector.removeAllElements();

            return sbuffer.getBytes();
         }
      }
      else
      {
         return null;
      }
   }
   /**
    * Gets the Buffer Data
    */
//--------------------------------------------------------------------------------------------------
   public CellData[][] getRefreshData()
   {
      return m_ViewportData;
   }

   /**
    * Gets the character status in the buffer
    */
//--------------------------------------------------------------------------------------------------
   public int getAttribute()
   {
      return m_iAttribute;
   }

   /**
    * Setting the character status in the buffer
    */
//--------------------------------------------------------------------------------------------------
   public void setAttribute(int iStyle)
   {
      m_iAttribute = iStyle;
   }

   /**
    * Special character processing mode
    */
//--------------------------------------------------------------------------------------------------
   public void setStyleChangeMode(boolean bValue)
   {
      m_bStyleChange = bValue;
   }

   /*******************************************************************************************/
   /* Protected Methods                                                                       */
   /*******************************************************************************************/

   /**
    * Data parsing
    */
//--------------------------------------------------------------------------------------------------
   protected int parseData(String strPrintData, int iData)
   {
      char cc = strPrintData.charAt(iData);
      // With m_bStyleChange set, a sequence is matched even when the character at iData is not
      // ESC. Characters past the end read as 0, so a cut-off sequence matches nothing. ESC|N
      // returns iData + 3, ESC|rvC returns iData + 5, and ESC|bC returns iData + 4, each being the
      // index after the sequence.
      if(cc == 0x1b ||  m_bStyleChange)
      {
         if((iData + 1) < strPrintData.length())
         {
            cc = strPrintData.charAt(iData + 1);
         }
         char cc2, cc3, cc4;
         cc2 = cc3 = cc4 = 0;
         if((iData + 2) < strPrintData.length())
         {
            cc2 = strPrintData.charAt(iData + 2);
         }
         if((iData + 3) < strPrintData.length())
         {
            cc3 = strPrintData.charAt(iData + 3);
         }
         if((iData + 4) < strPrintData.length())
         {
            cc4 = strPrintData.charAt(iData + 4);
         }

         if(cc == '|')
         {
            if(cc2 == 'N')
            {
               // |N
               iData = iData + 3;
            }
            else if(cc2 == 'r' && cc3 == 'v' && cc4 == 'C')
            {
               //If this is a reverse mode
               iData = iData + 5;
            }
            else if(cc2 == 'b' && cc3 == 'C')
            {
               //If this is a bold mode
               iData = iData + 4;
            }
         }
      }
      return iData;
   }

   /**
    * Analyzing data for the next displays, and setting for display
    */
//--------------------------------------------------------------------------------------------------
   protected void checkNextDataAndSet(byte[] cData)
   {
      int iLength = cData.length;

      // Every chunk is parsed from the top-left cell with bold, reverse and kanji off; no position
      // or mode carries over between chunks.
      m_iRow = 0;
      m_iColumn = 0;

      m_bBoldMode = false;
      m_bReverseMode = false;
      m_bKanjiJ = false;
      m_bKanjiC = false;

      int ii = 0;

      while(ii < iLength)
      {
         switch((0xFF & cData[ii]))
         {
            case 0x1F: //US
            {
               ii = checkUS(cData, ii);
               break;
            }

            case 0x1B: //ESC
            {

               ii = checkESC(cData, ii);
               break;
            }

            case 0x0A: //LF
            {
               // An LF on the last viewport row scrolls the rows up instead of moving past the
               // bottom.
               if(m_iRow == (m_iViewportRows - 1))
               {
                  moveData();
               }
               else
               {
                  m_iRow++;
               }
               break;
            }
            case 0x0D: //CR
            {
               m_iColumn = 0;
               break;
            }
            default:
            {
               // If a kanji could be returned, the index has to be handled.
               ii = setViewportData(cData, ii);
            }

         }
         // Each handler returns the index of the last byte it consumed, so this increment moves to
         // the next unread byte.
         ii++;
      }
   }

   /**
    * Compaction of the display matrix elements
    */
//--------------------------------------------------------------------------------------------------
   protected void moveData()
   {
      // Rows are copied top-down, so row ii + 1 is read before it is overwritten. Row 0 is lost
      // and the last row becomes blank cells.
      for(int ii = 0; ii < m_iViewportRows; ii++)
      {
         for(int jj = 0; jj < m_iViewportColumns; jj++)
         {
            if(ii == (m_iViewportRows - 1))
            {
               m_ViewportData[ii][jj] = new CellData();
            }
            else
            {

               m_ViewportData[ii][jj] = new CellData(m_ViewportData[ii + 1][jj]);
            }
         }
      }
   }

   /**
    * If ESC is the display data's lead
    */
//--------------------------------------------------------------------------------------------------
   protected int checkESC(byte[] cData, int ii)
   {

      int iLength = cData.length;

      // Two bytes must follow ESC; otherwise only ESC is consumed. ESC R n and ESC t n return the
      // index of n. Any other command consumes only ESC, and the following bytes are parsed as
      // display data.
      if((ii + 2) < iLength)
      {
         switch(cData[ii + 1])
         {
            case 0x52: // R
            case 0x74: // t
            {
               // Skip the command and its parameter
               ii += 2;
               break;
            }

            default:
            {
               System.out.println(cData[ii + 1]);
            }
         }

      }
      return ii;
   }

   /**
    * If US is the display data's lead
    */
//--------------------------------------------------------------------------------------------------
   protected int checkUS(byte[] cData, int ii)
   {
      int iLength = cData.length;

      if((ii + 1) < iLength)
      {
         switch(cData[ii + 1])
         {
            // These commands take no parameter, so only the command byte is skipped.
            case 0x01:
            case 0x02:
            case 0x03:
            {
               // Skip the command byte
               ii++;
               break;
            }

            // US $ x y gives 1-based display coordinates, which become 0-based and relative to the
            // viewport. With the viewport at column 5, x = 8 becomes column 2. Both parameter
            // bytes must be present.
            case 0x24: //$
            {

               // In the case of $ the column address and row address where the byte following becomes the cursor
               if((ii + 3) < iLength)
               {
                  // $SpecifiesCursorPosition

                  m_iColumn = cData[ii + 2] - m_iViewportColumnPos - 1;
                  m_iRow = cData[ii + 3] - m_iViewportRowPos - 1;
                  ii += 3;
               }
               break;
            }
            
            // US ( G 02 00 fn m is seven bytes long, so ii + 6 must be in range. An m of 1 turns
            // the mode on and any other value turns it off; an unknown fn consumes only US.
            case 0x28: //(
            {
               // In the case of (, the mode is given by the following bytes
               if((ii + 6) < iLength && cData[ii + 2] == 0x47 && cData[ii + 3] == 0x02 && cData[ii + 4] == 0x00)
               {
                  switch(cData[ii + 5])
                  {
                     case 0x21:
                     {
                        // Bold mode
                        m_bBoldMode = (cData[ii + 6] == 0x01);
                        ii += 6;
                        break;
                     }
                     case 0x22:
                     {
                        // reverse mode
                        m_bReverseMode = (cData[ii + 6] == 0x01);
                        ii += 6;
                        break;
                     }
                     case 0x61:
                     {

                        // Kanji mode (J)
                        m_bKanjiJ = (cData[ii + 6] == 0x01);
                        ii += 6;
                        break;
                     }
                     case 0x60:
                     {

                        // Kanji mode (C)
                        m_bKanjiC = (cData[ii + 6] == 0x01);
                        ii += 6;
                        break;
                     }
                     default:
                        ;
                  }

               }
               break;
            }
            
            case 0x42: //B
            {
               // Move to the last row and column
               m_iRow = m_iViewportRows - 1;
               m_iColumn = m_iViewportColumns - 1;
               ii++;
               break;
            }
            case 0x72: //r
            {
               // indicates the reverse mode next
               if((ii + 2) < iLength)
               {
                  m_bReverseMode = (cData[ii + 2] == 0x01);
                  ii += 2;
               }
               break;
            }
            // If this can not be displayed according to the specifications
            default:
            {
               System.out.println(cData[ii + 1]);
            }

         }
      }
      return ii;
   }

   /**
    * Setting the ViewportData 1 Characters Worth
    */
//--------------------------------------------------------------------------------------------------
   protected int setViewportData(byte[] cData, int ii)
   {

      // If it goes out of the end of the line, adds 1 to the row (scrolling on the last row), and starts from the head of the column
      if(m_iColumn == m_iViewportColumns)
      {
         // Wrapping happens when the next character is written, not when the column fills. A full
         // row therefore leaves the column at m_iViewportColumns until then.
         m_iColumn = 0;
         if(m_iRow == (m_iViewportRows - 1))
         {
            moveData();
         }
         else
         {
            m_iRow++;
         }
      }

      //Setting of one place
      CellData cd = new CellData();
      cd.setBoldMode(m_bBoldMode);
      cd.setReverseMode(m_bReverseMode);
      cd.UpdateData(cData[ii], m_iCodePage);

      if(m_bKanjiJ || m_bKanjiC)
      {
         cd.setKanji(1);

      }

      m_ViewportData[m_iRow][m_iColumn] = cd;
      m_iColumn++;

      // A kanji fills two cells: kanji 1 holds this byte and kanji 2 holds the next. The second
      // byte is consumed only if the row has room; otherwise it is parsed later as a character of
      // its own.
      if(m_bKanjiJ || m_bKanjiC)
      {
         if(m_iColumn < m_iViewportColumns && (ii + 1) < cData.length)
         {

            CellData cd2 = new CellData();
            cd2.setBoldMode(m_bBoldMode);
            cd2.setReverseMode(m_bReverseMode);
            cd2.UpdateData(cData[ii + 1], m_iCodePage);
            cd2.setKanji(2);
            m_ViewportData[m_iRow][m_iColumn] = cd2;
            m_iColumn++;
            ii = ii + 1;
         }
      }
      return ii;

   }
}
