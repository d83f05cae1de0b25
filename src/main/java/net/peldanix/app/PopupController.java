/*
 * Handler callback that turns a sticker-popup message into the launch of the sticker screen.
 * handleMessage matches msg.what against one resource id and accepts either a User or a
 * ChatMessage in msg.obj. It takes the sticker name and display name from that payload and passes
 * both as intent extras through the activity held by the controller.
 */
package net.peldanix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import net.peldanix.R;
import net.peldanix.app.sticker.ShowStickerActivity;
import net.peldanix.model.ChatMessage;
import net.peldanix.model.User;
import net.peldanix.net.WebServiceClient;

import org.jetbrains.annotations.NotNull;

public class PopupController implements Handler.Callback{

    @NotNull private final Activity activity;
    @NotNull private final WebServiceClient serviceClient;

    public PopupController(@NotNull Activity context, @NotNull WebServiceClient client) {
        this.activity = context;
        serviceClient = client;
    }

    @Override
    public boolean handleMessage(@NotNull Message msg) {
        // Starts true so only the default branch reports a message as unhandled; a matching what
        // whose payload is neither type is still consumed but does nothing.
        boolean handled = true;

        switch (msg.what) {
            case R.id.user_message_popup_sticker:
                boolean isUser = msg.obj instanceof User;
                if (isUser) {
                    showStickerPopup((User) msg.obj);
                } else {
                    boolean isChatMessage = msg.obj instanceof ChatMessage;
                    if (isChatMessage) {
                        showStickerPopup((ChatMessage) msg.obj);
                    }
                }
                break;
            default:
                // Returning false lets the Handler fall back to its own handleMessage for other
                // ids.
                handled = false;
                break;
        }

        return handled;
    }

    private void showStickerPopup(@NotNull User user) {
        String stickerUri = user.getStickerName();
        String userName = user.getDisplayName();

        showStickerPopup(stickerUri, userName);
    }

    private void showStickerPopup(@NotNull ChatMessage chatMessage) {
        String stickerUri = chatMessage.getStickername();
        String userName = chatMessage.getUserDisplayName();

        showStickerPopup(stickerUri, userName);
    }

    /**
     * Both overloads end here, so the extra keys are set in one place; null names are passed on as
     * they are.
     */
    private void showStickerPopup(String stickerUri, String userName) {
        Intent showStickerActivity;

        showStickerActivity = new Intent(activity, ShowStickerActivity.class);
        showStickerActivity.putExtra("stickerUri", stickerUri);
        showStickerActivity.putExtra("userName", userName);
        // Started from the held activity, so the sticker screen opens in that activity's task.
        activity.startActivity(showStickerActivity);
    }
}
