package net.peldanix.app.chat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import net.peldanix.model.ChatMessage;

import org.jetbrains.annotations.NotNull;

/**
 * Remembers which chats the user has read: for each chat id, the time of the last comment seen.
 * A chat whose last comment is newer than that counts as unread again.
 */
public class MessageReadStatusStore {

  private final SharedPreferences preferences;

  public MessageReadStatusStore(@NotNull Context context) {
    preferences = context.getSharedPreferences(MessageReadStatusStore.class.getName(), Context.MODE_PRIVATE);
  }

  public boolean isRead(@NotNull ChatMessage chat) {
    // Compared in whole seconds, because a chat passed between screens as Gson JSON loses its
    // milliseconds.
    return preferences.contains(key(chat)) && preferences.getLong(key(chat), 0) >= seconds(chat.getLastComment());
  }

  /**
   * Marks the chat read up to its last comment, or up to lastSeen when that is later.
   */
  public void markRead(@NotNull ChatMessage chat, Date lastSeen) {
    long seen = Math.max(seconds(chat.getLastComment()), seconds(lastSeen));
    if (seen > preferences.getLong(key(chat), -1)) {
      preferences.edit().putLong(key(chat), seen).apply();
    }
  }

  private static String key(@NotNull ChatMessage chat) {
    return String.valueOf(chat.getChatId());
  }

  private static long seconds(Date date) {
    return date == null ? 0 : date.getTime() / 1000;
  }
}
