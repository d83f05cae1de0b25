/*
 * Holds the sign-in and onboarding state that the boarding screens share: flags, Facebook data,
 * the stored User and the sticker being built. It is an Observable, but only setSticker and
 * setStickerData notify observers, each passing one of the two string keys below so observers can
 * tell which field changed. hasSticker and hasLoggedIn combine a local flag with the stored User.
 * dispose recycles the sticker bitmap and clears the creation result.
 */
package net.peldanix.app.boarding;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.Observable;

import net.peldanix.app.StickerData;
import net.peldanix.model.User;
import net.peldanix.support.Disposable;

import org.jetbrains.annotations.Nullable;

public class BoardingModel extends Observable implements Disposable {

    /**
     * Passed to notifyObservers by setSticker; the next key is passed by setStickerData.
     */
    public static final String DATA_STICKER_CHANGED = "stkr";
    public static final String DATA_STICKER_DATA_CHANGED = "stkrdta";
    /**
     * Determines whether or not the activity should save the state for the next run.
     */
    private transient boolean needsSaving = true;
    /**
     * whether or not the user just signed up
     */
    private boolean newUser;
    /**
     * Determines whether the user has seen the walkthrough
     */
    private boolean seenWalkthrough;
    private boolean fetchingFbFriends;
    private GraphUser facebookData;
    private String[] facebookFriendIds;
    private User faUser;
    private StickerData stickerData;

    /**
     * the picture selected by the user for the creation of a sticker
     */
    @Nullable
    private Bitmap sticker;
    @Nullable
    private Bundle stickerCreationResult;

    private boolean hasSticker;

    private boolean hasLoggedIn;


    public boolean needsSaving() {
        return needsSaving;
    }

    public void setNeedsSaving(boolean needsSaving) {
        this.needsSaving = needsSaving;
    }


    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }


    public boolean isSeenWalkthrough() {
        return seenWalkthrough;
    }

    public void setSeenWalkthrough(boolean seenWalkthrough) {
        this.seenWalkthrough = seenWalkthrough;
    }

    public boolean isFetchingFbFriends() {
        return fetchingFbFriends;
    }

    public void setFetchingFbFriends(boolean fetchingFbFriends) {
        this.fetchingFbFriends = fetchingFbFriends;
    }

    public String[] getFacebookFriendIds() {
        return facebookFriendIds;
    }

    public void setFacebookFriendIds(String[] facebookFriendIds) {
        this.facebookFriendIds = facebookFriendIds;
    }

    @Nullable
    public Bitmap getSticker() {
        return sticker;
    }

    public void setSticker(@Nullable Bitmap sticker) {
        this.sticker = sticker;
        // Observable.notifyObservers does nothing unless setChanged was called first, and it
        // clears the changed flag after notifying, so each setter call notifies observers exactly
        // once.
        setChanged();
        notifyObservers(DATA_STICKER_CHANGED);
    }

    public User getFaUser() {
        return faUser;
    }

    public void setFaUser(User faUser) {
        this.faUser = faUser;
    }

    public StickerData getStickerData() {
        return stickerData;
    }

    public void setStickerData(StickerData stickerData) {
        this.stickerData = stickerData;
        setChanged();
        notifyObservers(DATA_STICKER_DATA_CHANGED);
    }

    public GraphUser getFacebookData() {
        return facebookData;
    }

    public void setFacebookData(GraphUser facebookData) {
        this.facebookData = facebookData;
    }

    @Nullable
    public Bundle getStickerCreationResult() {
        return stickerCreationResult;
    }

    public void setStickerCreationResult(@Nullable Bundle stickerCreationResult) {
        this.stickerCreationResult = stickerCreationResult;
    }

    public void setHasSticker(boolean hasSticker) {
        this.hasSticker = hasSticker;
    }

    public boolean hasSticker() {
        // && binds tighter than ||, so the result is the local flag or the stored user's flag. For
        // example, a local false with a stored User whose getHasSticker is true gives true; with
        // no User, only the local flag counts.
        return hasSticker || getFaUser() != null && getFaUser().getHasSticker();
    }

    public void setHasLoggedIn(boolean loggedIn) {
        this.hasLoggedIn = loggedIn;
    }

    public boolean hasLoggedIn() {
        // Storing any User counts as logged in, so setHasLoggedIn(false) cannot make this false
        // while faUser is non-null.
        return hasLoggedIn || getFaUser() != null;
    }

    @Override
    public void dispose() {
        // Observers are removed only inside this branch, so with no sticker bitmap they stay
        // registered. The recycled bitmap frees its pixel memory and must not be drawn again,
        // which is why the field is nulled.
        if (sticker != null) {
            sticker.recycle();
            deleteObservers();
            sticker = null;
        }
        // Cleared whether or not a sticker bitmap existed.
        stickerCreationResult = null;
    }
}
