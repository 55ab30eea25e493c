/*
 * Adds a vertical radio group to the base dialog, inside its custom panel. The private constructor
 * leaves Builder.build as the only way to get an instance. build collects title, listener, tag,
 * titles and initial selection and applies them to the group after the dialog view exists.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.obladex.prometheus.R;

public class ShineSettingDialogBuilder extends ShineDialogBuilder {

    private ShineSettingVerticalRadioGroup radioGroup;

    private ShineSettingDialogBuilder(Context context, int orientation, String[] buttonTitles) {
        super(context, orientation, buttonTitles);
        setCustomView(R.layout.dialog_shine_setting, context);
        radioGroup = (ShineSettingVerticalRadioGroup) getDialogView().findViewById(R.id.dialog_shine_setting_radio_group);
    }

    public static class Builder {
        private Context context;
        private String title;
        private int tag;
        private String[] radioTitles;
        private ShineSettingVerticalRadioGroup.OnChangedValueListener radioGroupDelegate;
        private int selectedIndex = 0;
        public static final int DESELECT_ALL_RADIOS_INDEX = -1;//If selectedIndex
        // is this value, then no
        // radio is initially selected.

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The dialog gets one button, the platform cancel text, at index 0. The listener and tag
         * are set before the titles are laid out, and initWithTitles throws
         * IllegalArgumentException when radioTitles is null or empty. A null title keeps the title
         * hidden.
         */
        public ShineSettingDialogBuilder build() {
            String[] buttons = new String[]{context.getString(android.R.string.cancel)};
            ShineSettingDialogBuilder builder = new ShineSettingDialogBuilder(context, LinearLayout.HORIZONTAL, buttons);

            builder.setTitle(title);
            builder.radioGroup.setOnChangedValueListener(radioGroupDelegate);
            builder.radioGroup.setTag(tag);
            builder.radioGroup.initWithTitles(radioTitles);

            // Passing false means the initial choice does not call the listener. An index outside
            // the title range is turned into 0 by setSelectedIndex.
            if (selectedIndex == DESELECT_ALL_RADIOS_INDEX) {
                builder.radioGroup.deselectAll();
            } else {
                builder.radioGroup.setSelectedIndex(selectedIndex, false);
            }

            return builder;
        }

        public Builder radioTitles(String[] radioTitles) {
            this.radioTitles = radioTitles;
            return this;
        }

        public Builder delegate(ShineSettingVerticalRadioGroup.OnChangedValueListener radioGroupDelegate) {
            this.radioGroupDelegate = radioGroupDelegate;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Resolves the resource right away, so the builder's context must be usable here.
         */
        public Builder title(int titleResId) {
            this.title = context.getString(titleResId);
            return this;
        }

        public Builder tag(int tag) {
            this.tag = tag;
            return this;
        }

        public Builder selectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }
    }
}
