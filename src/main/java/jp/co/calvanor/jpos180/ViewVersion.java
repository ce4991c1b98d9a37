package jp.co.calvanor.jpos180;

import java.awt.Button;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * The view version class.
 */
public class ViewVersion extends Frame implements ActionListener, WindowListener {

  /**
   * main method
   * @param args String[]
   */
  public static void main(String[] args) {
    // Shows the version window. Closing it or pressing OK ends the JVM.
    ViewVersion version = new ViewVersion();
    version.init();
    version.show();
  }
  /**
   * initialization of UI
   */
  private void init() {
    // set size
    setSize(300, 150);
    // set layout 
    setLayout(null);
    // The window shows fixed text; nothing is read from the jar.
    setTitle("EPSON JavaPOS ADK 1.80L");
    // set font
    setFont(new Font("Dialog", Font.PLAIN, 15));
    // create and set label contents
    Label filename = new Label("File : epsonJposService180.jar");
    // With a null layout, every component needs an explicit location and size, or it is not shown.
    filename.setLocation(30, 30);
    filename.setSize(240, 30);
    // add label
    add(filename);
    // create and set label contents
    Label build = new Label("Build : 1008103");
    build.setLocation(30, 60);
    build.setSize(240, 30);
    // add label
    add(build);
    // create button
    Button oKButton = new Button("OK");
    // set button position
    oKButton.setLocation(125, 110);
    // Centred: 125 + 50/2 = 150, half the window width of 300.
    oKButton.setSize(50, 30);
    // set action listener
    oKButton.addActionListener(this);
    // add button
    add(oKButton);
    // set window listener
    addWindowListener(this);
  }
  /**
   * implementation class ActionListener.actionPerformed
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    // progress end
    System.exit(0);
  }//actionPerformed()
  /**
   * implementation class WindowListener.windowActivated
   * @param e WindowEvent
   */
  public void windowActivated(WindowEvent e) {}
  /**
   * implementation class WindowListener.windowClosed
   * @param e WindowEvent
   */
  public void windowClosed(WindowEvent e) {}
  /**
   * implementation class WindowListener.windowClosing
   * @param e WindowEvent
   */
  public void windowClosing(WindowEvent e) {
    // progress end
    System.exit(0);
  }
  /**
   * implementation class WindowListener.windowDeactivated
   * @param e WindowEvent
   */
  public void windowDeactivated(WindowEvent e) {}
  /**
   * implementation class WindowListener.windowDeiconified
   * @param e WindowEvent
   */
  public void windowDeiconified(WindowEvent e) {}
  /**
   * implementation class WindowListener.windowIconified
   * @param e WindowEvent
  */
  public void windowIconified(WindowEvent e) {}
  /**
   * implementation class WindowListener.windowOpened
   * @param e WindowEvent
   */
  public void windowOpened(WindowEvent e) {}
}
