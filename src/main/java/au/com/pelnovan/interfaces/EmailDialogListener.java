/*
 * Two callbacks: yes passes the entered e-mail address, no passes nothing.
 */
package au.com.pelnovan.interfaces;

/**
 * Answer of the e-mail address dialog.
 */
public interface EmailDialogListener {
    void onYesClick(String email);
    void onNoClick();
}
