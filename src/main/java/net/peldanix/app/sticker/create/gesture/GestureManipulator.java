/*
 * Turns touches on a container view into panning, pinch scaling and two-finger rotation of an
 * ImageView's image through its image matrix. The matrix applied is built by
 * getCurrentTransformation from baseMatrix, then the transformations committed by finished
 * gestures, then the gesture in progress. manipulate must run first to attach the touch listener
 * and choose a target; endManipulating detaches both. A GestureDetector fed every event supplies
 * double-tap, which clears every committed and live transformation. An optional listener hears
 * when a one-finger touch starts and ends.
 */
package net.peldanix.app.sticker.create.gesture;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GestureManipulator extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    @Nullable
    private GestureDetector gestureDetector = new GestureDetector(this);
    @Nullable
    private ImageView target;
    /**
     * Transformation of the gesture in progress, rebuilt on every touch event from the current and
     * start points.
     */
    @NotNull
    private Matrix transformationMatrix = new Matrix();
    /**
     * Fitting applied beneath every gesture, set once per manipulate call.
     */
    @NotNull
    private Matrix baseMatrix = new Matrix();
    /**
     * Product of all committed gestures; it survives manipulate calls unless a reset is asked for.
     */
    @NotNull
    private Matrix accumulatedTransformation = new Matrix();

    private static float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float)Math.sqrt(x * x + y * y);
    }

    private static float length(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    private static float radiansToDegrees(float radians) {
        return radians * 180 / (float) Math.PI;
    }

    @Nullable
    private ViewGroup touchContainer;

    public void manipulate(@NotNull final ImageView target, @NotNull final ViewGroup touchContainer) {
        manipulate(target, touchContainer, true);
    }

    /**
     * Passing false keeps earlier committed gestures, so the image returns to the pose it was last
     * left in, stacked on the new base matrix.
     */
    public void manipulate(@NotNull final ImageView target, @NotNull final ViewGroup touchContainer, boolean resetAccumulatedTransformations) {
        if (gestureDetector == null) {
            this.gestureDetector = new GestureDetector(this);
        }

        touchContainer.setOnTouchListener(this);
        this.touchContainer = touchContainer;
        this.target = target;
        this.transformationMatrix.reset();
        baseMatrix.reset();
        if (resetAccumulatedTransformations) {
            this.accumulatedTransformation.reset();
        }

        // A target not yet in MATRIX mode gets a base scale that fits the bitmap width to the
        // layout width, read as pixels, and its drawable must be a BitmapDrawable. Example: a 300
        // px wide view showing a 600 px bitmap gives scale 0.5. A target already in MATRIX mode
        // keeps its current image matrix as the base.
        if(this.target.getScaleType() != ImageView.ScaleType.MATRIX) {
            final float scale = (float) target.getLayoutParams().width / ((BitmapDrawable)target.getDrawable()).getBitmap().getWidth();
            baseMatrix.setScale(scale, scale);
            this.target.setScaleType(ImageView.ScaleType.MATRIX);
        } else {
            baseMatrix.set(this.target.getImageMatrix());
        }

        this.target.setImageMatrix(this.getCurrentTransformation());
    }

    /**
     * The gesture detector is dropped as well; manipulate creates a new one on its next call.
     */
    public void endManipulating() {
        if (this.touchContainer != null) {
            this.touchContainer.setOnTouchListener(null);
        }

        this.target = null;
        this.touchContainer = null;
        this.gestureDetector = null;
    }

    /**
     * Start points of the first and second finger, moved whenever part of a gesture is committed,
     * so live movement is always measured from the last commit.
     */
    float pt1StartX, pt1StartY;
    float pt2StartX, pt2StartY;

    @Override
    public boolean onTouch(View view, @NotNull MotionEvent event) {
        int pointerCount = event.getPointerCount();
        float pt1CurrentX, pt1CurrentY;
        float pt2CurrentX, pt2CurrentY;

        int action = event.getActionMasked();
        boolean manipulationFinished = false;
        int index = event.getActionIndex();

        // With one finger the live transformation is only the offset from the start point; on lift
        // it is committed further down.
        if (pointerCount == 1) {
            pt1CurrentX = event.getX(index);
            pt1CurrentY = event.getY(index);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    pt1StartX = pt1CurrentX;
                    pt1StartY = pt1CurrentY;
                    dispatrchManipulationStart();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    manipulationFinished = true;

                    dispatchManipulationEnd();
                    break;
            }

            this.transformationMatrix.reset();

            final float translationX = pt1CurrentX - pt1StartX;
            final float translationY = pt1CurrentY - pt1StartY;
            this.transformationMatrix.postTranslate(translationX, translationY);
        } else {
            boolean onePtUp = false;

            pt1CurrentX = event.getX(0);
            pt1CurrentY = event.getY(0);
            pt2CurrentX = event.getX(1);
            pt2CurrentY = event.getY(1);

            // When a second finger lands, the one-finger drag so far is committed and the start
            // points restart at the current positions, so the two-finger math begins from zero
            // movement.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    pt2StartX = pt2CurrentX;
                    pt2StartY = pt2CurrentY;

                    final float translationX = pt1CurrentX - pt1StartX;
                    final float translationY = pt1CurrentY - pt1StartY;
                    this.transformationMatrix.reset();
                    this.transformationMatrix.postTranslate(translationX, translationY);

                    accumulatedTransformation.postConcat(transformationMatrix);

                    this.transformationMatrix.reset();

                    pt1StartX = pt1CurrentX;
                    pt1StartY = pt1CurrentY;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    manipulationFinished = true;
                    onePtUp = true;
                    break;
            }

            //pivot point
            final float pivotX = pt1CurrentX + 0;
            final float pivotY = pt1CurrentY + 0;

            //translation
            float translationX = pt1CurrentX - pt1StartX;
            float translationY = pt1CurrentY - pt1StartY;

            //rotation and scale
            float startVectorX = pt2StartX - pt1StartX;
            float startVectorY = pt2StartY - pt1StartY;

            // Example: fingers that start 100 px apart and are now 150 px apart give scaleFactor
            // 1.5.
            float oldVectorLength = length(startVectorX, startVectorY);

            float currentVectorX = pt2CurrentX - pt1CurrentX;
            float currentVectorY = pt2CurrentY - pt1CurrentY;

            float currentLenght = length(currentVectorX, currentVectorY);

            // This is the cosine of the angle between the start and current finger vectors. If the
            // fingers meet, a zero length yields NaN, taken as no rotation; rounding can push the
            // value past 1, so it is clamped before acos.
            float cosine = (startVectorX * currentVectorX + startVectorY
                    * currentVectorY)
                    / (currentLenght * oldVectorLength);

            float rotation = Float.isNaN(cosine) ? 0 : radiansToDegrees((float) Math.acos(Math.max(-1f, Math.min(1f, cosine))));

            // acos alone yields only 0 to 180 degrees, so the cross product's sign sets the
            // direction. Example: start vector (100, 0) and current vector (0, 100) give cosine 0,
            // hence 90 degrees, and a cross product of 10000, so the rotation stays at +90.
            float rotationSign = startVectorX * currentVectorY - startVectorY
                    * currentVectorX;
            rotation *= Math.signum(rotationSign);

            float scaleFactor = currentLenght / oldVectorLength;

            // The image first follows the first finger, then scales and rotates about that
            // finger's current spot, so the content under that finger stays under it.
            this.transformationMatrix.reset();
            this.transformationMatrix.postTranslate(translationX, translationY);
            this.transformationMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
            this.transformationMatrix.postRotate(rotation, pivotX, pivotY);

            // The action index marks the lifting finger; the other one becomes the new
            // first-finger start, so a following one-finger drag continues without a jump.
            if (onePtUp) {
                // reset for when you take your finger off during multitouch
                if (index == 0) {
                    pt1StartX = event.getX(1);
                    pt1StartY = event.getY(1);
                } else if (index == 1) {
                    pt1StartX = event.getX(0);
                    pt1StartY = event.getY(0);
                }
            }
        }

        // On lift the live transformation is folded into the accumulated one and cleared, so the
        // image keeps its pose and the next gesture starts from there.
        if (manipulationFinished) {
            this.accumulatedTransformation.postConcat(transformationMatrix);
            this.transformationMatrix.reset();
        }

        this.target.setImageMatrix(this.getCurrentTransformation());

        // Every event reaches the detector so it can spot double taps; returning true keeps the
        // container receiving the rest of the gesture.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @NotNull
    Matrix workingMatrix = new Matrix();
    /**
     * The same matrix object is returned each time and overwritten by the next call, so a caller
     * holding it sees it change.
     */
    @NotNull
    public Matrix getCurrentTransformation() {
        this.workingMatrix.reset();
        this.workingMatrix.set(this.baseMatrix);
        this.workingMatrix.postConcat(this.accumulatedTransformation);
        this.workingMatrix.postConcat(this.transformationMatrix);
        return this.workingMatrix;
    }

    /**
     * Called on a single-finger touch down and on a single-finger lift or cancel; two-finger
     * phases send nothing.
     */
    public interface GestureManipulatorListener {
        public void onManipulationStart();
        public void onManipulationFinish();
    }

    private GestureManipulatorListener gestureManipulatorListener;

    private void dispatrchManipulationStart() {
        if (gestureManipulatorListener != null) {
            this.gestureManipulatorListener.onManipulationStart();
        }
    }

    private void dispatchManipulationEnd() {
        if (gestureManipulatorListener != null) {
            this.gestureManipulatorListener.onManipulationFinish();
        }
    }

    /**
     * Leaves only the base fitting, undoing every committed and live gesture.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        this.accumulatedTransformation.reset();
        this.transformationMatrix.reset();
        this.target.setImageMatrix(this.getCurrentTransformation());

        return true;
    }

    public GestureManipulatorListener getGestureManipulatorListener() {
        return gestureManipulatorListener;
    }

    public void setGestureManipulatorListener(GestureManipulatorListener gestureManipulatorListener) {
        this.gestureManipulatorListener = gestureManipulatorListener;
    }
}
