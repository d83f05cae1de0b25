/*
 * Full-screen viewer for one chat image: it reads the image link from the CHAT_IMAGE_KEY extra and
 * asks the injected client to load it into a NetworkImageView. The home action closes the screen.
 */
package net.peldanix.app.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.android.volley.toolbox.NetworkImageView;

import javax.inject.Inject;

import net.peldanix.R;
import net.peldanix.net.WebServiceClient;

public class ChatImagePopUp extends FragmentActivity {
  public static final String CHAT_IMAGE_KEY = "CHAT_IMAGE_KEY";

  @Inject
  WebServiceClient client;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.chat_image_show_layout);
    NetworkImageView chatImagePreview = (NetworkImageView) findViewById(R.id.chat_image_preview);
    // The launching intent must carry extras; getExtras() returns null otherwise and this line
    // throws.
    String chatImageLink = getIntent().getExtras().getString(CHAT_IMAGE_KEY);
    client.getChatImage(chatImageLink,chatImagePreview);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Home (up) finishes the activity instead of navigating to a parent.
      case android.R.id.home:
        this.finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
