/*
 * Keeps the text of a line display window as a grid of CellData cells and turns writes to that
 * grid into command bytes for a viewport that is the same size as the grid or smaller. Each cell
 * holds one byte with its code page, a double-byte half marker and bold and reverse flags. setData
 * sends each string through updateWindowData, which picks one of three writers by viewport shape;
 * each writer updates the grid character by character through its handleNormal or handleKanji
 * partner and collects the bytes that show the visible change. With an inter-character wait set,
 * setData instead cuts the text into TeletypeInfo frames, which getViewportData hands out one per
 * call, paced by getWaitingTime; left and right marquees are delegated to a MarqueeInfo built from
 * the grid. Setters store into Tmp copies while the device is disabled, saveData and undoData
 * snapshot and restore the grid, and notifyEx wakes a thread waiting on this object whenever
 * teletype or marquee work is cut short.
 */
package jp.co.calvanor.jpos180.disp.util;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import jp.co.calvanor.jpos180.disp.DMDisplayService;
import jp.co.calvanor.jpos180.disp.DisplayThread;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jpos180.util.ByteArray2;
import jp.co.calvanor.jpos180.util.ByteArrayForDisplay;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;

/**
 * Implementing the constant interfaces lets the DISP_*, JPOS_E_* and extended constants be used
 * unqualified. Grid coordinates in this class are zero-based, while the MOVE commands it builds
 * carry one-based device positions, which is why every position written into a MOVE gets a +1.
 */
public class LineWindow implements DisplayWindow,  JposConst, LineDisplayConst, EpsonExtendedConst
{

///////////////////////////////////////////////////////////////////////////////
// Member 変数
///////////////////////////////////////////////////////////////////////////////

   /**
    * 論理画面の変数
    */
   CellData[][] LogicalWindowData;

   /**
    * Teletypeの為の情報の保存
    */
   private Vector m_vTeletypeInfo = new Vector(0);

   /**
    * Teletypeの為の情報
    */
   private TeletypeInfo m_TeletypeInfo;

   /**
    * Marqueeの為の情報
    */
   private MarqueeInfo m_MarqueeInfo;

   /**
    * マーキーのON、OFF制御
    */
   private boolean m_bMarqueeOn = false;

   /**
    * 初期行Position
    */
   private int m_iRowPosition;
   
   /**
    * 初期列Position
    */
   private int m_iColumnPosition;

   /**
    * 論理画面行数
    */
   private int m_iRows;

   /**
    * 論理画面列数
    */
   private int m_iColumns;

   /**
    * View行数
    */
   private int m_iViewportRows;

   /**
    * View列数
    */
   private int m_iViewportColumns;

   /** 
    * 垂直マーキー対応可否
    */
   private boolean m_bCapVMarquee;
   
   /** 
    * 水平マーキー対応可否
    */
   private boolean m_bCapHMarquee;
   
   /**
    * カーソル制御
    */
   private boolean m_bCursorUpdate;

   /**
    * Intercharacter wait属性
    */
   private int  m_iInterCharacterWait;

   /**
    * マーキーフォーマット属性
    */
   private int  m_iMarqueeFormat;

   /**
    * マーキーリピートウェイト属性
    */
   private int  m_iMarqueeRepeatWait;

   /**
    * マーキータイプ属性
    */
   private int  m_iMarqueeType;

   /**
    * マーキーユニットウェイト属性
    */
   private int  m_iMarqueeUnitWait;
   
   /**
    * カーソル行属性
    */
   private int m_iCursorRow;

   /**
    * カーソル列属性
    */
   private int m_iCursorColumn;

   /**
    * カーソル行属性
    */
   private int m_iCursorRowOld;

   /**
    * カーソル列属性
    */
   private int m_iCursorColumnOld;

   /**
    * マーキー画面繰り返しに対応する為に、繰り返しフラグ
    */
   private boolean m_bMarqueeRepeat = false;

   /**
    * テキストクリアフラグ
    */
   private boolean m_bClearText = false;

   /**
    * 画面更新フラグ
    */
   private boolean m_bRefreshWindow = false;
   /**
    * ウェイト終了フラグ
    */
   private boolean m_bNotify = false;

   /**
    * Viewport現在行の位置
    */
   private int m_iViewportRow;

   /**
    * Viewport現在列の位置
    */
   private int m_iViewportColumn;

   /**
    * Viewport のコマンド
    */
   private byte[] m_bViewportCommand;


   /**
    * 直前段階の文字は漢字である場合(ぜっていろ位置を制御する為に、使用する)
    */
   private boolean m_bIsLastCharKanji = false;

   /**
    * テレタイプする時、　カーソルはViewportの中では true,それ以外は　false
    */
   private boolean m_bInViewport = false;

   /**
    * 漢字対応の有無
    */
   private int  m_iSupportKanji = 0;

   
//TeletypeやMarqueeが終了後、もう一度再現させる時の属性
   /**
    * 現在Teletypeの属性(Teletypeをしっていなくても使用する)
    */
   private int m_iCurrTeletypeAttribute      = -1;


   /**
    * Viewportの位置(現在・・・)
    */
   private int m_iViewportRowPos;
   /**
    * Device column of the viewport's left edge, returned by getViewportColumnPosition for the MOVE
    * that starts every full redraw; the constructor sets it and m_iColumnPosition from the same
    * argument.
    */
   private int m_iViewportColumnPos;

   /**
    * テレタイプする時、　現在の位置を幸運する
    */
   private int m_iTeletypeRow = 0;
   /**
    * Row and column where the last updateWindowData call finished, updated even when
    * m_bCursorUpdate is off; setData's teletype loop starts each next chunk there and compares
    * them with the chunk's start to tell whether the chunk wrapped or moved down.
    */
   private int m_iTeletypeColumn = 0;

   /**
    * 文字セーット
    */
   private int m_iCharacterSet;


   // 文字装飾可能なデバイスかどうかを判別
   private boolean m_bStyleChange = false;
   /**
    * 文字を昨晩するようす
    */
   private boolean m_bBoldMode = false;
   /**
    * Reverse state that parseData sets from escape sequences; the handlers copy it and m_bBoldMode
    * into every cell they write, and the writers send a style command when it differs from what
    * they last sent.
    */
   private boolean m_bReverseMode = false;
   /**
    * Set by the full renderers when the device's bold or reverse state at the end of a redraw
    * differs from the current mode, so the next character written re-sends the style command even
    * if the writer's local flag already matches.
    */
   private boolean m_bChangeBold = false;
   private boolean m_bChangeReverse = false;


   // テレタイプのリャがんのデバイス対応
   // Marqueeを終了後、Execuetしている文字を対応する為に、属性を変更すりこと
   protected int m_iDeviceType = 0;//0:LPOS  1:CD8,CU
   /**
    * Set by a handler when writing past the last grid cell shifted the grid up through moveData;
    * the writers clear it before each string or character and answer it with a viewport redraw,
    * and setData's teletype loop reads it after each chunk.
    */
   protected boolean m_bScrollHappened = false;
   /**
    * Set by refreshWindow while a teletype is running, so that the next getViewportData call
    * returns the refresh frame once instead of the next teletype character.
    */
   protected boolean m_bTeletypeRefrash = false;
   // DISP_DEVICE_STATE_XXXXX と比較すれば、重ならないため
   protected boolean m_bDeviceEnabled = false;
   // デバイスの有効チェック用に使用され変数
   private int m_iInterCharacterWaitTmp;
   /**
    * The Tmp values are what the getters report and the setters store while the device is
    * disabled; setDeviceEnabled(false) copies the live values into them.
    */
   private int m_iMarqueeFormatTmp;
   private int m_iMarqueeTypeTmp;

   // ServiceのObject
   private DMDisplayService m_objService = null;

   // ThreadのObject
   protected DisplayThread m_objThread = null;

   // saveData()で保存するViewportの位置
   protected int m_iViewportRowOld;
   /**
    * Viewport origin captured by saveData and put back by undoData, together with the cell
    * snapshots and the cursor.
    */
   protected int m_iViewportColumnOld;


///////////////////////////////////////////////////////////////////////////////
// Constractor
///////////////////////////////////////////////////////////////////////////////
   /**
    * コンストラクタ
    *
    * @param  iViewportRowPos 初期行Position
    * @param  iViewportColumnPos 初期列Position
    * @param  iViewportRows Viewport行数
    * @param  iViewportColumns Viewport列数
    * @param  iRows 論理画面行数
    * @param  iColumns 論理画面列数
    * @param  bCapV 垂直マーキー対応可否
    * @param  bCapH 水平マーキー対応可否
    * @param  bStyleChange 装飾可能かどうか
    */
   public LineWindow(int iViewportRowPos, int iViewportColumnPos,
                     int iViewportRows,   int iViewportColumns,
                     int iRows,          int iColumns,
                     boolean bCapV,      boolean bCapH,
                     boolean bStyleChange
                     )
   {
      // ==========================================================
      // 初期値の設定
      // ==========================================================

      m_iViewportRowPos           = iViewportRowPos;
      m_iViewportColumnPos        = iViewportColumnPos;
      // The initial position is kept twice: MOVE commands for written text are built from
      // m_iRowPosition and m_iColumnPosition, full redraws from the m_iViewport*Pos pair.
      m_iRowPosition              = iViewportRowPos;
      m_iColumnPosition           = iViewportColumnPos;
      m_iViewportRows             = iViewportRows;
      m_iViewportColumns          = iViewportColumns;
      
      // The window must be at least as large as the viewport: the renderers clamp the origin to
      // window size minus viewport size and index the grid at origin plus viewport offsets, so a
      // smaller window would give negative indexes.
      m_iRows                     = iRows;
      m_iColumns                  = iColumns;

      // Capabilities gate the marquee setters; with neither set, every marquee property setter
      // throws extended code 1007.
      m_bCapVMarquee              = bCapV;
      m_bCapHMarquee              = bCapH;

      // Without style support getBoldBytes returns nothing, and TeletypeInfo and MarqueeInfo are
      // told about it too.
      m_bStyleChange              = bStyleChange;

      // Cursor updates start on, so each plain write leaves the cursor where its text ends.
      m_bCursorUpdate             = true;

      m_iCursorRow                = 0;
      m_iCursorColumn             = 0;
      // These defaults mean no marquee and, with a zero inter-character wait, no teletype, so
      // setData writes straight into the grid until a property changes.
      m_iMarqueeFormat            = DISP_MF_WALK;
      m_iMarqueeType              = DISP_MT_NONE;
      m_iInterCharacterWait       = 0;
      m_iMarqueeRepeatWait        = 0;
      m_iMarqueeUnitWait          = 0;

      // The grid has the size of the whole logical window, not of the viewport; every later index
      // assumes row < m_iRows and column < m_iColumns.
      LogicalWindowData           = new CellData[m_iRows][m_iColumns];

      for(int i = 0;i<m_iRows;i++)
      {
         for(int j = 0; j<m_iColumns;j++)
         {
            // Each cell needs its own CellData because cells are changed in place through
            // setCellData and snapshotted one by one.
            LogicalWindowData[i][j] = new CellData();
         }
      }
      //軸の位置
      m_iViewportRow = 0;
      // The viewport starts at the top-left of the grid; scroll, and the clamping in the
      // renderers, move it later.
      m_iViewportColumn = 0;

      // clear fills every cell with the 0x7f filler and homes the cursor; it also raises
      // m_bClearText and calls notifyEx, as any later clear does.
      clear();
   }
   
///////////////////////////////////////////////////////////////////////////////
// Property  Method
///////////////////////////////////////////////////////////////////////////////
   public int getCursorColumn() throws JposException
   {
      return m_iCursorColumn;
   }

   public void setCursorColumn( int iCursorColumn ) throws JposException
   {
      // Column m_iColumns itself is accepted: the handlers treat a cursor one past the last column
      // as a wrap still pending, carried out by the next printable character. With 20 columns, 20
      // is allowed while -1 and 21 throw extended code 7001.
      if( (iCursorColumn < 0)||(iCursorColumn > m_iColumns) )
      {
         throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
      }

      m_iCursorColumn = iCursorColumn;
   }
   
      
   /**
    * 文字セットを設定
    *
    */
   public void setCharacterSet(int iCharacterSet){
      m_iCharacterSet = iCharacterSet;
   }

   public int getCursorRow() throws JposException
   {
      return m_iCursorRow;
   }

   public void setCursorRow( int newCursorRow ) throws JposException
   {
      // Rows accept only 0 to m_iRows-1, unlike columns, so there is no pending-row position; the
      // last row scrolls the grid instead.
      if( (newCursorRow < 0) || (newCursorRow > m_iRows-1) )
      {
         throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
      }

      m_iCursorRow = newCursorRow;
   }

   public boolean getCursorUpdate() throws JposException
   {
      return m_bCursorUpdate;
   }

   public void setCursorUpdate( boolean bCursorUpdate ) throws JposException
   {
      m_bCursorUpdate = bCursorUpdate;
   }

   public int getColumns() throws JposException
   {
      return m_iColumns;
   }
   public int getRows() throws JposException
   {
      return m_iRows;
   }
   public int getInterCharacterWait() throws JposException
   {
      // While disabled the Tmp value is reported, so a value set while disabled reads back at
      // once, even though setData and getWaitingTime use the live field.
      if(!m_bDeviceEnabled) {
         return m_iInterCharacterWaitTmp;
      } else {
         return m_iInterCharacterWait;
      }
   }
   

   public void setInterCharacterWait( int iInterCharacterWait ) throws JposException
   {
      // Zero is allowed and turns teletype off in setData; only negatives are rejected.
      if( iInterCharacterWait < 0 )
      {
         throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
      }
      
      if( !m_bDeviceEnabled) {
         m_iInterCharacterWaitTmp = iInterCharacterWait;
      }
      else {
         m_iInterCharacterWait = iInterCharacterWait;
   
         //Teletypeの途中の場合、そこの属性をもらうこと。
         if(m_iInterCharacterWait == 0)
         {
            // When teletype is switched off, the attribute of the newest queued teletype, or else
            // of the current one, is kept in m_iCurrTeletypeAttribute so getAttribute still
            // returns it after the teletype objects are gone.
            if(m_vTeletypeInfo.size() > 0){
               m_iCurrTeletypeAttribute = ((TeletypeInfo)m_vTeletypeInfo.lastElement()).getAttribute();
            }
            else if(m_TeletypeInfo != null){
               m_iCurrTeletypeAttribute = m_TeletypeInfo.getAttribute();
            }
         }
      }

      return;
   }

   /**
    * マクーをONかOFFかの値を返します。
    * @return m_bMarqueeOn マクーをONかOFFか
    */
   public boolean isMarqueeOn(){
      return m_bMarqueeOn;
   }

   public boolean isTeletypeOn(){
      // Teletype counts as running only when a wait is set, no marquee type is selected and a
      // TeletypeInfo is in progress; any one of the three missing gives false.
      if(m_iInterCharacterWait == 0){
         return false;
      }
      else if(m_iMarqueeType != 0) {
         return false;
      }
      else if(m_TeletypeInfo == null) {
         return false;
      }

      return true;
   }


   public int getMarqueeFormat() throws JposException
   {
      if(!m_bDeviceEnabled) {
         return m_iMarqueeFormatTmp;
      } else {
         return m_iMarqueeFormat;
      }
   }

   public void setMarqueeFormat( int iMarqueeFormat ) throws JposException
   {
      // Checks run in this order: the format value, then marquee capability, then the window
      // shape, so each kind of failure gives its own error.
      if( (iMarqueeFormat != DISP_MF_WALK && iMarqueeFormat != DISP_MF_PLACE) )
      {
         throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
      }

      if((m_bCapHMarquee == false) && (m_bCapVMarquee == false))
      {
         throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
      }

      //マーキーの対応の場合
      if((m_iViewportRows == m_iRows) && (m_iViewportColumns != m_iColumns))
      {
         // Reached only when the window is exactly as tall as the viewport but of different width.
         // Example: a 2x20 viewport in a 2x40 window passes, while a 2x20 viewport in a 4x20 or a
         // 2x20 window throws.
         if(!m_bDeviceEnabled) {
            m_iMarqueeFormatTmp = iMarqueeFormat;
         }
         else {
            if(m_MarqueeInfo != null)
            {
               // A live marquee is re-rendered from the current grid at once, so the new format
               // applies to its next frame.
               m_MarqueeInfo.setMarqueeFormat(iMarqueeFormat);
               m_MarqueeInfo.setMarqueeOutput(LogicalWindowData, m_iMarqueeType);
            }
   
            m_iMarqueeFormat = iMarqueeFormat;
         }
      }
      else{
         throw JposExceptionEx.getObject( JPOS_E_ILLEGAL , "The sizes of the window and the view port are the same." );
      }

      return;
   }


   public int getMarqueeRepeatWait() throws JposException
   {
      return m_iMarqueeRepeatWait;
   }

   public void setMarqueeRepeatWait( int newMarqueeRepeatWait ) throws JposException
   {
      // Capability is checked first, then shape, then the value, so a negative wait on the wrong
      // shape reports the shape error.
      if((m_bCapHMarquee == false) && (m_bCapVMarquee == false))
      {
         throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
      }
      
      //マーキーの対応の場合
      if((m_iViewportRows == m_iRows) && (m_iViewportColumns != m_iColumns))
      {
         if( newMarqueeRepeatWait < 0 )
         {
            throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
         }

         m_iMarqueeRepeatWait = newMarqueeRepeatWait;

      }
      else{
         throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "The sizes of the window and the view port are the same." );
      }

