/*
 * Promotes another app with a message from a string resource. One button logs a click event and
 * opens that app's store listing by its title string, and the other only closes the dialog. The
 * topic key and two resource ids travel in the fragment arguments. onCreateDialog copies them into
 * fields first, before createContentView reads messageRes.
 */
package com.sydezo.business.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sydezo.business.AppUtil;
import com.sydezo.business.MainActivity;
import com.sydezo.business.R;

public class SuggestedDialog extends DialogFragment {

    private String topic;
    private int titleRes;
    private int messageRes;

    /**
     * The framework re-creates dialog fragments through this no-argument constructor; the values
     * then come from the saved arguments.
     */
    public SuggestedDialog() {
        super();
    }

    public SuggestedDialog(String topic, int titleRes, int messageRes) {
        super();
        Bundle arguments = new Bundle();
        arguments.putString("topic", topic);
        arguments.putInt("titleRes", titleRes);
        arguments.putInt("messageRes", messageRes);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The values travel in the arguments, so a dialog re-created after a restore has them too.
        topic = getArguments().getString("topic");
        // getInt returns 0 for a missing key, and 0 is not a valid resource id, so setText and
        // getString would throw on it.
        titleRes = getArguments().getInt("titleRes");
        messageRes = getArguments().getInt("messageRes");

        //Logging screen
        ((MainActivity) getActivity()).logScreen("suggested_dialog_" + topic);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contentView = createContentView();
        builder.setView(contentView);

        builder.setPositiveButton(R.string.suggested_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) getActivity()).logContentEvent("click_suggested_" + topic);
                // openInPlayStore receives the resolved title text, not a package name.
                AppUtil.openInPlayStore(getResources().getString(titleRes), getActivity());
                dismiss();
            }
        });
        builder.setNeutralButton(R.string.suggested_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return builder.create();
    }

    public View createContentView() {
        View alertView = ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_suggested, null, false);

        ((TextView) alertView.findViewById(R.id.suggestedMessage)).setText(messageRes);

        return alertView;
    }

    @Override
    public void onDestroyView() {
        // Only a retained instance clears the dismiss listener, so a teardown during a
        // configuration change does not dismiss the fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }
}
