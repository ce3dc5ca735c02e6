/*
 * Asks the user to rate the app, using a star layout with tinted stars and three buttons. The
 * positive button opens the store page for this package, falling back to the web store address,
 * then clears ShouldShowRate. The negative button clears it without opening anything. The neutral
 * button only dismisses, so the flag stays set and MainFragment can show the dialog again. Both
 * clearing buttons log a content event first.
 */
package com.sydezo.business.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.sydezo.business.MainActivity;
import com.sydezo.business.PrefsUtil;
import com.sydezo.business.R;

public class RateDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Logging screen
        ((MainActivity) getActivity()).logScreen("Rate dialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contentView = createRatingView();
        builder.setView(contentView);

        builder.setPositiveButton(R.string.rate_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Logging content event
                ((MainActivity) getActivity()).logContentEvent("rate_5_stars");

                final String appPackageName = getActivity().getPackageName();
                try {
                    // ActivityNotFoundException means no app handles market: URIs, so the same
                    // package is opened through the web address instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                PrefsUtil.setPrefBoolean(getActivity(), "ShouldShowRate", false);
                dismiss();
            }
        });
        builder.setNegativeButton(R.string.rate_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Logging content event
                ((MainActivity) getActivity()).logContentEvent("never_rate");

                PrefsUtil.setPrefBoolean(getActivity(), "ShouldShowRate", false);
                dismiss();
            }
        });
        builder.setNeutralButton(R.string.rate_neutral, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ShouldShowRate and TimesOpen are left as they are, so the dialog returns on the
                // next main screen creation.
                dismiss();
            }
        });

        return builder.create();
    }

    public View createRatingView() {
        View ratingView = ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_rating, null, false);

        RatingBar ratingBar = ratingView.findViewById(R.id.ratingBar);
        // The cast requires the rating bar's progress drawable to be layered, and the call below
        // needs at least three layers.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        // Tint the progress layer of the stars
        int color = ContextCompat.getColor(getContext(), R.color.colorRatingStar);
        stars.getDrawable(2).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        ratingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return ratingView;
    }

    @Override
    public void onDestroyView() {
        // Runs only for a retained instance: removing the dismiss listener keeps the dialog's
        // teardown during a configuration change from dismissing the retained fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }
}
