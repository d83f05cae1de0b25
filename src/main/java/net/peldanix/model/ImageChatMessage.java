/*
 * Wraps a chat id read from CID together with the ChatMessage list under Chats, both filled by
 * Gson.
 */
package net.peldanix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageChatMessage {

    @SerializedName("CID")
    private int chatId;
    @SerializedName("Chats")
    private List<ChatMessage> chats;

    public int getChatId() {
        return chatId;
    }

    public List<ChatMessage> getChats() {
        return chats;
    }
}
