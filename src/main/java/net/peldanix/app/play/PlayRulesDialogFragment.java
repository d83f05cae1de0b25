package net.peldanix.app.play;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import net.peldanix.R;

/**
 * The rules of the prediction game; it closes only through its close button.
 */
public class PlayRulesDialogFragment extends DialogFragment {

    public static PlayRulesDialogFragment newInstance() {
        return new PlayRulesDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog gets its content, which
        // DialogFragment sets after onCreateView returns. The dialog shows no title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.play_rules_dialog, container, false);
        view.findViewById(R.id.play_rules_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
