/*
 * Builds a modal error dialog and shows it from the constructor, which blocks until the dialog is
 * closed by the OK button, Escape or the window's close box.
 */
package com.wellarel.commons.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A modal dialog that reports an error with an error icon, the (HTML) message and an OK button.
 * It is shown by the constructor, which returns when the user closes it.
 */
public class ErrorMessageWindow extends JDialog {

    public ErrorMessageWindow(JFrame owner, String title, String message) {
        // The true flag makes the dialog modal, which is why setVisible at the end blocks.
        super(owner, title, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JLabel text = new JLabel(message, UIManager.getIcon("OptionPane.errorIcon"), SwingConstants.LEADING);
        text.setIconTextGap(15);
        text.setVerticalTextPosition(SwingConstants.TOP);

        // One listener serves both the OK button and the Escape key, so both close the dialog the
        // same way.
        ActionListener close = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        JButton ok = new JButton("OK");
        ok.addActionListener(close);
        // As default button, OK also fires on Enter.
        getRootPane().setDefaultButton(ok);
        getRootPane().registerKeyboardAction(close, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttons.add(ok);
        JPanel body = new JPanel(new BorderLayout(0, 15));
        body.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
        body.add(text, BorderLayout.CENTER);
        body.add(buttons, BorderLayout.SOUTH);
        setContentPane(body);

        // Packing first gives the dialog its final size, so setLocationRelativeTo centres it
        // correctly.
        pack();
        setResizable(false);
        setLocationRelativeTo(owner);
        // Must stay last: this call blocks, so any setup placed after it would only run once the
        // dialog is gone.
        setVisible(true);
    }
}
