/*
 * Collects an email address, checks it, and starts sending the finished sticker to friends by
 * asking the activity to run two steps in order. The email field is prefilled from the model, and
 * the keyboard is shown after a delay once the screen resumes. Next, or Done/Enter on the
 * keyboard, validates the email, stores it in the model, hides the keyboard and dispatches the two
 * messages. The hasStartedSending flag stops a second send. It is cleared when the fragment
 * attaches and again by the delayed resume task.
 */
package net.peldanix.app.sticker.create.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import net.peldanix.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SendFriendsStickerFragment extends StickerFragment {

    /**
     * Set to true once both send messages are dispatched. While it is true, onNextClick does
     * nothing, until onAttach or the delayed task in onResume clears it.
     */
    private boolean hasStartedSending = false;
    /**
     * Kept in a field so onPause can remove the same Runnable instance that onResume posted.
     */
    private Runnable showKeyboardTask;

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_send_friends_sticker, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A stored email, such as one saved by an earlier send, is put back into the field.
        if (getModel().getUserEmail() != null) getEmailInput().setText(getModel().getUserEmail());

        getEmailInput().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, @Nullable KeyEvent event) {
                boolean handled = false;
                // && binds tighter than ||, so the key checks apply only when the action is not
                // Done, and the event may be null. For example, Done sends, Enter key-down sends,
                // and Shift+Enter or Enter key-up returns false, which leaves the key to the
                // field's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                        event.isShiftPressed() == false &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    onNextClick();
                    handled = true;
                }
                return handled;
            }
        });

        ImageView stickerView = (ImageView)view.findViewById(R.id.friends_sticker_preview);
        stickerView.setImageBitmap(getModel().getStickerCreationModel().getSticker());
    }

    @NotNull
    private EditText getEmailInput() {
        // The field is looked up in the activity's view tree, so it is found only while the
        // fragment's layout is attached to the activity.
        return (EditText)getActivity().findViewById(R.id.friends_email_txt);
    }

    @Override
    public void onResume() {
        // Focus and keyboard are requested 300 ms after resume. The send flag is cleared in the
        // same delayed call, so a Next within those 300 ms still counts as already sent if a send
        // had started. onPause drops the call if it has not run yet.
        getEmailInput().postDelayed(showKeyboardTask = new Runnable() {
            @Override
            public void run() {
                showKeyboard();
                hasStartedSending = false;
            }
        }, 300);
        super.onResume();

        FlurryAgent.logEvent("CAFS Complete Appeared", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the fragment pauses within the 300 ms, the keyboard is never shown and
        // hasStartedSending keeps its value.
        getEmailInput().removeCallbacks(showKeyboardTask);

        FlurryAgent.endTimedEvent("CAFS Complete Appeared");
    }

    private void showKeyboard() {
        // Focus comes first because showSoftInput targets the view that will receive the input.
        getEmailInput().requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getEmailInput(), InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getEmailInput().getWindowToken(), 0);
    }

    @Override
    protected void onBackClick() {
        // The keyboard is hidden before the superclass handles back, so it does not stay open over
        // the previous screen.
        hideKeyboard();
        super.onBackClick();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hasStartedSending = false;
    }

    @Override
    protected void onNextClick() {
        if (hasStartedSending == false) {
            String email = getEmailInput().getEditableText().toString();
            if (isEmailValid(email)) {
                hideKeyboard();

                // The email is stored before the messages are dispatched, so their handlers can
                // read it from the model.
                getModel().setUserEmail(email);

                // The filename-generation message is dispatched before the send-email message.
                // This order is kept.
                dispatchActivityEmptyMessage(R.id.login_message_generate_sticker_filename);
                dispatchActivityEmptyMessage(R.id.login_message_send_friend_sticker_email);
                hasStartedSending = true;
            }
        }
    }

    private boolean isEmailValid(@Nullable String email) {
        if(email == null){
            return false;
        }else{
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the listener stops a late editor action from calling onNextClick after the view
        // is gone.
        getEmailInput().setOnEditorActionListener(null);
        super.onDestroyView();
    }
}
