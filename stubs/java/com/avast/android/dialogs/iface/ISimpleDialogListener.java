/* Stand-in for android-styled-dialogs' ISimpleDialogListener: told which button of a SimpleDialogFragment was
 * pressed, with the dialog's request code. */
package com.avast.android.dialogs.iface;

public interface ISimpleDialogListener {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
