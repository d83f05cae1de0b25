/*
 * Drives a button view group through idle, in-progress and finished states, using three string
 * resources that setTexts must supply before handle is called. handle finds the label and icon
 * children, wraps the icon in a FrameLayout so a spinner can be stacked on it, and arms a click
 * listener that fires once. A click runs startCommand, which shows the progress label and the
 * spinner. onCommandFinished then removes the spinner and either shows the finished label or
 * restores the idle one and rearms the listener.
 */
package net.peldanix.app.sticker.create.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CommandButtonViewController {
    private int labelResId;
    private int progressLabelResId;
    private int finishedLabelResId;
    private TextView label;
    private ImageView icon;
    private View button;
    private boolean enabled;

    public void setTexts(final int labelResId, final int progressLabelResId, final int finishedLabelResId) {
        this.labelResId = labelResId;
        this.progressLabelResId = progressLabelResId;
        this.finishedLabelResId = finishedLabelResId;
    }

    public void handle(ViewGroup view) {
        this.button = view;
        // If there are several TextView or ImageView children, the last one of each kind is kept.
        for (int i = 0; i < view.getChildCount(); i++) {
            View v = view.getChildAt(i);
            if (v instanceof TextView) {
                label = (TextView) v;
            }
            else if(v instanceof ImageView) {
                icon = (ImageView) v;
            }
        }

        assert icon != null && label != null;

        FrameLayout iconWrapper = new FrameLayout(view.getContext());

        // The wrapper takes the icon's old index, so the children keep their order.
        int index = view.indexOfChild(icon);
        view.removeView(icon);
        iconWrapper.addView(icon);
        view.addView(iconWrapper, index);

        label.setText(labelResId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startCommand();
                // Clearing the listener after the first tap stops repeated taps from starting the
                // command again while it runs.
                v.setOnClickListener(null);
            }
        });
    }

    public void unHandle() {
        button.setOnClickListener(null);
    }

    public void startCommand() {
        onCommandStart();
    }

    public void onCommandStart() {
        label.setText(progressLabelResId);

        FrameLayout iconWrapper = (FrameLayout) icon.getParent();
        icon.setVisibility(View.INVISIBLE);

        // The spinner fills the icon's area; it is always the wrapper's last child.
        iconWrapper.addView(new ProgressBar(icon.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void onCommandFinished(boolean success) {

        if (success) {
            label.setText(finishedLabelResId);
        }
        else {
            label.setText(labelResId);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startCommand();
                    v.setOnClickListener(null);
                }
            });
        }

        FrameLayout iconWrapper = (FrameLayout) icon.getParent();
        // The spinner is taken to be the last child, so this must follow onCommandStart; otherwise
        // it removes the icon itself.
        iconWrapper.removeViewAt(iconWrapper.getChildCount() - 1);
        icon.setVisibility(View.VISIBLE);
    }
}