      return;
   }

   /**
    * マーキーTypeのGetメソッド
    */
   public int getMarqueeType() throws JposException
   {
      if(!m_bDeviceEnabled) {
         return m_iMarqueeTypeTmp;
      } else {
         return m_iMarqueeType;
      }
   }

   /**
    * マーキーTypeのSetメソッド
    */
   public void setMarqueeType( int iMT ) throws JposException
   {
      // Argument chk
      switch(iMT) {
         // NONE needs no capability; when enabled it also clears m_bMarqueeOn, while any
         // MarqueeInfo stays until getCurrentCommand or getDisplayData drops it.
         case DISP_MT_NONE:
            if(!m_bDeviceEnabled) {
               m_iMarqueeTypeTmp = iMT;
            }
            else {
               m_iMarqueeType = iMT;
               m_bMarqueeOn = false;
            }
            break;

         case DISP_MT_UP:
         case DISP_MT_DOWN:
            // Vertical types check only the vertical capability; here they only set the type and
            // the on flag, with no shape check and no MarqueeInfo creation.
            if(m_bCapVMarquee == false)//不正な値の場合
            {
               throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
            }

            if(!m_bDeviceEnabled) {
               m_iMarqueeTypeTmp = iMT;
            }
            else {
               m_iMarqueeType = iMT;

               m_bMarqueeOn = true;
            }
            break;

         case DISP_MT_LEFT:
         case DISP_MT_RIGHT:
            if(m_bCapHMarquee == false)//不正な値の場合
            {
               throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
            }
      
            //マーキーの対応の場合
            if((m_iViewportRows == m_iRows) && (m_iViewportColumns != m_iColumns))
            {
               // Reached only with the same shape rule as setMarqueeFormat: horizontal marquees
               // move a wider window through the viewport.
               if(!m_bDeviceEnabled) {
                  m_iMarqueeTypeTmp = iMT;
               }
               else {
                  // 直前がINITの場合
                  if(m_iMarqueeType == DISP_MT_INIT)
                  {
                     // After INIT the old MarqueeInfo is dropped, so a new one is built below from
                     // the grid as it is now.
                     m_MarqueeInfo = null;
                  }

                  m_iMarqueeType = iMT;

                  //Teletypeの場合
                  if(m_vTeletypeInfo.size() > 0)
                  {
                     // A running teletype is stopped here: the newest queued item's attribute is
                     // kept, the queue and the current item are dropped, and notifyEx wakes the
                     // thread that may be waiting out the inter-character wait.
                     m_TeletypeInfo = null;
                     m_TeletypeInfo = (TeletypeInfo)m_vTeletypeInfo.lastElement();
                     //Teletypeの属性を入力する
                     m_iCurrTeletypeAttribute = m_TeletypeInfo.getAttribute();
   
                     m_vTeletypeInfo.removeAllElements();
                     m_TeletypeInfo = null;
                     synchronized(this) {
                        notifyEx();
                     }
                  }
                  else if(m_TeletypeInfo != null) {
                     m_iCurrTeletypeAttribute = m_TeletypeInfo.getAttribute();
                     m_TeletypeInfo = null;
                     synchronized(this) {
                        notifyEx();
                     }
                  }
   
                  //Marqueeオブジェクトを作成
                  if(m_MarqueeInfo == null)
                  {
                     // A MarqueeInfo is only built when none exists, so switching between LEFT and
                     // RIGHT keeps the same object and only recomputes its output; setting
                     // m_bMarqueeRepeat makes getWaitingTime start with the repeat wait.
                     m_MarqueeInfo = new MarqueeInfo();
                     m_MarqueeInfo.setViewportSize(m_iRowPosition, m_iColumnPosition, m_iViewportRows, m_iViewportColumns);
                     m_MarqueeInfo.setCharStyleEnabled(m_bStyleChange);
                     m_MarqueeInfo.setWindowData(m_iRows, m_iColumns, this.m_iSupportKanji);
                     m_MarqueeInfo.setMarqueeFormat(m_iMarqueeFormat);
                     m_iMarqueeType = iMT;
                     m_bMarqueeRepeat = true;
                  }
   
                  // Runs on every LEFT or RIGHT selection, after the size, style, window and
                  // format setters, and renders the marquee from the grid in the chosen direction.
                  m_MarqueeInfo.setMarqueeOutput(LogicalWindowData, m_iMarqueeType);
                  m_bMarqueeOn = true;
               }
            }
            else{
               throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "The sizes of the window and the view port are the same." );
            }
            break;

         // INIT needs either capability and the same shape as horizontal marquees, and like them
         // stops any running teletype.
         case DISP_MT_INIT:
            if((m_bCapHMarquee == false) && (m_bCapVMarquee == false))
            {
               throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
            }

            if((m_iViewportRows == m_iRows) && (m_iViewportColumns != m_iColumns))
            {
               if(!m_bDeviceEnabled) {
                  m_iMarqueeTypeTmp = iMT;
               }
               else {
                  //Teletypeの場合
                  if(m_vTeletypeInfo.size() > 0)
                  {
                     m_TeletypeInfo = null;
                     m_TeletypeInfo = (TeletypeInfo)m_vTeletypeInfo.lastElement();
                     //Teletypeの属性を入力する
                     m_iCurrTeletypeAttribute = m_TeletypeInfo.getAttribute();
   
                     m_vTeletypeInfo.removeAllElements();
                     m_TeletypeInfo = null;
                     synchronized(this) {
                        notifyEx();
                     }
                  }
                  else if(m_TeletypeInfo != null) {
                     m_iCurrTeletypeAttribute = m_TeletypeInfo.getAttribute();
                     m_TeletypeInfo = null;
                     synchronized(this) {
                        notifyEx();
                     }
                  }
                  else
                  {
                     // With nothing running, the pending viewport command is emptied, so
                     // getViewportData hands out an empty array until something new is written.
                     m_bViewportCommand = new byte[0];
                  }
                  // INIT leaves the marquee off and not repeating; setData then writes text into
                  // the grid with no teletype until a real marquee type is chosen.
                  m_iMarqueeType = iMT;
                  m_bMarqueeRepeat = false;
                  m_bMarqueeOn = false;
               }
            }
            else{
               throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "The sizes of the window and the view port are the same." );
            }
            break;

         // Any other value throws with extended code 7001.
         default:
            throw JposExceptionEx.getObject( JPOS_E_ILLEGAL , 7001 );
      }
   }

   public int getMarqueeUnitWait() throws JposException
   {
      return m_iMarqueeUnitWait;
   }

   public void setMarqueeUnitWait( int newMarqueeUnitWait ) throws JposException
   {
      // Same order of checks as setMarqueeRepeatWait: capability, shape, then value.
      if((m_bCapHMarquee == false) && (m_bCapVMarquee == false))
      {
         throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
      }
      
      //マーキーの対応の場合
      if((m_iViewportRows == m_iRows) && (m_iViewportColumns != m_iColumns))
      {
         if(newMarqueeUnitWait < 0)
         {
            throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
         }

         m_iMarqueeUnitWait = newMarqueeUnitWait;

      }
      else{
         throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "The sizes of the window and the view port are the same." );
      }

      return;
   }


///////////////////////////////////////////////////////////////////////////////
// 論理Window、ViewportにDataを入退する Method
///////////////////////////////////////////////////////////////////////////////

   public void setData( String sData, int iCharacterSet, int iAttribute )
   throws JposException
   {
      // Writes at the current cursor position.
      setData( sData, m_iCursorRow, m_iCursorColumn, iCharacterSet, iAttribute );
   }
   
   
   /**
    * The mode is chosen in order: INIT first, where the attribute is applied (also to a running
    * TeletypeInfo) and the text goes into the grid, so during INIT the inter-character wait is
    * ignored; then teletype when a wait is set; otherwise a plain write.
    */
   public void  setData( String sData, int iRow, int iColumn, int iCharacterSet, int iAttribute )
   throws JposException
   {
       // Teletypeの場合以外の処理
       if(m_iMarqueeType == DISP_MT_INIT) {
         // 属性のチェック
         setAttribute(iAttribute);//属性を変更する
         updateWindowData(sData, iRow, iColumn,  iCharacterSet);// 文字をViewportに指定する
       }
       // Teletypeの場合対応
       else if(m_iInterCharacterWait != 0) {
         // Teletypeのインスタスを作成
         TeletypeInfo objTeletypeInfo = new TeletypeInfo();
         // The TeletypeInfo gets the viewport geometry, the current viewport origin and the grid,
         // then the text, from which getNextDisplayString yields the pieces written below.
         objTeletypeInfo.setViewportSize(m_iRowPosition, m_iColumnPosition, m_iViewportRows, m_iViewportColumns);
         objTeletypeInfo.setWindowData(m_iViewportRow, m_iViewportColumn, LogicalWindowData);
   
         objTeletypeInfo.setData(sData, iRow, iColumn, iCharacterSet, iAttribute);// Readした文字をセットする
         objTeletypeInfo.setStyleChangeMode(m_bStyleChange);//モデレート
         // The cursor moves to the start of the text before any chunk is written, whatever
         // m_bCursorUpdate says; each chunk's write may then move it further.
         m_iCursorColumn = iColumn;
         m_iCursorRow = iRow;
         
         // Teletypeの文字リスト
         byte[] bViewportCommand = null;
   
         int iRowTemp = iRow;
         int iColumnTemp = iColumn;
         int iRowFirstTmp = iRow;
         int iColumnFirstTmp = iColumn;
   
         Vector bTeletypedata = new Vector(0);
         ByteArray byteArrayData = new ByteArray();
   
         String sTeletypeData = null;

         // Style flags start cleared for the whole teletype; updateWindowData does not reset them
         // while a wait is set, so escape sequences keep their effect across chunks.
         m_bBoldMode = false;
         m_bReverseMode = false;
         m_bChangeBold = false;
         m_bChangeReverse = false;
   
         int iKanjiMode = 0;
         //Teletypeの場合、文字が一文字のデータを全部とる
         while((sTeletypeData = objTeletypeInfo.getNextDisplayString(false)) != null)
         {
            // Each chunk is written into the grid at the position the previous chunk ended, and
            // the command it yields becomes one or more frames in bTeletypedata.
            bViewportCommand = updateWindowData(sTeletypeData, iRowTemp, iColumnTemp, iCharacterSet);
            // ViewPortの幅が論理画面より小さい場合のみ
            if(m_iViewportColumns < m_iColumns)
            {
               // Wider window: frames are cut only at characters that show; commands for
               // characters outside the viewport are held in byteArrayData and sent with the next
               // visible one, so no wait is spent on invisible text.
               boolean iFlag = false;
               int iKanjiTempColumn = iColumnTemp;
               // iFlag marks chunks that count as visible though their column is outside: a
               // pending wrap on the last row, which scrolls, or a start in the last column that
               // ended at a lower column because a double-byte character wrapped. Example with 40
               // columns: start 39 and end 2 give 2 < 39.
               if( iKanjiTempColumn == m_iColumns )
               {
                  iKanjiTempColumn = 0;
                  if(iRowTemp == m_iRows - 1)
                  {
                     iFlag = true;
                  }
               }
               else if(iKanjiTempColumn == m_iColumns - 1)
               {
                  if(m_iTeletypeColumn < iKanjiTempColumn)
                  {
                     iFlag = true;
                  }
               }

               // A chunk also counts as visible when the write moved to a later row.
               if(((iKanjiTempColumn < m_iViewportColumns+m_iViewportColumn) && (iKanjiTempColumn >= m_iViewportColumn))
               || (iFlag == true) || (m_iTeletypeRow > iRowTemp) )
               {
                  // A null command adds no frame; the continue also skips the position update at
                  // the loop end, so the next chunk starts where this one started.
                  if(bViewportCommand == null)
                  {
                     continue;
                  }

                  if(byteArrayData.length() == 0)
                  {
                     bTeletypedata.addElement(bViewportCommand);
                  }
                  else
                  {
                     // The held bytes of invisible characters come first, then this visible
                     // command, sent as one frame.
                     byteArrayData.append( bViewportCommand );

                     // The combined frame is stored and the buffer emptied for the next run of
                     // invisible characters.
                     bTeletypedata.addElement(byteArrayData.getBytes());
                     byteArrayData.reflesh();
                  }

               }
               else
               {
                  if(bViewportCommand == null)
                  {
                     continue;
                  }

                  byteArrayData.append( bViewportCommand );
               }
            }
            else if (m_iViewportRows < m_iRows) {
               boolean iFlag = false;
               int iKanjiTempRow = iRowTemp;
               if( (iColumnTemp == m_iColumns) && (iRowTemp == m_iRows - 1) )
               {
                  iFlag = true;
               }

               if(bViewportCommand == null)
               {
                  continue; //Viewportの外に来る場合、DataListには追加しない。
               }

               //文字がスクロールする場合、対応する為、新の行を出力する、
               if(m_bScrollHappened) {
                  // Each element of that vector becomes its own frame, so the bottom row appears
                  // one character per wait.
                  Vector vLongScroll = this.getVLongScrollforTeletype();
                  int iLastScrollIndex = vLongScroll.size();
                  for(int k = 0; k < iLastScrollIndex;k++)
                  {
                     bTeletypedata.addElement((byte[])vLongScroll.elementAt(k));
                  }
                  bViewportCommand = null;
               }
               else {
                  bTeletypedata.addElement(bViewportCommand);
               }
            }
            // 直接にDataListに追加する。
            else {

               // Same-size window: every non-null command is its own frame.
               if(bViewportCommand == null)
               {
                  continue; //Viewportの外に来る場合、DataListには追加しない。
               }

               bTeletypedata.addElement(bViewportCommand);
            }

            // The next chunk starts where this one ended.
            iRowTemp = m_iTeletypeRow;
            iColumnTemp = m_iTeletypeColumn;

         }

         //ViewPortの幅が論理画面より小さい場合のみ
         if(m_iViewportColumns < m_iColumns){
            if(byteArrayData.length() != 0)
            {
               bTeletypedata.addElement(byteArrayData.getBytes());
               byteArrayData.reflesh();
            }
         }

         // The frame list never stays empty; a one-byte 0x00 frame is added when every chunk was
         // skipped.
         if( bTeletypedata.size() == 0 )
         {
            byte[] bData = new byte[1];
            bData[0] = 0x00;
            bTeletypedata.addElement(bData);
         }

         //Teletypeのインスタスをbyte配列にする
         objTeletypeInfo.setByteVector(bTeletypedata);

         //Teletypeの文字を追加
         if(m_TeletypeInfo == null)
         {
            // The first TeletypeInfo becomes current and its attribute is pushed to all windows
            // through the service; while one is running, later ones wait in m_vTeletypeInfo in
            // arrival order.
            m_TeletypeInfo = objTeletypeInfo;
            // Teletypeが始まる為、属性を一旦にリセットする
            m_objService.setAllWindowsAttrib(iAttribute);
         }
         else
         {
            // Queued items are taken from the front by getViewportData and setTeletypeData.
            m_vTeletypeInfo.addElement(objTeletypeInfo);
         }

      }
      else {
         // Plain write: the grid and m_bViewportCommand are updated at once.
         updateWindowData(sData, iRow, iColumn, iCharacterSet);// 文字をViewportに指定する
      }
   }


   /**
    * True when a teletype is current or any is queued; the empty first branch only skips the queue
    * check.
    */
   public boolean checkTeletypeData()
   {
      if(m_TeletypeInfo != null) {
      } else if( m_vTeletypeInfo.size() == 0)
      {
         return false;
      }

      return true;
   }

   /**
    * Teletypeのインターバルが０の時、前の文字が最終文字を指定すること
    */
   public void setTeletypeData()
   {
      // Used when the wait drops to zero: instead of animating, each queued teletype is taken in
      // order only to push its attribute to all windows, leaving the last one's attribute in
      // m_iCurrTeletypeAttribute and no teletype current. Nothing happens when none is current;
      // any exception drops the whole queue.
      byte[] bViewport = new byte[0];

      try {
         if(m_TeletypeInfo != null){
            while( m_vTeletypeInfo.size() != 0)
            {
               m_TeletypeInfo = (TeletypeInfo)m_vTeletypeInfo.firstElement();
               m_vTeletypeInfo.removeElementAt(0);
               m_iCurrTeletypeAttribute = m_TeletypeInfo.getAttribute();

               //Teletypeの属性が変更
               m_objService.setAllWindowsAttrib(m_iCurrTeletypeAttribute);

               m_TeletypeInfo = null;
            }


            m_TeletypeInfo = null;
         }
      }
      catch(Exception e){
         m_TeletypeInfo = null;
         m_vTeletypeInfo.removeAllElements();
      }

      return;
   }

   //マーキーより、ViewPortのデータをComandを渡す
   public byte[] getViewportData()
   {
      // Returns the next frame for the display thread, which paces its calls with getWaitingTime.
      byte[] bViewportCommand = new byte[0];
      try {
         // UP, DOWN, LEFT and RIGHT all read from MarqueeInfo; when none exists the empty array is
         // returned.
         if ((m_iMarqueeType == DISP_MT_UP) || (m_iMarqueeType == DISP_MT_DOWN) || (m_iMarqueeType == DISP_MT_LEFT) || (m_iMarqueeType == DISP_MT_RIGHT)) {
            if(m_MarqueeInfo != null)
            {
               //Thread内にErrorが発生する場合、直接ＥＲＲＯＲの本をはく
               if(m_objThread.getOutputError()) {
                  // After the thread reported an output error, a one-byte 0x00 frame is returned
                  // and the error flag cleared, without moving the marquee on.
                  bViewportCommand = new byte[1];
                  bViewportCommand[0] = 0x00;
                  m_objThread.setOutputError(false);

                  return bViewportCommand;
               }
               else {
                  // isFinish decides whether getWaitingTime next uses the repeat wait or the unit
                  // wait.
                  bViewportCommand = m_MarqueeInfo.getViewportData();
                  m_bMarqueeRepeat = m_MarqueeInfo.isFinish();
               }

            }
         }
         else
         {
            //Teletypeが設定されない場合
            if((m_bTeletypeRefrash == false) && (m_TeletypeInfo != null))
            {
               //Teletypeの場合
               if(m_iInterCharacterWait > 0)
               {
                  // Loops until a frame is found: when the current TeletypeInfo runs dry the next
                  // queued one becomes current; null is returned only when all are spent, leaving
                  // m_TeletypeInfo null.
                  byte[] bData = null;
                  do
                  {
                     //現在の文字を取り出す
                     bData = m_TeletypeInfo.getNextDisplayBytes(false);

                     //文字が存在する時
                     if(bData !=null)
                     {
                        //文字セットのチェック
                        int temp_iCharacterSet = m_TeletypeInfo.getCodePage();
                        // A frame whose code page differs from m_iCharacterSet is preceded by the
                        // character-set command for its own code page; m_iCharacterSet itself is
                        // not changed here.
                        if(temp_iCharacterSet != m_iCharacterSet)
                        {
                           byte[] str_command = DisplayCommand.getCharcterSet(temp_iCharacterSet);
                           bData = ByteData.jointByte(str_command, bData);
                        }

                        return bData;//今回入力する文字
                     }
                     bData = null;

                     // TeletypeのInfoが複数である時、次の文字を取り込む
                     if(m_vTeletypeInfo.size() > 0)
                     {
                        // Items leave the queue from the front, so texts appear in the order
                        // setData received them, each with its own attribute pushed to all
                        // windows.
                        m_TeletypeInfo = (TeletypeInfo)m_vTeletypeInfo.firstElement();
                        m_vTeletypeInfo.removeElementAt(0);
                        m_iCurrTeletypeAttribute = m_TeletypeInfo.getAttribute();
      
                        //Teletypeの属性が変更
                        m_objService.setAllWindowsAttrib(m_iCurrTeletypeAttribute);
                     }
                     else
                     {
                        m_TeletypeInfo = null;
                     }
                  }while(m_TeletypeInfo != null);

                  return null;
               }
               //Teletypeの中頃、マーキファンクションを設定された場合
               else
               {
                  //属性をリセット(エラーコース)
                  if( m_vTeletypeInfo.size() > 0 )
                  {
                     // The wait dropped to zero mid-teletype: the newest queued attribute is
                     // applied, all teletype data is dropped and the whole viewport is returned at
                     // once, so the remaining text shows without animation.
                     m_TeletypeInfo = (TeletypeInfo)m_vTeletypeInfo.lastElement();
                     //Teletypeの属性が変更
                     m_iCurrTeletypeAttribute = m_TeletypeInfo.getAttribute();
                     m_objService.setAllWindowsAttrib(m_iCurrTeletypeAttribute);
                  }

                  // Teletypeの情報を削除する
                  m_TeletypeInfo = null;
                  m_vTeletypeInfo.removeAllElements();

                  bViewportCommand = getDisplayData();
               }
            }
            else
            {
               // No teletype, or a refresh pending: the last built command is returned, and the
               // refresh flag is cleared so teletype output resumes on the next call.
               bViewportCommand = m_bViewportCommand;

               //一回のみ実行する
               m_bTeletypeRefrash = false;
            }
         }
      }
      catch(Exception e){
      }
      // Exceptions are swallowed; the caller gets whatever had been assigned, the empty array if
      // nothing.
      return bViewportCommand;
   }

   /**
    * Without a marquee the current viewport is rendered from the grid.
    */
   public byte[] getNowMarqueeOutput() {
      if(m_MarqueeInfo == null) {
         return getDisplayData();
      }
      else {
         return m_MarqueeInfo.getNowMarqueeOutput();
      }
   }


   /**
    * ViewPortのCDATAを初期化する
    * 論理ウィンドをクリアする
    */
   public void clear()
   {
      // clearLogicalWindow blanks the grid and homes the cursor; the viewport origin is reset
      // separately below.
      clearLogicalWindow();

      //軸の位置
      m_iViewportRow = 0;
      m_iViewportColumn = 0;
      // Teletype情報を削除する
      m_vTeletypeInfo.removeAllElements();
      m_TeletypeInfo = null;

      //Marquee対象を削除する
      if(m_MarqueeInfo != null)
      {
         //現在のWaitをやめる
         m_MarqueeInfo.dataChanged();
         // dataChanged is called first so the marquee object can drop its current wait before it
         // is released.
         m_MarqueeInfo = null;
      }

      // The clear flag and notifyEx let the waiting display thread react to the cleared window at
      // once.
      this.m_bClearText = true;
      synchronized(this) {
         notifyEx();
      }

      return;
   }

   /**
    * Restores the state taken by the last saveData: every cell, the cursor and the viewport
    * origin. The writers also set m_iCursorRowOld and m_iCursorColumnOld to the cursor at their
    * start, so the cursor restored is the one from the most recent of those.
    */
   public void undoData()
   {
      for(int i = 0;i<m_iRows;i++)
      {
         for(int j = 0; j<m_iColumns;j++)
         {
            LogicalWindowData[i][j].UndoData();
         }
      }
      m_iCursorRow = m_iCursorRowOld;
      m_iCursorColumn = m_iCursorColumnOld;

      m_iViewportRow = m_iViewportRowOld;
      m_iViewportColumn = m_iViewportColumnOld;
   }

   /**
    * Takes the snapshot undoData restores; it has to run before the change that may need undoing.
    */
   public void saveData()
   {
      for(int i = 0;i<m_iRows;i++)
      {
         for(int j = 0; j<m_iColumns;j++)
         {
            LogicalWindowData[i][j].saveData();
         }
      }
      m_iCursorRowOld = m_iCursorRow;
      m_iCursorColumnOld = m_iCursorColumn;

      m_iViewportRowOld = m_iViewportRow;
      m_iViewportColumnOld = m_iViewportColumn;

   }

   /**
    * Viewportのデータを画面上にもう一度表示する
    */
   public void refreshWindow()
   {
      // During a teletype the refresh frame is drawn from the TeletypeInfo's refresh data with the
      // origin forced to 0,0, so that data is read from its own top-left; the real origin is put
      // back afterwards.
      if((m_TeletypeInfo != null) && (m_iMarqueeType == DISP_MT_NONE)) {
         int iViewportColumn = m_iViewportColumn;
         int iViewportRow = m_iViewportRow;

         m_iViewportColumn = 0;
         m_iViewportRow = 0;

         // getDisplayData(CellData[][]) renders whatever cells it is given, ending with a MOVE to
         // the cursor.
         m_bViewportCommand = getDisplayData(m_TeletypeInfo.getRefreshData());
         m_iViewportColumn = iViewportColumn;
         m_iViewportRow = iViewportRow;

         // Makes the next getViewportData return this frame once before teletype output continues.
         m_bTeletypeRefrash = true;
      }
      else {
         // Otherwise the whole viewport is rendered from the grid, clamping the origin.
         m_bViewportCommand = getDisplayData();
      }

      return;
   }

   /**
    * マーキ・Teletypeのウェイトタイムを返す
    */
   public int getWaitingTime(){
      // Zero means no waiting: neither a marquee type nor a current teletype.
      int iWaiting = 0;
      //マーキーの場合
      if ((m_iMarqueeType == DISP_MT_UP) || (m_iMarqueeType == DISP_MT_DOWN) || (m_iMarqueeType == DISP_MT_LEFT) || (m_iMarqueeType == DISP_MT_RIGHT)) 
      {
         // The repeat wait applies while the marquee is at its repeat point, the unit wait between
         // frames otherwise.
         if(m_bMarqueeRepeat) {
            if( m_iDeviceType == 1 ) { //CU, CD８の場合
               // Device type 1 gets a floor of viewport cells times m_fMarqueeWaitBase, truncated.
               // Example: a 20x2 viewport gives 40 * 2.5 = 100, so a repeat wait of 50 becomes 100
               // while 150 stays 150; with stress on, 40 * 15 = 600.
               int iLowestWaiting = (int)(m_iViewportColumns*m_iViewportRows*m_fMarqueeWaitBase) ;
               if( m_iMarqueeRepeatWait < iLowestWaiting )
               {
                  iWaiting = iLowestWaiting;
               }
               else
               {
                  iWaiting = m_iMarqueeRepeatWait;
               }
            }
            else
            {
               iWaiting = m_iMarqueeRepeatWait;
            }
         }
         else {
            if( m_iDeviceType == 1 ) { //CU, CD８の場合
               int iLowestWaiting = (int)(m_iViewportColumns*m_iViewportRows*m_fMarqueeWaitBase) ;
               if( m_iMarqueeUnitWait < iLowestWaiting )
               {
                  iWaiting = iLowestWaiting;
               }
               else
               {
                  iWaiting = m_iMarqueeUnitWait;
               }
            }
            else
            {
               iWaiting = m_iMarqueeUnitWait;
            }
         }
      }
      // Teletypeの場合
      else
      {
         // Teletype waits only while a TeletypeInfo is current.
         if(m_TeletypeInfo != null) {
            iWaiting = m_iInterCharacterWait;
         }
      }

      return iWaiting;
   }

   /**
    * 軸の動き
    */
   public void scroll(int iDirection, int iScrollCount)
   {
      //==========================================
      // scroll
      //==========================================
      switch(iDirection)
      {
         // Directions 1 up, 2 down, 3 left, 4 right follow the case comments; other values change
         // nothing but still rebuild the command. When the window is larger than the viewport
         // along that axis the viewport origin moves, clamped into the window; otherwise the cell
         // contents shift and the freed cells get the 0x7f filler.
         case 1://DISP_SD_UP
            if(m_iViewportRows < m_iRows)
            {//make the models the same as before because of viewporting
               // Example: 6 rows, a 2-row viewport at row 3, count 2: 5 exceeds 6 - 2, so the
               // origin stops at 4.
               m_iViewportRow += iScrollCount;
               if(m_iViewportRow > m_iRows - m_iViewportRows)
               {
                  m_iViewportRow = m_iRows - m_iViewportRows;
               }
            }
            else{
               //for NR-BA,AD2,NTD
               if(m_iRows-iScrollCount<=0)
               {
                  // A count that reaches or passes the row count blanks the whole grid.
                  for(int li = 0 ; li < m_iRows ; li++){
                     for(int lj = 0 ; lj < m_iColumns ; lj++) {
                        setCellData(li, lj, (byte)0x7f,0,0,false,false);
                     }
                  }
                  break;
               }
               // Up: row i takes row i+count, copying data, code page, half marker and styles.
               // Example with 4 rows and count 1: rows 1-3 move to 0-2 and row 3 is blanked.
               for(int i0 = 0; i0 < m_iRows - iScrollCount; i0++)
               {
                  for(int j0 = 0; j0 < m_iColumns;j0++)
                  {
                     setCellData(i0,j0,LogicalWindowData[i0 + iScrollCount][j0].getData(), 
                     LogicalWindowData[i0 + iScrollCount][j0].getCodePage(),
                     LogicalWindowData[i0 + iScrollCount][j0].isKanji(),
                     LogicalWindowData[i0 + iScrollCount][j0].isBoldMode(),
                     LogicalWindowData[i0 + iScrollCount][j0].isReverseMode());
                  }
               }
               for(int i = m_iRows - iScrollCount; i < m_iRows; i++)
               {
                  for(int j = 0; j< m_iColumns;j++)
                  {
                     setCellData(i,j,(byte)0x7f,0,0,false,false);
                  }
               }               
            }
            break;

         case 2://DISP_SD_DOWN
            if(m_iViewportRows < m_iRows)
            {//make the models the same as before because of viewporting
               // Down moves the origin toward row 0 and stops there.
               m_iViewportRow -= iScrollCount;
               if(m_iViewportRow < 0)
               {
                  m_iViewportRow = 0;
               }
            }
            else{
               //for NR-BA,AD2,NTD
               if(m_iRows-iScrollCount<=0)
               {
                  for(int li = 0 ; li < m_iRows ; li++){
                     for(int lj = 0 ; lj < m_iColumns ; lj++) {
                        setCellData(li, lj,(byte)0x7f,0,0,false,false);
                     }
                  }
                  break;
               }
               // Down walks from the bottom, so each source row is read before it is overwritten.
               for(int i1 = m_iRows-1; i1-iScrollCount >= 0; i1--)
               {
                  for(int j1 = 0; j1 < m_iColumns;j1++)
                  {
                     setCellData(i1,j1,LogicalWindowData[i1 - iScrollCount][j1].getData(), 
                     LogicalWindowData[i1 - iScrollCount][j1].getCodePage(),
                     LogicalWindowData[i1 - iScrollCount][j1].isKanji(),
                     LogicalWindowData[i1 - iScrollCount][j1].isBoldMode(),
                     LogicalWindowData[i1 - iScrollCount][j1].isReverseMode());
                  }
               }
               for(int i = 0; i < iScrollCount; i++)
               {
                  for(int j = 0; j< m_iColumns;j++)
                  {
                     setCellData(i,j,(byte)0x7f,0,0,false,false);
                  }
               }
            }
            break;

         case 3://DISP_SD_LEFT
            if(m_iViewportColumns < m_iColumns)
            {
               // Left moves the origin right by count, at most to m_iColumns - m_iViewportColumns.
               m_iViewportColumn += iScrollCount;
               if(m_iViewportColumn > m_iColumns - m_iViewportColumns)
               {
                  m_iViewportColumn = m_iColumns - m_iViewportColumns;
               }
            }
            else{//make the models the same as before because of not viewporting
               // Shifting left by count: a column takes the one count places to its right; the
               // last count columns get the filler.
               for(int i = 0; i < m_iRows; i++)
               {
                  for(int j = 0; j < m_iColumns;j++)
                  {
                     if(j+iScrollCount>=m_iColumns)
                     {//move data
                        setCellData(i,j,(byte)0x7f,0,0,false,false);
                     }
                     else
                     {//move data
                        setCellData(i,j,LogicalWindowData[i][j + iScrollCount].getData(), 
                        LogicalWindowData[i][j + iScrollCount].getCodePage(),
                        LogicalWindowData[i][j + iScrollCount].isKanji(),
                        LogicalWindowData[i][j + iScrollCount].isBoldMode(),
                        LogicalWindowData[i][j + iScrollCount].isReverseMode());
                     }
                  }
                  // A shift can split a double-byte character at the edges: a second half left in
                  // column 0, or a first half left in the last column, loses its partner and is
                  // blanked. In this branch m_iViewportColumns equals m_iColumns.
                  if(LogicalWindowData[i][0].isKanji() == 2)
                  {
                     setCellData(i,0,(byte)0x7f,0,0,false,false);
                  }
                  if(LogicalWindowData[i][m_iViewportColumns-1].isKanji() == 1)
                  {
                     setCellData(i,m_iViewportColumns-1,(byte)0x7f,0,0,false,false);
                  }
               }
            }
            break;

         case 4://DISP_SD_RIGHT
            if(m_iViewportColumns < m_iColumns)
            {
               // Right moves the origin left by count and stops at 0.
               m_iViewportColumn -= iScrollCount;
               if(m_iViewportColumn < 0)
               {
                  m_iViewportColumn = 0;
               }
            }
            else{//make the models the same as before because of not viewporting
               for(int i = 0; i < m_iRows; i++)
               {
                  // Right shift walks from the right end, so sources are read before being
                  // overwritten.
                  for(int j = m_iColumns-1; j >= 0;j--)
                  {
                     if(j-iScrollCount<0)
                     {//move data
                        setCellData(i,j,(byte)0x7f,0,0,false,false);
                     }
                     else
                     {//move data
                        setCellData(i,j,LogicalWindowData[i][j - iScrollCount].getData(), 
                        LogicalWindowData[i][j - iScrollCount].getCodePage(),
                        LogicalWindowData[i][j - iScrollCount].isKanji(),
                        LogicalWindowData[i][j - iScrollCount].isBoldMode(),
                        LogicalWindowData[i][j - iScrollCount].isReverseMode());
                     }
                  }
                  if(LogicalWindowData[i][0].isKanji() == 2)
                  {
                     setCellData(i,0,(byte)0x7f,0,0,false,false);
                  }
                  if(LogicalWindowData[i][m_iViewportColumns-1].isKanji() == 1)
                  {
                     setCellData(i,m_iViewportColumns-1,(byte)0x7f,0,0,false,false);
                  }
               }
            }
            break;
      }
      
      // After any scroll the viewport command is rebuilt, ready for getViewportData.
      m_bViewportCommand = getCurrentCommand() ;

   }



   /**
    * MarqueeやTeletypeの属性
    */
   public int getAttribute()
   {
      // The running teletype's attribute wins; otherwise the last attribute kept, -1 if none was
      // ever set.
      int iAttribute = -1;
      if(m_TeletypeInfo != null) {
         iAttribute = m_TeletypeInfo.getAttribute();
      }
      else {
         iAttribute = m_iCurrTeletypeAttribute;
      }

      return iAttribute;
   }

   /**
    * Teletypeの属性を挿入する。
    */
   public void setAttribute(int iAttribute)
   {
      // Stored both on a running teletype and as the fallback that getAttribute returns.
      if(m_TeletypeInfo != null) {
         m_TeletypeInfo.setAttribute( iAttribute );
      }
      m_iCurrTeletypeAttribute = iAttribute;

      return;
   }


