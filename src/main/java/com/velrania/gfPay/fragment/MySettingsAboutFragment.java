/*
 * Shows the about screen, filling its version label by formatting the app's version name into the
 * my_settings_about_version string.
 */
package com.velrania.gfPay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.image.StringUtils2;

public class MySettingsAboutFragment extends BaseFragment {
    TextView versionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_settings_about, container, false);
        versionText = (TextView) rootView.findViewById(R.id.txtVersion);
        // StringUtils2.format inserts the version name into the localized template.
        String version = StringUtils2.format(getString(R.string.my_settings_about_version), StringUtils2.getVersionName(getContext()));
        versionText.setText(version);

        return rootView;
    }
}
