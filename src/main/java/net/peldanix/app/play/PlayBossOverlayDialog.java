/*
 * Shows a translucent full-screen overlay for a boss: a sticker image fetched through the host
 * activity's web client, a hint line, and the boss name followed by a yellow badge image with text
 * painted on it. newInstance packs the sticker name, boss name and id into the fragment arguments,
 * and onCreate reads them back, so they survive the fragment being recreated. The badge needs the
 * name view's real size, so onCreateView defers it to a one-shot global layout listener that calls
 * writeOnDrawable.
 */
package net.peldanix.app.play;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.Locale;

import net.peldanix.R;
import net.peldanix.app.MainActivityDagger;
import net.peldanix.views.StickerView;

public class PlayBossOverlayDialog extends DialogFragment {

    private String bossStickerName;
    private String bossName;
    private int bossId;

    /**
     * The three argument keys set here are the same ones read back in onCreate and onCreateView.
     */
    public static PlayBossOverlayDialog newInstance(String bossStickerName, String bossName, int bossId) {
        PlayBossOverlayDialog f = new PlayBossOverlayDialog();
        Bundle args = new Bundle();
        args.putString("BossSticker", bossStickerName);
        args.putString("BossName", bossName);
        args.putInt("BossId", bossId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a translucent no-title theme lets the activity stay visible behind the
        // overlay.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        bossStickerName = getArguments().getString("BossSticker");
        bossName = getArguments().getString("BossName");
        bossId = getArguments().getInt("BossId");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.WelcomeDialogTransition;
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_boss_overlay, null, false);

        final StickerView bossStickerView = (StickerView) view.findViewById(R.id.play_boss_sticker_image_view);
        // This local TextView hides the bossName string field, which is why the listener below
        // re-reads the name from the arguments.
        final TextView bossName = (TextView) view.findViewById(R.id.play_boss_name);

        final TextView bossHint = (TextView) view.findViewById(R.id.play_boss_popup_bottom_text);
        // The hint formats play_and_beat with the boss name upper-cased in the default locale; the
        // next call requires the host activity to be a MainActivityDagger.
        bossHint.setText(String.format(getString(R.string.play_and_beat),
                getArguments().getString("BossName").toUpperCase(Locale.getDefault())));

        ((MainActivityDagger) getActivity()).getWebClient().getImage(bossStickerName, bossStickerView);

        // Width and height are 0 before the first layout pass, and Bitmap.createBitmap throws for
        // a zero size, so the badge is built in this callback.
        ViewTreeObserver vto = bossName.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int mBossWidth = bossName.getWidth(); //measure the name view width after the initial layout, so that you get the right value
                int mBossHeight = bossName.getHeight(); //measure the name view height after the initial layout

                bossName.setText(getArguments().getString("BossName").toUpperCase(Locale.getDefault()) + " " + getString(R.string.friend_istheboss));
                // The span replaces exactly the ten characters of the [THE BOSS] marker that
                // friend_istheboss is expected to add. For name REX the text is "REX [THE BOSS]"
                // and position is 4; after the two-space indent the marker sits at 6 to 16, which
                // is position + 2 to position + 12.
                int position = bossName.getText().toString().indexOf("[THE BOSS]") ;
                Spannable buttonLabel =   new SpannableString("  " + bossName.getText());   //indent the span

                // The badge takes the full measured size of the name view, with play_the_boss
                // drawn on the rounded yellow background.
                Drawable badge = writeOnDrawable(mBossWidth, mBossHeight, R.drawable.rounded_bossyellow_button  //the background resource.
                        , getString(R.string.play_the_boss));  //the text to write on the background.
                badge.setBounds(0, 0, mBossWidth, mBossHeight);
                buttonLabel.setSpan(new ImageSpan(badge, ImageSpan.ALIGN_BOTTOM), position + 2, position + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                bossName.setText(buttonLabel);

                //this is important: because this is a ViewTreeObserver onGlobalLayout callback every change in this dialog layout will cause a recall this code again, so if you only want to change the layout call this code only once (like this, for instance)
                bossName.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });


        View closeButton = view.findViewById(R.id.play_boss_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    // write text to canvas and return generated drawable
    public BitmapDrawable writeOnDrawable(int mBossWidth, int mBossHeight, int drawableId, String text) {
        // The background is stretched over a new ARGB bitmap of the given size, then the text is
        // painted over it in white.
        Drawable drawable = getResources().getDrawable(drawableId);

        Bitmap bitmap = Bitmap.createBitmap(mBossWidth, mBossHeight, Bitmap.Config.ARGB_8888);

        Canvas canvasbmp = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvasbmp.getWidth(), canvasbmp.getHeight());
        drawable.draw(canvasbmp);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDimension(R.dimen.play_boss_text_size));

        // bounds becomes the text box centred in the area: for a 200 by 40 area and text 80 wide
        // and 30 tall, left = (200 - 80) / 2 = 60 and top = (40 - 30) / 2 = 5.
        Rect areaRect = new Rect(0, 0, mBossWidth, mBossHeight);
        RectF bounds = new RectF(areaRect);
        bounds.right = paint.measureText(text, 0, text.length());
        bounds.bottom = paint.descent() - paint.ascent();
        bounds.left += (areaRect.width() - bounds.right) / 2.0f;
        bounds.top += (areaRect.height() - bounds.bottom) / 2.0f;

        Canvas canvas = new Canvas(bitmap);
        // drawText takes a baseline, and ascent is negative, so with ascent -24 the text is drawn
        // at y = 5 + 24 = 29.
        canvas.drawText(text, bounds.left, bounds.top - paint.ascent(), paint);

        return new BitmapDrawable(bitmap);
    }
}
