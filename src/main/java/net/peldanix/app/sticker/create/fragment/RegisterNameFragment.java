/*
 * Collects a name for the sticker in one text field and stores it in the shared model when the
 * user moves on. On resume it logs a timed analytics event. After the fragment transition delay it
 * also focuses the field and raises the soft keyboard, and onPause ends that same event. A text
 * watcher keeps a remaining-characters label in step with the input. Enter or the Done action
 * routes to onNextClick, which checks the length, hides the keyboard and then hands over to the
 * base class.
 */
package net.peldanix.app.sticker.create.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import net.peldanix.R;
import net.peldanix.app.sticker.create.CreateStickerActivityDagger;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RegisterNameFragment extends StickerFragment {
    /**
     * Held from onAttach so view lookups and the toast context use the host activity; getNameInput
     * depends on it.
     */
    private Activity activity;

    @NotNull
    public static RegisterNameFragment newInstance() {
        return new RegisterNameFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_enter_username, container, false);
    }

    @NotNull
    private EditText getNameInput()
    {
        // Searches the whole activity window rather than this fragment's view, so it only finds
        // the field once the inflated layout is attached.
        return (EditText)activity.findViewById(R.id.reg_username_input);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the timed event opened in onResume; the event name must match exactly for the
        // duration to be recorded.
        FlurryAgent.endTimedEvent("Enter Name Appeared");

    }

    @Override
    public void onResume() {
        // Waiting for the transition duration lets the field be laid out and on screen before
        // focus and the keyboard are requested.
        getNameInput().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, getResources().getInteger(R.integer.fragment_transition_duration));
        super.onResume();
        Map<String, String> flurryParams = new HashMap<String, String>();
        // The cast assumes the host activity is a CreateStickerActivityDagger; any other host
        // throws ClassCastException here.
        flurryParams.put("NewUser", ((CreateStickerActivityDagger) activity).isNewUser()?"true":"false");
        // The true flag makes this a timed event, which onPause ends.
        FlurryAgent.logEvent("Enter Name Appeared", flurryParams, true);

    }
    @Override
    public void onStop(){
        super.onStop();

    }

    @Override
    protected void onNextClick() {
        String name = getNameInput().getEditableText().toString();

        // A name outside the configured length range does nothing: the keyboard stays up and the
        // flow does not advance.
        if (checkNameOK(name)) {
            hideKeyboard();

            // A non-empty name is used as typed. An empty one is replaced by the logged-in user's
            // stored name when a session exists, and otherwise by an empty string.
            if (name.length() > 0) {
                // User entered name
                getModel().setUserName(name);
            } else if (getWebServiceClient().isLoggedIn())  {
                // Try to get previous name
                getWebServiceClient().getUser(new WebServiceListener<User>() {

                    @Override
                    public void onCompleted(User user, boolean forLoggedInUser) {
                        // The name is set only when this listener fires; super.onNextClick() below
                        // runs as soon as the request is issued, without waiting for it.
                        getModel().setUserName(user.getUsername());
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        // On failure the model keeps whatever name it held before, and the user
                        // only sees a short toast.
                        Toast.makeText(activity, R.string.net_error_generic, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                getModel().setUserName("");
            }

            // Reached on every branch that passed the length check, including the one still
            // waiting on the web request.
            super.onNextClick();
        }
    }

    private void showKeyboard()
    {
        if (getNameInput()  != null) {
            getNameInput().requestFocus();
            // Then get InputMethodManager and "Show" the keyboard.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT makes this a non-explicit request, so the input method may decline to
            // show the keyboard.
            imm.showSoftInput(getNameInput(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so it must run while the field is still attached.
        imm.hideSoftInputFromWindow(getNameInput().getWindowToken(), 0);
    }

    @Override
    protected void onBackClick() {
        // Hiding the keyboard before super.onBackClick() keeps it from staying over the previous
        // step.
        hideKeyboard();
        super.onBackClick();
    }

    private boolean checkNameOK(@Nullable String name)
    {
        int min_chars = getActivity().getResources().getInteger(R.integer.name_min_chars);
        int max_chars = getActivity().getResources().getInteger(R.integer.name_max_chars);
        // Both bounds are inclusive; with a minimum of 1 and a maximum of 25, lengths 1 through 25
        // pass and lengths 0 or 26 fail.
        return  name != null && name.length() >= min_chars && name.length() <= max_chars;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        final TextView maxCharsTextView = (TextView)v.findViewById(R.id.max_characters_view);
        EditText editText = (EditText)v.findViewById(R.id.reg_username_input);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows the fixed maximum notice instead of a count.
                if (s.length()==0){
                    maxCharsTextView.setText(getActivity().getResources().getString(R.string.usernotice_max_25_chars));
                } else {
                    String charsRemaining;
                    // Only a length of exactly 24 picks the singular wording; every other
                    // non-empty length uses the plural string.
                    if(s.length()==24){
                        charsRemaining = getActivity().getResources().getString(R.string.createsticker_char_remaining);
                    } else {
                        charsRemaining = getActivity().getResources().getString(R.string.createsticker_chars_remaining);
                    }
                    // The subtraction runs before the string concatenation, so with a maximum of
                    // 25 and 3 typed characters the label reads "22 " followed by the plural text.
                    maxCharsTextView.setText(String.valueOf(getActivity().getResources().getInteger(R.integer.name_max_chars) - s.length()+" "+charsRemaining));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The watcher is already registered, so restoring a saved name also refreshes the
        // remaining-characters label.
        if (getModel().getUserName() != null) {
            getNameInput().setText(getModel().getUserName());
        }
        // The header lives in the activity layout, not in this fragment's view, and its text
        // depends on whether the sticker is for a friend.
        final net.peldanix.views.TextView headerTextView = (net.peldanix.views.TextView) getActivity().findViewById(R.id.select_team_header);

        if(getModel().isFriendsSticker()) {
            headerTextView.setText(getString(R.string.createsticker_enter_friends_name));
        } else {
            headerTextView.setText(getString(R.string.createsticker_enter_your_name));
        }

        getNameInput().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, @Nullable KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ( actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && (event.isShiftPressed()==false) &&
                                (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
                                (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    // Either the Done action or a non-shifted Enter key-down takes the same path
                    // as the Next button; returning true consumes the event so the default editor
                    // action does not also run.
                    onNextClick();
                    return true;
                }
                // Other actions, shifted Enter and key-up events fall through to the default
                // handling.
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Detaches the editor listener before the view goes away so it can no longer call
        // onNextClick.
        getNameInput().setOnEditorActionListener(null);
        super.onDestroyView();
    }

}
