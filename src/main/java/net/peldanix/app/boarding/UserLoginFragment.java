/*
 * Builds the sign-in screen on top of LoginFragment with an email field, a password field, a
 * Facebook button that only logs an event, and a forgot-password link. Each field is checked when
 * it loses focus, and hasFilledTheForm checks them together when the inherited flow asks. A
 * password-reminder flag held on the host LoginActivityDagger shows a confirmation when the view
 * is created and is reset when the view is destroyed, so the host must be that activity type.
 */
package net.peldanix.app.boarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import net.peldanix.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserLoginFragment extends LoginFragment {

    private Context context;

    private View view;

    private EditText mEtEmail;

    private EditText mEtPass;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Untimed analytics event, logged every time the view is created.
        FlurryAgent.logEvent("Landing Page Appeared", false);

        view = inflater.inflate(R.layout.boarding_new_user_signin, container, false);





        mEtEmail = (EditText) view.findViewById(R.id.sign_in_email_address_field);
        mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkEmailShowError(mEtEmail);
                }
            }
        });
        mEtPass = (EditText) view.findViewById(R.id.sign_in_password_field);
        mEtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkPasswordShowError(mEtPass);
                }
            }
        });
        view.findViewById(R.id.facebook_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Log In With FB Pressed");
            }
        });

        view.findViewById(R.id.sign_in_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgotPassword();

            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The flag lives on the activity, so a reminder sent while another screen was shown is
        // still reported here, in CONFIRM style.
        if (((LoginActivityDagger) context).sentPasswordReminderSuccessfully()) {

            Crouton.makeText(getActivity(), getString(R.string.forgotpass_emailsent), Style.CONFIRM, R.id.croutonFrame).show();
        }
    }

    @Override
    protected String getEmail() {

        return ((EditText) view.findViewById(R.id.sign_in_email_address_field)).getText().toString();

    }

    @Override
    protected String getPassword() {
        return ((EditText) view.findViewById(R.id.sign_in_password_field)).getText().toString();
    }


    @Override
    protected boolean hasFilledTheForm() {

        // && binds tighter than ||, so the test below means (email non-empty and valid and
        // password non-empty) or password field disabled. A disabled password field passes the
        // form even with an empty email; with it enabled, an empty email skips checkEmailShowError
        // by short-circuit and leads to the alert.
        boolean isFormCorrectlyFilled = false;

        // make sure all fields are filled
        if (mEtEmail.getText().length() > 0

                && checkEmailShowError(mEtEmail)

                && ((EditText) view.findViewById(R.id.sign_in_password_field)).getText().length() > 0 || !((EditText) view.findViewById(R.id.sign_in_password_field)).isEnabled()) {

            isFormCorrectlyFilled = true;

        } else {

            Crouton.makeText(getActivity(), getString(R.string.email_password_incorrect), Style.ALERT, R.id.croutonFrame).show();

        }

        return isFormCorrectlyFilled;
    }


    /**
     * Attaches a new UserLoginFragment through the activity's navigation controller with 3 as the
     * second argument; the host must be a LoginActivityDagger.
     */
    public void openForgotPassword() {
        ((LoginActivityDagger) context).getNavigationController()
                .attachFragment(new UserLoginFragment(), 3);
    }

    @Override
    public void onDestroyView() {

        ((LoginActivityDagger) context).getBoardingModel().setFacebookData(null);

        ((LoginActivityDagger) context).setSentPasswordReminderSuccessfully(false); //so the confirmation is only shown once
        super.onDestroyView();
    }

    /**
     * Returns the same event name that onCreateView logs.
     */
    protected String getFlurryEventKey() {
        return "Landing Page Appeared";
    }


}
