package com.elvishew.okskin.skinaware.viewaware;

import android.support.v4.widget.CompoundButtonCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.elvishew.okskin.Skin;

/**
 * Skins a preference row. The framework inflates its check box without AppCompat, so the row's
 * check box is given the skin's checkable colors here.
 */
public class PreferenceAware extends ViewAware<View> {

    @Override
    public void onSkinChanged(Skin skin) {
        super.onSkinChanged(skin);

        View checkBox = getView().findViewById(android.R.id.checkbox);
        if (checkBox instanceof CompoundButton) {
            CompoundButtonCompat.setButtonTintList((CompoundButton) checkBox,
                    AppCompatDrawableManager.get().createCheckableButtonColorStateList(checkBox.getContext(), skin));
        }
    }
}
