package net.peldanix.app.sticker.create.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.app.sticker.create.views.FragmentViewsCache;
import net.peldanix.app.sticker.create.views.StickerLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Photo step of the sticker wizard: the photo comes from the camera app or the gallery, is shown in
 * a frame of the sticker's size, and goes into the model with the on-screen size EditStickerFragment
 * places it at.
 */
public class TakePhotoFragment extends StickerFragment implements View.OnClickListener {

    // Fragment request codes must fit in 16 bits; FragmentActivity routes the result back here.
    private static final int REQUEST_CODE_TAKE_PHOTO = 1;
    private static final int REQUEST_CODE_PICK_PHOTO = 2;

    /**
     * Must match the provider's authority in the manifest and res/xml/sticker_photo_paths.
     */
    private static final String PHOTO_FILE_AUTHORITY = "net.peldanix.stickerphoto";
    /**
     * One fixed file in this cache subdirectory holds every photo, from camera or gallery, until
     * it is decoded. The provider's paths file must expose this directory.
     */
    private static final String PHOTO_DIR = "sticker_photo";
    private static final String PHOTO_FILE_NAME = "photo.jpg";

    /**
     * The photo is decoded at the smallest power-of-two sample that keeps its longer side at least
     * this many pixels.
     */
    private static final int PHOTO_MIN_LONG_SIDE = 1280;

    @Inject
    FragmentViewsCache fragmentViewsCache;

