/*
 * Tests JsonUtil, which fills model objects by matching JSON keys to field names, nested lists
 * included. It turns a JSON number into a String field and numeric strings into number fields. It
 * can build ItemOrderODish from a JSON array even though that class's constructor is private, and
 * it writes a list back to JSON.
 */
package com.evsaria.u.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsaria.u.model.ItemOrderODish;
import com.evsaria.u.model.ShopComments;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	@Test
	public void mapsByFieldNameIncludingNestedLists() {
		ShopComments sc = JsonUtil.getShopComments("{\"Total\":12,\"commentNumber\":4.5,\"nextPage\":1,"
				+ "\"comment\":[{\"userName\":\"王\",\"commentStar\":4},{\"userName\":\"李\"}]}");
		assertEquals(12, sc.getTotal());
		assertEquals(4.5f, sc.getCommentNumber(), 0.001f);
		assertEquals(2, sc.getComment().size());
		assertEquals("王", sc.getComment().get(0).getUserName());
		// The JSON number 4 lands in a String field as "4".
		assertEquals("4", sc.getComment().get(0).getCommentStar());
	}

	@Test
	public void listOfPrivateCtorModelWithTwoOrderCodeFields() throws Exception {
		List<ItemOrderODish> list = JsonUtil.getListByJsonString("[{\"ordercode\":\"O1\",\"foodId\":\"7\",\"payMoney\":\"12.5\"},"
				+ "{\"ordercode\":\"O2\",\"orderCode\":\"B2\",\"state\":3,\"name\":null}]", ItemOrderODish.class);
		assertEquals(2, list.size());
		assertEquals("O1", list.get(0).getOrderCode());
		assertEquals(7, list.get(0).getFoodId());
		assertEquals(12.5f, list.get(0).getPayMoney(), 0.001f);
		assertEquals("B2", list.get(1).getOrderCode());
		// A null string gives an empty list, not null.
		assertEquals(0, JsonUtil.getListByJsonString(null, ItemOrderODish.class).size());

		JSONObject back = new JSONArray(JsonUtil.getJsonStringByList(list)).getJSONObject(1);
		assertEquals("O2", back.getString("ordercode"));
		assertEquals("B2", back.getString("orderCode"));
		assertEquals(3, back.getInt("state"));
		// Fields that are null are left out when the list is written back, so "name" is absent.
		assertTrue(!back.has("name"));
	}
}
