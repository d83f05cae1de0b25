/*
 * Hosts the sticker editing step. It shows the user's photo over a team-tinted shirt, a head
 * gallery and a rotated name and team overlay inside a sticker container, and swaps in one of
 * three child editors (resize, hair, color) below them. The view is inflated by the static
 * createView, which uses the static fontsManager, or taken from FragmentViewsCache; onViewCreated
 * then wires listeners, builds the bitmaps and starts photo gestures. Next and Back first step
 * through STATE_SEQUENCE, and only past its ends do they finish the step or leave it. Cache mode
 * changes are queued until a delayed task marks the views ready, and onDestroyView cancels that
 * task and releases the displayed photo bitmap when it differs from the model's photo.
 */
package net.peldanix.app.sticker.create.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.Config;
import net.peldanix.app.sticker.create.CreateStickerActivityDagger;
import net.peldanix.app.sticker.create.gesture.GestureManipulator;
import net.peldanix.app.sticker.create.views.FragmentViewsCache;
import net.peldanix.app.sticker.create.views.Gallery;
import net.peldanix.app.sticker.create.views.GalleryAdapter;
import net.peldanix.app.sticker.create.views.SelectiveCacheFrameLayout;
import net.peldanix.app.sticker.create.views.StickerLayout;
import net.peldanix.exceptions.ResourceNotFoundException;
import net.peldanix.model.Team;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceListener;
import net.peldanix.support.ArrayUtil;
import net.peldanix.support.BitmapUtil;
import net.peldanix.support.FontsManager;
import net.peldanix.support.LayoutUtil;
import net.peldanix.support.fragment.NavigationFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditStickerFragment extends StickerFragment implements View.OnClickListener, GestureManipulator.GestureManipulatorListener {

    /**
     * Bundle key under which the selected edit button id survives recreation; onActivityCreated
     * reads it back.
     */
    private static final String BUNDLE_KEY_STATE = "edit_sticker_state";

    /**
     * Static, so it is filled by the static injection class and can be used on the static
     * createView and initLayout path, where no fragment instance is involved.
     */
    @Inject
    static FontsManager fontsManager;

    /**
     * Order of the editing steps that Next and Back walk through in selectState: index 0 is
     * resize, 1 is hair, 2 is color.
     */
    private static final int[] STATE_SEQUENCE = new int[]{R.id.edit_button_select_resize, R.id.edit_button_select_hair, R.id.edit_button_select_color};

    /**
     * Modes passed to setStickerLayersCacheMode; each chooses which child ids of the sticker
     * container go into which of its two cache groups.
     */
    private static final int CACHE_MODE_PHOTO_MANIPULATION = 1;
    private static final int CACHE_MODE_SELECT_HEAD = 2;
    /**
     * Id of the selected edit button, or -1 before the first selection; it is also what gets saved
     * in the bundle.
     */
    private int lastSelectedButtonId = -1;
    /**
     * Static and written by initLayout from the container layout params, so the most recently
     * inflated view sets them for every instance.
     */
    private static int stickerContainerWidth;
    private static int stickerContainerHeight;

    /**
     * Drives pan and zoom gestures on the user picture; its current matrix becomes the saved photo
     * transformation when Next leaves this step.
     */
    @NotNull
    private GestureManipulator photoEditor = new GestureManipulator();

    /**
     * The activity's original background while a BitmapSometimesDrawable stands in for it; null
     * when there is nothing to restore.
     */
    @Nullable
    private   BitmapDrawable activityBackground;
    private Context context;
    private int stickerScreenWidth;
    private int stickerWidth;
    private boolean viewsReady = false;
    /**
     * Hash of the photo shown when the view was last created; a different hash restarts gestures
     * and clears the color transform.
     */
    private int lastPhotoHash = 0;
    private ImageView flagImageView;
    /**
     * Cache mode requested before viewsReady became true; -1 means nothing is pending.
     */
    private int pendingCacheMode = -1;
    /**
     * Kept so onDestroyView can cancel it if it has not run yet.
     */
    private Runnable viewsReadyTask;
    /**
     * Sticker width in pixels divided by the on-screen container width, computed in
     * getActualPhotoTransformation.
     */
    private float screenToStickerScale;

    @SuppressWarnings("UnusedDeclaration")
    @Inject
    StickerFragmentFactory stickerFragmentFactory;

    @SuppressWarnings("UnusedDeclaration")
    @Inject
    FragmentViewsCache fragmentViewsCache;

    /**
     * Last applied cache mode, so repeated requests for the same mode do nothing.
     */
    private int lastCacheMode = -1;
    /**
     * Read only by BitmapSometimesDrawable.draw; set during gestures and gallery animations.
     */
    private boolean skipActivityBgrRedraw = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because onCreate and onCreateView cast it to CreateStickerActivityDagger, and
        // maskFlag reads its display metrics.
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the user has already picked a team, its team and shirt resource go into the model
        // before any view is built.
        if (((CreateStickerActivityDagger) context).isUserAlreadyPickedTeam()) {
            setTeamToStickerModel();
        }
        // Tells the server once that the sticker creation screen was shown; skipped when the user
        // record already says so.
        if (getModel().getMe().isStickerCreationShown() == false) {
            webServiceClient.updateUserStickerStatus("true",new WebServiceListener<User>() {
                @Override
                public void onCompleted(User user, boolean isRedundant) {
                    // Fills the country code from the user's first selected country, and only when
                    // the model has none yet and the user has one.
                    if (getModel().getUserCountryCode() == null || getModel().getUserCountryCode().length() == 0) {
                        if (user.getSelectedCountries() != null && !user.getSelectedCountries().isEmpty()
                                && !TextUtils.isEmpty(user.getSelectedCountries().get(0).getCountryCode())) {
                            getModel().setUserCountryCode(user.getSelectedCountries().get(0).getCountryCode());
                        }
                    }
                }
                        @Override
                        public void onError(Exception e) {
                        }
            });
        }
    }


    @Nullable
    public static View createView(@NotNull final Activity activity, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup result = null;
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        result = (ViewGroup) layoutInflater.inflate(R.layout.sticker_edit_sticker, container, false);
        // Static so the view can be built without a fragment instance; initLayout sizes the
        // container and adds the overlay.
        initLayout(result,activity);
        return result;
    }

    private static void initLayout(@NotNull ViewGroup root , @NotNull final Activity activity) {
        // Sizes the sticker container first, because the width and height read below come from its
        // layout params.
        StickerLayout.layoutSticker(root.findViewById(R.id.edit_sticker_container), activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewGroup stickerContainer = (ViewGroup) root.findViewById(R.id.edit_sticker_container);
        View overlay = inflater.inflate(R.layout.sticker_overlay, stickerContainer, false);
        // MeasureSpec.getSize keeps only the size bits of the layout param value.
        stickerContainerWidth = View.MeasureSpec.getSize(stickerContainer.getLayoutParams().width);
        stickerContainerHeight = View.MeasureSpec.getSize(stickerContainer.getLayoutParams().height);
        // The overlay gets the container height as its width and the container width as its
        // height; setOverlayAnimation then turns it by -90 degrees and moves it by the container
        // height.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(stickerContainerHeight, stickerContainerWidth);
        // Inserting at the border's index puts the overlay before the border among the children,
        // so the border is drawn over it.
        int index = stickerContainer.indexOfChild(stickerContainer.findViewById(R.id.edit_sticker_border));
        stickerContainer.addView(overlay, index, layoutParams);
        // Measured at once with exact sizes, so the overlay has a measured size before the first
        // layout pass.
        overlay.measure(
                View.MeasureSpec.makeMeasureSpec(stickerContainerHeight, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(stickerContainerWidth, View.MeasureSpec.EXACTLY));
        fontsManager.updateFonts((ViewGroup)overlay);
        setOverlayAnimation(overlay, stickerContainer);
        StickerLayout.initStickerShadow(root,R.id.edit_sticker_container, activity);
    }

    private static void setOverlayAnimation(@NotNull View overlay, @NotNull View stickerContainer) {
        int stickerContainerHeight = View.MeasureSpec.getSize(stickerContainer.getLayoutParams().height);
        // A 1 ms animation with fill-after acts as a fixed transform: it completes at once and its
        // end state stays applied.
        long duration = 1L;
        // From and to angles are equal, so the overlay stays turned by -90 degrees around its
        // top-left corner, the default pivot.
        RotateAnimation rotateAnimation = new RotateAnimation(-90.0F, -90.0F);
        rotateAnimation.setDuration(duration);

        // Moves the overlay down by the container height, for example 600 px for a 600 px tall
        // container, to go with the rotation.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, stickerContainerHeight, stickerContainerHeight);
        translateAnimation.setDuration(duration);

        AnimationSet animSet = new AnimationSet(true) {

            // Tells the framework that this animation does not change the view's bounds.
            @Override
            public boolean willChangeBounds() {
                return false;
            }

            @Override
            public boolean getTransformation(long currentTime, @NotNull Transformation t) {
                super.getTransformation(currentTime, t);
                return false;
            }
        };

        animSet.addAnimation(rotateAnimation);
        animSet.addAnimation(translateAnimation);

        animSet.setDuration(duration);
        animSet.setFillAfter(true);
        overlay.startAnimation(animSet);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the editor selected before recreation, or starts with resize; neither case
        // animates.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_STATE)) {
            setSelectedState(savedInstanceState.getInt(BUNDLE_KEY_STATE),false);
        } else {
            setSelectedState(R.id.edit_button_select_resize,false);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is rebuilt when the team changed, because the shirt and labels depend on it, or
        // when the cache has none yet, as in a restored activity. Otherwise the prebuilt view
        // comes from the views cache.
        if (((CreateStickerActivityDagger) context).ifTeamHasChanged() || !fragmentViewsCache.containsKey(EditStickerFragment.class)) {
            return createView(getActivity(), container, savedInstanceState);
        } else {
            return fragmentViewsCache.getFragmentView(EditStickerFragment.class);
        }
    }


    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are wired on every view creation, including cached views, and cleanupListeners
        // removes them in onDestroyView.
        setupListeners((ViewGroup) view);
        initData((ViewGroup) view);
        ImageView userPictureView = (ImageView) view.findViewById(R.id.edit_sticker_user_picture);
        // A changed hash means a new photo: gestures restart from scratch and the stored color
        // transform is cleared.
        final int photoHash = getModel().getStickerCreationModel().getPhoto().hashCode();
        photoEditor.manipulate(userPictureView, (ViewGroup)userPictureView.getParent(), lastPhotoHash != photoHash);
        if (lastPhotoHash != photoHash) {
            getModel().getStickerCreationModel().setPhotoColorTransform((float[]) null);
        }
        // Stays 0 when the lookup throws; maskFlag then draws the placeholder instead of a flag.
        int selectedFlagResId = 0;
        try {
            selectedFlagResId = Team.tshirtResourceId(getModel().getClubTeamId());
        } catch (Exception ignored) {
        }
        // The flag view belongs to the activity layout, not to this fragment's view.
        flagImageView = (ImageView) getActivity().findViewById(R.id.international_team_flag);
        flagImageView.setImageBitmap(maskFlag(selectedFlagResId, R.drawable.team_corner_mask));
        lastPhotoHash = photoHash;
        // A stored color transform is reapplied, so the picture keeps the colors chosen earlier.
        if (getModel().getStickerCreationModel().getPhotoColorTransform() != null) {
            ((ImageView) view.findViewById(R.id.edit_sticker_user_picture)).setColorFilter(new ColorMatrixColorFilter(getModel().getStickerCreationModel().getPhotoColorTransform()));
        }
        // Only queued until the delayed ready task has run.
        setStickerLayersCacheMode(CACHE_MODE_PHOTO_MANIPULATION);
    }



    @Override
    public void onResume() {
        super.onResume();

        // Timed analytics event opened here and closed in onPause, so it spans the time the screen
        // is resumed.
        FlurryAgent.logEvent("Compose Sticker Appeared", true);
    }

    @Override
    public void onPause() {
        super.onPause();

        FlurryAgent.endTimedEvent("Compose Sticker Appeared");
    }

    private void setupListeners(@NotNull ViewGroup root) {
        root.findViewById(R.id.navigation_container).setDrawingCacheEnabled(true);
        root.findViewById(R.id.edit_button_select_color).setOnClickListener(this);
        root.findViewById(R.id.edit_button_select_hair).setOnClickListener(this);
        root.findViewById(R.id.edit_button_select_resize).setOnClickListener(this);
        // Selecting a gallery item stores that head's resource id in the model.
        Gallery headsGallery = (Gallery) root.findViewById(R.id.edit_sticker_head_gallery);
        headsGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(@NotNull AdapterView<?> parent, View view, int position, long id) {
                // Gallery items are Integer resource ids.
                selectStickerHead(position, (Integer) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ((Gallery) root.findViewById(R.id.edit_sticker_head_gallery)).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                blockActivityBackgroundRedraw(true);
                setStickerLayersCacheMode(CACHE_MODE_SELECT_HEAD);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blockActivityBackgroundRedraw(false);
                setStickerLayersCacheMode(CACHE_MODE_PHOTO_MANIPULATION);
            }
        });
        photoEditor.setGestureManipulatorListener(this);
    }

    private void cleanupListeners(@NotNull ViewGroup root) {
        root.findViewById(R.id.edit_button_select_color).setOnClickListener(null);
        root.findViewById(R.id.edit_button_select_hair).setOnClickListener(null);
        root.findViewById(R.id.edit_button_select_resize).setOnClickListener(null);
        Gallery headsGallery = (Gallery) root.findViewById(R.id.edit_sticker_head_gallery);
        headsGallery.setOnItemSelectedListener(null);
        // Gesture handling stops before the listener is cleared.
        photoEditor.endManipulating();
        photoEditor.setGestureManipulatorListener(null);
        ((Gallery) root.findViewById(R.id.edit_sticker_head_gallery)).setAnimationListener(null);
    }

    private void initData(@NotNull ViewGroup root) {
        Gallery headsGallery = (Gallery) root.findViewById(R.id.edit_sticker_head_gallery);
        // The adapter is created only once; a view reused from the cache keeps its adapter.
        if (headsGallery.getAdapter() == null) {
            headsGallery.setAdapter(new GalleryAdapter(getActivity().getApplicationContext(),
                    Config.getIntegerArrayResource(getActivity(), R.array.heads_resources_list_generic)));
        }
        int selectedHeadResId = getModel().getStickerCreationModel().getHeadResourceId();
        GalleryAdapter galleryAdapter = (GalleryAdapter) headsGallery.getAdapter();
        // -1 means no head has been chosen yet, so the gallery keeps its default selection.
        if (selectedHeadResId != -1) {
            headsGallery.setSelection(galleryAdapter.indexOf(selectedHeadResId));
        }
        // Built in two passes: blendTShirt tints the base shirt with the team image, then
        // getTshirtBitmap draws the collar onto that result; the finished bitmap is also stored in
        // the model.
        Bitmap tshirtBitmap = getTshirtBitmap(blendTShirt(getModel().getStickerCreationModel().getTshirtResourceId()));
        getModel().getStickerCreationModel().setStickerTshirt(tshirtBitmap);
        ((ImageView) root.findViewById(R.id.edit_sticker_tshirt)).setImageBitmap(tshirtBitmap);
        initUserPicture((ViewGroup) root.findViewById(R.id.edit_sticker_container));
        initLabelsOverlay(root);
        // The views count as ready only after the fragment transition has had time to finish.
        // Cache-mode changes made before then are deferred. onDestroyView drops a task not yet run.
        root.postDelayed(viewsReadyTask = new Runnable() {
            @Override
            public void run() {
                setViewsReady(true);
            }
        }, getActivity().getResources().getInteger(R.integer.fragment_transition_duration));
    }



    /**
     * Draws into the given bitmap in place and returns it, so the bitmap must be mutable, as
     * blendTShirt's createBitmap result is.
     */
    private Bitmap getTshirtBitmap(Bitmap bitmap) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int collarWidth = 682;
        int collarHeight = 324;
        // The collar is scaled to 682x324, the full width of blendTShirt's 682x927 output, and
        // drawn at y=542, so it covers rows 542 to 865.
        Bitmap collarBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource( getResources(),
                R.drawable.tshirt_collar,opt), collarWidth,collarHeight,true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(collarBitmap, 0F, 542F, paint);
        return bitmap;
    }

    /**
     * Returns a 682x927 shirt image whose colors are the base shirt multiplied by the team image,
     * or by the placeholder when the id is -1.
     */
    private Bitmap blendTShirt(int tshirtResourceId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int blendResourceId = tshirtResourceId != -1 ? tshirtResourceId : R.drawable.placeholder;
        Bitmap baseShirt = BitmapFactory.decodeResource(getResources(), R.drawable.shirt_main, opt);
        Bitmap blend = BitmapFactory.decodeResource(getResources(), blendResourceId, opt);
        // Example: the base shirt is scaled to 582x324 and padded with 460 blank rows on top
        // (582x784); extractThumbnail then scales and center-crops that to 682x927.
        Bitmap mainShirt = Bitmap.createScaledBitmap(baseShirt, 582, 324, true);
        Bitmap base = ThumbnailUtils.extractThumbnail(addOffsets(mainShirt,mainShirt.getWidth(),mainShirt.getHeight(),0,460), 682,
                927);
        int baseWidth = base.getWidth();
        int baseHeight = base.getHeight();

        // The team image is padded with 1040 rows on top and fitted to the same size, so both
        // layers share one coordinate space before blending.
        Bitmap resizeBlendedBitmap = ThumbnailUtils.extractThumbnail(addOffsets(blend,blend.getWidth(),blend.getHeight(),0,1040),baseWidth,baseHeight);
        Bitmap result = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
        Paint basePaint = new Paint();
        // The base is drawn unchanged, then a full rectangle painted with the team image shader in
        // MULTIPLY mode multiplies each base pixel by the team pixel at the same spot.
        BitmapShader shader = new BitmapShader(resizeBlendedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        basePaint.setShader(shader);
        basePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        Canvas resultCanvas = new Canvas(result);
        resultCanvas.drawBitmap(base, 0, 0, null);
        resultCanvas.drawRect(0, 0, baseWidth, baseHeight, basePaint);
        return result;
    }

    /**
     * Returns a new bitmap enlarged by the offsets, with bmp drawn at (xoffset, yoffset) and the
     * added band left blank; its size comes from the width and height arguments, not from bmp.
     * Example: 582x324 with yoffset 460 gives 582x784.
     */
    public Bitmap addOffsets(Bitmap bmp, int width, int height, int xoffset, int yoffset) {
        Bitmap bmOffsets = Bitmap.createBitmap(width + xoffset, height + yoffset, bmp.getConfig());
        Canvas canvas = new Canvas(bmOffsets);
        canvas.drawBitmap(bmp, xoffset, yoffset, null);
        return bmOffsets;
    }

    /**
     * Cuts the flag to the corner shape. Both images are scaled to a 44 dp square, 88 px at
     * density 2; the flag is drawn first, and the mask drawn with DST_IN keeps flag pixels only
     * where the mask has alpha.
     */
    private Bitmap maskFlag(int flagImage, int maskImage) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

        int flagResourceId = flagImage != 0 ? flagImage : R.drawable.placeholder;
        Bitmap flagBitmap = BitmapFactory.decodeResource(getResources(),flagResourceId,opt);
        Bitmap maskBitmap = BitmapFactory.decodeResource(getResources(),maskImage,opt);

        int cornerWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics()));

        Bitmap resizedFlagBitmap = Bitmap.createScaledBitmap(flagBitmap, cornerWidth, cornerWidth, true);
        Bitmap resizedMaskBitmap = Bitmap.createScaledBitmap(maskBitmap, cornerWidth, cornerWidth, true);

        Canvas canvas = new Canvas();
        Bitmap result = Bitmap.createBitmap(resizedFlagBitmap.getWidth(), resizedFlagBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        canvas.setBitmap(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(false);
        canvas.drawBitmap(resizedFlagBitmap, 0, 0, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(resizedMaskBitmap, 0, 0, paint);

        paint.setXfermode(null);

        return result;
    }

    /**
     * A ResourceNotFoundException stores -1, which blendTShirt turns into the placeholder image.
     */
    private void setTeamToStickerModel() {
        try {
            getModel().setClubTeam(getModel().getMe().getFirstTeam());
            int tshirtResourceId = Team.tshirtResourceId(getModel().getMe().getTeamId());
            getModel().getStickerCreationModel().setTshirtResourceId(tshirtResourceId);
        } catch (ResourceNotFoundException e) {
            getModel().getStickerCreationModel().setTshirtResourceId(-1);
        }
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        // Stored so onActivityCreated can restore the same editor.
        outState.putInt(BUNDLE_KEY_STATE, lastSelectedButtonId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the photo at the camera preview's on-screen height, centered horizontally in the
     * container; nothing happens when the model has no photo.
     */
    private void initUserPicture(@NotNull ViewGroup stickerContainer) {

        Bitmap userPicBitmap = getModel().getStickerCreationModel().getPhoto();

        if (userPicBitmap != null) {

            int stickerContainerWidth = View.MeasureSpec.getSize(stickerContainer.getLayoutParams().width);

            ImageView userPicImage = (ImageView) stickerContainer.findViewById(R.id.edit_sticker_user_picture);
            int userPicBitmapWidth = userPicBitmap.getWidth();
            int userPicBitmapHeight = userPicBitmap.getHeight();

            Point cameraScreenSize = getModel().getStickerCreationModel().getCameraPreviewScreenSize();

            int userPicScreenWidth = cameraScreenSize.x;
            float aspectRatio = (float) userPicBitmapHeight / userPicBitmapWidth;

            int userPicScreenHeight = cameraScreenSize.y;

            // Example: a 1200x1600 photo with an 800 px tall preview gives 0.5, so a half-size
            // copy is made and the scale below becomes 1; a photo shorter than the preview is kept
            // and scaled up by the matrix.
            float bitmapScale = (float) userPicScreenHeight / userPicBitmapHeight;
            if (bitmapScale < 1) {
                userPicBitmap = BitmapUtil.getTransformedBitmap(userPicBitmap, 0, 0, 0, bitmapScale, bitmapScale);
                userPicBitmapWidth = userPicBitmap.getWidth();
                userPicBitmapHeight = userPicBitmap.getHeight();
            }

            Matrix picTransform = new Matrix();

            // Centering margin, e.g. (720 - 600) / 2 = 60 px; it is negative when the preview is
            // wider than the container.
            int horizontalMargin = (int) (0.5F * (stickerContainerWidth - userPicScreenWidth));

            bitmapScale = (float) userPicScreenHeight / userPicBitmapHeight;
            picTransform.postScale(bitmapScale, bitmapScale);
            picTransform.postTranslate(horizontalMargin, 0F);

            // MATRIX scale type is needed for setImageMatrix to take effect.
            userPicImage.setScaleType(ImageView.ScaleType.MATRIX);
            userPicImage.setImageBitmap(userPicBitmap);
            userPicImage.setImageMatrix(picTransform);

            if (userPicImage instanceof net.peldanix.app.sticker.create.views.ImageView) {
                ((net.peldanix.app.sticker.create.views.ImageView) userPicImage).setClipRectPercentage(Config.getRelativeStickerFaceBounds(getActivity()));
            }

            if (userPicImage instanceof net.peldanix.app.sticker.create.views.ImageView) {
                net.peldanix.app.sticker.create.views.ImageView userPicSmart = (net.peldanix.app.sticker.create.views.ImageView) userPicImage;
                userPicSmart.setClipRectPercentage(Config.getRelativeStickerFaceBounds(getActivity()));
                userPicSmart.setFilterCachingEnabled(true);
            }

            // The static picture gets the same matrix and a face background color; its image is
            // not set here.
            ImageView userPicStatic = (ImageView) stickerContainer.findViewById(R.id.edit_sticker_user_picture_static);
            userPicStatic.setScaleType(ImageView.ScaleType.MATRIX);
            userPicStatic.setBackgroundColor(context.getResources().getColor(R.color.edit_sticker_face_background));
            userPicStatic.setImageMatrix(picTransform);
        }
    }

    private void initLabelsOverlay(@NotNull ViewGroup root) {
        ViewGroup overlay = (ViewGroup)root.findViewById(R.id.edit_sticker_overlay);
        TextView teamLabel = (TextView) overlay.findViewById(R.id.sticker_overlay_team_label);
        TextView userNameLabel = (TextView) overlay.findViewById(R.id.sticker_overlay_user_name_label);
        // The team label is left as it is when there is no club team; the user name is always
        // uppercased.
        if(getModel().getClubTeam()!=null){
            teamLabel.setText(getModel().getClubTeam().getTeamName());
        }
        userNameLabel.setText(getModel().getUserName().toUpperCase());
        // The overlay view is handed to the sticker creation model.
        getModel().getStickerCreationModel().setOverlay(overlay);

        // Applied again on every view creation, including views taken from the cache.
        setOverlayAnimation(overlay, root.findViewById(R.id.edit_sticker_container));
    }


    @Override
    public void onStart() {
        // The background swap happens before super.onStart and is undone in onStop before
        // super.onStop.
        hackActivityBackground();

        super.onStart();
    }


    @Override
    public void onStop() {
        unhackActivityBackground();

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Gesture handling is stopped here as well as in cleanupListeners.
        photoEditor.endManipulating();
        super.onDestroy();
    }


    /**
     * Only the head resource id is stored in the model; the gallery position is not kept.
     */
    private void selectStickerHead(int index, int resourceId) {
        getModel().getStickerCreationModel().setHeadResourceId(resourceId);
    }

    @Override
    public void onClick(@NotNull View v) {
        // Each edit button's view id doubles as its state id.
        setSelectedState(v.getId(),true);
    }

    /**
     * Selecting the current button again returns at once, so no duplicate child transaction is
     * committed; on the first call (-1) nothing is deselected.
     */
    private void setSelectedState(int buttonId, boolean animate) {
            if (lastSelectedButtonId != -1) {
                if (lastSelectedButtonId == buttonId) {
                    return;
                }
                getActivity().findViewById(lastSelectedButtonId).setSelected(false);
            }

            getActivity().findViewById(buttonId).setSelected(true);

        lastSelectedButtonId = buttonId;
        setEditFragment(buttonId);
    }

    /**
     * Replaces the child editor; each switch goes on the back stack under the button id as its
     * name.
     */
    private void setEditFragment(int buttonStateId) {
        Class fragmentClass = null;
        switch (buttonStateId) {
            case R.id.edit_button_select_resize:
                fragmentClass = ResizePhotoFragment.class;
                break;

            case R.id.edit_button_select_hair:
                fragmentClass = SelectStickerHeadFragment.class;
                break;

            case R.id.edit_button_select_color:
                fragmentClass = EditPhotoColorsFragment.class;
                break;

            default:
                break;
        }

        // The factory comes from injection; without it the switch fails with a RuntimeException.
        if (stickerFragmentFactory != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            Fragment fragment = stickerFragmentFactory.newInstance(fragmentClass);
            // Children that handle navigation share this fragment's navigation controller.
            if (fragment instanceof NavigationFragment) {
                ((NavigationFragment) fragment).setNavigationController(getNavigationController());
            }
            fragmentTransaction.replace(R.id.edit_photo_fragment_container, fragment);
            fragmentTransaction.addToBackStack(String.valueOf(buttonStateId));
            fragmentTransaction.commit();
        } else {
            throw new RuntimeException("cannot access boarding_login fragment factory");
        }
    }

    @Override
    public void onManipulationStart() {
        // Background redraw stays blocked for the whole gesture.
        blockActivityBackgroundRedraw(true);
    }

    @Override
    public void onManipulationFinish() {
        blockActivityBackgroundRedraw(false);
    }

    /**
     * Becoming ready applies the last queued cache mode once and then clears it.
     */
    private void setViewsReady(boolean ready) {
        viewsReady = ready;
        if (ready && pendingCacheMode != -1) {
            setStickerLayersCacheMode(pendingCacheMode);
            pendingCacheMode = -1;
        }
    }

    /**
     * Before the views are ready, only the latest requested mode is remembered; after that, a mode
     * equal to the last applied one is ignored, so the groups change only on a real switch.
     */
    private void setStickerLayersCacheMode(int mode) {
        if (!viewsReady) {
            pendingCacheMode = mode;
        } else if (mode != lastCacheMode) {
            lastCacheMode = mode;


            SelectiveCacheFrameLayout cachceFarmeLayout = (SelectiveCacheFrameLayout) getActivity().findViewById(R.id.edit_sticker_container);
            // Photo mode: border, shirt, gallery, background and overlay form the first group, and
            // the static picture the second. Head mode: the gallery leaves both groups, and the
            // user picture and background join the static picture in the second.
            if(mode == CACHE_MODE_PHOTO_MANIPULATION) {
                cachceFarmeLayout.setChildrenCacheGroups(
                        new int[] {R.id.edit_sticker_border, R.id.edit_sticker_tshirt, R.id.edit_sticker_head_gallery, R.id.edit_sticker_background, R.id.edit_sticker_overlay},
                        new int[] {R.id.edit_sticker_user_picture_static}
                );
            } else if (mode == CACHE_MODE_SELECT_HEAD) {
                cachceFarmeLayout.setChildrenCacheGroups(
                        new int[] {R.id.edit_sticker_border, R.id.edit_sticker_tshirt, R.id.edit_sticker_overlay},
                        new int[] {R.id.edit_sticker_user_picture, R.id.edit_sticker_user_picture_static, R.id.edit_sticker_background}
                );
            }
        }
    }

    /**
     * Runs only after some button was selected, since before that no child editor has been added.
     */
    private void removeCurrentFragment() {
        if (lastSelectedButtonId != -1) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(getChildFragmentManager().findFragmentById(R.id.edit_photo_fragment_container));
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onNextClick() {
        // Next first moves on to the next editor; only from the last one (color) does it remove
        // the editor and create the sticker.
        if (!selectState(1)) {
            removeCurrentFragment();
            dispatchCreateStickerAndSwitchNext();
        }
    }

    /**
     * The model's photo transformation is updated before the message goes out; the Runnable in
     * message.obj later calls StickerFragment's onNextClick directly, bypassing this override and
     * its editor stepping.
     */
    private void dispatchCreateStickerAndSwitchNext() {
        Message message = Message.obtain();
        message.what = R.id.login_message_create_sticker;
        updateStickerCreationModel();
        message.obj = new Runnable() {
            @Override
            public void run() {
                EditStickerFragment.super.onNextClick();

            }
        };
        dispatchActivityMessage(message);
    }

    private void updateStickerCreationModel() {
        getModel().getStickerCreationModel().setPhotoTransformation(getActualPhotoTransformation());
    }


    /**
     * Maps the original photo into sticker pixels: preScale by view bitmap width over photo width,
     * then the gesture matrix, then postScale by sticker width over container width. Example: a
     * 1200 px photo shown at 600 px gives 0.5; a 1080 px sticker over a 540 px container gives 2.
     */
    @NotNull
    private Matrix getActualPhotoTransformation() {
        Matrix photoViewTransform = photoEditor.getCurrentTransformation();
        Matrix photoTransform = new Matrix();
        // Copied so the scaling below leaves the editor's own matrix unchanged.
        photoTransform.set(photoViewTransform);
        ImageView userPicImage = (ImageView) getActivity().findViewById(R.id.edit_sticker_user_picture);
        Bitmap viewPic = ((BitmapDrawable) userPicImage.getDrawable()).getBitmap();
        Bitmap actualPic = getModel().getStickerCreationModel().getPhoto();
        float scalePicToView = (float) viewPic.getWidth() / actualPic.getWidth();
        // The ratio is zero only for a zero-width view bitmap; the gesture matrix is then returned
        // without either scale.
        if (scalePicToView != 0f) {
            photoTransform.preScale(scalePicToView, scalePicToView);
            stickerScreenWidth = View.MeasureSpec.getSize(getActivity().findViewById(R.id.edit_sticker_container).getLayoutParams().width);
            stickerWidth = Config.getStickerWidth(getActivity());
            screenToStickerScale = (float)stickerWidth/stickerScreenWidth;
            photoTransform.postScale(screenToStickerScale, screenToStickerScale);
        }
        return photoTransform;
    }


    @Override
    protected void onBackClick() {
        // Back first steps to the previous editor; only from the first one does it leave through
        // super.onBackClick.
        if (!selectState(-1)) {
            super.onBackClick();
        }
    }

    /**
     * Moves offsetIndex steps through STATE_SEQUENCE and returns false when the target falls
     * outside it. Example: from hair (1), +1 selects color (2); from color, +1 gives 3 and returns
     * false; from resize, -1 gives -1 and returns false.
     */
    private boolean selectState(int offsetIndex) {
        boolean stateSelected = true;
        int currentStateIndex = ArrayUtil.indexOf(STATE_SEQUENCE, lastSelectedButtonId);
        int targetIndex = currentStateIndex + offsetIndex;

        if (targetIndex >= 0 && targetIndex < STATE_SEQUENCE.length) {
            setSelectedState(STATE_SEQUENCE[targetIndex], true);
        } else {
            stateSelected = false;
        }

        return stateSelected;
    }



    private void blockActivityBackgroundRedraw(boolean block) {
        skipActivityBgrRedraw = block;
    }

    private void hackActivityBackground() {
        ViewGroup mainView = getFragmentContainer();
        // the background replacement is switched off by this always-false condition
        if ("do not hack".length() <= 0 && mainView.getBackground() != null && mainView.getBackground() instanceof BitmapDrawable) {
            activityBackground = (BitmapDrawable) mainView.getBackground();
            mainView.setBackgroundDrawable(new BitmapSometimesDrawable(activityBackground.getBitmap()));
        }

    }

    /**
     * Puts the original drawable back and clears the reference, so a second call does nothing.
     */
    private void unhackActivityBackground() {
        if (activityBackground != null) {
            View mainView = getFragmentContainer();
            mainView.setBackgroundDrawable(activityBackground);
            activityBackground = null;
        }
    }

    /**
     * Background drawable that skips its own drawing while skipActivityBgrRedraw is true.
     */
    private class BitmapSometimesDrawable extends BitmapDrawable {

        public BitmapSometimesDrawable(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void draw(Canvas canvas) {
            if (!skipActivityBgrRedraw) {
                super.draw(canvas);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before the view goes away.
        cleanupListeners(getContainerView());

        final ViewGroup containerView = getContainerView();
        // Cancels the pending ready task so it cannot run for a view that is gone; viewsReady
        // itself is not reset here.
        containerView.removeCallbacks(viewsReadyTask);
        // Bitmap cleanup waits until the container is detached from the window, so nothing is
        // recycled while it may still be drawn.
        LayoutUtil.addDetachedFromWindowCallback(containerView, new Runnable() {
            @Override
            public void run() {
                Bitmap userPic = null;
                ImageView userPictureView = (ImageView) containerView.findViewById(R.id.edit_sticker_user_picture);
                if (userPictureView != null) {
                    // The bitmap is read before any drawable is cleared.
                    userPic = userPictureView.getDrawable() != null && userPictureView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) userPictureView.getDrawable()).getBitmap() : null;
                }

                ImageView userPicStatic = (ImageView) containerView.findViewById(R.id.edit_sticker_user_picture_static);
                if (userPicStatic != null) {
                    userPicStatic.setImageDrawable(null);
                }

                // Recycles the displayed bitmap only when it is not the model's photo, such as the
                // downscaled copy made in initUserPicture, so the model photo stays usable; the
                // view's drawable is cleared first.
                if (getModel() != null && getModel().getStickerCreationModel() != null && userPic != null && !userPic.isRecycled() && !userPic.equals(getModel().getStickerCreationModel().getPhoto())) {
                    userPictureView.setImageDrawable(null);
                    userPic.recycle();
                }
            }
        });

        super.onDestroyView();
    }


}