    @Nullable
    public static View createView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_take_photo, container, false);
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = fragmentViewsCache.getFragmentView(TakePhotoFragment.class);
        return view != null ? view : createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The frame gets the size the edit step gives the sticker, so the preview matches it.
        StickerLayout.layoutSticker(view.findViewById(R.id.take_photo_frame), getActivity());

        ((TextView) view.findViewById(R.id.take_photo_header)).setText(getModel().isFriendsSticker()
                ? R.string.take_photo_header_friend : R.string.take_photo_header_own);
        view.findViewById(R.id.take_photo_camera_button).setOnClickListener(this);
        view.findViewById(R.id.take_photo_gallery_button).setOnClickListener(this);

        // Coming back to this step shows the photo taken before, which Next keeps.
        Bitmap photo = getModel().getStickerCreationModel().getPhoto();
        Point previewSize = getModel().getStickerCreationModel().getCameraPreviewScreenSize();
        // Both values are needed, because showPhoto places the photo using the saved size.
        if (photo != null && previewSize != null) {
            showPhoto(photo, previewSize);
        } else {
            ((ImageView) view.findViewById(R.id.take_photo_preview)).setImageDrawable(null);
            view.findViewById(R.id.take_photo_hint).setVisibility(View.VISIBLE);
            // Next stays off until a photo is shown.
            setNextButtonEnabled(false);
        }
    }

    @Override
    public void onClick(@NotNull View view) {
        switch (view.getId()) {
            case R.id.take_photo_camera_button:
                takePhoto();
                break;
            case R.id.take_photo_gallery_button:
                pickPhoto();
                break;
            default:
                break;
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes into the app's private cache through a FileProvider content URI,
        // and the write grant below is what allows it.
        Uri photoUri = FileProvider.getUriForFile(getActivity(), PHOTO_FILE_AUTHORITY, getPhotoFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startPhotoActivity(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image type is accepted. The chosen content is copied into the photo file before
        // decoding.
        intent.setType("image/*");
        startPhotoActivity(intent, REQUEST_CODE_PICK_PHOTO);
    }

    private void startPhotoActivity(@NotNull Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.take_photo_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture keeps the earlier photo and state.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
            // The camera wrote to the EXTRA_OUTPUT file, so data is not read. Camera apps often
            // return no data in that case.
            onPhotoFileReady();
        } else if (requestCode == REQUEST_CODE_PICK_PHOTO && data != null && data.getData() != null) {
            if (copyToPhotoFile(data.getData())) {
                onPhotoFileReady();
            } else {
                Toast.makeText(getActivity(), R.string.take_photo_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decodes the photo file into the model, with the screen size that makes the photo cover the
     * sticker frame, and moves on to the edit step.
     */
    private void onPhotoFileReady() {
        File photoFile = getPhotoFile();
        Bitmap photo = decodePhoto(photoFile);
        // The file is deleted whether or not it decoded. Every capture or copy writes it afresh.
        photoFile.delete();
        if (photo == null) {
            Toast.makeText(getActivity(), R.string.take_photo_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        ViewGroup.LayoutParams frame = getView().findViewById(R.id.take_photo_frame).getLayoutParams();
        // The larger factor makes the photo cover the frame in both directions. A 600x800 frame
        // and a 1280x960 photo give max(0.469, 0.833) = 0.833, so the preview is 1067x800, wider
        // than the frame.
        float scale = Math.max((float) frame.width / photo.getWidth(), (float) frame.height / photo.getHeight());
        Point previewSize = new Point(Math.round(photo.getWidth() * scale), Math.round(photo.getHeight() * scale));

        // The preview takes the new bitmap before the model recycles the previous photo.
        showPhoto(photo, previewSize);
        getModel().getStickerCreationModel().setPhoto(photo);
        getModel().getStickerCreationModel().setCameraPreviewScreenSize(previewSize);
        // The wizard moves on only once the model holds both the photo and its size.
        next(this);
    }

    /**
     * Places the photo as EditStickerFragment does: previewSize.y high, top-aligned and centred
     * horizontally in the frame.
     */
    private void showPhoto(@NotNull Bitmap photo, @NotNull Point previewSize) {
        View view = getView();
        int frameWidth = view.findViewById(R.id.take_photo_frame).getLayoutParams().width;
        // onPhotoFileReady scaled both sides by one factor, so the height alone recovers it. The
        // width agrees up to rounding.
        float scale = (float) previewSize.y / photo.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // A preview wider than the frame gets a negative x, which crops both sides evenly: (600 -
        // 1067) / 2 = -233.5 in the example above. With no y shift, the top edges stay aligned.
        matrix.postTranslate(0.5F * (frameWidth - previewSize.x), 0F);

        ImageView preview = (ImageView) view.findViewById(R.id.take_photo_preview);
        // setImageMatrix takes effect only with the MATRIX scale type.
        preview.setScaleType(ImageView.ScaleType.MATRIX);
        preview.setImageBitmap(photo);
        preview.setImageMatrix(matrix);
        view.findViewById(R.id.take_photo_hint).setVisibility(View.GONE);
        setNextButtonEnabled(true);
    }

    @NotNull
    private File getPhotoFile() {
        File dir = new File(getActivity().getCacheDir(), PHOTO_DIR);
        // The result is ignored, since false also means the directory already exists.
        dir.mkdirs();
        return new File(dir, PHOTO_FILE_NAME);
    }

    private boolean copyToPhotoFile(@NotNull Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getActivity().getContentResolver().openInputStream(uri);
            // A content provider may return null instead of throwing.
            if (in == null) {
                return false;
            }
            // This overwrites any earlier copy.
            out = new FileOutputStream(getPhotoFile());
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns null when the file is not an image. The EXIF orientation is applied, so the bitmap is
     * upright.
     */
    @Nullable
    private static Bitmap decodePhoto(@NotNull File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        decodeFile(file, options);
        // An unreadable or non-image file leaves a non-positive size.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // The sample doubles only while the long side stays at 1280 or more. For a 4000 px side,
        // 4000/2 = 2000 passes and 4000/4 = 1000 fails, so sample 2 decodes 2000 px. Sides under
        // 2560 decode at full size.
        while (longSide / (sampleSize * 2) >= PHOTO_MIN_LONG_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decodeFile(file, options);
        if (bitmap == null) {
            return null;
        }

        // BitmapFactory ignores the EXIF orientation, so the pixels are turned here. Rotating
        // after sampling keeps the work on the smaller bitmap.
        int rotation = getExifRotation(file);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may return the source itself, and recycling it then would destroy the
            // result.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    /**
     * Decodes through a stream, which, unlike BitmapFactory.decodeFile, also works under Robolectric.
     */
    @Nullable
    private static Bitmap decodeFile(@NotNull File file, @NotNull BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static int getExifRotation(@NotNull File file) {
        try {
            // A missing tag reads as normal. Flipped and transposed orientations also give 0, so
            // those photos are not turned.
            int orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable EXIF header means no rotation.
            return 0;
        }
    }

    @Override
    public void onDestroyView() {
        // The model may recycle this bitmap later, so the preview lets go of it.
        ImageView preview = (ImageView) getView().findViewById(R.id.take_photo_preview);
        preview.setImageDrawable(null);
        // Clearing the listeners drops the buttons' references to this fragment in case the view
        // outlives it.
        getView().findViewById(R.id.take_photo_camera_button).setOnClickListener(null);
        getView().findViewById(R.id.take_photo_gallery_button).setOnClickListener(null);
        super.onDestroyView();
    }
}
