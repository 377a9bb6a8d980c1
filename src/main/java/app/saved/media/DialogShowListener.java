/*
 * Recolours an AlertDialog's positive button with a colour resource read through the owner's
 * activity, once the dialog reports it is shown.
 */
package app.saved.media;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sollanor.statussaver.MainActivity.StatusDialogOwner;
import com.sollanor.statussaver.R;

public class DialogShowListener implements DialogInterface.OnShowListener {
    public final StatusDialogOwner owner;
    public final AlertDialog dialog;

    public DialogShowListener(StatusDialogOwner owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // This reads the dialog stored at construction, not the callback argument, so the listener
        // must be attached to that same dialog.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(owner.activity.getResources().getColor(R.color.colorPrimaryDark));
    }
}
