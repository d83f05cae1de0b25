/*
 * Lets the user tint the sticker photo: three sliders set separate red, green and blue offsets,
 * and two hold-to-repeat buttons shift all three together as brightness. Every change rebuilds a
 * color matrix filter on the activity's photo view. The matrix is written to the sticker model
 * when a drag ends, on each brightness step and on resume, and onResume reads it back into the
 * offsets, so the model carries the state between visits. Brightness repeats are timed on a Timer
 * thread, but each step is posted to the UI thread, where the offsets and views change.
 */
package net.peldanix.app.sticker.create.fragment;

import android.app.Activity;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

import net.peldanix.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user adjust the colors and brightness of the sticker photo
 */
public class EditPhotoColorsFragment extends StickerFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Each offset stays within -55..55; a slider's progress 0..110 maps onto this range.
     */
    private final static int ADD_COLOR_MAX = 55;
    private final static int ADD_COLOR_MIN = -ADD_COLOR_MAX;
    private final static int BRIGHTNESS_STEP = 2;
    private Timer timer;
    /**
     * Non-null only while a brightness button is held; a second down event while it is set starts
     * no new repeat.
     */
    private @Nullable
    TimerTask brightnessChangeTask;

    private @Nullable SeekBar colorSliderRed, colorSliderGreen, colorSliderBlue;
    /**
     * Set while code moves the sliders itself, so onProgressChanged doesn't turn those moves back
     * into offset changes.
     */
    private boolean skipProgressChange=false;

    /**
     * A 4x5 row-major ColorMatrix starting as identity. Indices 3, 8 and 13 are the alpha
     * coefficients of the red, green and blue rows, so an opaque pixel (alpha 255) gets the offset
     * added: an offset of 20 gives 20/255 * 255 = 20.
     */
    private @NotNull
    float[] colorMatrix=new float[]{
            1,0,0,0,0,
            0,1,0,0,0,
            0,0,1,0,0,
            0,0,0,1,0};

    private int redAdd=0;
    private int greenAdd=0;
    private int blueAdd=0;

    private ImageView photoView;

    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.sticker_photo_color_edit, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getActivity().onAttachFragment(this);
    }

    /**
     * Takes one step at once, then after 300 ms a step every 100 ms until endBrightnessChange. The
     * TimerTask runs on the timer's thread and only posts the step to the touched view.
     */
    private void startBrightnessChange(final int direction,@NotNull final View v) {
        if(timer==null) {
            timer = new Timer();
        }

        if(brightnessChangeTask==null) {
            final Runnable mainThreadRunnable=new Runnable() {
                @Override
                public void run() {
                    // A step posted before the change ended is dropped.
                    if(brightnessChangeTask!=null && addToAll(direction *BRIGHTNESS_STEP)) {
                        updateSliderValues();
                        applyColorMatrix();
                        updateModel();
                    }
                }
            };
            brightnessChangeTask=new TimerTask() {
                @Override
                public void run() {
                    v.post(mainThreadRunnable);
                }
            };

            // Runs the first step right away, so a quick tap shifts brightness by one step even if
            // it is released before the 300 ms delay.
            mainThreadRunnable.run();

            timer.schedule(brightnessChangeTask,300,100);
        }
    }

    /**
     * Does nothing when no change is running; only the task is cancelled, so the same Timer serves
     * the next press.
     */
    private void endBrightnessChange() {
        if(brightnessChangeTask!=null) {
            brightnessChangeTask.cancel();
            brightnessChangeTask=null;
        }
    }

    private void initSliderLimits(@NotNull SeekBar slider) {
        slider.setMax(ADD_COLOR_MAX-ADD_COLOR_MIN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) view;

        // Any progress callback fired while the sliders are set up is ignored, so the offsets are
        // left untouched.
        skipProgressChange=true;
        colorSliderRed = (SeekBar) rootView.findViewById(R.id.color_red_slider);
        colorSliderRed.setOnSeekBarChangeListener(this);
        initSliderLimits(colorSliderRed);

        colorSliderGreen= (SeekBar) rootView.findViewById(R.id.color_green_slider);
        colorSliderGreen.setOnSeekBarChangeListener(this);
        initSliderLimits(colorSliderGreen);

        colorSliderBlue = (SeekBar) rootView.findViewById(R.id.color_blue_slider);
        colorSliderBlue.setOnSeekBarChangeListener(this);
        initSliderLimits(colorSliderBlue);
        skipProgressChange=false;

        rootView.findViewById(R.id.edit_color_brightness_increase).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(@NotNull View v, @NotNull MotionEvent event) {
                // A down event starts repeating upward, and an up, cancel or outside event ends
                // it; returning false leaves the event to the view's own handling.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:{
                        endBrightnessChange();
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_DOWN:{
                        startBrightnessChange(1, v);
                    }
                }
                return false;
            }
        });

        rootView.findViewById(R.id.edit_color_brightness_decrease).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(@NotNull View v, @NotNull MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:{
                        endBrightnessChange();
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_DOWN:{
                        startBrightnessChange(-1, v);
                    }
                }
                return false;
            }
        });

        // to prevent clicks going through the view below
        // add a touch listener to the whole fragment
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // nothing to do here, just consume the event
                return true;
            }
        });

        super.onViewCreated(view,savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFromModel();
        applyColorMatrix();
        updateSliderValues();
        updateModel();
    }

    @Override
    public void onProgressChanged(@NotNull SeekBar seekBar, int progress, boolean fromUser) {
        if(!skipProgressChange) {
            // Progress 0 gives -55, 55 gives 0 and 110 gives 55.
            final int addValue = progress + ADD_COLOR_MIN;
            switch(seekBar.getId()) {
                case R.id.color_red_slider:
                    redAdd=addValue;
                    break;
                case R.id.color_green_slider:
                    greenAdd=addValue;
                    break;
                case R.id.color_blue_slider:
                    blueAdd=addValue;
                    break;
            }
            // The filter updates live while dragging; the model is written only when the drag
            // ends.
            applyColorMatrix();
        }
    }

    private void updateSliderValues() {
        skipProgressChange=true;
        // Inverse of the mapping in onProgressChanged: an offset of -10 sets progress 45.
        int progress = redAdd - ADD_COLOR_MIN;
        colorSliderRed.setProgress(progress);

        progress = greenAdd - ADD_COLOR_MIN;
        colorSliderGreen.setProgress(progress);

        progress = blueAdd - ADD_COLOR_MIN;
        colorSliderBlue.setProgress(progress);
        skipProgressChange=false;
    }

    private void applyColorMatrix() {
        if(photoView==null) {
            // Looked up once from the activity and kept for later calls.
            photoView = (ImageView) getActivity().findViewById(R.id.edit_sticker_user_picture);
        }

        colorMatrix[3]= redAdd /255f;
        colorMatrix[8]= greenAdd /255f;
        colorMatrix[13]= blueAdd /255f;

        ColorMatrixColorFilter filter=new ColorMatrixColorFilter(colorMatrix);

        photoView.setColorFilter(filter);
    }

    private boolean addToAll(int value) {
        // Each channel is clamped on its own: red 50 and green 0 plus 10 give 55 and 10.
        int newRed=Math.max(Math.min(redAdd+value,ADD_COLOR_MAX),ADD_COLOR_MIN);
        int newGreen=Math.max(Math.min(greenAdd+value,ADD_COLOR_MAX),ADD_COLOR_MIN);
        int newBlue=Math.max(Math.min(blueAdd+value,ADD_COLOR_MAX),ADD_COLOR_MIN);

        // Returns false once every channel sits at the limit, so a held button stops redrawing and
        // writing the model there while the timer keeps running.
        boolean needsUpdate=greenAdd !=newGreen|| blueAdd !=newBlue|| redAdd !=newRed;
        if(needsUpdate) {
            redAdd=newRed;
            greenAdd=newGreen;
            blueAdd=newBlue;
        }
        return needsUpdate;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void updateModel() {
        getModel().getStickerCreationModel().setPhotoColorTransform(colorMatrix);
    }

    private void updateFromModel() {
        // Reverses applyColorMatrix by scaling the alpha coefficients back by 255; the cast
        // truncates toward zero. With no stored matrix, all offsets reset to 0.
        float[] matrix=getModel().getStickerCreationModel().getPhotoColorTransform();
        if(matrix!=null) {
            redAdd = (int) (matrix[3] * 255);
            greenAdd = (int) (matrix[8] * 255);
            blueAdd = (int) (matrix[13] * 255);
        } else {
            redAdd=greenAdd=blueAdd=0;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Turns caching off for the drag so each redraw applies the live filter instead of a stale
        // cached image; the cast requires the photo view to be the app's own ImageView subclass.
        net.peldanix.app.sticker.create.views.ImageView userPicSmart=(net.peldanix.app.sticker.create.views.ImageView) getActivity().findViewById(R.id.edit_sticker_user_picture);
        userPicSmart.setFilterCachingEnabled(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The model gets the final offsets only once the finger lifts.
        updateModel();

        net.peldanix.app.sticker.create.views.ImageView userPicSmart=(net.peldanix.app.sticker.create.views.ImageView) getActivity().findViewById(R.id.edit_sticker_user_picture);
        // enabling caching will force the filter to be rendered into a cached bitmap for use when just drawing
        userPicSmart.setFilterCachingEnabled(true);
        userPicSmart.invalidate();
    }

    @Override
    public void onDestroyView() {
        cleanUp();
        super.onDestroyView();
    }

    private void cleanUp() {
        ViewGroup rootView = getContainerView();
        // A held brightness button stops with the view; the timer is made again on the next press.
        endBrightnessChange();
        // Timer.cancel also ends the timer's background thread.
        if(timer!=null) {
            timer.cancel();
            timer=null;
        }
        // Listeners are removed before the fields are cleared, so no slider callback runs against
        // a null slider.
        colorSliderRed.setOnSeekBarChangeListener(null);
        colorSliderRed=null;

        colorSliderGreen.setOnSeekBarChangeListener(null);
        colorSliderGreen = null;

        colorSliderBlue.setOnSeekBarChangeListener(null);
        colorSliderBlue = null;
        skipProgressChange=false;

        rootView.findViewById(R.id.edit_color_brightness_increase).setOnTouchListener(null);
        rootView.findViewById(R.id.edit_color_brightness_decrease).setOnTouchListener(null);
        rootView.setOnTouchListener(null);
    }
}
