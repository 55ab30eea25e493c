package com.elvishew.okskin.skinaware.viewaware;

import android.support.v4.widget.CompoundButtonCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elvishew.okskin.R;
import com.elvishew.okskin.ResourcesUtils;
import com.elvishew.okskin.Skin;

/**
 * Skins a preference row: its title and summary take the skin's primary and secondary text
 * colors. The framework inflates its check box without AppCompat, so the row's check box is given
 * the skin's checkable colors here.
 */
public class PreferenceAware extends ViewAware<View> {

    @Override
    public void onSkinChanged(Skin skin) {
        super.onSkinChanged(skin);

        setTextColor(android.R.id.title, skin, R.color.primaryText);
        setTextColor(android.R.id.summary, skin, R.color.secondaryText);
        View checkBox = getView().findViewById(android.R.id.checkbox);
        if (checkBox instanceof CompoundButton) {
            CompoundButtonCompat.setButtonTintList((CompoundButton) checkBox,
                    AppCompatDrawableManager.get().createCheckableButtonColorStateList(checkBox.getContext(), skin));
        }
    }

    private void setTextColor(int viewId, Skin skin, int colorResId) {
        TextView textView = (TextView) getView().findViewById(viewId);
        if (textView != null) {
            textView.setTextColor(ResourcesUtils.getColorStateList(textView.getContext(), skin, colorResId));
        }
    }
}
