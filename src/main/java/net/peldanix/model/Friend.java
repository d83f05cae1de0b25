/*
 * Holds one friend-link record that Gson fills from JSON, with each @SerializedName key choosing
 * the property for its field. There are no setters or constructor, so values come only from
 * deserialization or reflection. The record carries three name sets prefixed U_, F_ and S_ with
 * their sticker flags, plus two team ids, a status and a creation date, and each getter returns
 * its field unchanged. Two methods do not read a field directly: they build relative sticker image
 * paths from the stored sticker names.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class Friend {

    @SerializedName("returnJson")
    private int returnJson;
    @SerializedName("FacebookID")
    private String facebookId;
    @SerializedName("U_ID")
    private int userId;
    @SerializedName("Teams")
    private UserTeamsData teams;
    @SerializedName("UF_ID")
    private int userFriendId;
    @SerializedName("U_Firstname")
    private String userFirstname;
    @SerializedName("U_FirstTeamId")
    private int userFirstTeamId;
    @SerializedName("U_FirstTeamName")
    private String userFirstTeamName;
    @SerializedName("U_Lastname")
    private String userLastname;
    @SerializedName("U_Username")
    private String userUserName;
    @SerializedName("U_Stickername")
    private String userStickerName;
    /**
     * The boolean sticker flags and int ids are primitives, so a key missing from the JSON leaves
     * false or 0, which cannot be told apart from a sent false or 0.
     */
    @SerializedName("U_HasSticker")
    private boolean ifUserHasSticker;
    @SerializedName("F_Firstname")
    private String friendFirstname;
    @SerializedName("F_FirstTeamId")
    private int friendFirstTeamId;
    @SerializedName("F_FirstTeamName")
    private String friendFirstTeamName;
    @SerializedName("F_Username")
    private String friendUserName;
    @SerializedName("F_Lastname")
    private String friendLastname;
    @SerializedName("F_Stickername")
    private String friendStickerName;
    @SerializedName("F_HasSticker")
    private boolean ifFriendHasSticker;
    @SerializedName("S_Firstname")
    private String sFirstName;
    @SerializedName("S_Lastname")
    private String sLastName;
    @SerializedName("S_Stickername")
    private String sStickerName;
    @SerializedName("S_HasSticker")
    private boolean sHasSticker;
    /**
     * fuId and iuId are bound to keys F_U_ID and I_U_ID.
     */
    @SerializedName("F_U_ID")
    private int fuId;
    @SerializedName("I_U_ID")
    private int iuId;
    @SerializedName("Status")
    private String status;
    @SerializedName("CreateDate")
    private Date createDate;
    @SerializedName("sys_ProcessStatus")
    private String processStatus;

    public int getReturnJson() {
        return returnJson;
    }

    public int getUserId() {
        return userId;
    }

    public UserTeamsData getTeams() {
        return teams;
    }

    public int getUserFriendId() {
        return userFriendId;
    }

    public int getUserFirstTeamId() {
        return userFirstTeamId;
    }

    public String getUserFirstTeamName() {
        return userFirstTeamName;
    }

    public String getUserUserName() {
        return userUserName;
    }

    public int getFriendFirstTeamId() {
        return friendFirstTeamId;
    }

    public String getFriendFirstTeamName() {
        return friendFirstTeamName;
    }

    public String getFriendUserName() {
        return friendUserName;
    }

    /**
     * Reads the same field as getIfUserHasSticker, so both accessors always return the same value.
     */
    public boolean isIfUserHasSticker() {
        return ifUserHasSticker;
    }

    /**
     * Reads the same field as getIfFriendHasSticker.
     */
    public boolean isIfFriendHasSticker() {
        return ifFriendHasSticker;
    }

    /**
     * Reads the same field as ifSHasSticker.
     */
    public boolean issHasSticker() {
        return sHasSticker;
    }

    public int getFuId() {
        return fuId;
    }

    public int getIuId() {
        return iuId;
    }

    public String getStatus() {
        return status;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getUserFirstname() {
        return userFirstname;
    }

    public String getUserLastname() {
        return userLastname;
    }

    public String getUserStickerName() {
        return userStickerName;
    }

    public boolean getIfUserHasSticker() {
        return ifUserHasSticker;
    }

    public String getFriendFirstname() {
        return friendFirstname;
    }

    public String getFriendLastname() {
        return friendLastname;
    }

    public String getFriendStickerName() {
        return friendStickerName;
    }

    public boolean getIfFriendHasSticker() {
        return ifFriendHasSticker;
    }

    public String getsFirstName() {
        return sFirstName;
    }

    public String getsLastName() {
        return sLastName;
    }

    public String getsStickerName() {
        return sStickerName;
    }

    public boolean ifSHasSticker() {
        return sHasSticker;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getProcessStatus() {
        return processStatus;
    }

    @NotNull
    public String getFriendStickerUri() {
        return "/wservices/assets/stickers/xl_" + friendStickerName + ".jpg";
    }

    /**
     * Uses the same pattern as getFriendStickerUri but reads userStickerName, so xyz gives
     * /wservices/assets/stickers/xl_xyz.jpg. The result carries no scheme or host.
     */
    @NotNull
    public String getUserStickerUri() {
        return "/wservices/assets/stickers/xl_" + userStickerName + ".jpg";
    }
}
