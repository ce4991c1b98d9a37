/*
 * Shows a modal dialog from which a user runs a service's health check and reads the result.
 * Pressing the command button calls the service's actionCheckHealth with both buttons disabled,
 * then records either "Complete" or the JPOS error code as text, along with the exception. After
 * the dialog is disposed, the caller reads getString and getJposException to learn the outcome.
 */
package jp.co.calvanor.jpos180;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import jpos.JposException;

public class HealthDialog extends Dialog implements ActionListener, WindowListener {
	
	private Button m_CommandButton = null; 
	private Button m_CloseButton = null; 
	private String m_DisplayString = null; 
	/**
	 * Stays "Canceled" until a check succeeds. A failed check leaves it unchanged, so it can still
	 * read "Complete" from an earlier success.
	 */
	private String m_ResultString = new String("Canceled");
	private String m_ButtonString = new String("");

	private TextField m_txtField =null;
	
	private CommonService m_CommonService = null;
	/**
	 * Null after a successful check; otherwise it holds the last failure.
	 */
	private JposException m_jex = null; 
	
	/**
	 * Uses absolute positions, because the layout is null, in a 320x160 window. The command button
	 * is added only when buttonString is non-null, and its label is what actionPerformed matches.
	 */
	public HealthDialog(CommonService commonService, Frame parent, String title, String buttonString) {
		//@モーダルダイアログとして生成し、CommonServiceを格納
 		super(parent ,title ,true);
 		m_CommonService = commonService; 
 		
 		//@各buttonの設定
 		setSize(320, 160);
 		setLayout(null);
 		
 		m_CloseButton = new Button("Close");   
 		m_CloseButton.setSize(100, 30);
 		m_CloseButton.setLocation(210, 30);
  		add(m_CloseButton);
		m_CloseButton.addActionListener(this);

		if (buttonString == null){
			m_CommandButton = null;
		}else{
			m_ButtonString = buttonString;  		
  			m_CommandButton = new Button(m_ButtonString);
	 		m_CommandButton.setSize(100, 30);
  			m_CommandButton.setLocation(210, 65);
  			add(m_CommandButton);
			m_CommandButton.addActionListener(this);  
		}
	
		m_txtField = new TextField("");
		m_txtField.setLocation(10, 120);
   		m_txtField.setSize(300, 30);
		m_txtField.setEditable(false);
		add(m_txtField);

  
  		//@close button用のハンドラ
  		addWindowListener(this);
	}

	public void setString(String string) {
		m_DisplayString = string;
		repaint();
	}
    
	public String getString() {
		return m_ResultString;
	}

	public JposException getJposException() {
		return m_jex;
	}

	public void setResultString(String string) {
		m_ResultString = new String(string);
	}
 
    /**
     * Draws the message above the text field at y 110; setString and actionPerformed call repaint
     * so that a new message appears.
     */
    public void paint(Graphics g) {
		//@ここで文字列を表示
		g.drawString(m_DisplayString, 10, 110);
		
	}
 
	public void setTextinText(String string) {
		m_txtField.setText(string);
  	}
  
	public void actionPerformed(ActionEvent e) {			
		//@ボタンが押された際の処理（CheckHealth実行、クローズ）
		String cmd = ((Button) e.getSource()).getLabel();
		if (e.getSource()instanceof Button) {
			cmd = ((Button) e.getSource()).getLabel(); 
			// Buttons are told apart by label, and the command label is tested before "Close".
			if (cmd.equals(m_ButtonString)) {
				//@コマンドボタンが押されたときの処理 
				m_CommandButton.setEnabled(false);
				m_CloseButton.setEnabled(false);
	
 				try {
					//@@以下が実行処理
					setTextinText("");
					// Runs synchronously inside the listener, so both buttons stay disabled until
					// the check returns or throws.
					m_CommonService.actionCheckHealth();
			
					//@@これがComplete処理
					m_DisplayString = "Complete";
					m_ResultString = "Complete";
					m_jex = null;
				}
				catch ( JposException jex ) {
					m_DisplayString = "JPOS Exception : Error Code -";
					m_DisplayString += jex.getErrorCode();
					m_jex = jex;
				}
					
				// Both buttons are re-enabled in either outcome, because the catch does not
				// rethrow.
				m_CommandButton.setEnabled(true);
				m_CloseButton.setEnabled(true);
					
				repaint();

			} else if (cmd.equals("Close")) {
				dispose();
	  		}
	  	}
	}

	/**
	 * Closing the window disposes the dialog just as the Close button does, leaving the result as
	 * it stood.
	 */
	public void windowClosing(WindowEvent e) {
  		//ダイアログ終了
 		dispose();
	}

	public void windowOpened( WindowEvent e ) {}
	public void windowClosed( WindowEvent e ) {}
	public void windowIconified( WindowEvent e ) {}
	public void windowDeiconified( WindowEvent e ) {}
	public void windowActivated( WindowEvent e ) {}
	public void windowDeactivated( WindowEvent e ) {}
}
