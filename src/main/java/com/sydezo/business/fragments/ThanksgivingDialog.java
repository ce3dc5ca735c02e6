/*
 * Shows a fixed thank-you layout with two buttons. The positive button only closes the dialog. The
 * neutral button logs a share event, starts sharing through AppUtil.shareApp, then closes it.
 * MainFragment opens this dialog from its thanks menu item.
 */
package com.sydezo.business.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.sydezo.business.AppUtil;
import com.sydezo.business.MainActivity;
import com.sydezo.business.R;

public class ThanksgivingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Logging screen
        ((MainActivity) getActivity()).logScreen("Thanksgiving dialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contentView = createThanksView();
        builder.setView(contentView);

        builder.setPositiveButton(R.string.thanks_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        builder.setNeutralButton(R.string.thanks_neutral, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 //Logging content event
                 ((MainActivity) getActivity()).logContentEvent("shared_from_thanksgiving");

                 AppUtil.shareApp(getContext());
                 dismiss();
             }
         });

        return builder.create();
    }

    public View createThanksView() {
        // With no parent, the layout's root LayoutParams are dropped, and the AlertDialog sizes
        // the view.
        return ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_thanksgiving, null, false);
    }

    @Override
    public void onDestroyView() {
        // Only a retained instance clears the dismiss listener, so the dialog's teardown on
        // rotation does not dismiss the fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }
}
