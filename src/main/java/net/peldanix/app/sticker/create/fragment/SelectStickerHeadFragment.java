/*
 * Shows buttons that step the head gallery in the activity one item forward or back. Click
 * listeners are wired in onViewCreated and removed in onDestroyView. Attaching the fragment also
 * reports it to the activity through onAttachFragment.
 */
package net.peldanix.app.sticker.create.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.peldanix.R;
import net.peldanix.app.sticker.create.views.Gallery;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SelectStickerHeadFragment extends StickerFragment {
    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_select_head_buttons, container, false);
    }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // Calls the host activity's onAttachFragment with this fragment as soon as it is
            // attached.
            getActivity().onAttachFragment(this);
        }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        ViewGroup vg = (ViewGroup)view;
        // The next and previous buttons move the gallery one position in opposite directions.
        vg.findViewById(R.id.edit_next_hair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGalleryHair(1);
            }
        });
        vg.findViewById(R.id.edit_previous_hair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGalleryHair(-1);
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    private void selectGalleryHair(int offset) {
        // The gallery lives in the activity layout, outside this fragment's view.
        Gallery gallery = (Gallery) getActivity().findViewById(R.id.edit_sticker_head_gallery);

        int pos = gallery.getSelectedItemPosition();
        pos += offset;

        // Steps past either end are ignored: at position 0 the previous button computes -1 and
        // nothing changes, and the same happens for the next button on the last item.
        if (pos >= 0 && pos < gallery.getCount()) {
            // The true flag animates the change of selection.
            gallery.setSelection(pos, true);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Uses the container view to reach the same buttons and clear their listeners.
        ViewGroup vg = getContainerView();
        vg.findViewById(R.id.edit_next_hair).setOnClickListener(null);
        vg.findViewById(R.id.edit_previous_hair).setOnClickListener(null);

        super.onDestroyView();
    }
}
