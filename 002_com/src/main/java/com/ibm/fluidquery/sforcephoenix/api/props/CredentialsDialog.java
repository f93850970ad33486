/*
 * Builds and shows a small modal form for a user name and password, then lets the caller read the
 * outcome. Because the dialog is application-modal, setVisible in the constructor blocks until OK,
 * Cancel or the close button disposes it. Only then does the constructor return, and the caller
 * checks isConfirmed before reading getUser and getPassword.
 */
package com.ibm.fluidquery.sforcephoenix.api.props;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal prompt for the user name and password of a test connection. A null user or password is
 * not asked for; the given values prefill the fields. The constructor returns once the prompt is
 * closed.
 */
class CredentialsDialog extends JDialog {
    private final JTextField userField = new JTextField(24);
    private final JPasswordField passwordField = new JPasswordField(24);
    private boolean confirmed;

    CredentialsDialog(Window owner, String user, char[] password) {
        super(owner, "Credentials", ModalityType.APPLICATION_MODAL);
        // Zero rows with two columns lets the grid grow one label-and-field row per prompted
        // value; with both values null it stays empty.
        final JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        if (user != null) {
            userField.setText(user);
            fields.add(new JLabel("User name:"));
            fields.add(userField);
        }
        if (password != null) {
            passwordField.setText(new String(password));
            fields.add(new JLabel("Password:"));
            fields.add(passwordField);
        }
        final JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            // Only OK sets this flag; Cancel and closing the window leave it false.
            confirmed = true;
            dispose();
        });
        final JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in either field triggers OK.
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    boolean isConfirmed() {
        return confirmed;
    }

    String getUser() {
        // A field that was not shown still answers, with its unset empty text.
        return userField.getText();
    }

    char[] getPassword() {
        return passwordField.getPassword();
    }
}
