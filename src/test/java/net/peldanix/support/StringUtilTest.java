package net.peldanix.support;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilTest {
	private static HashMap<String, Object> params(Object... kv) {
		HashMap<String, Object> map = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	@Test
	public void urlParamsAreFormEncodedAndEveryOccurrenceReplaced() {
		// Values are form-encoded as UTF-8: "ü" becomes %C3%BC, a space becomes + and & becomes
		// %26. A null value becomes "null".
		assertEquals("a?x=J%C3%BCrgen+M%26M&y=J%C3%BCrgen+M%26M&z=null",
				StringUtil.replaceURLParams("a?x={n}&y={n}&z={v}", params("n", "Jürgen M&M", "v", null)));
	}

	@Test
	public void plainParamsStayUnencoded() {
		// Unlike the URL variant, nothing is encoded, and a placeholder with no value stays as it
		// is.
		assertEquals("Hi Ann & Bob, {other}",
				StringUtil.replaceParams("Hi {a}, {other}", params("a", "Ann & Bob")));
	}
}
