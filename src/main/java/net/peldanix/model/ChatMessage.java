/*
 * Chat message record filled by Gson from JSON, with keys mapped onto private fields by
 * SerializedName. It is exposed to list adapters through Identifiable and to live-item code
 * through LiveItem. Its id is the chat id and its date is the last-comment time. Only the read
 * flag can change after parsing. Several accessors are pairs that read the same field, and
 * toString turns the object back into JSON.
 */
package net.peldanix.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import net.peldanix.support.GenericAdapter;

import org.jetbrains.annotations.NotNull;

public class ChatMessage extends LiveItem implements GenericAdapter.Identifiable {
	@SerializedName("C_ID")
	private int chatId;

	@SerializedName("U_ID")
	private int userId;

	@SerializedName("F_U_ID")
	private int friendId;

	@SerializedName("Match_ID")
	private int matchId;

	@SerializedName("R_C_ID")
	private int rCID;

	@SerializedName("Comment")
	private String comment;

	@SerializedName("CommentDate")
	private Date commentDate;

	@SerializedName("LastEdit")
	private Date lastEdit;

	@SerializedName("EditCount")
	private int editCount;

	@SerializedName("Username")
	private String username;

	@SerializedName("Firstname")
	private String firstname;

	@SerializedName("Lastname")
	private String lastname;

	@SerializedName("StickerName")
	private String stickername;

	@SerializedName("HasSticker")
	private boolean hasSticker;

	@SerializedName("awayTeamName")
	private String awayTeamName;

	@SerializedName("homeTeamName")
	private String homeTeamName;

	@SerializedName("LastComment")
	private Date lastComment;

	@SerializedName("CommentCount")
	private int commentCount;

	@SerializedName("MyChat")
	private boolean myChat;

	@SerializedName("sys_ProcessStatus")
	private String processStatus;
	
	/**
	 * The only field with a setter, so it can be changed locally after parsing.
	 */
	@SerializedName("isRead")
	private boolean isRead;
	
	@SerializedName("ImageOrientation")
	private int imageOrientation;
	
	@SerializedName("postedMessage")
	private boolean postedMessage;
	
	@SerializedName("AttachedImage")
	private boolean attachedImage;
	
	@SerializedName("Footicon")
	private boolean footIcon;

	public boolean isFootIcon() {
		return footIcon;
	}

	public boolean isAttachedImage() {
		return attachedImage;
	}

	public boolean isPostedMessage() {
		return postedMessage;
	}

	public int getImageOrientation() {
		return imageOrientation;
	}

	public boolean isRead() {
		return isRead;
	}

	/**
	 * Changes only this object; nothing here passes the new value on.
	 */
	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public int getCID() {
		return chatId;
	}

	public int getUID() {
		return userId;
	}

	public int getFriendId() {
		return friendId;
	}

	public int getMatchID() {
		return matchId;
	}

	public int getRCID() {
		return rCID;
	}

	public String getComment() {
		return comment;
	}

	public Date getCommentDate() {
		return commentDate;
	}

	public Date getLastEdit() {
		return lastEdit;
	}

	public int getEditCount() {
		return editCount;
	}

	public String getUsername() {
		return username;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	/**
	 * Never null: a missing name is concatenated as the text null, so firstname Ana with no
	 * lastname gives Ana null.
	 */
	@NotNull
	public String getFullName() {
		return firstname + " " + lastname;
	}

	public String getStickername() {
		return stickername;
	}

	public boolean hasSticker() {
		return hasSticker;
	}

	public String getAwayTeamName() {
		return awayTeamName;
	}

	public String getHomeTeamName() {
		return homeTeamName;
	}

	public Date getLastComment() {
		return lastComment;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public boolean isMyChat() {
		return myChat;
	}

	/**
	 * Same value as getCID(); both read chatId.
	 */
	public int getChatId() {
		return chatId;
	}

	public int getUserId() {
		return userId;
	}

	public int getMatchId() {
		return matchId;
	}

	public int getrCID() {
		return rCID;
	}

	public boolean isHasSticker() {
		return hasSticker;
	}

	public String getProcessStatus() {
		return processStatus;
	}

	/**
	 * The int chat id widened to long for the adapter's identity.
	 */
	@Override
	public long getId() {
		return chatId;
	}

	/**
	 * Uses lastComment, not commentDate, as the live-item date.
	 */
	@Override
	public Date getDate() {
		return lastComment;
	}

	/**
	 * Builds a fresh Gson on each call, so the output uses default settings: null fields are left
	 * out and inherited fields are included.
	 */
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	/**
	 * Returns the same text as getFullName().
	 */
	public String getUserDisplayName() {
		return firstname + " " + lastname;
	}

}
