package jp.co.calvanor.jpos180.cscan;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal dialog that shows a scanned image (the health check's) until OK or the window is closed.
 */
public class ShowImageDialog extends Dialog implements ActionListener {

	private Image m_Image = null;
	private Button m_OKButton = null;

	public ShowImageDialog(Frame parent, String title) {
		super(parent, title, true);
		setSize(320, 200);
		setLayout(null);

		m_OKButton = new Button("OK");
		m_OKButton.setSize(80, 30);
		add(m_OKButton);
		m_OKButton.addActionListener(this);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
	}

	/**
	 * Sets the image and sizes the dialog to show it above the OK button.
	 */
	public void setImage(Image img) {
		m_Image = img;
		int iWidth = Math.max(img.getWidth(this), 0);
		int iHeight = Math.max(img.getHeight(this), 0);
		setSize(Math.max(iWidth + 40, 200), iHeight + 120);
		repaint();
	}

	public void paint(Graphics g) {
		Insets ins = getInsets();
		m_OKButton.setLocation((getWidth() - 80) / 2, getHeight() - ins.bottom - 40);
		if (m_Image != null) {
			g.drawImage(m_Image, ins.left + 10, ins.top + 10, this);
		}
	}

	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
