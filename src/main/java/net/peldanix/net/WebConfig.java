/*
 * Holds the service host, the relative service paths and the URL templates whose {NAME}
 * placeholders are filled from request parameters. It also holds the parameter names that match
 * those placeholders. Paths are relative to HOST, except GET_IMAGE_FOR_CHAT, which already
 * includes it.
 */
package net.peldanix.net;

public class WebConfig {

    public static final String HOST = "https://ws.app-backend.example";

    public static final String SERVICES_PATH = "/wservices28";
    public static final String FAM_SERVICE = SERVICES_PATH + "/FAMServices.asmx";
    /**
     * Ends in "?" so query parameters can be appended directly.
     */
    public static final String PRE_UPLOAD_STICKER_SERVICE = SERVICES_PATH + "/PostToMePreLogin.aspx?";
    public static final String UPLOAD_STICKER_SERVICE = SERVICES_PATH +
            "/PostToMeAndroid.aspx?U_ID={U_ID}&U_GUID={U_GUID}&Team_ID={Team_ID}&Comp_Id={Comp_Id}&intTeam_id={intTeam_id}&nameonsticker={nameonsticker}&returnJson=3";
    /**
     * This template spells the competition key Comp_ID, matching PARAM_NAME_COMPETITION_ID, while
     * UPLOAD_STICKER_SERVICE uses Comp_Id, matching PARAM_POST_TO_ME_COMPETITION_ID; pick the
     * constant whose case matches the template.
     */
    public static final String UPLOAD_FRIENDS_STICKER_SERVICE = "/wservices28/PostToMeFriendSticker.aspx?U_ID={U_ID}&U_GUID={U_GUID}&Team_ID={Team_ID}&Comp_ID={Comp_ID}&EmailAddresses={EmailAddresses}&returnJson=3";
    public static final String FRIENDS_STICKER_FILE_NAME_TEMPLATE = "{U_ID}_{EmailAddresses}";
    public static final String TEAM_PREVIEW_TEMPLATE = "/Shirts/2014-{Competition_ID}/2014-{Team_ID}-shirt-cs.png";
    public static final String STICKER_IMAGE_TEMPLATE = "/wservices/assets/stickers/xl_{Sticker_Name}.jpg";
    public static final String SERVICES_PATH_POST_STICKER = SERVICES_PATH;
    public static final String POST_TO_ME_CHAT_IMAGE = SERVICES_PATH + "/PostToMeChatImage.aspx";

    public static final String PARAM_COMPETITION_ID ="Competition_ID";
    public static final String PARAM_TEAM_ID = "Team_ID";
    public static final String PARAM_POST_TO_ME_COMPETITION_ID = "Comp_Id";
    public static final String PARAM_STICKER_NAME = "Sticker_Name";
    public static final String PARAM_FRIENDS_EMAIL = "EmailAddresses";
    public static final String PARAM_NAME_U_GUID ="U_GUID" ;
    public static final String PARAM_NAME_UI_ID = "U_ID";
    /**
     * Same value as PARAM_TEAM_ID, just as PARAM_NAME_EMAIL has the same value as
     * PARAM_FRIENDS_EMAIL; each pair names the same key.
     */
    public static final String PARAM_NAME_TEAM_ID = "Team_ID";
    public static final String PARAM_NAME_COMPETITION_ID = "Comp_ID";
    public static final String PARAM_NAME_INTERNATIONAL_TEAM_ID = "intTeam_id";
    public static final String PARAM_NAME_NAME_ON_STICKER = "nameonsticker";
    public static final String PARAM_NAME_EMAIL = "EmailAddresses";

    public static final String UPLOAD_CONTACT_LIST = SERVICES_PATH + "/PostToMeContacts.aspx";
    /**
     * The image name goes between this prefix and GET_STICKER_IMAGE_SUFFIX.
     */
    public static final String GET_STICKER_IMAGE = "/wservices28/GetAnyImage.aspx?image=";
    public static final String GET_STICKER_IMAGE_SUFFIX = "&sizemode=min&width=765&height=1029";
    /**
     * Already absolute; the chat id is appended after C_ID=.
     */
    public static final String GET_IMAGE_FOR_CHAT = "https://ws.app-backend.example/wservices28/ImageForChat.aspx?size=lg&C_ID=";
}
