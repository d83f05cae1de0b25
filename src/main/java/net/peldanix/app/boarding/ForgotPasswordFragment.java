/*
 * Fragment that asks the server to email a password reminder. A tap checks the typed address,
 * shows a loading crouton and calls sendPasswordReminder. On success it sets the host's reminder
 * flag and navigates back; on error it sets the flag to false and shows an alert. The host
 * activity must be a LoginActivityDagger, since the click handlers and hideKeyboard cast context
 * to it.
 */
package net.peldanix.app.boarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.net.WebServiceClient;
import net.peldanix.net.WebServiceListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ForgotPasswordFragment extends Fragment {
	/**
	 * Set in onAttach and nulled in onDetach; the web-service callbacks check it before touching
	 * the activity.
	 */
	private Context context;

	@Inject
	WebServiceClient client;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onDetach() {
		context = null;
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	@Nullable
	public View onCreateView(@NotNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final View view = inflater.inflate(R.layout.boarding_forgot_password, container, false);

		view.findViewById(R.id.forgot_password_back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				((LoginActivityDagger)context).getNavigationController().previous(ForgotPasswordFragment.this);
			}
		});

		final EditText emailField = (EditText) view.findViewById(R.id.forgot_password_email_address_field);

		// Inflated once per view creation and reused as the content of the loading crouton on
		// every tap.
		final View loadingView = inflater.inflate(R.layout.crouton_loading_layout, container, false);

		view.findViewById(R.id.forgot_password_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final Crouton loadingBarCrouton = Crouton.make(getActivity(), loadingView);

				if (emailField.getText().toString().length() > 0 && isEmailValid(emailField.getText().toString())) {


					loadingBarCrouton.show();

					// The listener holds the fragment and context; a reply after onDetach only
					// hides the loading bar.
					client.sendPasswordReminder(emailField.getText().toString(), new WebServiceListener<String>() {
						@Override
						public void onCompleted(String result, boolean intermediate) {

							// Hiding and then cancelling removes the bar from the screen and from
							// Crouton's queue.
							loadingBarCrouton.hide();
							loadingBarCrouton.cancel();
							if (context == null) return;

							((LoginActivityDagger) context).setSentPasswordReminderSuccessfully(true);

							((LoginActivityDagger) context).getNavigationController().previous(ForgotPasswordFragment.this);

						}

						@Override
						public void onError(Exception e) {

							loadingBarCrouton.hide();
							loadingBarCrouton.cancel();
							if (context == null) return;

							((LoginActivityDagger) context).setSentPasswordReminderSuccessfully(false);

							// Shown inside the croutonFrame view of the activity layout, not at
							// the top of the window.
							Crouton.makeText(getActivity(), "Failed to send email with password reminder. Try again", Style.ALERT, R.id.croutonFrame).show();
						}
					});

				}
				else {
					Crouton.makeText(getActivity(), "Please enter valid email", Style.ALERT, R.id.croutonFrame).show();
				}

			}
		});

		return view;
	}

	protected boolean isEmailValid(CharSequence email) {
		// Uses matches(), so the whole string must fit the pattern, not just part of it.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Runs before onDetach, so context is still set here.
		hideKeyboard();
	}

	private void hideKeyboard() {
		// Needs context to be non-null. The focus check skips hiding when no view in the activity
		// has focus, since there is then no window token to pass.
		final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (((LoginActivityDagger) context).getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(((LoginActivityDagger) context).getCurrentFocus().getWindowToken(), 0);
		}
	}
}
