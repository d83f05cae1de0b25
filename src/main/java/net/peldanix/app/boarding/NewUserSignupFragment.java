/*
 * Builds the new-user sign-up screen on top of LoginFragment, wiring email, password, name, phone
 * and date-of-birth fields, a gender switch and privacy-policy and terms links. The date of birth
 * is not typed: touching or focusing its field opens a DatePickerDialog, and only dates that pass
 * the age check are written back as yyyy-MM-dd text. Fields are checked as each loses focus, and
 * hasFilledTheForm checks them again in a fixed order when the inherited sign-up flow asks. The
 * getters and setters read the inflated view, so they work only after onCreateView; the host
 * activity must be a LoginActivityDagger, whose boarding model loses its Facebook data when this
 * view is destroyed.
 */
package net.peldanix.app.boarding;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.peldanix.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewUserSignupFragment extends LoginFragment {

    private EditText dateOfBirth;

    private EditText phoneNumber;

    /**
     * Host activity saved in onAttach; used for the toast, the date picker and the cast to
     * LoginActivityDagger in onDestroyView.
     */
    private Context context;

    private EditText mEtEmail;

    private EditText mEtFirst;

    /**
     * Root of the inflated layout; most getters and every setter look their field up through it,
     * so it is null before onCreateView.
     */
    private View view;

    private EditText mEtPass;

    private EditText mEtLast;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.boarding_new_user_signup, container, false);

        mEtEmail = (EditText) view.findViewById(R.id.sign_up_email_field);

        dateOfBirth = (EditText) view.findViewById(R.id.sign_up_date_of_birth_field);
        // Consumes only ACTION_UP, opening the picker once per tap; returning false for down and
        // move events leaves them to the EditText's normal handling, such as taking focus.
        dateOfBirth.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = true;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    displayDatePicker();
                } else {
                    consumed = false;
                }

                return consumed;
            }
        });

        // Also opens the picker whenever the field gains focus.
        dateOfBirth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    displayDatePicker();
                } // else do not display on loss of focus
            }
        });

        // In this class the Facebook button only logs an analytics event; nothing else is attached
        // to it here.
        view.findViewById(R.id.facebook_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("Fill In With FB Pressed");
            }
        });

        mEtPass = (EditText) view.findViewById(R.id.sign_up_password_field);

        mEtFirst = (EditText) view.findViewById(R.id.sign_up_first_name_field);

        mEtLast = (EditText) view.findViewById(R.id.sign_up_last_name_field);

        phoneNumber = (EditText) view.findViewById(R.id.sign_up_phone_number_field);

        // Both links route to this fragment's onClick, which tells them apart by view id.
        view.findViewById(R.id.sign_up_privacy_policy).setOnClickListener(this);

        view.findViewById(R.id.sign_up_terms_condition).setOnClickListener(this);

        view.findViewById(R.id.sign_up_mobile_question_mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //display question mark mobile response!
                View toastLayout = inflater.inflate(R.layout.boarding_query_toast, null, false);
                // Built from the context saved in onAttach with a custom layout, centred and moved
                // 100 pixels down from the centre, shown for the short duration.
                Toast toast = new Toast(context);
                toast.setGravity(Gravity.CENTER, 0, 100);
                toast.setDuration(Toast.LENGTH_SHORT);
                ((TextView) toastLayout.findViewById(R.id.custom_toast_message)).setText(getString(R.string.mobilenumber_questiontoast));
                toast.setView(toastLayout);
                toast.show();
            }
        });



        // Must follow the lookups above, because the listeners it attaches use the cached field
        // references.
        setChangeListeners();

        return view;
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two links go to LoginFragment's handler, so clicks it handles still
        // reach it.
        switch (view.getId()) {
            case R.id.sign_up_privacy_policy:
                showDialogFragment(getString(R.string.privacy_policy_link), "http://portal.example/site/privacypolicy.aspx");
                break;
            case R.id.sign_up_terms_condition:
                showDialogFragment(getString(R.string.terms_of_service_link), "http://portal.example/site/termsofuse.aspx");
                break;
            default:
                super.onClick(view);
        }
    }

    /**
     * The dialog opens preset to today's date; its listener either stores the chosen date or shows
     * an alert and leaves the field unchanged.
     */
    private void displayDatePicker() {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);

        int month = calendar.get(Calendar.MONTH);

        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (isValidAge(year, monthOfYear, dayOfMonth)) {
                    setChosenDate(year, monthOfYear, dayOfMonth);

                } else { //if not valid age, show an alert

                    Crouton.makeText(getActivity(), getString(R.string.signup_dobverification), Style.ALERT, R.id.croutonFrame).show();


                }
            }
        }, year, month, day);

        datePicker.show();
    }

    /**
     * Accepts a birth date only if the person is at least 13 today, comparing year, then
     * zero-based month, then day with the current date. With today at year Y, month 5, day 10:
     * year Y-14 passes; Y-13 with month 4 passes; Y-13, month 5, day 10 passes; Y-13, month 5, day
     * 11 fails; any year after Y-13 fails.
     */
    private boolean isValidAge(int year, int monthOfYear, int dayOfMonth) {
        Calendar rightNow = Calendar.getInstance();
        if (year < rightNow.get(Calendar.YEAR) - 13)
            return true; //correct if year born before the year in which they will be 13

        else if (year == rightNow.get(Calendar.YEAR) - 13 &&
                monthOfYear < rightNow.get(Calendar.MONTH))
            return true; //correct if in the year they are 13 and the month precedes the month in which they will be 13

        else if (year == rightNow.get(Calendar.YEAR) - 13 &&
                monthOfYear == rightNow.get(Calendar.MONTH) &&
                dayOfMonth <= rightNow.get(Calendar.DAY_OF_MONTH))
            return true; //correct if in the year and month in which they are 13, and the day is on or before the day on which they will be 13

        return false;
    }

    /*
     * Opens the dialogue fragment which covers the terms of use and privacy policy
     */
    private void showDialogFragment(String heading, String url) {
        // Hands the heading and address to TermsConditionsDialogFragment and shows the result
        // through the fragment manager.
        TermsConditionsDialogFragment termsFragment = TermsConditionsDialogFragment.newInstance(heading, url);
        termsFragment.show(getFragmentManager(), termsFragment.getTag());
    }

    /**
     * Only year, month and day are replaced on a calendar for now; the leftover time of day is
     * dropped by the date-only format. Month stays zero-based here, so monthOfYear 2 with day 5
     * becomes the text ending -03-05.
     */
    private void setChosenDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth);
        setDateOfBirthOnPicker(cal.getTime());
    }

    /**
     * Each field is validated when it loses focus, so problems show as the user moves on; the
     * check methods are inherited.
     */
    private void setChangeListeners() {
        mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    checkEmailShowError(mEtEmail);

                }
            }
        });
        mEtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    checkPasswordShowError(mEtPass);

                }

            }
        });

        mEtFirst.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    checkIfNotEmpty(mEtFirst);

                }
            }
        });

        mEtLast.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    checkIfNotEmpty(mEtLast);

                }
            }
        });

        phoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
            }
        });


    }

    /**
     * These getters read the inflated layout, so they must not be called before onCreateView; an
     * empty field gives an empty string.
     */
    @Override
    protected String getEmail() {
        return ((EditText) view.findViewById(R.id.sign_up_email_field)).getText().toString();
    }

    @Override
    protected String getPassword() {
        return ((EditText) view.findViewById(R.id.sign_up_password_field)).getText().toString();
    }

    @Override
    protected String getFirstName() {
        return ((EditText) view.findViewById(R.id.sign_up_first_name_field)).getText().toString();
    }

    @Override
    protected String getLastName() {
        return ((EditText) view.findViewById(R.id.sign_up_last_name_field)).getText().toString();
    }

    @Override
    protected String getPhoneNumber() {
        return ((EditText) view.findViewById(R.id.sign_up_phone_number_field)).getText().toString();
    }

    @Override
    protected String getDateOfBirth() {
        // Holds whatever the picker or a setter last wrote, or an empty string if no date was set.
        return dateOfBirth.getText().toString();
    }

    public void setDateOfBirthOnPicker(Date dateOfBirth) {

        // Uses the locale of the current configuration; getResources needs the fragment to be
        // attached.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", getResources().getConfiguration().locale);

        this.dateOfBirth.setText(dateFormat.format(dateOfBirth));
    }


    @Override
    protected String getGender() {
        // A checked switch maps to "f", an unchecked one to "m".
        return ((Switch) view.findViewById(R.id.sign_up_gender_switch)).isChecked() ? "f" : "m";
    }

    /**
     * Setters for pre-filling the form; like the getters they need the view created first.
     */
    public void setEmail(String email) {
        ((EditText) view.findViewById(R.id.sign_up_email_field)).setText(email);
    }

    public void setFirstName(String firstName) {
        ((EditText) view.findViewById(R.id.sign_up_first_name_field)).setText(firstName);
    }

    public void setLastName(String lastName) {
        ((EditText) view.findViewById(R.id.sign_up_last_name_field)).setText(lastName);
    }

    /**
     * Same formatting as setDateOfBirthOnPicker.
     */
    public void setDateOfBirth(Date dateOfBirth) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", getResources().getConfiguration().locale);
        this.dateOfBirth.setText(dateFormat.format(dateOfBirth));
    }

    /**
     * Checks first name, email, last name, date of birth and password in that order, and shows an
     * alert only for the first one that fails. formFilled ends true only when every earlier field
     * is non-empty, the email valid, and the password passes its rule (or comes from Facebook).
     */
    @Override
    protected boolean hasFilledTheForm() {

        // Starts false, so each branch that shows an alert returns false; only the final passing
        // branch sets it.
        boolean formFilled = false;

        if (((EditText) view.findViewById(R.id.sign_up_first_name_field)).getText().length() == 0) {


            Crouton.makeText(getActivity(), getString(R.string.signup_firstname), Style.ALERT, R.id.croutonFrame).show();
        } else if (!checkEmailShowError(mEtEmail)) {

                Crouton.makeText(getActivity(), getString(R.string.signup_entervalidemail), Style.ALERT, R.id.croutonFrame).show();

        } else if (((EditText) view.findViewById(R.id.sign_up_last_name_field)).getText().length() == 0) {

            Crouton.makeText(getActivity(), getString(R.string.signup_lastname), Style.ALERT, R.id.croutonFrame).show();
        } else if (((EditText) view.findViewById(R.id.sign_up_date_of_birth_field)).getText().length() == 0) {
            Crouton.makeText(getActivity(), getString(R.string.signup_dobverification), Style.ALERT, R.id.croutonFrame).show();

        } else if (getBoardingModel().getFacebookData() != null || checkPasswordShowError(mEtPass)) {

            // With Facebook data present the password check is skipped, since || stops at the
            // first true operand.
            formFilled = true;

        } else {

            Crouton.makeText(getActivity(), getString(R.string.signup_entervalidpassword), Style.ALERT, R.id.croutonFrame).show();
        }

        return formFilled;
    }

    /**
     * Clears Facebook data from the activity's boarding model before the view goes away, so a
     * later screen does not reuse it; the cast needs the host to be a LoginActivityDagger.
     */
    @Override
    public void onDestroyView() {

        ((LoginActivityDagger) context).getBoardingModel().setFacebookData(null);

        super.onDestroyView();
    }

}
