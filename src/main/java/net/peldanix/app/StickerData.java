/*
 * Carries the details of one sticker between screens as a Parcelable, stored under
 * INTENT_EXTRA_KEY. The constructor is private, so instances are built by fromModel or fromUser,
 * or are rebuilt by CREATOR. CREATOR reads the fields in exactly the order that writeToParcel
 * writes them. The bitmap is not written, so it is null on the receiving side.
 */
package net.peldanix.app;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import net.peldanix.app.sticker.create.StickerModel;
import net.peldanix.model.User;

import org.jetbrains.annotations.NotNull;

/* sent between activities by intent */
public class StickerData implements Parcelable {

    /**
     * The fully qualified class name serves as the extra key.
     */
    public static final String INTENT_EXTRA_KEY = StickerData.class.getName();

    private String stickerFilePath;
    private String friendEmail;
    private String remoteStickerName;

    /**
     * -1 means no id was set; fromUser leaves a zero or negative user team id as -1.
     */
    private int localTeamId = -1;
    private int internationalTeamId = -1;
    private int competitionId = -1;

    private String userName;
    private String stickerFileName;
    /**
     * Defaults to an own sticker; the friend flag is stored only as the inverse of this field.
     */
    private boolean ownSticker = true;
    private boolean uploaded = false;
    private boolean shareOnFb = false;
    private String teamName;
    /**
     * writeToParcel does not write the bitmap, so a copy rebuilt from a parcel has sticker null.
     */
    private transient Bitmap sticker;

    private StickerData() {}

    public boolean isShareOnFb() {
        return shareOnFb;
    }

    public void setShareOnFb(boolean shareOnFb) {
        this.shareOnFb = shareOnFb;
    }

    public String getRemoteStickerName() {
        return remoteStickerName;
    }

    public void setRemoteStickerName(String remoteStickerName) {
        this.remoteStickerName = remoteStickerName;
    }

    public Bitmap getSticker() {
        return sticker;
    }

    public void setSticker(Bitmap sticker) {
        this.sticker = sticker;
    }

    public static String getIntentExtraKey() {
        return INTENT_EXTRA_KEY;
    }

    public String getStickerFileName() {

        return stickerFileName;
    }

