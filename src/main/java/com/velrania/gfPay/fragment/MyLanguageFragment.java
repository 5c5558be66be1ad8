/*
 * Lets the user pick the app language from rows for system, Chinese, English and French, each
 * stored as a string code. The saved code is read on creation and shown as a check icon. A click
 * maps the row to a code, and switchLanguage applies the matching Locale to the app's resources
 * and saves the code. If the code differs from the one loaded at creation, it restarts
 * MainActivity in a fresh task so all screens rebuild in the new language.
 */
package com.velrania.gfPay.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrania.gfPay.MainActivity;
import com.velrania.gfPay.R;
import com.velrania.gfPay.image.ConfigUtils;

import java.util.Locale;

public class MyLanguageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The code saved when the screen opened. It is not updated after a switch, so later
     * comparisons still use this first value.
     */
    String currentLanguage;

    ImageView systemIcon;

    ImageView chineseIcon;

    ImageView englishIcon;

    ImageView frenchIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_settings_language, container, false);
        setupToolbar(v);

        v.findViewById(R.id.rlSystem).setOnClickListener(this);
        v.findViewById(R.id.rlChinese).setOnClickListener(this);
        v.findViewById(R.id.rlEnglish).setOnClickListener(this);
        v.findViewById(R.id.rlfrench).setOnClickListener(this);

        systemIcon = (ImageView) v.findViewById(R.id.ivSystem);
        chineseIcon = (ImageView) v.findViewById(R.id.ivChinese);
        englishIcon = (ImageView) v.findViewById(R.id.ivEnglish);
        frenchIcon = (ImageView) v.findViewById(R.id.ivfrench);

        currentLanguage = ConfigUtils.getString(getContext(), "app_language_settings_");

        updateCheckIcons(currentLanguage);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Stays null for a view ID not in the switch, and then nothing happens.
        String lang = null;
        switch (v.getId()) {
            case R.id.rlSystem:
                lang = "0";
                break;
            case R.id.rlChinese:
                lang = "1";
                break;
            case R.id.rlEnglish:
                lang = "2";
                break;

            case R.id.rlfrench:
                lang = "4";
                break;
        }

        if (lang != null) {
            switchLanguage(lang);
        }
    }

    /**
     * Maps "1" to Simplified Chinese, "2" to English, "3" to Japanese and "4" to France. "0", null
     * and unknown codes fall through to the system locale.
     */
    private Locale toLocale(String lang) {
        if ("1".equals(lang)) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if ("2".equals(lang)) {
            return Locale.ENGLISH;
        } else if ("3".equals(lang)) {
            return Locale.JAPANESE;
        }else if ("4".equals(lang)) {
            return Locale.FRANCE;

        } else {
            // Reads the system resources' locale, not the app's, so an earlier override does not
            // hide the device language.
            return Resources.getSystem().getConfiguration().locale;
        }
    }

    /**
     * Applies the locale to the live resources first, then saves the code, so the choice is kept
     * for later launches.
     */
    private void switchLanguage(String lang) {
        Locale locale = toLocale(lang);
        Resources resources = MyLanguageFragment.this.getContext().getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        ConfigUtils.putString(getContext(), "app_language_settings_", lang);

        updateCheckIcons(lang);

        // For example, if the screen opened with "0" and the user taps English ("2"), MainActivity
        // restarts. Tapping the row already saved does not restart it.
        if (!lang.equals(currentLanguage)) {
            // reopen mainactivity to refresh view structure
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // CLEAR_TASK with NEW_TASK drops every activity already open, so no screen keeps text
            // from the old language.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(intent);
        }
    }

    /**
     * For every code except "3", only the matching row's icon stays visible. "0", null and unknown
     * codes show the system row.
     */
    private void updateCheckIcons(String lang) {
        if ("1".equals(lang)) {
            // chinese is checked
            systemIcon.setVisibility(View.GONE);
            chineseIcon.setVisibility(View.VISIBLE);
            englishIcon.setVisibility(View.GONE);
            frenchIcon.setVisibility(View.GONE);

        } else if ("2".equals(lang)) {
            // english is checked
            systemIcon.setVisibility(View.GONE);
            chineseIcon.setVisibility(View.GONE);
            englishIcon.setVisibility(View.VISIBLE);
            frenchIcon.setVisibility(View.GONE);
        } else if ("3".equals(lang)) {
            // japanese has no icon of its own
            systemIcon.setVisibility(View.GONE);
            chineseIcon.setVisibility(View.GONE);
            englishIcon.setVisibility(View.GONE);

        }else if ("4".equals(lang)) {

            systemIcon.setVisibility(View.GONE);
            chineseIcon.setVisibility(View.GONE);
            englishIcon.setVisibility(View.GONE);
            frenchIcon.setVisibility(View.VISIBLE);

        }else {
            // other language selected, use system language instead
            systemIcon.setVisibility(View.VISIBLE);
            chineseIcon.setVisibility(View.GONE);
            englishIcon.setVisibility(View.GONE);
            frenchIcon.setVisibility(View.GONE);
        }

    }
}