///////////////////////////////////////////////////////////////////////////////
// Private Method   TeletypeやMarqueeで使用されるMethod
///////////////////////////////////////////////////////////////////////////////
   private byte[] updateWindowData( String sData, int currentRow, int currentColumn, int codePage) throws JposException
   {
      //動きの有無 について、初期化する。
      if(m_iInterCharacterWait == 0)
      {
         // Without teletype each write starts with bold and reverse off; with teletype they carry
         // over between the chunks of one string.
         m_bBoldMode = false;
         m_bReverseMode = false;
         m_bChangeBold = false;
         m_bChangeReverse = false;
      }

      // Shape decides the writer: same size uses updateWindowData1; any column difference uses
      // updateWindowData2, even if rows differ too; only a row difference uses updateWindowData3.
      // The three tests cover every case.
      if( m_iViewportColumns == m_iColumns && m_iViewportRows == m_iRows )    //Viewportのサイズと論理Windowのサイズは同じの時、
      {
         m_bViewportCommand = updateWindowData1(sData, currentRow, currentColumn, codePage);
      }
      else if(m_iViewportColumns != m_iColumns)   //Viewportの列は論理Windowの列より小さいの時、
      {
         m_bViewportCommand = updateWindowData2(sData, currentRow, currentColumn, codePage);
      }
      else if(m_iViewportRows != m_iRows)   //Viewportの行は論理Windowの行より小さいの時、
      {
         m_bViewportCommand = updateWindowData3(sData, currentRow, currentColumn, codePage);
      }

      // The result, also kept in m_bViewportCommand for getViewportData, starts with OVERWRITE.
      m_bViewportCommand = ByteData.jointByte( DisplayCommand.OVERWRITE, m_bViewportCommand );

      return m_bViewportCommand;
   }


   /**
    * Writes the string with the viewport covering the whole window. Escape sequences go to
    * parseData, CR and LF move the position, other characters go to handleNormal1 or handleKanji1.
    * Returns the collected bytes behind a MOVE to the start position, or null when a marquee type
    * is set; throws illegal when a character is wider than the viewport and failure on any other
    * error.
    */
   private byte[] updateWindowData1( String data, int iRow, int iColumn, int iCodePage)
   throws JposException
   {
      int iIndex = -1;
      int iRows = m_iViewportRows;
      int iColumns = m_iViewportColumns;

      ByteArrayForDisplay procesedByteData = new ByteArrayForDisplay();
      String position = null;

      try
      {
         int iColumnFirstTmp = iColumn;
         int iRowFistTmp = iRow;

         // 各属性初期化
         int iKanjiMode = 0;
         boolean sBoldFlag = false;
         boolean sReverseFlag = false;
         int iPositionMode = 0;

         m_bScrollHappened = false;

         boolean isFirstPosition = false;
         // Starting at 0,0 counts as already positioned, so scrolls then use short scroll
         // commands; from any other start the first scroll instead redraws the viewport in full,
         // and later scrolls are short.
         if(iRow == 0 && iColumn == 0) isFirstPosition = true;
         
         // Styles are reset at the start so the local flags, both false, match the device.
         procesedByteData.append(getBoldBytes(false));//Bold Enabled
         procesedByteData.append(getReverseBytes(false));//Reverse Enabled

         // Saved for undoData as the cursor before this write.
         m_iCursorColumnOld = m_iCursorColumn;
         m_iCursorRowOld = m_iCursorRow;

         // 文字列の長さに対応
         for(int iData = 0; iData < data.length();iData++)
         {
            // ReturnData carries the current position into the handler and the position after the
            // character back out.
            ReturnData returnData = new ReturnData(procesedByteData, iColumn, iRow);

            //==========================================
            //文字を判断・属性チェック
            //==========================================
            char dataChar = data.charAt(iData);

            // parseData returns the index of the sequence's last character; the loop's increment
            // then moves past it. Escape sequences do not count in iIndex.
            if(dataChar==0x1B)//ESCの場合
            {
               // 属性の変更を実行する
               iData = parseData( data, iData);
            }
            else{
               // iIndex counts printable and control characters; 0 marks the string's first one,
               // the only one for which the handlers send their own line breaks at a pending wrap.
               iIndex++;
               switch(dataChar){
                  case '\r':
                     // At a pending wrap on a non-last row, and not as the first character, UP is
                     // sent after CR.
                     if(iColumn == m_iColumns)
                     {
                        if(iRow == m_iRows -1)
                        {
                           //Logical data
                           procesedByteData.append(0x0D);
                        }
                        else if( iRow < m_iRows -1 )
                        {
                           //Logical data
                           procesedByteData.append(0x0D);
                           if(iIndex != 0)
                              procesedByteData.append(DisplayCommand.UP);
                        }
                     }
                     else if (iColumn < m_iColumns)
                     {
                        //Logical data
                        procesedByteData.append(0x0D);
                     }
                     iColumn = 0;

                     break;
                     
                  case '\n':
                     // LF on the last row scrolls the grid up through moveData and leaves the row
                     // unchanged; LF never moves below the last row.
                     if(iRow == m_iRows - 1)
                     {
                        // ViewPortを下へ移動する
                        moveData();

                        // First scroll from a non-origin start: the whole viewport is redrawn,
                        // followed by the fixed sequence and the character set, with kanji mode
                        // taken as off.
                        if(isFirstPosition == false)
                        {
                           isFirstPosition = true;
                           //Logical data
                           procesedByteData.append(getDisplayData());

                           procesedByteData.append(0x1F);
                           procesedByteData.append(0x42);
                           procesedByteData.append(0x0D);

                           //Viewport data
                           procesedByteData.append(DisplayCommand.getCharcterSet(iCodePage));//Set Character Set
                           iKanjiMode = 0;
                        }
                        else
                        {
                           //Logical data
                           procesedByteData.append(DisplayCommand.SCROLL_VERTICAL);
                           procesedByteData.append(13);
                           procesedByteData.append(10);
                           procesedByteData.append( DisplayCommand.OVERWRITE );
                        }
                     }
                     else if( iRow < m_iRows - 1 )
                     {
                        // Other rows: CR LF is sent unless this is a later character at a pending
                        // wrap; then the row goes down one.
                        if(iIndex == 0)
                        {
                           procesedByteData.append(0x0D);
                           procesedByteData.append(0x0A);
                        }
                        else if( iColumn < m_iColumns )
                        {
                           procesedByteData.append(0x0D);
                           procesedByteData.append(0x0A);
                        }
                        iRow ++;
                     }
                     iColumn = 0;
                     
                     break;
                     
                  default:
                     position = "";//初期化する

                     // One byte for a half-width character, two for a full-width one.
                     byte[] bData = getStrBytes(data, iData, iCodePage);
                  
                     boolean iFrag = (bData.length == 2)?true:false;
                     
                     //デバイスの幅より大きい場合、エラーが発生するしります。
                     // Marqueeを対応の為、ここにエラーのチェック
                     if(m_iViewportColumns < bData.length){
                        // A two-byte character on a one-column viewport cannot be shown and is
                        // rejected; the grid keeps everything written before it.
                        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL , 7001);
                     }

                     //Control code以外の文字を対応したの処理
                     //半角文字の場合
                     if( !iFrag ) {
                        // 値の変更
                        byte[] procesedNormal = handleNormal1(returnData, iCodePage, bData, iIndex);
                        // handleNormal1 always updates the grid. On the first scroll of this write
                        // the redraw already shows the new grid, so the handler's bytes are
                        // replaced by the redraw, mode and style commands and the character inside
                        // scroll and overwrite commands.
                        if(isFirstPosition == false && m_bScrollHappened)
                        {
                           isFirstPosition = true;
                           //Logical data
                           procesedByteData.append(getDisplayData());
                           //Viewport data
                           procesedByteData.append(DisplayCommand.getCharcterSet(iCodePage));//Set Character Set

                           ///////////////////////////
                           //半角文字にの時、漢字モードをリセットする事が必要
                           if(m_iSupportKanji==1 && iCodePage==6)
                           {//TW
                              // iFrag is false on this path, so the release commands are the ones
                              // chosen here.
                              procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);

                              if(iFrag)
                              {
                                 procesedByteData.append(DisplayCommand.KANJI_SELECT_MODE);
                              }
                              else
                              {
                                 procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                              }
                           }
                           else if(m_iSupportKanji == 2 && iCodePage == 7) //KR
                           {
                              procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                              if(iFrag)
                              {
                                 procesedByteData.append(DisplayCommand.CHINESE_SELECT_MODE);
                              }
                              else
                              {
                                 procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
                              }
                           }
                           else if(m_iSupportKanji == 3 && iCodePage == 8) //CN
                           {
                              procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                              if(iFrag)
                              {
                                 procesedByteData.append(DisplayCommand.CHINESE_SELECT_MODE);
                              }
                              else
                              {
                                 procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
                              }

                           }

                           if((sBoldFlag != m_bBoldMode)||m_bChangeBold)
                           {
                              procesedByteData.append(getBoldBytes(m_bBoldMode));//Bold Enabled
                              sBoldFlag = m_bBoldMode;
                              m_bChangeBold = false;
                           }
                           if((sReverseFlag != m_bReverseMode)||m_bChangeReverse)
                           {
                              procesedByteData.append(getReverseBytes(m_bReverseMode));//Reverse Enabled
                              sReverseFlag = m_bReverseMode;
                              m_bChangeReverse = false;
                           }
                           
                           procesedByteData.append(0x1F);
                           procesedByteData.append(0x42);
                           procesedByteData.append(0x0D);
                           procesedByteData.append(DisplayCommand.SCROLL_HORIZONTAL);
                           procesedByteData.append( bData );
                           procesedByteData.append( DisplayCommand.OVERWRITE );
                           iKanjiMode = 0;

                           //指定した値を取り込む
                           iColumn = returnData.m_iCursorColumn;
                           iRow = returnData.m_iCursorRow;
                        }
                        else
                        {
                           // Leaves double-byte mode only if an earlier character set it, using
                           // the commands that match the code page and support level.
                           if((iKanjiMode != 0) && (m_iSupportKanji == 1 && iCodePage==6))
                           { //TW
                              procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);//台湾の漢字モードより出るコマンド
                              procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE);//台湾の漢字モードより出るコマンド
                              iKanjiMode = 0;
                           }
                           else if((iKanjiMode != 0) && (m_iSupportKanji == 2 && iCodePage == 7)) //KR
                           {
                              procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE); //韓語の特有コマンド
                              procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE); //中国語の特有コマンド
                              iKanjiMode = 0;
                           }
                           else if((iKanjiMode != 0) && (m_iSupportKanji == 3 && iCodePage == 8)) //CN
                           {
                              procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE); //韓語の特有コマンド
                              procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE); //中国語の特有コマンド
                              iKanjiMode = 0;
                           }

                           // Style commands go out only on a change, or when a redraw left the
                           // device out of step (m_bChangeBold, m_bChangeReverse).
                           if((sBoldFlag != m_bBoldMode)||m_bChangeBold)
                           {
                              procesedByteData.append(getBoldBytes(m_bBoldMode));//Bold Enabled
                              sBoldFlag = m_bBoldMode;
                              m_bChangeBold = false;
                           }
                           if((sReverseFlag != m_bReverseMode)||m_bChangeReverse)
                           {
                              procesedByteData.append(getReverseBytes(m_bReverseMode));//Reverse Enabled
                              sReverseFlag = m_bReverseMode;
                              m_bChangeReverse = false;
                           }
                           
                           //=======================================================
                           // 半角文字
                           //=======================================================
                           procesedByteData.append( procesedNormal );
                           
                           //指定した値を取り込む
                           iColumn = returnData.m_iCursorColumn;
                           iRow = returnData.m_iCursorRow;
                        }
                     }
                     else
                     {//全角文字の場合
                        //=======================================================
                        // 漢字文字
                        //=======================================================
                        // 値の変更
                        byte[] procesedKanji = handleKanji1( returnData, iCodePage, bData, iIndex );
                        // Same as the half-width redraw, but double-byte mode is selected and
                        // kanji mode marked on.
                        if(isFirstPosition == false && m_bScrollHappened)
                        {
                           isFirstPosition = true;
                           //Logical data
                           procesedByteData.append(getDisplayData());
   
                           //Viewport data
                           procesedByteData.append(DisplayCommand.getCharcterSet(iCodePage));//Set Character Set
   
                           ///////////////////////////
                           //漢字の時、漢字モードにリセットする事が必要
                           if(m_iSupportKanji==1 && iCodePage==6)
                           {
                              procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
                              if(iFrag)
                              {
                                 procesedByteData.append(DisplayCommand.KANJI_SELECT_MODE);
                              }
                              else
                              {
                                 procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                              }
                           }
                           else if(m_iSupportKanji == 2 && iCodePage == 7) //KR
                           {
                              procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                              if(iFrag)
                              {
                                 procesedByteData.append(DisplayCommand.CHINESE_SELECT_MODE);
                              }
                              else
                              {
                                 procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
                              }
                           }
                           else if(m_iSupportKanji == 3 && iCodePage == 8) //CN
                           {
                              procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                              if(iFrag)
                              {
                                 procesedByteData.append(DisplayCommand.CHINESE_SELECT_MODE);
                              }
                              else
                              {
                                 procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
                              }
   
                           }
   
                           if((sBoldFlag != m_bBoldMode)||m_bChangeBold)
                           {
                              procesedByteData.append(getBoldBytes(m_bBoldMode));//Bold Enabled
                              sBoldFlag = m_bBoldMode;
                              m_bChangeBold = false;
                           }
                           if((sReverseFlag != m_bReverseMode)||m_bChangeReverse)
                           {
                              procesedByteData.append(getReverseBytes(m_bReverseMode));//Reverse Enabled
                              sReverseFlag = m_bReverseMode;
                              m_bChangeReverse = false;
                           }
   
                           procesedByteData.append(0x1F);
                           procesedByteData.append(0x42);
                           procesedByteData.append(0x0D);
                           procesedByteData.append(DisplayCommand.SCROLL_HORIZONTAL);
                           procesedByteData.append(bData);
                           procesedByteData.append( DisplayCommand.OVERWRITE );
                           iKanjiMode = 1;
   
                           //指定した値を取り込む
                           iColumn = returnData.m_iCursorColumn;
                           iRow = returnData.m_iCursorRow;
                        }
                        else
                        {
                           // Enters double-byte mode only when not already in it.
                           if( (iKanjiMode != 1) && (m_iSupportKanji==1 && iCodePage==6) )
                           { //TW
                              procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);//台湾の漢字モードより出るコマンド
                              procesedByteData.append(DisplayCommand.KANJI_SELECT_MODE);//台湾の漢字モードより出るコマンド
                              iKanjiMode = 1;
                           }
                           else if((iKanjiMode != 1) && (m_iSupportKanji == 2 && iCodePage == 7)) //KR
                           {
                              procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE); //韓語の特有コマンド
                              procesedByteData.append(DisplayCommand.CHINESE_SELECT_MODE); //中国語の特有コマンド
                              iKanjiMode = 1;
                           }
                           else if((iKanjiMode != 1) && (m_iSupportKanji == 3 && iCodePage == 8)) //CN
                           {
                              procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE); //韓語の特有コマンド
                              procesedByteData.append(DisplayCommand.CHINESE_SELECT_MODE); //中国語の特有コマンド
                              iKanjiMode = 1;
                           }

                           if((sBoldFlag != m_bBoldMode)||m_bChangeBold)
                           {
                              procesedByteData.append(getBoldBytes(m_bBoldMode));//Bold Enabled
                              sBoldFlag = m_bBoldMode;
                              m_bChangeBold = false;
                           }
                           if((sReverseFlag != m_bReverseMode)||m_bChangeReverse)
                           {
                              procesedByteData.append(getReverseBytes(m_bReverseMode));//Reverse Enabled
                              sReverseFlag = m_bReverseMode;
                              m_bChangeReverse = false;
                           }
                           procesedByteData.append( procesedKanji );

                           //指定した値を取り込む
                           iColumn = returnData.m_iCursorColumn;
                           iRow = returnData.m_iCursorRow;
                        }
                     }
               }
            }
         }

         // flagの変更を行う
         procesedByteData.append(getBoldBytes(false));//Bold Enabled
         // Styles are reset at the end so the device is left with both off.
         procesedByteData.append(getReverseBytes(false));//Reverse Enabled

         // The cursor follows only when cursor updates are on; the teletype position is always
         // updated.
         if(m_bCursorUpdate)
         {
            m_iCursorColumn = iColumn;
            m_iCursorRow = iRow;
         }

         // Teletypeのときに使用
         m_iTeletypeColumn = iColumn;
         m_iTeletypeRow = iRow;

         // Marqueeでない場合
         if (m_iMarqueeType == DISP_MT_NONE)
         {
            // Only without a marquee type is a positioned command returned; the MOVE uses the
            // start position, not the end.
            return getWindowData( procesedByteData.getBytes(), iColumnFirstTmp, iRowFistTmp );
         }
      }
      catch(JposException e){
         throw e;
      }
      catch(Exception e){
         throw JposExceptionEx.getObject(JPOS_E_FAILURE);
      }

      return null;
   }

   /**
    * Writes one single-byte character at the ReturnData position and returns its bytes; the new
    * position goes back through ReturnData.
    */
   protected byte[] handleNormal1(ReturnData iData, int iCodePage, byte[] bData, int iIndex){
      ByteArrayForDisplay procesedByteData = new ByteArrayForDisplay();
      int iColumn = iData.m_iCursorColumn;
      int iRow = iData.m_iCursorRow;

      //画面にまだ完全に出したくない場合も対応する為
      if(iColumn == m_iColumns)//logcialDataの場合
      {// 　必要時、左移動を行う。
         // Column m_iColumns is a pending wrap: on the last row the grid scrolls and the row stays
         // the last; otherwise the row goes down one. Only the string's first character sends its
         // own CR LF.
         if(iRow == m_iRows - 1)//logcialDataの場合
         {//下へスクロールを行う
            iColumn = 0;

            // Viewport移動を行うデータを取得する。
            moveData();

            procesedByteData.append(DisplayCommand.SCROLL_VERTICAL);
            procesedByteData.append(13);
            procesedByteData.append(10);
            if(m_iColumns == 1)
            {
               procesedByteData.append(DisplayCommand.SCROLL_HORIZONTAL);
            }
            m_bScrollHappened = true;
         }
         else{
            iRow ++;
            iColumn = 0;
            if(iIndex == 0)
            {
               procesedByteData.append(13);
               procesedByteData.append(10);
            }
         }
      }

      //全角文字の途中の場合、全角文字を埋める
      if(iColumn+1 < m_iColumns)
      {
         // Overwriting half of a double-byte character blanks the other half. Example: a pair at
         // columns 5-6; writing at 5 blanks 6, writing at 6 blanks 5.
         if(LogicalWindowData[iRow][iColumn+1].isKanji() == 2)
         {
            setCellData(iRow,iColumn+1,(byte) 0x7f,iCodePage,0,false,false);
         }
      }
      if(iColumn-1 >= 0)
      {
         if(LogicalWindowData[iRow][iColumn-1].isKanji() == 1)
         {
            setCellData(iRow,iColumn-1,(byte) 0x7f,iCodePage,0,false,false);
         }
      }

      //１、論理的なWindowをUpdate
      setCellData(iRow,iColumn,bData[0],iCodePage,0,m_bBoldMode,m_bReverseMode);

      //２、ViewPortに出力値を取得。（コマンド)
      //画面を指定する場合
      iColumn++;//Viewportより列の位置を指定する。
      // The grid's last cell is sent inside SCROLL_HORIZONTAL and OVERWRITE; anywhere else the
      // byte is sent bare.
      if(iColumn == m_iColumns && iRow == m_iRows - 1)//下にスクロールを行う場合、
      {
         procesedByteData.append(DisplayCommand.SCROLL_HORIZONTAL);
         procesedByteData.append( bData );
         procesedByteData.append( DisplayCommand.OVERWRITE );
      }
      else
      {
         procesedByteData.append( bData );
      }
      
      // Read by the wider-window writer's scroll branch.
      m_bIsLastCharKanji = false;

      iData.m_iCursorColumn = iColumn;
      iData.m_iCursorRow = iRow;
     
      return procesedByteData.getBytes();

   }

   
   /**
    * Writes one double-byte character into two cells, marked 1 and 2, and returns its bytes; the
    * new position goes back through ReturnData.
    */
   protected byte[] handleKanji1(ReturnData iData, int iCodePage, byte[] bData, int iIndex ) {
      ByteArrayForDisplay procesedByteData = new ByteArrayForDisplay();
      int iColumn = iData.m_iCursorColumn;
      int iRow = iData.m_iCursorRow;
      
      // 前の文字の処理を実行する。
      int iCellData = 0;
      if (iColumn < m_iColumns) {
         iCellData = LogicalWindowData[iRow][iColumn].isKanji();
      }
      // Starting on the second half of an old pair orphans its first half, so that one is blanked.
      if(iCellData == 2) {
         //全角文字の途中
         if(iColumn-1 >= 0){
            if(LogicalWindowData[iRow][iColumn-1].isKanji() == 1)
            {
               setCellData(iRow,iColumn-1,(byte) 0x7f,0,0,false,false);
            }
         }
      }

      //２、論理的Windowに対象の文字が半角文字の場合、画面を左に移動する
      if((iColumn==m_iColumns) || (iColumn == m_iColumns - 1)){
         // A pair needs two columns; in the last column that column is blanked, and the blank
         // sent, before wrapping. Example with 40 columns: a start at 39 blanks 39, the pair goes
         // to the next row's columns 0-1, and the new position is column 2.
         if(iColumn == m_iColumns - 1)
         {
            setCellData(iRow,iColumn,(byte) 0x7f,0,0,false,false);//2バイトの何もしない文字
            procesedByteData.append(DisplayCommand.SCROLL_HORIZONTAL);
            procesedByteData.append((byte) 0x7f);//2バイトの何もしない文字
            procesedByteData.append( DisplayCommand.OVERWRITE );
         }

         //logicalDataの場合
         if(iRow == m_iRows-1)
         {//下へスクロールを行う
            // ViewPortを下へ移動する
            moveData();

            // On the last row the grid scrolls and the pair goes to column 0 of the same, now
            // emptied, row.
            procesedByteData.append(DisplayCommand.SCROLL_VERTICAL);
            procesedByteData.append(13);
            procesedByteData.append(10);
            procesedByteData.append( DisplayCommand.OVERWRITE );

            m_bScrollHappened = true;
         }
         else{
            iRow ++;
            if(iIndex == 0)
            {
               procesedByteData.append(13);
               procesedByteData.append(10);
            }
         }

         iColumn = 0;
      }

      //１、論理的なWindowをUpdate
      setCellData(iRow,iColumn,bData[0],iCodePage,1,m_bBoldMode,m_bReverseMode);

      iColumn ++;
      // The second cell's old marker is read before it is overwritten: if it was a first half, its
      // partner to the right is orphaned and blanked below.
      int iCellKanji2Check = LogicalWindowData[iRow][iColumn].isKanji();
      setCellData(iRow,iColumn,bData[1],iCodePage,2,m_bBoldMode,m_bReverseMode);

      //２、ViewPortに出力値を取得。（コマンド)
      //画面を指定する場合
      iColumn ++;
      // A pair ending in the grid's last cell is sent inside scroll and overwrite commands.
      if(iColumn == m_iColumns && iRow == m_iRows-1)
      {
         procesedByteData.append(DisplayCommand.SCROLL_HORIZONTAL);
         procesedByteData.append( bData );
         procesedByteData.append( DisplayCommand.OVERWRITE );
      }
      else
      {
         procesedByteData.append( bData );
      }

      //全角文字の途中の場合、全角文字を埋める
      if(iCellKanji2Check == 1){
         // Only a neighbouring cell still marked as a second half is blanked.
         if(iColumn < m_iColumns){
            if(LogicalWindowData[iRow][iColumn].isKanji() == 2)
            {
               setCellData(iRow,iColumn,(byte) 0x7f,0,0,false,false);
            }
         }
      }

      // Tells the writers that the last character took two cells.
      m_bIsLastCharKanji = true;

      iData.m_iCursorColumn = iColumn;
      iData.m_iCursorRow = iRow;

      return procesedByteData.getBytes();
   }
   
   
   /**
    * Writes with a viewport narrower than the window. The grid gets every character; bytes are
    * produced only for what lies inside the viewport columns. Returns them behind a MOVE to the
    * start position relative to the viewport, or the raw bytes when a marquee type is set.
    */
   private byte[] updateWindowData2( String data, int iRow, int iColumn, int iCodePage)
   throws JposException
   {
      int iIndex = -1;
      int iRows = m_iViewportRows;
      int iColumns = m_iViewportColumns;

      ByteArrayForDisplay procesedByteData = new ByteArrayForDisplay();
      try
      {
         // １、論理ウィンドをUpdateする為に
         int iColumnFirst = iColumn;
         int iRowFirstTmp = iRow;

         int iKanjiMode = 0;
         boolean sBoldFlag = false;
         boolean sReverseFlag = false;
         int iPositionMode = 0;

         //リピートの場合、文字列を入れる
         m_iCursorColumnOld = m_iCursorColumn;
         m_iCursorRowOld = m_iCursorRow;

         int iKanjiPositionFlag  = 0;//0:未 定義   1:Start Position
         boolean isFirstPosition = false;
         if(iRow == 0 && iColumn == 0) isFirstPosition = true;

         m_bScrollHappened = false;

         procesedByteData.append( getBoldBytes(false) );//Bold Enabled
         procesedByteData.append( getReverseBytes(false) );//Reverse Enabled

         //現在の位置がViewportの中にあるかを判断する
         int iColumnViewport;
         // Start column relative to the viewport. Example: origin 10, 20 wide; a start at 15 gives
         // 5, a start at 35 is outside and gives 0.
         if( iColumnFirst < m_iViewportColumn || iColumnFirst >= m_iViewportColumn + m_iViewportColumns )
         {//範囲外の場合
            iColumnViewport = 0;
         }
         else
         {
            iColumnViewport = iColumnFirst - m_iViewportColumn;

            // iKanjiPositionFlag 1 means the start is known to be in view; while it is 0, the
            // first character that produces bytes fixes the row the MOVE uses.
            iKanjiPositionFlag = 1;
         }

         for(int iData = 0; iData < data.length();iData++)
         {
            //2バイトの文字の為に
            ReturnData returnData = new ReturnData( procesedByteData, iColumn, iRow );

            //==========================================
            //文字を判断・属性チェック
            //==========================================
            char dataChar = data.charAt(iData);

            if(dataChar==0x1B)//特別な文字の場合
            {
               // 属性の変更を実行する
               iData = parseData( data, iData);
            }
            else{
               iIndex++;

               //==========================================
               // 改行の時の処理
               //==========================================
               switch (dataChar){
                  case'\r':
                     {
                        if(iColumn == m_iColumns)
                        {
                           if(iRow == m_iRows -1)
                           {
                              //Logical data
                              procesedByteData.append(0x0D);
                           }
                           else if( iRow < m_iRows -1 )
                           {
                              //Logical data
                              procesedByteData.append(0x0D);

                              if(iIndex != 0)
                                 procesedByteData.append(DisplayCommand.UP);
                           }
                        }
                        else if (iColumn < m_iColumns)
                        {
                           //Logical data
                           procesedByteData.append(0x0D);
                        }
                        iColumn = 0;

                     }
                     break;
                  case'\n':
                     {
                        if(iRow == m_iRows-1)
                        {//下へスクロールを行う
                           // ViewPortを下へ移動する
                           moveData();

                           if(isFirstPosition == false)
                           {
                              isFirstPosition = true;
                              //Logical data
                              procesedByteData.append(getDisplayData());

                              procesedByteData.append(0x1F);
                              procesedByteData.append(0x42);
                              procesedByteData.append(0x0D);

                              //Viewport data
                              procesedByteData.append(DisplayCommand.getCharcterSet(iCodePage));//Set Character Set
                              iKanjiMode = 0;
                           }
                           else
                           {
                              //Logical data
                              procesedByteData.append(DisplayCommand.SCROLL_VERTICAL);
                              procesedByteData.append(13);
                              procesedByteData.append(10);

                              procesedByteData.append( DisplayCommand.OVERWRITE );
                           }
                        }
                        else if( iRow < m_iRows - 1 )
                        {
                           iRow ++;
                           // LF within the window moves the device cursor with a MOVE to the
                           // window's left edge on the new row, one-based. Example: a window at
                           // device 0,0 moving to row 1 sends column 1, row 2.
                           if( iColumn < m_iColumns )
                           {
                              byte[] command = DisplayCommand.MOVE.clone();
                              command[2] = (byte) (m_iColumnPosition + 1);
                              command[3] = (byte) (iRow + m_iRowPosition + 1);
                              procesedByteData.append( command );
                           }
                           else if(iColumn == m_iColumns)
                           {
                              if(iIndex == 0)
                              {
                                 procesedByteData.append(0x0D);
                                 procesedByteData.append(0x0A);
                              }
                           }
                        }
                        iColumn = 0;

                     }
                     break;
                  default:
                     {
                        //半角、全角の文字列を取得
                        byte[] bData = getStrBytes(data, iData, iCodePage); //文字列

                        // iKanjiFlag is compared with iKanjiMode to decide whether double-byte
                        // mode must be switched.
                        boolean isKanji = (bData.length == 2)?true:false; //
                        int iKanjiFlag = isKanji ? 1 : 0;

                        //Marqueeの場合、エラーチェック
                        if( m_iViewportColumns < bData.length ) {
                           throw JposExceptionEx.getObject(JPOS_E_ILLEGAL , 7001);
                        }
                        // Holds the handler's bytes, sent only when the character shows or
                        // scrolled.
                        byte[] procesedByteData_Remember = null;
                        // Both flags are per character; the handler raises them.
                        m_bScrollHappened = false;
                        m_bInViewport = false;
                        if(isKanji){
                           //２バイトの文字の場合、文字のだぶるチェックを行うため、
                           //各シテプ数を対応するが、
                           //カーソルを現在の位置に設定すること
                           m_bIsLastCharKanji = false;//２バイトの文字は全て、次の文字に、Viewportに入らないと判断されるが、
                                                      //わかりやすく見せる為、ことして設定する。
                           procesedByteData_Remember = handleKanji2( returnData, iCodePage, bData, iIndex );
                        }
                        else{
                           procesedByteData_Remember = handleNormal2( returnData, iCodePage, bData, iIndex );
                        }

                        // First scroll: the redraw shows the grid; then, if the character is in
                        // view, it is sent inside scroll and overwrite commands.
                        if(isFirstPosition == false && m_bScrollHappened)
                        {
                           isFirstPosition = true;
                           //Logical data
                           procesedByteData.append(getDisplayData());

                           //Viewport data
                           procesedByteData.append(DisplayCommand.getCharcterSet(iCodePage));//Set Character Set

                           ///////////////////////////
                           //漢字の時、漢字モードにリセットする事が必要
                           if(m_iSupportKanji==1 && iCodePage==6)
                           {//TW
                              procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
                              if(isKanji)
                                 procesedByteData.append(DisplayCommand.KANJI_SELECT_MODE);
                              else
                                 procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                           }
                           else if(m_iSupportKanji == 2 && iCodePage == 7) //KR
                           {
                              procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                              if(isKanji)
                              {
                                 procesedByteData.append(DisplayCommand.CHINESE_SELECT_MODE);
                              }
                              else
                              {
                                 procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
                              }
                           }
                           else if(m_iSupportKanji == 3 && iCodePage == 8) //CN
                           {
                              procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                              if(isKanji)
                              {
                                 procesedByteData.append(DisplayCommand.CHINESE_SELECT_MODE);
                              }
                              else
                              {
                                 procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
                              }
                           }

                           if((sBoldFlag != m_bBoldMode)||m_bChangeBold)
                           {
                              procesedByteData.append(getBoldBytes(m_bBoldMode));//Bold Enabled
                              sBoldFlag = m_bBoldMode;
                              m_bChangeBold = false;
                           }
                           if((sReverseFlag != m_bReverseMode)||m_bChangeReverse)
                           {
                              procesedByteData.append(getReverseBytes(m_bReverseMode));//Reverse Enabled
                              sReverseFlag = m_bReverseMode;
                              m_bChangeReverse = false;
                           }

                           procesedByteData.append(0x1F);
                           procesedByteData.append(0x42);

                           //下へスクロールする為、カーソルを行の最初以外に不要
                           procesedByteData.append(0x0D);

                           // m_bInViewport tells whether any part of this character landed in the
                           // visible columns.
                           if(m_bInViewport)
                           {
                              procesedByteData.append(DisplayCommand.SCROLL_HORIZONTAL);

                              // コラムが１の場合、　空白文字に変替する
                              if( m_iViewportColumns == 1 || (!m_bIsLastCharKanji && isKanji) )  {
                                 // A one-column viewport, or a double-byte character only half in
                                 // view, is shown as 0x7F instead of its bytes.
                                 procesedByteData.append((byte)0x7F);
                              }
                              else {
                                 procesedByteData.append((bData));
                              }

                              procesedByteData.append( DisplayCommand.OVERWRITE );
                           }
                           else if((m_iViewportColumns > 1) && (iColumn == m_iViewportColumn - 1) && isKanji)
                           {
                              // A double-byte character starting just left of the viewport gets
                              // byte 0x09 instead; iColumn here is still the column before the
                              // write.
                              procesedByteData.append(0x09);
                           }
                           
                           // The mode flag follows the character even when nothing of it was sent.
                           iKanjiMode = iKanjiFlag;

                           //指定した値を取り込む
                           iColumn = returnData.m_iCursorColumn;
                           iRow = returnData.m_iCursorRow;
                        }
                        else
                        {
                           // Characters that produced no bytes and no scroll change nothing on the
                           // device, not even the double-byte mode.
                           if(procesedByteData_Remember.length != 0 || m_bScrollHappened)
                           {
                              if((iKanjiMode != iKanjiFlag) && (m_iSupportKanji == 1 && iCodePage==6))
                              { //TW
                                 procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);//台湾の漢字モードより出るコマンド
                                 if(isKanji)
                                    procesedByteData.append(DisplayCommand.KANJI_SELECT_MODE);
                                 else
                                    procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                                 iKanjiMode = iKanjiFlag;
                              }
                              else if((iKanjiMode != iKanjiFlag) && (m_iSupportKanji == 2 && iCodePage == 7)) //KR
                              {
                                 procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE); //韓語の特有コマンド
                                 if(isKanji)
                                    procesedByteData.append(DisplayCommand.CHINESE_SELECT_MODE);
                                 else
                                    procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                 iKanjiMode = iKanjiFlag;
                              }
                              else if((iKanjiMode != iKanjiFlag) && (m_iSupportKanji == 3 && iCodePage == 8)) //CN
                              {
                                 procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE); //中国語の特有コマンド
                                 if(isKanji)
                                    procesedByteData.append(DisplayCommand.CHINESE_SELECT_MODE);
                                 else
                                    procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                 iKanjiMode = iKanjiFlag;
                              }

                              // First visible character of a write that started out of view: its
                              // row becomes the MOVE row, unless it is the string's first
                              // character.
                              if(iKanjiPositionFlag == 0)
                              {
                                 iKanjiPositionFlag = 1;
                                 if(iIndex != 0) {
                                    iRowFirstTmp = returnData.m_iCursorRow;
                                 }
                              }
                              
                              if((sBoldFlag != m_bBoldMode)||m_bChangeBold)
                              {
                                 procesedByteData.append(getBoldBytes(m_bBoldMode));//Bold Enabled
                                 sBoldFlag = m_bBoldMode;
                                 m_bChangeBold = false;
                              }
                              if((sReverseFlag != m_bReverseMode)||m_bChangeReverse)
                              {
                                 procesedByteData.append(getReverseBytes(m_bReverseMode));//Reverse Enabled
                                 sReverseFlag = m_bReverseMode;
                                 m_bChangeReverse = false;
                              }

                              // Mode and style commands are placed before the handler's bytes so
                              // they apply to this character.
                              procesedByteData.append(procesedByteData_Remember);
                           }
                           //指定した値を取り込む
                           iColumn = returnData.m_iCursorColumn;
                           iRow = returnData.m_iCursorRow;
                        }
                     }
               }
            }
         }

         //flagの変更を行う
         procesedByteData.append(getBoldBytes(false));//Bold Enabled
         // Styles are left off at the end, as in the same-size writer.
         procesedByteData.append(getReverseBytes(false));//Reverse Enabled

         //２、カーソルの最後位を出力する
         if(m_bCursorUpdate)
         {
            // Cursor updates follow m_bCursorUpdate; the teletype position below always moves.
            m_iCursorColumn = iColumn;
            m_iCursorRow = iRow;
         }

         //Teletypeのときに使用
         m_iTeletypeColumn = iColumn;
         m_iTeletypeRow = iRow;

         if (m_iMarqueeType == DISP_MT_NONE)
         {
            // iColumnViewport is viewport-relative, so the MOVE lands inside the viewport.
            return getWindowData( procesedByteData.getBytes(), iColumnViewport, iRowFirstTmp );
         }
      }
      catch(JposException e){
         throw e;
      }
      catch(Exception e){
         throw JposExceptionEx.getObject(JPOS_E_FAILURE);
      }

      // Marquee path: bytes without a MOVE.
      return procesedByteData.getBytes();
   }
   
   
   protected byte[] handleNormal2(ReturnData iData, int iCodePage, byte[] bData, int iIndex){
      ByteArrayForDisplay procesedByteData = new ByteArrayForDisplay();
      int iColumn = iData.m_iCursorColumn;
      int iRow = iData.m_iCursorRow;

      //画面にまだ入れてもいいかわるい位置の場合
      if(iColumn == m_iColumns)//logcialDataの場合
      {// 　必要時、左移動を行う。
         // Same wrap rules as handleNormal1: the last row scrolls, other rows move down, with CR
         // LF only for the first character.
         if(iRow == m_iRows - 1)//logcialDataの場合
         {//下へスクロールを行う
            iColumn = 0;

            // Viewport移動を行うデータを取得する。
            moveData();

            procesedByteData.append(DisplayCommand.SCROLL_VERTICAL);
            procesedByteData.append(13);
            procesedByteData.append(10);
            if(m_iColumns == 1)
            {
               procesedByteData.append(DisplayCommand.SCROLL_HORIZONTAL);
            }
            m_bScrollHappened = true;
         }
         else{
            iRow ++;
            iColumn = 0;

            if(iIndex == 0)
            {
               procesedByteData.append(13);
               procesedByteData.append(10);
            }
         }
      }

      //全角文字の途中の場合、全角文字を埋める
      if(iColumn+1 < m_iColumns)
      {
         // The orphan blanking runs on the grid even for characters outside the viewport.
         if(LogicalWindowData[iRow][iColumn+1].isKanji() == 2)
         {
            setCellData(iRow,iColumn+1,(byte) 0x7f,iCodePage,0,false,false);
         }
      }
      if(iColumn-1 >= 0)
      {
         if(LogicalWindowData[iRow][iColumn-1].isKanji() == 1)
         {
            setCellData(iRow,iColumn-1,(byte) 0x7f,iCodePage,0,false,false);
         }
      }

      //１、論理的なWindowをUpdate
      setCellData(iRow,iColumn,bData[0],iCodePage,0,m_bBoldMode,m_bReverseMode);


      //Viewportの範囲の中に入るかisrange
      if(iColumn < m_iViewportColumns+m_iViewportColumn && iColumn >= m_iViewportColumn)
      {
         //２、ViewPortに出力値を取得。（コマンド)
         if(iColumn + 1 == m_iViewportColumns + m_iViewportColumn && iRow == m_iRows - 1){
            // Visible columns run from m_iViewportColumn up to, not including, m_iViewportColumn +
            // m_iViewportColumns. Example: origin 10, 20 wide shows 10 to 29; on the last row
            // column 29 is sent inside scroll and overwrite commands.
            procesedByteData.append(DisplayCommand.SCROLL_HORIZONTAL);
            procesedByteData.append( bData );
            procesedByteData.append( DisplayCommand.OVERWRITE );
         }
         else
         {
            procesedByteData.append( bData );
         }

         // Tells updateWindowData2 that this character showed.
         m_bInViewport = true;            //Viewportの範囲内
      }

      iColumn++;
      m_bIsLastCharKanji = false;

      iData.m_iCursorColumn = iColumn;
      iData.m_iCursorRow = iRow;

      return procesedByteData.getBytes();

   }

   
   /**
    * Like handleKanji1 for the grid, with output clipped to the viewport columns.
    */
   protected byte[] handleKanji2(ReturnData iData, int iCodePage, byte[] bData, int iIndex ){
      ByteArrayForDisplay procesedByteData = new ByteArrayForDisplay();
      int iColumn = iData.m_iCursorColumn;
      int iRow = iData.m_iCursorRow;

      int iCellData = 0;
      if(iColumn < m_iColumns)
      {
         iCellData = LogicalWindowData[iRow][iColumn].isKanji();
      }
      // Starting on a second half orphans the first half to its left.
      if(iCellData == 2)//２バイトの文字の途中
      {
         if(iColumn-1 >= 0){
            if(LogicalWindowData[iRow][iColumn-1].isKanji() == 1)
            {
               setCellData(iRow,iColumn-1,(byte) 0x7f,0,0,false,false);
            }
         }
      }
      
      //２、論理的Windowに対象の文字が半角文字の場合、画面を左に移動する
      if((iColumn==m_iColumns) || (iColumn == m_iColumns - 1)){

         // Viewportに空白文字を出力したかどうか
         boolean bOutputBlank = false;

         // The last-column blank goes to the device only when that column is visible; bOutputBlank
         // records it, and then a CR LF follows even for later characters.
         if(iColumn == m_iColumns - 1)
         {
            setCellData(iRow,iColumn,(byte) 0x7f,0,0,false,false);
            if(iColumn < m_iViewportColumns+m_iViewportColumn && iColumn >= m_iViewportColumn)
            {
               procesedByteData.append(DisplayCommand.SCROLL_HORIZONTAL);
               procesedByteData.append((byte) 0x7f);
               procesedByteData.append( DisplayCommand.OVERWRITE );
               bOutputBlank = true;
            }
         }

         if(iRow == m_iRows-1)
         {//下へスクロールを行う
            // ViewPortを下へ移動する
            moveData();

            // On the last row the grid scrolls and the row stays.
            procesedByteData.append(DisplayCommand.SCROLL_VERTICAL);
            procesedByteData.append(13);
            procesedByteData.append(10);
            procesedByteData.append( DisplayCommand.OVERWRITE );
            m_bScrollHappened = true;
         }
         else 
         {
            iRow ++;

            if(iIndex == 0 || bOutputBlank)
            {
               procesedByteData.append(13);
               procesedByteData.append(10);
            }
         }

         iColumn = 0;

      }

      // iColumn points at the second half after the increment below, which the visibility tests
      // use.
      setCellData(iRow,iColumn,bData[0],iCodePage,1,m_bBoldMode,m_bReverseMode);
      iColumn ++;
      int iCellKanji2Check = LogicalWindowData[iRow][iColumn].isKanji();
      setCellData(iRow,iColumn,bData[1],iCodePage,2,m_bBoldMode,m_bReverseMode);


      //Viewportの範囲の中(桁数)の中に入るかisrange
      if(iColumn < m_iViewportColumns+m_iViewportColumn && iColumn-1 >= m_iViewportColumn)
      {
         //２、ViewPortに出力値を取得。（コマンド)
         if(iColumn + 1 == m_iViewportColumns + m_iViewportColumn && iRow == m_iRows - 1){
            // Both halves visible, first at iColumn-1 and second at iColumn: the pair is sent.
            // Example with origin 10 and width 20: a pair at 28-29 is sent, and on the last row it
            // goes inside scroll and overwrite commands.
            procesedByteData.append(DisplayCommand.SCROLL_HORIZONTAL);
            procesedByteData.append( bData );
            procesedByteData.append( DisplayCommand.OVERWRITE );
         }
         else{
            procesedByteData.append( bData );
         }

         m_bInViewport = true;            //Viewportの範囲内
         m_bIsLastCharKanji = true;
      }
      else if(iColumn == m_iViewportColumns+m_iViewportColumn || iColumn == m_iViewportColumn)
      {
         //２、ViewPortに出力値を取得。（コマンド)
         if(iRow == m_iRows - 1)
         {
            // Exactly one half at an edge: the second half in the first column outside the right
            // edge, or in the first visible column. A 0x7f blank is sent instead. Example with
            // origin 10 and width 20: pairs at 29-30 or 9-10.
            procesedByteData.append(DisplayCommand.SCROLL_HORIZONTAL);
            procesedByteData.append( (byte) 0x7f );
            procesedByteData.append( DisplayCommand.OVERWRITE );
         }
         else{
            procesedByteData.append( (byte) 0x7f );
         }
         m_bInViewport = true;
         m_bIsLastCharKanji = false;
      }
      else
      {
         // Fully out of view still counts as a double-byte character for the writer's scroll
         // branch.
         m_bIsLastCharKanji = true;
      }
      iColumn++;

      //全角文字の途中の場合、全角文字を埋める
      if(iCellKanji2Check == 1){
         if(iColumn < m_iColumns){
            if(LogicalWindowData[iRow][iColumn].isKanji() == 2)
            {
               setCellData(iRow,iColumn,(byte) 0x7f,0,0,false,false);
            }
         }
      }

      iData.m_iCursorColumn = iColumn;
      iData.m_iCursorRow = iRow;

     return procesedByteData.getBytes();
   }
   
      
   /**
    * Writes with a viewport shorter than the window but as wide. Rows outside the viewport update
    * the grid only; CR, LF and characters produce bytes only on visible rows. Returns bytes behind
    * a MOVE relative to the viewport's top row, or the raw bytes under a marquee.
    */
   private byte[] updateWindowData3(String data, int iRow, int iColumn, int iCodePage)
   throws JposException {
      int iIndex = -1;

      int iRows = m_iViewportRows;
      int iColumns = m_iViewportColumns;

      ByteArrayForDisplay procesedByteData = new ByteArrayForDisplay();
      try
      {
         // １、論理ウィンドをUpdateする為に
         int iColumnFirstTmp = iColumn;
         // Example: a viewport at row 2 and a start at row 3 give 1.
         int iRowFirstTmp = iRow-m_iViewportRow;//0をベース

         // 各属性を初期化する
         int iKanjiMode = 0;
         boolean sBoldFlag = false;
         boolean sReverseFlag = false;
         int iPositionMode = 0;
         boolean isFirstPosition = false;
         // isFirstPosition starts false here whatever the start, so the first scroll always
         // redraws the viewport in full.
         m_bScrollHappened = false;


         //現在の位置がViewportの中にあるかを判断する
         if( iRow >= m_iViewportRows+m_iViewportRow || iRow < m_iViewportRow )
         {//範囲外の場合
            // A start outside the visible rows is reported as viewport position 0,0.
            iColumnFirstTmp = 0;
            iRowFirstTmp = 0;
         }

         // Saved as the cursor before this write, for undoData.
         m_iCursorColumnOld = m_iCursorColumn;
         m_iCursorRowOld = m_iCursorRow;

         // Styles start off so the local flags match the device.
         procesedByteData.append(getBoldBytes(false));//Bold Enabled
         procesedByteData.append(getReverseBytes(false));//Reverse Enabled
         for(int iData = 0; iData < data.length();iData++)
         {
            //2バイトの文字の為に、モデル的にカーソルの位置を指定する
            ReturnData returnData = new ReturnData( procesedByteData, iColumn, iRow );

            //==========================================
            //文字を判断・属性チェック
            //==========================================
            char dataChar = data.charAt(iData);

            if(dataChar==0x1B)//特別な文字の場合
            {
               // 属性の変更を実行する
               iData = parseData( data, iData);
            }
            else{
               iIndex++;

               //==========================================
               // 改行の時の処理
               //==========================================
           
               switch (dataChar) {
                  case '\r':
                     {
                        // CR only produces bytes on a visible row; the column resets either way.
                        if(iRow < m_iViewportRows+m_iViewportRow && iRow >= m_iViewportRow)
                        {
                           if(iColumn == m_iColumns)
                           {
                              if(iRow == m_iViewportRows + m_iViewportRow - 1)
                              {
                                 //Logical data
                                 procesedByteData.append(0x0D);
                              }
                              else
                              {
                                 //Logical data
                                 procesedByteData.append(0x0D);
                                 if(iIndex != 0)
                                    procesedByteData.append(DisplayCommand.UP);
                              }
                           }
                           else if (iColumn < m_iColumns)
                           {
                              //Logical data
                              procesedByteData.append(0x0D);
                           }
                        }
                        iColumn = 0;
                        
                     }
                     break;
                  case '\n':
                     {
                        // LF on a visible row that is not the grid's last: on the last visible row
                        // it only moves down, on others it also sends CR LF unless this is a later
                        // character at the end of a full row.
                        if(iRow < m_iViewportRows+m_iViewportRow && iRow >= m_iViewportRow && iRow < m_iRows-1)
                        {
                           if(iRow == m_iViewportRows + m_iViewportRow - 1)
                           {
                              iRow++;
                           }
                           else
                           {
                              iRow++;
                              if(m_iViewportColumns != iColumn || iIndex == 0)
                              {
                                 procesedByteData.append(0x0D);
                                 procesedByteData.append(0x0A);
                              }
                           }
                        }
                        else if(iRow == m_iRows-1)
                        {
                           // ViewPortを下へ移動する
                           moveData();

                           // LF on the grid's last row scrolls the grid; after the first scroll's
                           // full redraw, later ones scroll the device and redraw the bottom
                           // visible row from the grid.
                           if(isFirstPosition == false)
                           {
                              isFirstPosition = true;
                              //Logical data
                              procesedByteData.append(getDisplayData());

                              procesedByteData.append(0x1F);
                              procesedByteData.append(0x42);
                              procesedByteData.append(0x0D);

                              //Viewport data
                              procesedByteData.append(DisplayCommand.getCharcterSet(iCodePage));//Set Character Set
                              iKanjiMode = 0;
                           }
                           else
                           {
                              //Logical data
                              procesedByteData.append(DisplayCommand.SCROLL_VERTICAL);
                              // The bottom visible row is redrawn after the scroll, and the
                              // character set for this write is restored.
                              procesedByteData.append(13);
                              procesedByteData.append(10);

                              procesedByteData.append( DisplayCommand.OVERWRITE );

                              //指定した値を取り込む
                              procesedByteData.append(getLineData(m_iViewportRows+m_iViewportRow-1));

                              //漢字の文字モードをリセットする
                              //Viewport data
                              procesedByteData.append(DisplayCommand.getCharcterSet(iCodePage));//Set Character Set
                              iKanjiMode = 0;
                           }
                        }
                        else{
                           // An LF outside the viewport only moves down a row.
                           iRow++;
                        }
                        iColumn = 0;
                        
                     }
                     break;
                  default:
                     {
                        //半角、全角の文字列を取得
                        byte[] bData = getStrBytes(data, iData, iCodePage);       //文字列

                        boolean isKanji = (bData.length == 2)?true:false;
                        int iKanjiFlag = isKanji ? 1 : 0;
                        byte[] procesedByteData_Remember = null;

                        if(m_iViewportColumns < bData.length)
                        {
                           // A two-byte character on a one-column viewport cannot be shown and is
                           // rejected.
                           throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,7001);
                        }
                        else
                        {
                           
                           m_bScrollHappened = false;
                           if(isKanji){
                              // 値の変更
                              procesedByteData_Remember = handleKanji3( returnData, iCodePage, bData, iIndex );
                           }
                           else{
                              // 値の変更
                              procesedByteData_Remember = handleNormal3( returnData, iCodePage, bData, iIndex );
                           }

                           // After a scroll the handler's bytes are not appended: the full redraw,
                           // or the scroll plus redrawn bottom line, is built from the grid, which
                           // already holds the character; double-byte mode is then set for what
                           // follows.
                           if(m_bScrollHappened)
                           {
                              if(isFirstPosition == false)
                              {
                                 isFirstPosition = true;
                                 //Logical data
                                 procesedByteData.append(getDisplayData());

                                 procesedByteData.append(0x1F);
                                 procesedByteData.append(0x42);
                                 procesedByteData.append(0x0D);
                              }
                              else
                              {
                                 // Later scrolls in the same write send only the scroll and the
                                 // new bottom line.
                                 procesedByteData.append( 0x1F );
                                 procesedByteData.append( 0x42 );
                                 procesedByteData.append( 0x0D );
                                 procesedByteData.append( DisplayCommand.SCROLL_VERTICAL );
                                 procesedByteData.append( 10 );
                                 procesedByteData.append( DisplayCommand.OVERWRITE );

                                 //指定した値を取り込む
                                 procesedByteData.append( getLineData( m_iViewportRows+m_iViewportRow-1 ) );
                              }
                              // The character set and double-byte mode are re-selected because the
                              // redraw may have left others active.
                              procesedByteData.append(DisplayCommand.getCharcterSet(iCodePage));//Set Character Set

                              ///////////////////////////
                              //漢字の時、漢字モードにリセットする事が必要
                              if(m_iSupportKanji==1 && iCodePage==6)
                              {//TW
                                 procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                 if(isKanji)
                                    procesedByteData.append(DisplayCommand.KANJI_SELECT_MODE);
                                 else
                                    procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                              }
                              else if(m_iSupportKanji == 2 && iCodePage == 7) //KR
                              {
                                 procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                                 if(isKanji)
                                 {
                                    procesedByteData.append(DisplayCommand.CHINESE_SELECT_MODE);
                                 }
                                 else
                                 {
                                    procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                 }
                              }
                              else if(m_iSupportKanji == 3 && iCodePage == 8) //CN
                              {
                                 procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                                 if(isKanji)
                                 {
                                    procesedByteData.append(DisplayCommand.CHINESE_SELECT_MODE);
                                 }
                                 else
                                 {
                                    procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                 }
                              }

                              if(isKanji)
                              {
                                 // The mode flag follows the character just written.
                                 iKanjiMode = 1;
                              }
                              else
                              {
                                 iKanjiMode = 0;
                              }


                              //指定した値を取り込む
                              iColumn = returnData.m_iCursorColumn;
                              iRow = returnData.m_iCursorRow;
                           }
                           else
                           {
                              // Without a scroll, double-byte mode switches only on a change and
                              // only when the handler produced bytes or not.
                              if((iKanjiMode != iKanjiFlag) && (m_iSupportKanji == 1 && iCodePage==6)) { //TW
                                    procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);//台湾の漢字モードより出るコマンド
                                    if(isKanji)
                                       procesedByteData.append(DisplayCommand.KANJI_SELECT_MODE);
                                    else
                                       procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                                    iKanjiMode = iKanjiFlag;
                              }
                              else if((iKanjiMode != iKanjiFlag) && (m_iSupportKanji == 2 && iCodePage == 7)) //KR
                              {
                                 procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE); //韓語の特有コマンド
                                 if(isKanji)
                                    procesedByteData.append(DisplayCommand.CHINESE_SELECT_MODE);
                                 else
                                    procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                 iKanjiMode = iKanjiFlag;
                              }
                              else if((iKanjiMode != iKanjiFlag) && (m_iSupportKanji == 3 && iCodePage == 8)) //CN
                              {
                                 procesedByteData.append(DisplayCommand.KANJI_RELEASE_MODE); //中国語の特有コマンド
                                 if(isKanji)
                                    procesedByteData.append(DisplayCommand.CHINESE_SELECT_MODE);
                                 else
                                    procesedByteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
                                 iKanjiMode = iKanjiFlag;
                              }

                              if((sBoldFlag != m_bBoldMode)||m_bChangeBold)
                              {
                                 procesedByteData.append(getBoldBytes(m_bBoldMode));//Bold Enabled
                                 sBoldFlag = m_bBoldMode;
                                 m_bChangeBold = false;
                              }
                              if((sReverseFlag != m_bReverseMode)||m_bChangeReverse)
                              {
                                 procesedByteData.append(getReverseBytes(m_bReverseMode));//Reverse Enabled
                                 sReverseFlag = m_bReverseMode;
                                 m_bChangeReverse = false;
                              }

                              // Bytes from an invisible row are empty, so only visible characters
                              // reach the device.
                              procesedByteData.append(procesedByteData_Remember);

                              //指定した値を取り込む
                              iColumn = returnData.m_iCursorColumn;
                              iRow = returnData.m_iCursorRow;

                           }
                        }
                     }
               }
            }
         }

         //flagの変更を行う
         procesedByteData.append(getBoldBytes(false));//Bold Enabled
         // Styles are left off at the end.
         procesedByteData.append(getReverseBytes(false));//Reverse Enabled

         //２、カーソルの最後位を出力する
         if(m_bCursorUpdate)
         {
            m_iCursorColumn = iColumn;
            m_iCursorRow = iRow;
         }

         // Teletypeのときに使用
         m_iTeletypeColumn = iColumn;
         m_iTeletypeRow = iRow;

         if (m_iMarqueeType == DISP_MT_NONE)
         {
            // The MOVE uses the start row relative to the viewport.
            return getWindowData( procesedByteData.getBytes(), iColumnFirstTmp, iRowFirstTmp );
         }
      }
      catch(JposException e)
      {
        throw e;
      }
      catch(Exception e)
      {
         throw JposExceptionEx.getObject(JPOS_E_FAILURE);
      }

      return procesedByteData.getBytes();
   }

   /**
    * Single-byte write with output only for a visible row; the grid is always updated.
    */
   protected byte[] handleNormal3(ReturnData iData, int iCodePage, byte[] bData, int iIndex){
      ByteArrayForDisplay procesedByteData = new ByteArrayForDisplay();
      int iColumn = iData.m_iCursorColumn;
      int iRow = iData.m_iCursorRow;

      //画面にまだ入れなくても、表示していい位置の場合
      if(iColumn == m_iColumns)//logcialDataの場合
      {// 　必要時、左移動を行う。
         // Pending wrap on the last row: the grid scrolls and the row stays.
         if(iRow == m_iRows - 1)//logcialDataの場合
         {//下へスクロールを行う
            iColumn = 0;

            // Viewport移動を行うデータを取得する。
            moveData();

            procesedByteData.append(DisplayCommand.SCROLL_VERTICAL);
            procesedByteData.append(13);
            procesedByteData.append(10);
            if(m_iColumns == 1)
            {
               procesedByteData.append(DisplayCommand.SCROLL_HORIZONTAL);
            }
            m_bScrollHappened = true;
         }
         else{
            // Pending wrap on another row: the first character sends CR, plus LF only while the
            // row is visible, then moves down.
            if(iIndex == 0)
            {
               procesedByteData.append(13);
               if(iRow < m_iViewportRows+m_iViewportRow && iRow >= m_iViewportRow)
               {
                  procesedByteData.append(10);
               }
            }
            iRow ++;
            iColumn = 0;
         }
      }

      //全角文字の途中の場合、全角文字を埋める
      if(iColumn+1 < m_iColumns)
      {
         // Overwriting half of a double-byte character blanks the other half, as in handleNormal1.
         if(LogicalWindowData[iRow][iColumn+1].isKanji() == 2)
         {
            setCellData(iRow,iColumn+1,(byte) 0x7f,iCodePage,0,false,false);
         }
      }
      if(iColumn-1 >= 0)
      {
         if(LogicalWindowData[iRow][iColumn-1].isKanji() == 1)
         {
            setCellData(iRow,iColumn-1,(byte) 0x7f,iCodePage,0,false,false);
         }
      }

      //１、論理的なWindowをUpdate
      setCellData(iRow,iColumn,bData[0],iCodePage,0,m_bBoldMode,m_bReverseMode);

      iColumn++;

      if(iRow < m_iViewportRows+m_iViewportRow && iRow >= m_iViewportRow)
      {
         //２、ViewPortに出力値を取得。（コマンド)
         if(iColumn == m_iColumns && iRow == m_iRows-1)
         {
            // The grid's last cell is sent inside scroll and overwrite commands.
            procesedByteData.append(DisplayCommand.SCROLL_HORIZONTAL);
            procesedByteData.append( bData );
            procesedByteData.append( DisplayCommand.OVERWRITE );
         }
         else
         {
            procesedByteData.append( bData );
         }

      }

      // Tells the writers that the last character took one cell.
      m_bIsLastCharKanji = false;

      iData.m_iCursorColumn = iColumn;
      iData.m_iCursorRow = iRow;

      return procesedByteData.getBytes();

   }

   /**
    * Double-byte write with output only for visible rows; the same orphan, blank-and-wrap and
    * scroll rules as handleKanji1 apply.
    */
   protected byte[] handleKanji3(ReturnData iData, int iCodePage, byte[] bData, int iIndex ){

      ByteArrayForDisplay procesedByteData = new ByteArrayForDisplay();
      int iColumn = iData.m_iCursorColumn;
      int iRow = iData.m_iCursorRow;

      int iCellData = 0;
      if(iColumn < m_iColumns)
      {
         iCellData = LogicalWindowData[iRow][iColumn].isKanji();
      }
      // Starting on a second half orphans the first half to its left, which is blanked.
      if(iCellData == 2)
      {
         //全角文字の途中
         if(iColumn-1 >= 0){
            if(LogicalWindowData[iRow][iColumn-1].isKanji() == 1)
            {
               setCellData(iRow,iColumn-1,(byte) 0x7f,0,0,false,false);//空白文字
            }
         }
      }


      //２、論理的Windowに対象の文字が半角文字の場合、画面を左に移動する
      if((iColumn==m_iColumns) || (iColumn == m_iColumns - 1)){

         //２、ViewportにData抜き取り
         if(iColumn == m_iColumns - 1)
         {
            // In the last column that column is blanked before wrapping; the blank is sent only
            // for a visible row.
            setCellData(iRow,iColumn,(byte) 0x7f,0,0,false,false);//2バイトの何もしない文字
            if(iRow < m_iViewportRows+m_iViewportRow && iRow >= m_iViewportRow)
            {
               procesedByteData.append(DisplayCommand.SCROLL_HORIZONTAL);
               procesedByteData.append((byte) 0x7f);//2バイトの何もしない文字
               procesedByteData.append( DisplayCommand.OVERWRITE );
            }
         }

         //logicalDataの場合
         if(iRow == m_iRows-1)
         {//下へスクロールを行う
            // ViewPortを下へ移動する
            moveData();

            // On the last row the grid scrolls and the row stays.
            procesedByteData.append(DisplayCommand.SCROLL_VERTICAL);
            procesedByteData.append(13);
            procesedByteData.append(10);
            procesedByteData.append( DisplayCommand.OVERWRITE );

            m_bScrollHappened = true;
         }
         else{
            // On other rows only the first character sends CR, with LF only while the row is
            // visible.
            if(iIndex == 0)
            {
               procesedByteData.append(13);
               if(iRow < m_iViewportRows+m_iViewportRow && iRow >= m_iViewportRow)
               {
                  procesedByteData.append(10);
               }
            }
            iRow ++;
         }

         iColumn = 0;

      }

      //１、論理的なWindowをUpdate
      setCellData(iRow,iColumn,bData[0],iCodePage,1,m_bBoldMode,m_bReverseMode);
      iColumn ++;
      // The second cell's old marker is read first, so an orphaned second half to the right can be
      // blanked below.
      int iCellKanji2Check = LogicalWindowData[iRow][iColumn].isKanji();
      setCellData(iRow,iColumn,bData[1],iCodePage,2,m_bBoldMode,m_bReverseMode);
      iColumn ++;

      // Bytes are produced only for a visible row.
      if(iRow < m_iViewportRows+m_iViewportRow && iRow >= m_iViewportRow)
      {
         //２、ViewPortに出力値を取得。（コマンド)
         if(iColumn == m_iColumns && iRow == m_iRows-1)
         {
            procesedByteData.append(DisplayCommand.SCROLL_HORIZONTAL);
            procesedByteData.append( bData );
            procesedByteData.append( DisplayCommand.OVERWRITE );
         }
         else
         {
            procesedByteData.append( bData );
         }
      }

      //全角文字の途中の場合、全角文字を埋める
      if(iCellKanji2Check == 1){
         // Only a neighbouring cell still marked as a second half is blanked.
         if(iColumn < m_iColumns){
            if(LogicalWindowData[iRow][iColumn].isKanji() == 2)
            {
               setCellData(iRow,iColumn,(byte) 0x7f,0,0,false,false);
            }
         }
      }


      m_bIsLastCharKanji = true;
      iData.m_iCursorColumn = iColumn;
      iData.m_iCursorRow = iRow;

      return procesedByteData.getBytes();
   }

   /**
    * Shifts every row of the grid up one, copying all cell fields, and blanks the last row; the
    * viewport origin does not move. Example with 3 rows: rows 1 and 2 become 0 and 1, and row 2 is
    * blanked.
    */
   private void moveData()
   {
      for(int i = 0; i < m_iRows; i++)
      {
         for(int j = 0; j < m_iColumns;j++)
         {
            if(i == m_iRows-1)
            {
               //一番下の文字は、空白文字を記す。
               setCellData(i,j,(byte) 0x7f,0,0,false,false);
            }
            else
            {
               int iCodePage = LogicalWindowData[i+1][j].getCodePage();

               setCellData(i,j,LogicalWindowData[i+1][j].getData(), iCodePage,  
               LogicalWindowData[i+1][j].isKanji(),
               LogicalWindowData[i+1][j].isBoldMode(),
               LogicalWindowData[i+1][j].isReverseMode());
            }
         }
      }
   }

   /**
    *
    * 文字を出力のコマンドを返す。<BR>
    * 行数と列数のデータより、文字のコマンドを返す。<BR>
    * 文字のコマンド
    *
    */
   public byte[] getCurrentCommand()
   {
      // マーキー処理を変更
      if(m_iMarqueeType == DISP_MT_NONE) {
         // Renders the viewport from the grid for scroll; without a marquee type any leftover
         // MarqueeInfo is dropped here first.
         m_MarqueeInfo = null;
      }

      //入力された列の値
      int iColumn = 0;
      int iRow = 0;
      int codePage = 0;
      int codePageOld = 0;
      int iCellKanji = 0;
      int iCellKanjiOld = 0;
      // The output is a MOVE to the viewport's device origin, OVERWRITE, the cells row by row with
      // mode and style commands only where they change, and SCROLL_VERTICAL at the end.
      int iCount = m_iViewportRows*m_iViewportColumns;

      // デバイスに設定された属性の初期化
      boolean sBoldFlag = false;
      boolean sReverseFlag = false;

      // The origin is clamped into the window and written back. Example: 40 columns and a 20-wide
      // viewport turn an origin of 25 into 20.
      if( m_iViewportColumn < 0 )
      {
         m_iViewportColumn = 0;
      }      
      if( m_iViewportRow < 0 )
      {
         m_iViewportRow = 0;
      }
      
      // 大きさのチェック
      if( m_iViewportColumn > m_iColumns - m_iViewportColumns )
      {
         m_iViewportColumn = m_iColumns - m_iViewportColumns;
      }      
      // 大きさのチェック
      if( m_iViewportRow > m_iRows - m_iViewportRows )
      {
         m_iViewportRow = m_iRows - m_iViewportRows;
      }

      //列の値
      //Viewportを超え場合 Nextろに

      int iCount2 = iCount;

      StringBuffer processedData = new StringBuffer(iCount);
      ByteArrayForDisplay byteData = new ByteArrayForDisplay();

      iColumn = m_iViewportColumn;
      iRow= m_iViewportRow;

      byte[] monitor;
      // With cells to draw, the device starts in single-byte mode with the code page 0 character
      // set, matching codePageOld and iCellKanjiOld at 0.
      if( iCount > 0 )
      {
         //Kanji対応の場合
         if(m_iSupportKanji != 0)
         {
            //直前の段階で漢字モードで場合、漢字モードと中国語モードを解除する。
            byteData.append(DisplayCommand.KANJI_RELEASE_MODE);
            byteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
         }

         byteData.append(DisplayCommand.getCharcterSet(0));//Set Character Set
      }

      //Bold Enabled
      byteData.append(getBoldBytes(false));
      //Reverse Enabled
      byteData.append(getReverseBytes(false));

      // Walks viewport rows times viewport columns cells, going to the next row when the column
      // passes the viewport's right edge.
      for(int i = 0; i < iCount; i++)
      {
         if( iColumn >= m_iViewportColumns+m_iViewportColumn )
         {
            // A row break while in double-byte mode leaves that mode, since the next row starts
            // fresh.
            iRow ++;
            iColumn = m_iViewportColumn;

            // Kanjiモードにリセット
            if((iCellKanjiOld != 0) && (m_iSupportKanji != 0))//漢字のモードの場合
            {
               // 漢字・中国語モードにリセットする。
               byteData.append(DisplayCommand.KANJI_RELEASE_MODE);
               byteData.append(DisplayCommand.CHINESE_RELEASE_MODE);

               // 漢字属性を初期化
               byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
            }
            iCellKanjiOld = 0;
         }

         int colmonitor = iColumn;
         int rowmonitor = iRow;

         // With a narrower viewport a pair cut by an edge shows as 0x7f: a second half in the
         // first column or a first half in the last column.
         if(    (iColumn == m_iViewportColumn) 
             && (m_iViewportColumns != m_iColumns)
           )
         {
            if(LogicalWindowData[iRow][iColumn].isKanji() == 2)
            {
               monitor = new byte[1];
               monitor[0] = 0x7f;
               byteData.append( monitor );
               iColumn ++;
               continue;
            }
         }
         else if(   (iColumn == m_iViewportColumns+m_iViewportColumn - 1)
                 && (m_iViewportColumns != m_iColumns)
                )
         {
            if(LogicalWindowData[iRow][iColumn].isKanji() == 1)
            {
               monitor = new byte[1];
               monitor[0] = 0x7f;
               byteData.append( monitor );
               iColumn ++;
               continue;
            }
         }


         // The cell's code page and marker are compared with the previous cell's to decide which
         // commands to send.
         codePage = LogicalWindowData[iRow][iColumn].getCodePage();
         iCellKanji = LogicalWindowData[iRow][iColumn].isKanji();

         // Code pages 6, 7 and 8, marked TW, KR and CN in the writers, need double-byte mode
         // switching; other code pages only a character set change.
         if(    ( codePage != codePageOld )
             || ( iCellKanji != iCellKanjiOld )
           )
         {
            //文字セットが台湾語・韓国語の場合
            if(    (codePage == 6)
                || (codePageOld == 6)
                || (codePage == 7)
                || (codePageOld == 7)
                || (codePage == 8)
                || (codePageOld == 8)
              )
            {
               //前まで、漢字モードするので、もう一度リセットする。
               if((iCellKanji == 0) && (iCellKanjiOld > 0))
               {
                  if(m_iSupportKanji != 0) 
                  {
                     //漢字モード・中国語モードを解除
                     byteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                     byteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
      
                     byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
                  }
               } 
               else if((iCellKanji > 0) && (iCellKanjiOld == 0)) {
                  //全角文字の途中の場合、全角文字を埋める
                  if(iCellKanji == 1 && (iColumn == m_iViewportColumns+m_iViewportColumn - 1)){
                     // A first half in the last visible column, or a second half met right after
                     // single-byte text, shows as 0x7f; the continue skips updating codePageOld
                     // and iCellKanjiOld.
                     monitor = new byte[1];
                     monitor[0] = 0x7f;
                     byteData.append( monitor );
                     iColumn ++;
                     continue;
                  }
                  else if(iCellKanji == 2)
                  {
                     monitor = new byte[1];
                     monitor[0] = 0x7f;
                     byteData.append( monitor );
                     iColumn ++;
                     continue;
                  }
                  else {
                     // Entering a pair: kanji select for support level 1, chinese select for
                     // levels 2 and 3.
                     if(m_iSupportKanji == 1) {
                        byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
                        byteData.append(DisplayCommand.KANJI_SELECT_MODE);//漢字へ文字モードに変更
                     }
                     else if(m_iSupportKanji == 2 || m_iSupportKanji == 3) {
                        byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
                        byteData.append(DisplayCommand.CHINESE_SELECT_MODE);//中国語モードに変更
                     }
                  }
               }

               //直前をCharacter Setモードするので、もう一度リセットする。
               if( codePage != codePageOld){
                  byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
               }
            }
            else
            {
               byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
            }
         }

         //現在セット終わるので、一回前に値と現在の値を比較しますこと。（違う場合、環境を設定する）「KANJI_RELEASE_MODE」はCODEPAGEが変更する場合、必要時にもらう
         codePageOld = codePage;
         iCellKanjiOld = iCellKanji;


         //Bold Modeの設定
         if(sBoldFlag != LogicalWindowData[iRow][iColumn].isBoldMode()){
            sBoldFlag = LogicalWindowData[iRow][iColumn].isBoldMode();
            //Bold Enabled
            byteData.append(getBoldBytes(sBoldFlag));
         }

         //Reverse Modeの設定
         if(sReverseFlag != LogicalWindowData[iRow][iColumn].isReverseMode()){
            sReverseFlag = LogicalWindowData[iRow][iColumn].isReverseMode();
            //Reverse Enabled
            byteData.append(getReverseBytes(sReverseFlag));
         }
         //Data
         byteData.append(LogicalWindowData[iRow][iColumn].getData());

         iColumn ++;
      }

      //flagの変更を行う
      //Bold Enabled
      byteData.append(getBoldBytes(false));
      //Reverse Enabled
      byteData.append(getReverseBytes(false));

      // The MOVE is copied, so writing the position does not touch DisplayCommand.MOVE.
      byte[] bByteCharacter =  DisplayCommand.MOVE.clone();
      bByteCharacter[2] = (byte) (getViewportColumnPosition() + 1);
      bByteCharacter[3] = (byte) (getViewportRowPosition() + 1);

      bByteCharacter = ByteData.jointByte(bByteCharacter, DisplayCommand.OVERWRITE);

      // SCROLL_VERTICAL is appended after the cells.
      bByteCharacter = ByteData.jointByte(bByteCharacter, byteData.getBytes());

      //画面の下からスクロールを追加する
      bByteCharacter = ByteData.jointByte(bByteCharacter, DisplayCommand.SCROLL_VERTICAL);

      // BOLDがチェンジするかを獲得
      m_bChangeBold = (m_bBoldMode != sBoldFlag);
      // Records whether the device's final style differs from the current write mode, so the
      // writers re-send it.
      m_bChangeReverse = (m_bReverseMode != sReverseFlag);
      
      return bByteCharacter;
   }

   ///////////////////////////////////////////////////////////////////////////////
   // インターフェース
   ///////////////////////////////////////////////////////////////////////////////

   //配列を複製する
   private byte[] createNewByteArray(byte[] sourseArry)
   {
      // Returns an array of the same length with the same bytes; a null input throws.
      byte[] newArr = new byte[sourseArry.length];
      System.arraycopy(sourseArry, 0, newArr, 0, newArr.length);

      return newArr;
   }

   private int[] createNewIntArray(int[] sourseArry)
   {
      int[] newArr = new int[sourseArry.length];
      System.arraycopy(sourseArry, 0, newArr, 0, newArr.length);

      return newArr;
   }

   //Take data away to ITATextDevice(ForTeletype)
   private byte[] getWindowData(byte[] data,int iColumn, int iRow)
   {
      //Viewportのサイズや位置より、Data取得のコマンド
      byte[] bByteCharacter =  DisplayCommand.MOVE;
      // Puts a one-based MOVE to the given window-relative position in front of the bytes; column
      // m_iColumns, a pending wrap, maps to the last column. Example: offset 0 and 20 columns turn
      // column 5 into 6 and column 20 into 20. With double-byte support the bytes end by leaving
      // kanji and chinese modes.
      bByteCharacter = ByteData.jointByte(bByteCharacter, new byte[0]);

      if( iColumn == m_iColumns )
      {
         bByteCharacter[2] = (byte) (m_iColumnPosition + iColumn);
      }
      else
      {
         bByteCharacter[2] = (byte) (m_iColumnPosition + iColumn + 1);
      }

      bByteCharacter[3] = (byte) (m_iRowPosition + iRow + 1);

      bByteCharacter = ByteData.jointByte(bByteCharacter,data);
      if(m_iSupportKanji != 0)
      {
         //直前の段階で漢字モードで場合、漢字モードを解除する。
         bByteCharacter = ByteData.jointByte(bByteCharacter,DisplayCommand.KANJI_RELEASE_MODE);
         bByteCharacter = ByteData.jointByte(bByteCharacter,DisplayCommand.CHINESE_RELEASE_MODE);
      }

      return bByteCharacter;
   }

   /**
    * Same computation as getWindowData.
    */
   private byte[] getWindowData2(byte[] data,int iColumn, int iRow)
   {
      //Viewportのサイズや位置より、Data取得のコマンド
      byte[] bByteCharacter =  DisplayCommand.MOVE;
      bByteCharacter = ByteData.jointByte(bByteCharacter, new byte[0]);

      if( iColumn == m_iColumns )
      {
         bByteCharacter[2] = (byte) (m_iColumnPosition + iColumn);
      }
      else
      {
         bByteCharacter[2] = (byte) (m_iColumnPosition + iColumn + 1);
      }

      bByteCharacter[3] = (byte) (m_iRowPosition + iRow + 1);

      bByteCharacter = ByteData.jointByte(bByteCharacter,data);
      if( m_iSupportKanji != 0 )
      {
         //直前の段階で漢字モードで場合、漢字モードを解除する。
         bByteCharacter = ByteData.jointByte(bByteCharacter,DisplayCommand.KANJI_RELEASE_MODE);
         bByteCharacter = ByteData.jointByte(bByteCharacter,DisplayCommand.CHINESE_RELEASE_MODE);
      }

      return bByteCharacter;
   }

   /**
    * Same computation as getWindowData.
    */
   private byte[] getWindowData3(byte[] data,int iColumn, int iRow)
   {
      //Viewportのサイズや位置より、Data取得のコマンド
      byte[] bByteCharacter =  DisplayCommand.MOVE;
      bByteCharacter = ByteData.jointByte(bByteCharacter, new byte[0]);

      if( iColumn == m_iColumns )
      {
         bByteCharacter[2] = (byte) (m_iColumnPosition + iColumn);
      }
      else
      {
         bByteCharacter[2] = (byte) (m_iColumnPosition + iColumn + 1);
      }

      bByteCharacter[3] = (byte) (m_iRowPosition + iRow + 1);

      bByteCharacter = ByteData.jointByte(bByteCharacter,data);
      if( m_iSupportKanji != 0 )
      {
         //直前の段階で漢字モードで場合、漢字モードを解除する。
         bByteCharacter = ByteData.jointByte(bByteCharacter,DisplayCommand.KANJI_RELEASE_MODE);
         bByteCharacter = ByteData.jointByte(bByteCharacter,DisplayCommand.CHINESE_RELEASE_MODE);
      }

      return bByteCharacter;
   }

   /**
    * Returns dist with full inserted at index i. Example: dist a b c, full x y and i 1 give a x y
    * b c. i must lie between 0 and dist.length.
    */
   public byte[] insertBytes(int i, byte[] dist, byte[] full)
   {
      byte[] bNewBytes = new byte[dist.length + full.length];

      for(int k = 0; k < i; k++)
      {
         bNewBytes[k] = dist[k];
      }

      for(int k = 0; k < full.length; k++)
      {
         bNewBytes[i+k] = full[k];
      }

      for(int k = i; k < dist.length; k++)
      {
         bNewBytes[k+full.length] = dist[k];
      }

      return bNewBytes;
   }

   /**
    * Clamps the viewport origin into the window, writing it back, then renders the grid.
    */
   public byte[] getDisplayData() {
      // Viewport位置が画面より大きい場合、もう一度修正する。

      if( m_iViewportColumn < 0 )
      {
         m_iViewportColumn = 0;
      }      
      if( m_iViewportRow < 0 )
      {
         m_iViewportRow = 0;
      }

      // 大きさのチェック
      if( m_iViewportColumn > m_iColumns - m_iViewportColumns )
      {
         m_iViewportColumn = m_iColumns - m_iViewportColumns;
      }      
      // 大きさのチェック
      if( m_iViewportRow > m_iRows - m_iViewportRows )
      {
         m_iViewportRow = m_iRows - m_iViewportRows;
      }  
      
      return getDisplayData(LogicalWindowData);
   }
   
   /**
    * Renders the viewport from the given cells at the current origin like getCurrentCommand, but
    * ends with a MOVE to the cursor instead of SCROLL_VERTICAL; refreshWindow passes teletype
    * refresh data here.
    */
   public byte[] getDisplayData(CellData[][] dispData)
   {
   
     // マーキー処理を変更
     if(m_iMarqueeType == DISP_MT_NONE) {
       m_MarqueeInfo = null;
     }


      //入力された列の値
      int iColumn = 0;
      int iRow = 0;
      int codePage = 0;
      int codePageOld = 0;
      int iCellKanji = 0;
      int iCellKanjiOld = 0;
      int iCount = m_iViewportRows*m_iViewportColumns;

      // デバイスに設定された属性の初期化
      boolean sBoldFlag = false;
      boolean sReverseFlag = false;

      //列の値
      //Viewportを超え場合 Nextろに

      int iCount2 = iCount;

      ByteArrayForDisplay byteData = new ByteArrayForDisplay();

      byte[] monitor;
      if( iCount > 0 )
      {
         //Kanji対応の場合
         if(m_iSupportKanji != 0)
         {
            //直前の段階で漢字モードで場合、漢字モードと中国語モードを解除する。
            byteData.append(DisplayCommand.KANJI_RELEASE_MODE);
            byteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
         }
         byteData.append(DisplayCommand.getCharcterSet(0));//Set Character Set
      }

      //Bold Enabled
      byteData.append(getBoldBytes(false));
      //Reverse Enabled
      byteData.append(getReverseBytes(false));

      // The loops index dispData at origin plus offset, so the array must be at least as large as
      // the window area the viewport covers.
      for(int i = 0; i < m_iViewportRows; i++)
      {
         for(int j = 0; j < m_iViewportColumns;j++)
         {
            int colmonitor = j;
            // First column of a narrower viewport: a second half shows as 0x7f, and so does a
            // first half when the viewport is one column wide.
            if(j==0 && m_iViewportColumns != m_iColumns)
            {
               if(dispData[i+m_iViewportRow][j+m_iViewportColumn].isKanji() == 2)
               {
                  monitor = new byte[1];
                  monitor[0] = 0x7f;
                  byteData.append( monitor );
                  continue;
               }
               else if(dispData[i+m_iViewportRow][j+m_iViewportColumn].isKanji() == 1 && m_iViewportColumns == 1)
               {
                  monitor = new byte[1];
                  monitor[0] = 0x7f;
                  byteData.append( monitor );
                  continue;
               }
            }
            else if((j == m_iViewportColumns -1) && (m_iViewportColumns != m_iColumns))
            {
               if(dispData[i+m_iViewportRow][j+m_iViewportColumn].isKanji() == 1)
               {
                  monitor = new byte[1];
                  monitor[0] = 0x7f;
                  byteData.append( monitor );
                  continue;
               }
            }

            // The cell's code page and marker drive the mode commands below.
            codePage = dispData[i+m_iViewportRow][j+m_iViewportColumn].getCodePage();
            iCellKanji = dispData[i+m_iViewportRow][j+m_iViewportColumn].isKanji();

            if(codePage != codePageOld || (iCellKanji != iCellKanjiOld))
            {
               //文字セットは台湾語・韓国語の漢字モードするので、もう一度リセットする。（直前の段階で漢字モードの場合
               if(       (codePage == 6)
                   ||        (codePageOld == 6)
                   ||        (codePage == 7)
                   ||        (codePageOld == 7)
                   ||        (codePage == 8)
                   ||        (codePageOld == 8)
                )
               {
                  // Here double-byte mode is left only after a second half, marker 2.
                  if( (iCellKanji == 0) && (iCellKanjiOld > 1) )//全角文字の中二回出力されないこと。
                  {
                     if(m_iSupportKanji != 0) {
                        byteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                        byteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
                        //文字セットへ変更する
                        byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
                     }
                  }
                  else if((iCellKanji > 0) && (iCellKanjiOld == 0)) {
                     // Entering a pair: kanji select for support level 1, chinese select for
                     // levels 2 and 3.
                     if(m_iSupportKanji == 1) {
                        byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
                        byteData.append(DisplayCommand.KANJI_SELECT_MODE);//漢字へ文字モードに変更
                     }
                     else if(m_iSupportKanji == 2 || m_iSupportKanji == 3) {
                        byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
                        byteData.append(DisplayCommand.CHINESE_SELECT_MODE);//中国語モードに変更
                     }
                  }
                  else if((m_iSupportKanji == 0) || (codePage != codePageOld))
                  {//直前をCharacter Setモードするので、もう一度リセットする。
                     //文字セットへ変更する
                     byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
                  }
               }
               else
               {//文字セットへ変更する
                  byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
               }
            }

            //現在セット終わるので、一回前に値と現在の値を比較しますこと。（違う場合、環境を設定する）「KANJI_RELEASE_MODE」はCODEPAGEが変更する場合、必要時にもらう
            codePageOld = codePage;
            iCellKanjiOld = iCellKanji;


            //Bold Modeの設定
            if(sBoldFlag != dispData[i+m_iViewportRow][j+m_iViewportColumn].isBoldMode()){
               sBoldFlag = dispData[i+m_iViewportRow][j+m_iViewportColumn].isBoldMode();
               //Bold Enabled
               byteData.append(getBoldBytes(sBoldFlag));
            }

            //Reverse Modeの設定
            if(sReverseFlag != dispData[i+m_iViewportRow][j+m_iViewportColumn].isReverseMode()){
               sReverseFlag = dispData[i+m_iViewportRow][j+m_iViewportColumn].isReverseMode();
               //Reverse Enabled
               byteData.append(getReverseBytes(sReverseFlag));
            }

            //Data
            byteData.append(dispData[i+m_iViewportRow][j+m_iViewportColumn].getData());
         }
      }

      //flagの変更を行う
      //Bold Enabled
      byteData.append(getBoldBytes(false));
      //Reverse Enabled
      byteData.append(getReverseBytes(false));

      // The MOVE is copied before its position bytes are set.
      byte[] bByteCharacter =  DisplayCommand.MOVE.clone();

      bByteCharacter[2] = (byte) (getViewportColumnPosition() + 1);
      bByteCharacter[3] = (byte) (getViewportRowPosition() + 1);

      bByteCharacter = ByteData.jointByte(bByteCharacter, DisplayCommand.OVERWRITE);

      bByteCharacter = ByteData.jointByte(bByteCharacter, byteData.getBytes());

      int iCrusorRow;
      int iCrusorColumn;
      // Cursor in device coordinates; a cursor one past the viewport's width or height goes back
      // to the origin on that axis. Example: offset 0, 20 wide, cursor column 20 becomes 0 and the
      // MOVE carries 1. The viewport origin within the window is not added.
      iCrusorColumn = m_iCursorColumn + m_iColumnPosition;
      iCrusorRow = m_iCursorRow + m_iRowPosition;

      if(iCrusorColumn >= m_iColumnPosition + m_iViewportColumns)
      {
         iCrusorColumn = m_iColumnPosition;
      }
      if(iCrusorRow >= m_iRowPosition + m_iViewportRows)
      {
         iCrusorRow = m_iRowPosition;
      }

      byte[] bcreateNewArray = new byte[0];
      byte[] bByteCharacter2 =  DisplayCommand.MOVE;
      bByteCharacter2 = ByteData.jointByte(bByteCharacter2, bcreateNewArray);

      bByteCharacter2[2] = (byte) (iCrusorColumn + 1);
      bByteCharacter2[3] = (byte) (iCrusorRow + 1);

      // The final MOVE leaves the device cursor at the window cursor.
      bByteCharacter = ByteData.jointByte(bByteCharacter,bByteCharacter2);


      // BOLDがチェンジするかを獲得
      m_bChangeBold = (m_bBoldMode != sBoldFlag);
      m_bChangeReverse = (m_bReverseMode != sReverseFlag);
      
      return bByteCharacter;
   }

   /**
    * ControlCharacterを対応する処理
    * sDataは制御の文字
    * iIndexは制御文字始まる場所
    */
   protected int parseData(String sData, int iIndex)
   {
      // Reads one escape sequence starting at iIndex and returns the index of its last character,
      // so the writer's loop goes on after it. Recognized after ESC |: N, rvC and bC. Example: ESC
      // | b C A returns 3 and writing resumes at A. Unknown sequences return iIndex itself, so
      // only the ESC is skipped and the rest is written as text.
      char cCharacter = sData.charAt(iIndex);

      if( cCharacter == 0x1B || m_bStyleChange)
      {
         if(iIndex + 1 < sData.length())
         {
            cCharacter = sData.charAt(iIndex + 1);
         }

         //==========================================
         // 追加の属性をとりあえず取得します
         //==========================================
         char cCharacter1 = 0x00;
         char cCharacter2 = 0x00;
         char cCharacter3 = 0x00;

         // Look-ahead characters past the end stay 0x00, so a cut-off sequence matches nothing.
         if(iIndex + 2 < sData.length())
         {
            cCharacter1 = sData.charAt(iIndex + 2);
         }
         if(iIndex + 3 < sData.length())
         {
            cCharacter2 = sData.charAt(iIndex + 3);
         }
         if(iIndex + 4 < sData.length())
         {
            cCharacter3 = sData.charAt(iIndex + 4);
         }
         //==========================================
         // ESC属性の態勢
         //==========================================
         if(cCharacter == '|')
         {
            if(cCharacter1 == 'N')
            {
               //==========================================
               // Reverse Normal 
               //==========================================
               if( !m_objService.getReverseOfDisplayText() )
               {
                  // N clears bold always, but reverse only when the service's
                  // getReverseOfDisplayText is false.
                  m_bReverseMode = false;
               }
               m_bBoldMode = false;
               iIndex += 2;
            }
            else if(cCharacter1 == 'r' && cCharacter2 == 'v' && cCharacter3 == 'C')
            {
               //==========================================
               // Reverse Video
               //==========================================
               iIndex += 4;
               m_bReverseMode = true;
            }
            else if(cCharacter1 == 'b' && cCharacter2 == 'C')
            {
               //==========================================
               // Bold Character
               //==========================================
               iIndex += 3;
               m_bBoldMode = true;
            }
         }
      }

      return iIndex;
   }


   /**
    * Encodes one character with the charset name ByteArray2 gives for the code page, falling back
    * to the platform default when that charset is unsupported.
    */
   protected byte[] getStrBytes(String data, int iData, int iCodePage)
   {
      byte[] sStringTmp  = null;
      try
      {
         sStringTmp = data.substring(iData, iData + 1).getBytes( ByteArray2.getCodePageString(iCodePage) );
      } catch(UnsupportedEncodingException e) {
         sStringTmp = data.substring(iData, iData + 1).getBytes();
      }
      
      // Without double-byte support a two-byte result becomes two 0x3F bytes; it stays two bytes
      // long, so the writers still treat it as full width.
      if(sStringTmp.length == 2)//漢字対応している場合
      {
         if(m_iSupportKanji != 0)//漢字・韓国語・中国語のArgumentは正しい場合
         {
            return sStringTmp;
         }
         else
         {
            sStringTmp[0] = 0x3F;
            sStringTmp[1] = 0x3F;
         }
      }

      return sStringTmp;
   }

   /**
    * Level 1 pairs with code page 6, 2 with 7 and 3 with 8 in the writers; 0 turns double-byte
    * handling off.
    */
   public void supportKanji(int bSupportKanji)
   {
      m_iSupportKanji = bSupportKanji;
   }

   /**
    * Blanks every cell with code page 0, no marker and no styles and homes the cursor; the
    * viewport origin and teletype state stay.
    */
   public void clearLogicalWindow()
   {
      for(int i = 0; i < m_iRows; i++)
      {
         for(int j = 0; j < m_iColumns;j++)
         {
               setCellData(i,j,(byte) 0x7f,0,0,false,false);
         }
      }

      m_iCursorRow = 0;
      m_iCursorColumn = 0;
   }


   public int getViewportColumnPosition()
   {
      return m_iViewportColumnPos;
   }

   public int getViewportRowPosition()
   {
      return m_iViewportRowPos;
   }

   public int getViewportRows()
   {
      return m_iViewportRows;
   }

   public int getViewportColumns()
   {
      return m_iViewportColumns;
   }


   /**
    * Returns null for any window number.
    */
   public byte[] getWindowCommand(int iWindow)
   {
      return null;
   }

   /**
    * 決まった行から、Wordを降りかえる
    */
   private byte[] getLineData(int iCurrentRow)
   {
      // Renders one whole grid row, all m_iColumns columns, regardless of the viewport's column
      // origin. Pairs are sent together and skip their second column; a first half without its
      // partner, or a lone second half, shows as 0x7f.
      int codePage;
      int codePageOld = 0;
      int iCellKanjiOld = 0;
      int iCellKanji = 0;
      // デバイスに設定された属性の初期化
      boolean sBoldFlag = false;
      boolean sReverseFlag = false;

      byte[] Monitor = new byte[0];
      
      int i = iCurrentRow;
      int j = 0;

      ByteArrayForDisplay byteData = new ByteArrayForDisplay();

      //Kanji対応の場合
      if(m_iSupportKanji != 0) {
         //直前の段階で漢字モードで場合、漢字モードと中国語モードを解除する。
         byteData.append(DisplayCommand.KANJI_RELEASE_MODE);
         byteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
      }
      // The row starts in single-byte mode with code page 0, matching the previous values at 0.
      byteData.append(DisplayCommand.getCharcterSet(0));//Set Character Set
      
      //Bold Enabled
      byteData.append(getBoldBytes(false));
      //Reverse Enabled
      byteData.append(getReverseBytes(false));

      for(j = 0; j < m_iColumns;j++)
      {
         codePage = LogicalWindowData[i][j].getCodePage();
         iCellKanji = LogicalWindowData[i][j].isKanji();

         // Mode commands follow the same change rules as getCurrentCommand.
         if(codePage != codePageOld || (iCellKanji != iCellKanjiOld))
         {
            //文字セットは台湾語・韓国語のの漢字モードするので、もう一度リセットする。（直前の段階で漢字モードの場合）
            if(    (codePage == 6)
                || (codePageOld == 6)
                || (codePage == 7)
                || (codePageOld == 7)
                || (codePage == 8)
                || (codePageOld == 8)
              )
            {
                  
               if((iCellKanji == 0) && (iCellKanjiOld > 0)) {//全角文字の中二回出力されないこと。
                  if(m_iSupportKanji != 0) 
                  {
                     //直前の段階で漢字モードで場合、漢字モードと中国語モードを解除する。
                     byteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                     byteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
      
                     //文字セットへ変更する
                     byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
                  }
               }
               else if((iCellKanji > 0) && (iCellKanjiOld == 0)) {
                  if(m_iSupportKanji == 1) {
                     byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
                     byteData.append(DisplayCommand.KANJI_SELECT_MODE);//漢字へ文字モードに変更
                  }
                  else if(m_iSupportKanji == 2 || m_iSupportKanji == 3) {
                     byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
                     byteData.append(DisplayCommand.CHINESE_SELECT_MODE);//中国語モードに変更
                  }
               }

               if(codePage != codePageOld)
               {//直前をCharacter Setモードするので、もう一度リセットする。
                  //文字セットへ変更する
                  byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
               }
            }
            else
            {
               //文字セットへ変更する
               byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
            }
         }

         //現在セット終わるので、一回前に値と現在の値を比較しますこと。（違う場合、環境を設定する）「KANJI_RELEASE_MODE」はCODEPAGEが変更する場合、必要時にもらう
         codePageOld = codePage;
         iCellKanjiOld = iCellKanji;

         //全角文字の次の文字が半角の場合、対応しないこと。
         //全角文字の後全角文字で場合、
         switch( iCellKanji )
         {
            // Monitor holds what is sent for this column: one byte, a pair, or the 0x7f filler.
            case 0:
               Monitor = new byte[1];
               Monitor[0] = LogicalWindowData[i][j].getData();
               break;
            case 1:
            {
                  // A first half is sent as a pair only when the next cell is its second half.
                  if(j+1 < m_iColumns){
                     if(LogicalWindowData[i][j+1].isKanji() != 2)//ふつうの場合、現在の文字は空白文字に変換
                     {
                        Monitor = new byte[1];
                        Monitor[0] = 0x7f;//空白文字
                     }
                     else {//一桁の文字
                        Monitor = new byte[2];
                        Monitor[0] = LogicalWindowData[i][j].getData();
                        Monitor[1] = LogicalWindowData[i][j+1].getData();
                     }
                  }
                  else{
                     Monitor = new byte[1];
                     Monitor[0] = 0x7f;//空白文字
                  }
               }
               break;
            case 2:
               Monitor = new byte[1];
               Monitor[0] = 0x7f;//空白文字
               break;
         }
         //Bold Modeの設定
         if(sBoldFlag != LogicalWindowData[i][j].isBoldMode()){
            sBoldFlag = LogicalWindowData[i][j].isBoldMode();
            //Bold Enabled
            byteData.append(getBoldBytes(sBoldFlag));
         }

         //Reverse Modeの設定
         if(sReverseFlag != LogicalWindowData[i][j].isReverseMode()){
            sReverseFlag = LogicalWindowData[i][j].isReverseMode();
            //Reverse Enabled
            byteData.append(getReverseBytes(sReverseFlag));
         }

         // The character ending in the last column is sent inside scroll and overwrite commands.
         // Example with 20 columns: a single byte at 19, a pair at 18.
         if (j == m_iColumns-Monitor.length)
         {//行の最後の文字
            byteData.append(DisplayCommand.SCROLL_HORIZONTAL);
            byteData.append( Monitor );
            byteData.append( DisplayCommand.OVERWRITE );
         }
         else{
            byteData.append( Monitor );
         }
         // A pair used two columns, so the next column is skipped.
         if(Monitor.length == 2)
         {
            j++;
         }
      }

      //仕事終わると、BOld属性はリセットする。
      m_bChangeBold = (m_bBoldMode != sBoldFlag);
      // Records whether the device's style now differs from the current mode.
      m_bChangeReverse = (m_bReverseMode != sReverseFlag);
      
      return byteData.getBytes();
   }

   /**
    * まず、Viewportの最後（終わり）まで出力
    */
   protected Vector getVLongScrollforTeletype()
   {
      // Builds teletype frames for a scroll in a taller window: a MOVE to the viewport's device
      // origin, OVERWRITE, the visible rows except the last with CR LF after each, style resets
      // and a MOVE to the cursor, all joined in front of the first frame from
      // getLastViewTeletypeData.
      int iRow;
      int iNextRow;
      byte[] bByteCharacter = null;

      int iColumn = 0;
      int iNextColumn = 0;
      int codePage = 0;
      int codePageOld = 0;
      int iCellKanjiOld = 0;
      int iCellKanji = 0;
      boolean bNewLine = false;
      
      // The origin row is clamped and written back before any row is read.
      if(m_iViewportRow < 0) {
         m_iViewportRow = 0;
      }
      
      if(m_iViewportRow > m_iRows - m_iViewportRows)
      {
         m_iViewportRow = m_iRows - m_iViewportRows;
      }

      ByteArrayForDisplay byteData = new ByteArrayForDisplay();

      //最下の行以外を出力する
      for(iRow = 0; iRow < m_iViewportRows-1;iRow++)
      {
            // getLineData renders a whole grid row, so the rows are drawn in full width.
            byteData.append(this.getLineData(iRow + m_iViewportRow));
            byteData.append(13);
            byteData.append(10);
      }

      //Bold Enabled
      byteData.append(getBoldBytes(false));
      //Reverse Enabled
      byteData.append(getReverseBytes(false));

      // The MOVE is copied before its position bytes are set.
      bByteCharacter =  DisplayCommand.MOVE.clone();
      bByteCharacter[2] = (byte) (getViewportColumnPosition() + 1);
      bByteCharacter[3] = (byte) (getViewportRowPosition() + 1);

      bByteCharacter = ByteData.jointByte(bByteCharacter, DisplayCommand.OVERWRITE);

      bByteCharacter = ByteData.jointByte(bByteCharacter, byteData.getBytes());

      int iCrusorRow;
      int iCrusorColumn;
      // Cursor placement uses the same wrap-to-origin rule as getDisplayData.
      iCrusorColumn = m_iCursorColumn + m_iColumnPosition;
      iCrusorRow = m_iCursorRow + m_iRowPosition;

      if(iCrusorColumn >= m_iColumnPosition + m_iViewportColumns)
      {
         iCrusorColumn = m_iColumnPosition;
      }
      if(iCrusorRow >= m_iRowPosition + m_iViewportRows)
      {
         iCrusorRow = m_iRowPosition;
      }

      byte[] bcreateNewArray = new byte[0];
      byte[] bByteCharacter2 =  DisplayCommand.MOVE;
      bByteCharacter2 = ByteData.jointByte(bByteCharacter2, bcreateNewArray);

      bByteCharacter2[2] = (byte) (iCrusorColumn + 1);
      bByteCharacter2[3] = (byte) (iCrusorRow + 1);

      bByteCharacter = ByteData.jointByte(bByteCharacter,bByteCharacter2);

      //最下の行のデータを先頭に連結する
      Vector bViewportCommand = getLastViewTeletypeData();
      // So the first frame shows the upper rows together with the bottom row's first character.
      bByteCharacter = ByteData.jointByte(bByteCharacter,(byte[])bViewportCommand.elementAt(0));
      bViewportCommand.setElementAt(bByteCharacter, 0);

      // 属性変更
      m_bChangeBold = m_bBoldMode;
      // The change flags take the current modes, so any style that is on gets re-sent by the next
      // write.
      m_bChangeReverse = m_bReverseMode;
      return bViewportCommand;
   }

   /**
    * Retun all dataへ下Viewportにデータ
    */
   protected Vector getLastViewTeletypeData()
   {
      // Returns one frame per character of the bottom visible row, each selecting modes, character
      // set and styles for its cell, then a MOVE to that column on the viewport's last device row,
      // and the character.
      Vector boudary = new Vector(0);

      int iRow;
      int codePage = 0;
      int codePageOld = 0;
      int iCellKanjiOld = 0;
      int iCellKanji = 0;
      int iColumn = 0;

      byte[] bByteCharacter = new byte[0];

      // The bottom visible row of the grid.
      iRow  = m_iViewportRow + m_iViewportRows - 1;
      ByteArrayForDisplay byteData = new ByteArrayForDisplay();
      for(iColumn = 0 ;iColumn<m_iColumns;iColumn++)
      {
         codePage = LogicalWindowData[iRow][iColumn].getCodePage();
         iCellKanji = LogicalWindowData[iRow][iColumn].isKanji();

         //文字セットは台湾語・韓国語の漢字モードするので、もう一度リセットする。（直前の段階で漢字モードの場合）
         if((codePage == 6) || (codePage == 7) || (codePage == 8))
         {
            // For code pages 6, 7 and 8 the marker decides between a byte, a pair or the filler,
            // as in getLineData.
            switch(iCellKanji)
            {
               case 0:
                  if(m_iSupportKanji != 0) 
                  {
                     //直前の段階で漢字モードで場合、漢字モードと中国語モードを解除する。
                     byteData.append(DisplayCommand.KANJI_RELEASE_MODE);
                     byteData.append(DisplayCommand.CHINESE_RELEASE_MODE);
   
                     //文字セットへ変更する
                     byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
                  }
                  bByteCharacter = new byte[1];
                  bByteCharacter[0] = LogicalWindowData[iRow][iColumn].getData();
                  break;
               case 1:
                  // A first half in the last column, or without its second half, becomes the
                  // filler.
                  if(iColumn+1 >= m_iColumns){
                     bByteCharacter = new byte[1];
                     bByteCharacter[0] = 0x7f;//空白の文字
                  }
                  else{
                     if(LogicalWindowData[iRow][iColumn+1].isKanji() != 2)//ふつうの場合、現在の文字は空白文字に変換
                     {
                        bByteCharacter = new byte[1];
                        bByteCharacter[0] = 0x7f;//空白文字
                     }
                     else{//全角文字の場合、
                        bByteCharacter = new byte[2];
                        bByteCharacter[0] = LogicalWindowData[iRow][iColumn].getData();
                        bByteCharacter[1] = LogicalWindowData[iRow][iColumn+1].getData();
                     }
                  }
                  //文字セットへ変更する
                  if(m_iSupportKanji == 1){ //TW
                     byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
                     byteData.append(DisplayCommand.KANJI_SELECT_MODE);//漢字へ文字モードに変更
                  }
                  else if(m_iSupportKanji == 2 || m_iSupportKanji == 3) {//KR
                     byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set
                     byteData.append(DisplayCommand.CHINESE_SELECT_MODE);//中国語モードに変更
                  }
                  break;
               case 2:
                  bByteCharacter = new byte[1];
                  bByteCharacter[0] = 0x7f;//空白の文字
                  break;
            }
         }
         else {
            bByteCharacter = new byte[1];
            bByteCharacter[0] = LogicalWindowData[iRow][iColumn].getData();
         }
         // The character set is sent for every frame, since each frame may be shown alone after a
         // wait.
         byteData.append(DisplayCommand.getCharcterSet(codePage));//Set Character Set

         //Bold Enabled
         byteData.append(getBoldBytes(LogicalWindowData[iRow][iColumn].isBoldMode()));
         //Reverse Enabled
         byteData.append(getReverseBytes(LogicalWindowData[iRow][iColumn].isReverseMode()));

         //Viewport positionより、Dataを送る。
         byte[] bcreateNewArray = new byte[0];
         byte[] bByteCharacter2 =  DisplayCommand.MOVE;
         bByteCharacter2 = ByteData.jointByte(bByteCharacter2, bcreateNewArray);

         // Example: a viewport at device row 0 with 2 rows gives the row byte 2, its last row
         // one-based.
         bByteCharacter2[2] = (byte) (getViewportColumnPosition() + iColumn + 1);
         bByteCharacter2[3] = (byte) (getViewportRowPosition() + m_iViewportRows);

         byteData.append(bByteCharacter2);

         if (iColumn == m_iColumns-bByteCharacter.length)
         {//行の最後の文字
            byteData.append(DisplayCommand.SCROLL_HORIZONTAL);
            byteData.append( bByteCharacter );
            byteData.append( DisplayCommand.OVERWRITE );
         }
         else{
            byteData.append( bByteCharacter );
         }

         // A pair takes one frame for two columns.
         if(bByteCharacter.length == 2)
         {
            iColumn ++;
         }

         //Bold Enabled
         byteData.append(getBoldBytes(false));
         //Reverse Enabled
         byteData.append(getReverseBytes(false));


         // The first frame is padded with 0x7f bytes to the row's width, less the character's own
         // width.
         if(boudary.size() == 0){
            //行の足りないデータを空白文字を入れる
            for(int i = 0;i<m_iColumns-bByteCharacter.length;i++)
            {
               byteData.append((byte)0x7f);//空白の文字
            }
         }

         boudary.addElement(byteData.getBytes());

         // Each frame starts with an empty buffer.
         byteData = new ByteArrayForDisplay();
      }

      // 属性変更
      m_bChangeBold = m_bBoldMode;
      // The change flags take the current modes, as in getVLongScrollforTeletype.
      m_bChangeReverse = m_bReverseMode;
      return boudary;
   }

