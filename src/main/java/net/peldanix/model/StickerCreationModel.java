/*
 * Collects the state of a sticker being built: file name and path, head and t-shirt resource ids,
 * and the photo with its transform and color values. It also keeps an overlay view, the rendered
 * sticker bitmaps and the camera preview size. Setters pass values straight through, except that
 * setPhoto recycles a replaced photo. dispose recycles every bitmap held and drops the overlay, so
 * the bitmap getters return null afterwards.
 */
package net.peldanix.model;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;

import net.peldanix.support.Disposable;

import org.jetbrains.annotations.Nullable;

public class StickerCreationModel implements Disposable {

	private String stickerFileName;
	private String stickerFilePath;

	/**
	 * -1 marks that no head resource has been chosen; tshirtResourceId uses the same value.
	 */
	private int headResourceId = -1;
	private Matrix photoTransformation;

	@Nullable
	private Bitmap photo;
	@Nullable
	private float[] photoColorTransform;
	@Nullable
	private View overlay;
	private int tshirtResourceId = -1;
	@Nullable
	private Bitmap sticker;
	@Nullable
	private Bitmap stickerTshirt;

	private Point cameraPreviewScreenSize;

	public String getStickerFileName() {
		return stickerFileName;
	}

	public void setStickerFileName(String stickerFileName) {
		this.stickerFileName = stickerFileName;
	}

	public String getStickerFilePath() {
		return stickerFilePath;
	}

	public void setStickerFilePath(String stickerFilePath) {
		this.stickerFilePath = stickerFilePath;
	}

	public int getHeadResourceId() {
		return headResourceId;
	}

	public void setHeadResourceId(int headResourceId) {
		this.headResourceId = headResourceId;
	}

	public Matrix getPhotoTransformation() {
		return photoTransformation;
	}

	public void setPhotoTransformation(Matrix photoTransformation) {
		this.photoTransformation = photoTransformation;
	}

	public @Nullable Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(@Nullable Bitmap photo) {
		// An old photo is recycled only when a different bitmap replaces it. Passing the same
		// bitmap again keeps it alive, and passing null recycles the old one and clears the field.
		if(this.photo != null && !this.photo.equals(photo)) {
			this.photo.recycle();
		}
		this.photo = photo;
	}

	public @Nullable float[] getPhotoColorTransform() {
		return photoColorTransform;
	}

	public void setPhotoColorTransform(@Nullable ColorMatrix photoColorTransform) {
		// A null ColorMatrix clears the stored values; otherwise the float array from getArray is
		// stored.
		this.photoColorTransform = photoColorTransform == null ? null : photoColorTransform.getArray();
	}

	public void setPhotoColorTransform(float[] matrix) {
		this.photoColorTransform = matrix;
	}

	public @Nullable View getOverlay() {
		return overlay;
	}

	public void setOverlay(@Nullable View overlay) {
		this.overlay = overlay;
	}

	public int getTshirtResourceId() {
		return tshirtResourceId;
	}

	public void setTshirtResourceId(int tshirtResourceId) {
		this.tshirtResourceId = tshirtResourceId;
	}

	public @Nullable Bitmap getSticker() {
		return sticker;
	}

	/**
	 * Unlike setPhoto, this setter does not recycle the bitmap it replaces; dispose is the only
	 * method here that recycles it.
	 */
	public void setSticker(@Nullable Bitmap sticker) {
		this.sticker = sticker;
	}

	public @Nullable Bitmap getStickerTshirt() {
		return stickerTshirt;
	}

	public void setStickerTshirt(@Nullable Bitmap stickerTshirt) {
		this.stickerTshirt = stickerTshirt;
	}

	public Point getCameraPreviewScreenSize() {
		return cameraPreviewScreenSize;
	}

	public void setCameraPreviewScreenSize(Point cameraPreviewScreenSize) {
		this.cameraPreviewScreenSize = cameraPreviewScreenSize;
	}

	@Override
	public void dispose() {
		if(photo != null) {
			photo.recycle();
			photo = null;
		}
		if(sticker != null) {
			sticker.recycle();
			sticker = null;
		}
		if(stickerTshirt != null) {
			stickerTshirt.recycle();
			stickerTshirt = null;
		}
		overlay = null;
	}
}
