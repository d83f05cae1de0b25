package net.peldanix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.peldanix.app.TestSupport;
import net.peldanix.model.ChatMessage;
import net.peldanix.model.ImageChatMessage;
import net.peldanix.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's client against the stand-in backend: accounts, chat, image sizes. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceClientTest {

	@Test
	public void signUpThenLogInAndWrongPasswordIsRefused() {
		WebServiceClient client = TestSupport.client();
		// The time in the address keeps each run's sign-up from meeting an address already used.
		String email = "new" + System.nanoTime() + "@example.com";
		User created = TestSupport.<User>await(l -> client.faUserSignup("Ada", "Lane", "secret12", "1990-01-02", email, "", "", "", "", "f", l));
		// A status value of 0 marks success. A refused log-in gives -1 and a message.
		assertEquals(0, created.getStatusValue());
		assertTrue(client.isLoggedIn());
		client.logoutUser();

		User user = TestSupport.<User>await(l -> client.faUserLogin(email, "secret12", "", l));
		assertEquals(0, user.getStatusValue());
		// The log-in must find the account just created, not another one.
		assertEquals(created.getUserId(), user.getUserId());

		User refused = TestSupport.<User>await(l -> client.faUserLogin(email, "wrong123", "", l));
		assertEquals(-1, refused.getStatusValue());
		assertTrue(refused.getStatusMessage().length() > 0);
	}

	@Test
	public void chatMessageIsPostedAndReadBack() {
		TestSupport.logIn();
		WebServiceClient client = TestSupport.client();
		// The unique text lets the read-back find this message rather than one from an earlier
		// run.
		String text = "Up the Mill Lane lads " + System.nanoTime();
		ImageChatMessage posted = TestSupport.<ImageChatMessage>await(l -> client.postChatMessageReturnCID(0, null, "0", text, 20, l));
		assertNotNull(posted);

		// As ChatAdapter reads the chat tab's first page.
		List<ChatMessage> chats = TestSupport.<List<ChatMessage>>await(l -> client.getChatMessages(20, null, "LastComment DESC, C_ID ASC", "R_C_ID=0", this, l));
		// With LastComment descending, the chat just posted is expected first.
		assertEquals(text, chats.get(0).getComment());
	}

	@Test
	public void imageUrlTakesTheViewsSize() {
		NetworkImageView view = new NetworkImageView(RuntimeEnvironment.getApplication());
		view.setLayoutParams(new ViewGroup.LayoutParams(40, 30));
		AtomicReference<String> url = new AtomicReference<>();
		AtomicReference<Bitmap[]> ended = new AtomicReference<>();
		view.setOnLoadListener(new NetworkImageView.OnLoadListener() {
			@Override
			public void onLoadStart(String uri) {
				url.set(uri);
			}

			@Override
			public void onLoadEnd(Bitmap loadedImage) {
				ended.set(new Bitmap[]{loadedImage});
			}
		});
		TestSupport.client().getImage("crest_801.png", view);
		// Until the view is laid out, getImage starts no load.
		assertEquals("no load before the view has a size", null, url.get());

		// The 40x30 layout is the size the URL asks for.
		view.layout(0, 0, 40, 30);
		TestSupport.waitFor(() -> ended.get() != null);
		// The bitmap is wrapped in an array, so a failed load with a null bitmap still ends the
		// wait and then fails below.
		Bitmap bitmap = ended.get()[0];
		assertNotNull("load failed", bitmap);
		assertTrue(url.get(), url.get().endsWith("&width=40&height=30"));
		assertNotEquals(-1, url.get().indexOf("image=crest_801.png"));
		// The 128x128 crest fitted into 40x30.
		assertEquals(30, bitmap.getWidth());
		assertEquals(30, bitmap.getHeight());
	}
}