    public void setStickerFileName(String stickerFileName) {
        this.stickerFileName = stickerFileName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStickerFilePath() {
        return stickerFilePath;
    }

    public void setStickerFilePath(String stickerFilePath) {
        this.stickerFilePath = stickerFilePath;
    }

    public int getInternationalTeamId() {
        return internationalTeamId;
    }

    public void setInternationalTeamId(int pInternationalTeamId) {
        this.internationalTeamId = pInternationalTeamId;
    }

    public int getLocalTeamId() {
        return localTeamId;
    }

    public void setLocalTeamId(int pLocalTeamId) {
        this.localTeamId = pLocalTeamId;
    }

    public String getFriendEmail() {
        return friendEmail;
    }

    public void setFriendEmail(String friendEmail) {
        this.friendEmail = friendEmail;
    }

    public int getCompetitionId() {
        return competitionId;
    }

    public void setCompetitionId(int competitionId) {
        this.competitionId = competitionId;
    }

    public boolean isOwnSticker() {
        return ownSticker;
    }

    public void setOwnSticker(boolean ownSticker) {
        this.ownSticker = ownSticker;
    }

    public boolean isFriendsSticker() {
        // Derived, not stored: true exactly when ownSticker is false.
        return !isOwnSticker();
    }

    public void setFriendsSticker(boolean friendsSticker) {
        // Stores the inverse, so setFriendsSticker(true) sets ownSticker to false.
        this.setOwnSticker(!friendsSticker);
    }

    @Override
    public int describeContents() {
        return 1;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        parcel.writeString(stickerFilePath);
        parcel.writeString(friendEmail);
        parcel.writeInt(localTeamId);
        parcel.writeInt(internationalTeamId);
        parcel.writeInt(competitionId);
        parcel.writeString(userName);
        parcel.writeString(stickerFileName);
        // Booleans travel as ints 1 or 0, and the reader treats only 1 as true.
        parcel.writeInt(ownSticker ? 1 : 0);
        parcel.writeString(remoteStickerName);
        parcel.writeInt(uploaded ? 1 : 0);
        parcel.writeInt(shareOnFb ? 1 : 0);
        parcel.writeString(teamName);
    }

    /**
     * Must mirror writeToParcel field for field: adding or reordering a write without the matching
     * read shifts every later value, so for example an int would be read where a string was
     * written.
     */
    private void readFromParcel(@NotNull Parcel parcel) {
        stickerFilePath = parcel.readString();
        friendEmail = parcel.readString();
        localTeamId = parcel.readInt();
        internationalTeamId = parcel.readInt();
        competitionId = parcel.readInt();
        userName = parcel.readString();
        stickerFileName = parcel.readString();
        ownSticker = parcel.readInt() == 1;
        remoteStickerName = parcel.readString();
        uploaded = parcel.readInt() == 1;
        shareOnFb = parcel.readInt() == 1;
        teamName = parcel.readString();
    }

    public static final Creator<StickerData> CREATOR = new Creator<StickerData>() {
        @Override
        public StickerData createFromParcel(@NotNull Parcel parcel) {
            // Uses the private constructor, so defaults apply until readFromParcel overwrites
            // every parcelled field.
            StickerData sd = new StickerData();
            sd.readFromParcel(parcel);
            return sd;
        }

        @NotNull
        @Override
        public StickerData[] newArray(int size) {
            return new StickerData[size];
        }
    };


    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    @NotNull
    public static StickerData fromModel(@NotNull StickerModel model) {
        // Same as fromModel(model, false), so the bitmap is not copied.
        return StickerData.fromModel(model, false);
    }

    @NotNull
    public static StickerData fromModel(@NotNull StickerModel model, boolean setSticker) {
        StickerData stickerData = new StickerData();
        // The file path, file name and optional bitmap all come from the model's sticker creation
        // model.
        stickerData.setStickerFilePath(model.getStickerCreationModel().getStickerFilePath());
        stickerData.setLocalTeamId(model.getClubTeamId());
        stickerData.setInternationalTeamId(model.getTeamId());
        stickerData.setCompetitionId(model.getCompetitionId());
        stickerData.setFriendEmail(model.getUserEmail());
        stickerData.setUserName(model.getUserName());
        // Goes through setFriendsSticker, which stores the inverse into ownSticker.
        stickerData.setFriendsSticker(model.isFriendsSticker());
        stickerData.setStickerFileName(model.getStickerCreationModel().getStickerFileName());
        if (setSticker) {
            stickerData.setSticker(model.getStickerCreationModel().getSticker());
        }
        stickerData.setRemoteStickerName(model.getRemoteStickerName());
        stickerData.setShareOnFb(model.isShareOnFB());
        // A model without a user team leaves teamName null instead of dereferencing it.
        stickerData.setTeamName(model.getUserTeam() == null ? null : model.getUserTeam().getTeamName());
        return stickerData;
    }

    @NotNull
    public static StickerData fromUser(@NotNull User user) {
        StickerData stickerData = new StickerData();
        // The user's first name, not the display name, becomes userName.
        stickerData.setUserName(user.getFirstName());
        // Only positive ids are copied; team 0 leaves internationalTeamId at -1.
        if (user.getTeamId() > 0) {
            stickerData.setInternationalTeamId(user.getTeamId());
        }
        stickerData.setStickerFileName(user.getStickerName());
        // The same sticker name fills both the file name and the remote name; the file path,
        // email, local team and competition stay unset.
        stickerData.setRemoteStickerName(user.getStickerName());
        stickerData.setTeamName(user.getTeamName());
        return stickerData;
    }
}
