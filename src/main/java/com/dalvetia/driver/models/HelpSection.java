package com.dalvetia.driver.models;

import android.content.res.Resources;

import com.dalvetia.driver.R;

/**
 * The sections of the help screen; the server's get_information is asked for each by its ordinal.
 */
public enum HelpSection {
    ABOUT(R.string.help_about), FAQ(R.string.help_faq), TERMS(R.string.help_terms), PRIVACY(R.string.help_privacy);

    private final int nameRes;

    HelpSection(int nameRes) {
        this.nameRes = nameRes;
    }

    public String getName(Resources resources) {
        return resources.getString(nameRes);
    }
}
