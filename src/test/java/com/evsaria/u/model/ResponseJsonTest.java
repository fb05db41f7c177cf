/*
 * Tests ResponseJson.getInstance. For codes 1 and 4 the result is kept as text, whether the JSON
 * holds a string, an array or an object, and callers re-parse it with JSONArray or JSONObject. For
 * code 0 the result is null even when the reply has one. A reply that is not JSON gives null
 * instead of an exception.
 */
package com.evsaria.u.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResponseJsonTest {

	@Test
	public void readsStringArrayAndObjectResultsOnlyForCodesOneAndFour() throws Exception {
		ResponseJson plain = ResponseJson.getInstance("{\"code\":1,\"msg\":\"ok\",\"type\":1,\"result\":\"A123\"}");
		assertEquals(1, plain.getCode());
		assertEquals(1, plain.getType());
		assertEquals("A123", plain.getResult());

		ResponseJson list = ResponseJson.getInstance("{\"code\":1,\"result\":[{\"id\":3}]}");
		assertEquals(3, new JSONArray(list.getResult()).getJSONObject(0).getInt("id"));

		ResponseJson occupied = ResponseJson.getInstance("{\"code\":4,\"result\":{\"deskId\":7}}");
		assertEquals(7, new JSONObject(occupied.getResult()).getInt("deskId"));

		ResponseJson failed = ResponseJson.getInstance("{\"code\":0,\"msg\":\"密码错误\",\"result\":\"x\"}");
		assertEquals(0, failed.getCode());
		assertEquals("密码错误", failed.getMsg());
		// code 0 keeps msg but drops result.
		assertNull(failed.getResult());
	}

	@Test
	public void replyThatIsNotJsonGivesNull() {
		assertNull(ResponseJson.getInstance("<html>502 Bad Gateway</html>"));
	}
}
