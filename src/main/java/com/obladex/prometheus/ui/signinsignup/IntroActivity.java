package com.obladex.prometheus.ui.signinsignup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.ui.BaseActionBarActivity;
import com.obladex.prometheus.ui.onboarding.SetupWizardActivity;

/**
 * The first screen of a new user: join (sign up) or sign in, each in the setup wizard. It stays
 * below the wizard, so backing out of the wizard returns here.
 */
public class IntroActivity extends BaseActionBarActivity implements View.OnClickListener {

    public static Intent getIntroIntent(Context context) {
        return new Intent(context, IntroActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.btn_sign_up).setOnClickListener(this);
        findViewById(R.id.btn_sign_in).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sign_up) {
            startActivity(SetupWizardActivity.createSignUpIntent(this));
        } else {
            startActivity(SetupWizardActivity.createSignInIntent(this));
        }
    }
}
