package net.peldanix.app.boarding;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.peldanix.R;

/**
 * Shows a heading above a web page, used for the terms of use and the privacy policy at sign-up.
 */
public class TermsConditionsDialogFragment extends DialogFragment {

    private static final String ARG_HEADING = "heading";
    private static final String ARG_URL = "url";

    public static TermsConditionsDialogFragment newInstance(String heading, String url) {
        TermsConditionsDialogFragment fragment = new TermsConditionsDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HEADING, heading);
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout has its own heading, so the dialog's title bar is not needed.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.boarding_terms_dialog, container, false);

        ((TextView) view.findViewById(R.id.terms_heading)).setText(getArguments().getString(ARG_HEADING));

        WebView webView = (WebView) view.findViewById(R.id.terms_web_view);
        // Links inside the page open in the dialog rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ARG_URL));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A page needs the room; a wrap_content dialog would shrink the WebView.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