///////////////////////////////////////////////////////////////////////////////
// Other Method
///////////////////////////////////////////////////////////////////////////////
   public boolean getMarqueeRepeat()
   {
      return m_bMarqueeRepeat;
   }

   public void setMarqueeRepeat(boolean bMarqueeRepeat)
   {
      m_bMarqueeRepeat = bMarqueeRepeat;
   }
   
   /**
    * Type 1 turns on the minimum marquee wait in getWaitingTime.
    */
   public void setDisplayType(int iID) {
      m_iDeviceType = iID;
   }


   /**
    * テキストクリアのデータを取得する。
    * @return m_bClearText
    */
   public boolean getClearText()
   {
      return m_bClearText;
   }
   public void setClearText(boolean bClearText)
   {
      m_bClearText = bClearText;
   }
   
   /**
    * 画面更新データを取得する。
    * @return m_bRefreshWindow
    */
   public boolean getRefreshWindow()
   {
      return m_bRefreshWindow;
   }
   public void setRefreshWindow(boolean bRefreshWindow)
   {
      m_bRefreshWindow = bRefreshWindow;
   }

   /**
    * ウェイト終了フラグを設定して、待機中のスレッドに通知する。
    */
   public synchronized void notifyEx()
   {
      // m_bNotify stays true until setNotify(false), so a waiter that checks it after this call
      // still sees the wake-up.
      m_bNotify = true;
      notify();
   }
   /**
    * Same as notifyEx, but wakes every thread waiting on this object.
    */
   public synchronized void notifyAllEx()
   {
      m_bNotify = true;
      notifyAll();
   }
   public boolean getNotify()
   {
      return m_bNotify;
   }
   public void setNotify(boolean bNotify)
   {
      m_bNotify = bNotify;
   }

   /**
    * Boldのコマンドを取得する
    */
   protected byte[] getBoldBytes(boolean bBold)
   {
      // Empty without style support; otherwise byte 6 of DisplayCommand.SPECIFY_BOLD_CHAR is set
      // to 1 or 0 and that same array is returned, so every caller holds the array written by the
      // latest call.
      if(!m_bStyleChange) {
         return new byte[0];
      }

      //Bold Enabled
      byte[] monitor = DisplayCommand.SPECIFY_BOLD_CHAR;
      if(bBold){
         monitor[6] = 0x01;
      }
      else{
         monitor[6] = 0x00;
      }

      return monitor;
   }

   /**
    * Reverseのコマンドを取得する
    */
   protected byte[] getReverseBytes(boolean bReverse)
   {
      //Reverse Enabled
      byte[] monitor = DisplayCommand.REVERSE_DISPLAY;
      // Does not depend on style support, unlike getBoldBytes; byte 2 of the DisplayCommand array
      // carries the flag and that same array is returned.
      if(bReverse){
         monitor[2] = 0x01;
      }
      else{
         monitor[2] = 0x00;
      }

      return monitor;
   }

   /**
    * Writes every field of one cell; all grid writes in this class go through here.
    */
   protected void setCellData(int iRow, int iColumn, byte cData, int codepage, int iKanji, boolean bBold, boolean bReverse)
   {
      LogicalWindowData[iRow][iColumn].UpdateData(cData, codepage);
      LogicalWindowData[iRow][iColumn].setBoldMode(bBold);
      LogicalWindowData[iRow][iColumn].setReverseMode(bReverse);
      LogicalWindowData[iRow][iColumn].setKanji(iKanji);
   }

   /**
    * デバイス属性の有効制御
    * Disableにするときは現在の属性をTmp変数に退避する
    * @param bEnable
    */
   public void setDeviceEnabled(boolean bEnable) {
      //Disableキックの場合
      if(!bEnable && m_bDeviceEnabled) {
         // Only a change from enabled to disabled copies the live values into Tmp; enabling just
         // sets the flag.
         m_iInterCharacterWaitTmp    = m_iInterCharacterWait;
         m_iMarqueeFormatTmp         = m_iMarqueeFormat;
         m_iMarqueeTypeTmp           = m_iMarqueeType;
      }

      m_bDeviceEnabled = bEnable;
   }

   //マークの有無を判断させり、
   public boolean isMarqueeEmpty() {
      // True when no marquee object exists, whatever the marquee type.
      return (m_MarqueeInfo == null);
   }

   // サービスオブジェクトを追加
   public void setDMDispObject(DMDisplayService objService) {
      // Needed before a teletype starts or an ESC | N is parsed, since those call the service.
      m_objService = objService;
   }

   // マーキーの成長コントロール
   protected volatile float m_fMarqueeWaitBase = 2.5f;
   public void setStressMarquee(boolean bFlag) {
      m_fMarqueeWaitBase = (bFlag)?15:2.5f;
   }

    /**
     * Byte under the cursor as 0-255, or 0x7F when the cursor sits at row m_iRows or column
     * m_iColumns. Example: a byte of -80 gives 176.
     */
    public int getCharacterAtCursorCode() {
      int iResult = 0;
        byte bResult = (byte)0x7F;
        if(m_iCursorRow != m_iRows && m_iCursorColumn != m_iColumns) {
           bResult = LogicalWindowData[m_iCursorRow][m_iCursorColumn].getData();
      }

      iResult = 0xFF & (int)bResult;

       return iResult;
    }

      //Threadを連絡する為に
   public void setDisplayThread(DisplayThread objThread) {
      // getViewportData checks and clears output errors through this thread, so it must be set
      // before a marquee frame is requested.
      m_objThread = objThread;
   }
}
