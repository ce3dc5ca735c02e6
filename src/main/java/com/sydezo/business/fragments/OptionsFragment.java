/*
 * Settings screen for three preferences: text size, notifications and background color. While the
 * seek bar moves, the text size lives only in a field, and onPause writes it to TextSize. The
 * notification checkbox writes ShowNotify and enables or disables NotificationHelper at once. A
 * color tap applies the color to the activity and to this view, and stores it as BGColor. The
 * instance is retained across configuration changes, but onCreateView sets every view field again.
 */
package com.sydezo.business.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.sydezo.business.AppUtil;
import com.sydezo.business.MainActivity;
import com.sydezo.business.PrefsUtil;
import com.sydezo.business.R;
import com.sydezo.business.notifications.NotificationHelper;

public class OptionsFragment extends Fragment {

    private MainActivity activity;
    private int textSize;
    private TextView sizeLabel;
    private LinearLayout notifyContainer;
    private String[] colorNames;
    /**
     * Index i holds the swatch whose tag is i, and that same number picks the entry in colorNames.
     */
    private ImageView[] colorViews = new ImageView[6];

    View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Since colorViews[i] has tag i, both lookups use the same index. colorNames must hold
            // at least six entries that Color.parseColor accepts, such as #RRGGBB. Otherwise this
            // throws.
            ImageView correspondingView = colorViews[(int) v.getTag()];
            String colorString = colorNames[(int) correspondingView.getTag()];

            int color = Color.parseColor(colorString);
            activity.setBackgroundColor(color);
            // Recolors this screen's root at once, as well as the activity behind it.
            getView().setBackgroundColor(color);
            PrefsUtil.setPrefInt(getActivity(), "BGColor", color);
        }
    };

    private void setNotifyVisible(boolean value) {
        // INVISIBLE, unlike GONE, keeps the container's space, so the rows below it do not shift
        // when notifications are toggled.
        notifyContainer.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Logging screen
        ((MainActivity) getActivity()).logScreen("Options fragment");

        setHasOptionsMenu(true);
        // A retained instance does not run onCreate, or its log call, again after a configuration
        // change, while onCreateView reruns and rebuilds every view field.
        setRetainInstance(true);

        ActionBar supportActionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Taken here rather than in onCreate because a retained instance is attached to a new
        // activity after a configuration change, and only onCreateView reruns.
        activity = ((MainActivity) getActivity());
        //getting saved font size
        textSize = PrefsUtil.getPrefInt(getActivity(), "TextSize", 20);

        View root = inflater.inflate(R.layout.fragment_options, container, false);

        //setting background
        AppUtil.applyBackground(getActivity(), root);

        //Font Size
        sizeLabel = root.findViewById(R.id.sizeLabel);
        sizeLabel.setText(String.valueOf(textSize));
        SeekBar seekBar = root.findViewById(R.id.sizeSeekBar);
        // Seek bar progress starts at 0 while sizes start at 8, so progress is the size minus 8.
        // The default size 20 sits at progress 12, and the maximum comes from the layout.
        seekBar.setProgress(textSize - 8);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only held in the field here; it is written to TextSize in onPause.
                textSize = progress + 8;
                sizeLabel.setText(String.valueOf(textSize));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //Notifications
        boolean showNotify = PrefsUtil.getPrefBoolean(getActivity(), "ShowNotify", true);
        notifyContainer = root.findViewById(R.id.notifyOptionsContainer);
        setNotifyVisible(showNotify);

        Button detailsButton = root.findViewById(R.id.detailsButton);
        // INVISIBLE keeps the button's space when NotificationHelper reports the settings screen
        // unavailable.
        detailsButton.setVisibility(NotificationHelper.isAvailable() ? View.VISIBLE : View.INVISIBLE);
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationHelper.openSettings(getContext());
            }
        });

        CheckBox showNotifyCheckBox = root.findViewById(R.id.showNotifyCheckBox);
        // setChecked runs before the listener is attached, so restoring the saved state does not
        // call enable or disable.
        showNotifyCheckBox.setChecked(showNotify);
        showNotifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtil.setPrefBoolean(getActivity(), "ShowNotify", isChecked);
                if (isChecked) {
                    NotificationHelper.enable(getContext());
                } else {
                    NotificationHelper.disable(getContext());
                }
                setNotifyVisible(isChecked);
            }
        });

        //Background Color
        colorNames = getResources().getStringArray(R.array.color_names);
        colorViews[0] = root.findViewById(R.id.firstColorView);
        colorViews[1] = root.findViewById(R.id.secondColorView);
        colorViews[2] = root.findViewById(R.id.thirdColorView);
        colorViews[3] = root.findViewById(R.id.forthColorView);
        colorViews[4] = root.findViewById(R.id.fifthColorView);
        colorViews[5] = root.findViewById(R.id.sixthColorView);
        // Each swatch shares one listener, and the tag set here tells it which swatch was tapped.
        for (int i = 0; i < colorViews.length; i++) {
            colorViews[i].setTag(i);
            colorViews[i].setOnClickListener(colorClickListener);
        }

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up pops the back stack just as Back does, and onPause then saves the text size.
                getParentFragmentManager().popBackStack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Either way of leaving pops and pauses this fragment, so saving here also covers the
        // latest seek bar value.
        super.onPause();

        //Saving preferences
        PrefsUtil.setPrefInt(getActivity(), "TextSize", textSize);
    }
}
