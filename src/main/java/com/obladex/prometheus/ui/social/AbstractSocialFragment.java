package com.obladex.prometheus.ui.social;

import android.support.v4.app.Fragment;

/**
 * A child screen of the social tab that can show freshly loaded social data.
 */
public abstract class AbstractSocialFragment extends Fragment {

    /**
     * Reads the stored social data again and shows it.
     */
    public abstract void refresh();
}
