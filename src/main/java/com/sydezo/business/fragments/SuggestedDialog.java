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

/**
 * Dialog suggesting another app. topic suffixes the analytics screen and click names, titleRes is
 * the name passed to the store lookup, and messageRes is the body text.
 */
public class SuggestedDialog extends DialogFragment {

    private String topic;
    private int titleRes;
    private int messageRes;

    public SuggestedDialog(String topic, int titleRes, int messageRes) {
        super();
        this.topic = topic;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Logging screen
        ((MainActivity) e()).logScreen("suggested_dialog_" + topic);

        AlertDialog.Builder builder = new AlertDialog.Builder(e());
        View contentView = createContentView();
        builder.setView(contentView);

        builder.setPositiveButton(R.string.suggested_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) e()).logContentEvent("click_suggested_" + topic);
                // Passes the resolved title string, not the resource id.
                AppUtil.openInPlayStore(z().getString(titleRes), e());
                G1();
            }
        });
        builder.setNeutralButton(R.string.suggested_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                G1();
            }
        });

        return builder.create();
    }

    public View createContentView() {
        // Inflated with a null parent because the AlertDialog provides the container; root layout_
        // attributes in the XML are therefore ignored.
        View alertView = ((LayoutInflater) e()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_suggested, null, false);

        ((TextView) alertView.findViewById(R.id.suggestedMessage)).setText(messageRes);

        return alertView;
    }

    @Override
    public void p0() {
        if (I1() != null && A())
            I1().setOnDismissListener(null);
        super.p0();
    }
}
