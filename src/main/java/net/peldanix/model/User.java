/*
 * Plain data holder for a user record that Gson fills from the web service's JSON, with each field
 * bound to its key by @SerializedName. Apart from setUsername, the class has only getters, so
 * values are read after deserialization and not changed. Dates are decoded by whichever Gson
 * instance parses the record; through GsonRequest, that is its DateDeserializer. Nested Team,
 * Boss, SelectedCompetition and SelectedCountry values are filled in the same Gson pass.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class User {

    @SerializedName("U_ID")
    private int userId;
    @SerializedName("U_GUID")
    private String userGuid;
    @SerializedName("Username")
    private String username;
    @SerializedName("Password")
    private String password;
    @SerializedName("Firstname")
    private String firstName;
    @SerializedName("Lastname")
    private String lastName;
    @SerializedName("Clue")
    private String clue;
    @SerializedName("Gender")
    private String gender;
    /**
     * DOB, LastLogin and CreateDate become Date objects; with GsonRequest's Gson, a value matching
     * none of its three text layouts fails the whole parse.
     */
    @SerializedName("DOB")
    private Date dateOfBirth;
    @SerializedName("Email")
    private String email;
    @SerializedName("CountryCode")
    private String countryCode;
    @SerializedName("Mobile")
    private String mobile;
    @SerializedName("LoginCount")
    private int loginCount;
    @SerializedName("LastLogin")
    private Date lastLogin;
    @SerializedName("CreateDate")
    private Date createDate;
    @SerializedName("Academy")
    private boolean academy;
    @SerializedName("Enterprise")
    private boolean enterprise;
    @SerializedName("Spare1")
    private String spare1;
    @SerializedName("Spare2")
    private String spare2;
    @SerializedName("Spare3")
    private String spare3;
    /**
     * The JSON key IntlTeam lands in initialTeam, as IntlStickerName and IntlTeamId do below, so
     * match server data by key, not by field name.
     */
    @SerializedName("IntlTeam")
    private String initialTeam;
    @SerializedName("IntlStickerName")
    private String initialStickerName;
    @SerializedName("IntlTeamId")
    private int initialTeamId;
    @SerializedName("FirstTeamId")
    private int firstTeamId;
    @SerializedName("DeviceToken")
    private String deviceToken;
    @SerializedName("DeviceType")
    private int deviceType;
    @SerializedName("Language")
    private String language;
    @SerializedName("Locale")
    private String locale;
    /**
     * Kept as a String whatever the server sends, since Gson turns a JSON number or boolean into
     * its text for a String field.
     */
    @SerializedName("returnJson")
    private String returnJson;
    @SerializedName("FacebookUsername")
    private String facebookUsername;

    @SerializedName("StickerName")
    private String stickerName;
    /**
     * TeamsInfo decodes into a single Team object, not a list, despite the plural key.
     */
    @SerializedName("TeamsInfo")
    private Team teams;

    @SerializedName("sys_ProcessStatus")
    private String processStatus;

    @SerializedName("T_ID")
    private int teamId;
    @SerializedName("TeamName")
    private String teamName;

    @SerializedName("lang_id")
    private String langId;

    @SerializedName("NameOnSticker")
    private String nameOnSticker;
    @SerializedName("MaxFriends")
    private int maxFriends;
    @SerializedName("FriendCount")
    private int friendCount;
    @SerializedName("friendRecommendationCount")
    private int friendRecommendationCount;
    @SerializedName("friendRequestCount")
    private int friendRequestCount;

    private Boss boss;

    @SerializedName("stickerCreationShown")
    private boolean stickerCreationShown;

    @SerializedName("firstTeam")
    private Team firstTeam;

    /**
     * The key is selectedComps, not the field name; a missing key leaves the list null, not empty.
     */
    @SerializedName("selectedComps")
    private List<SelectedCompetition> selectedCompetitions;
    @SerializedName("selectedCountries")
    private List<SelectedCountry> selectedCountries;
    @SerializedName("HasSticker")
    private boolean hasSticker;

    @SerializedName("statusValue")
    private int statusValue;
    @SerializedName("statusMessage")
    private String statusMessage;
    @SerializedName("Token")
    private String token;

    public void setUsername(String username) {
        this.username = username;
    }

    public int getFriendRecommendationCount() {
        return friendRecommendationCount;
    }

    public int getFriendRequestCount() {
        return friendRequestCount;
    }

    public Boss getBoss() {
        return boss;
    }

    public int getStatusValue() {
        return statusValue;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Builds a partial user with only id, GUID and language id set; every other field keeps its
     * default of null, 0 or false, so getDisplayName on such a user returns "null null".
     */
    public User(int userId, String userGuid, String langId) {

        this.userGuid = userGuid;
        this.userId = userId;
        this.langId = langId;
    }

    public boolean isStickerCreationShown() {
        return stickerCreationShown;
    }

    /**
     * Gson uses this no-argument constructor when it creates instances, so fields start at their
     * defaults and only keys present in the JSON overwrite them.
     */
    public User(){}

    public Team getFirstTeam() {
        return firstTeam;
    }

    public String getInitialTeam() {
        return initialTeam;
    }

    public List<SelectedCompetition> getSelectedCompetitions() {
        return selectedCompetitions;
    }

    public List<SelectedCountry> getSelectedCountries() {
        return selectedCountries;
    }

    public int getFirstTeamId() {
        return firstTeamId;
    }

    public int getInitialTeamId() {
        return initialTeamId;
    }

    public String getInitialStickerName() {
        return initialStickerName;
    }

    public String getLanguage() {
        return language;
    }

    public String getLocale() {
        return locale;
    }

    public String getReturnJson() {
        return returnJson;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * isHasSticker and getHasSticker return the same field, as isAcademy and getAcademy do.
     */
    public boolean isHasSticker() {
        return hasSticker;
    }

    public boolean isAcademy() {
        return academy;
    }

    public String getSpare2() {
        return spare2;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getFacebookUsername() {
        return facebookUsername;
    }

    public Date getLastLogin() {
        return lastLogin;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getSpare1() {
        return spare1;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPassword() {
        return password;
    }

    public String getClue() {
        return clue;
    }

    public String getGender() {
        return gender;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Widens the int field to long; UserModel.setMe compares users by this value.
     */
    public long getUserId() {
        return userId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getUsername() {
        return username;
    }

    public @NotNull
    String getDisplayName() {
        // Concatenation turns a null part into the text "null", which keeps the @NotNull promise:
        // firstName "X" with lastName null gives "X null".
        return firstName + " " + lastName;
    }

    public String getToken() {
        return token;
    }

    public String getSpare3() {
        return spare3;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public String getStickerName() {
        return stickerName;
    }

    public boolean getHasSticker() {
        return hasSticker;
    }

    public boolean getAcademy() {
        return academy;
    }

    public boolean isEnterprise() {
        return enterprise;
    }

    public String getProcessStatus() {
        return processStatus;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public Team getTeams() {
        return teams;
    }

    public String getNameOnSticker() {
        return nameOnSticker;
    }

    public int getMaxFriends() {
        return maxFriends;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public String getLangId() {
        return langId;
    }
}
