/*
 * Holds one user's row in a weekly play table: name, user and team ids, team name, sticker, points
 * total, position and a boss flag. Gson can fill the fields from the annotated keys, or the
 * setters can, and the row identifies itself by its user id. Every field is a reference type, so a
 * missing key leaves null instead of 0 or false.
 */
package net.peldanix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import net.peldanix.support.GenericAdapter;

public class PlayTableResults implements GenericAdapter.Identifiable {

    @Expose
    @SerializedName("Username")
    private String username;
    @Expose
    @SerializedName("U_ID")
    private Integer uID;
    @Expose
    @SerializedName("Week_Number")
    private Integer weekNumber;
    @Expose
    @SerializedName("PointsTotal")
    private Integer pointsTotal;
    @Expose
    @SerializedName("StickerName")
    private String stickerName;
    @Expose
    @SerializedName("T_ID")
    private Integer tID;
    @Expose
    @SerializedName("TeamName")
    private String teamName;
    @Expose
    @SerializedName("Position")
    private Integer position;
    @Expose
    private Boolean isTheBoss;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getUID() {
        return uID;
    }

    public void setUID(Integer uID) {
        this.uID = uID;
    }

    public Integer getWeekNumber() {
        return weekNumber;
    }

    public void setWeekNumber(Integer weekNumber) {
        this.weekNumber = weekNumber;
    }

    public Integer getPointsTotal() {
        return pointsTotal;
    }

    public void setPointsTotal(Integer pointsTotal) {
        this.pointsTotal = pointsTotal;
    }

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public Integer getTID() {
        return tID;
    }

    public void setTID(Integer tID) {
        this.tID = tID;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public Boolean getIsTheBoss() {
        return isTheBoss;
    }

    public void setIsTheBoss(Boolean isTheBoss) {
        this.isTheBoss = isTheBoss;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * Unboxes uID and widens it to long, so a U_ID of 42 gives 42. A null uID throws a
     * NullPointerException, so a row built through setters needs setUID before getId is called.
     */
    @Override
    public long getId() {
        return getUID();
    }
}
