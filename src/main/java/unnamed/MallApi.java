/*
 * Client for the mall service's category and goods endpoints, plus builders of its web page links.
 * Each fetch builds a body with BaseApi's request builders and posts it to API_BASE_URL plus an
 * endpoint name. It parses the reply into a ServiceResult and, when the reply holds a non-empty
 * array, maps it into ProductCategory or ProductItem objects set on that result. Any exception is
 * logged and swallowed, so callers always get a ServiceResult back and must check it for a missing
 * list instead of catching.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallApi extends BaseApi {
	/**
	 * This value is built once when the class loads, whereas the page links below read
	 * AppConfig2.mallUrl and the bound number on every call.
	 */
	public static String API_BASE_URL = AppConfig2.mallUrl + "cgi-bin/";
	// the shop's pages, for the number signed in when a page opens (not when the class loads)
	public static String goodsCodeUrl() { return AppConfig2.mallUrl + "goods/gcode?mobile="
			+ AccountData.getInstance().getBindphonenumber() + "&code="; }
	/**
	 * Callers append the value after the trailing parameter name, as in goodsIdUrl() + id +
	 * "&app_id=" + appId in ProductGridAdapter.
	 */
	public static String goodsIdUrl() { return AppConfig2.mallUrl + "goods/gid?mobile="
			+ AccountData.getInstance().getBindphonenumber() + "&id="; }
	public static String orderListUrl() { return AppConfig2.mallUrl + "orderlist/my?mobile="
			+ AccountData.getInstance().getBindphonenumber() + "&app_id="; }
	public String apiVersion = "1.0";

	public MallApi(Context con) {
		super(con);
	}

	/**
	 * Sends app_id and pid. Every category needs both id and name; one missing field throws, and
	 * the result then keeps its parsed status but gets no list.
	 */
	public ServiceResult fetchCategories(String appId, String parentId) {
		ServiceResult result = new ServiceResult();

		try {
			JSONObject json = buildRequest(apiVersion, "mall_categorylist");
			json.put("app_id", appId);
			json.put("pid", parentId);
			HttpResponseData reponse = sendRequest(API_BASE_URL
					+ "categorylist", json.toString());
			result = parseResult(reponse);
			json = (JSONObject) result.getResponseObject();

			// No list is set when the array is absent or empty.
			if (json != null && json.has("categorylist")) {
				if (json.getJSONArray("categorylist").length() > 0) {
					ArrayList<ProductCategory> categorys = new ArrayList<ProductCategory>();
					JSONArray categoryJson = json.getJSONArray("categorylist");
					for (int i = 0; i < categoryJson.length(); i++) {
						JSONObject object = (JSONObject) categoryJson.get(i);
						ProductCategory category = new ProductCategory();
						category.categoryId = object.getString("id");
						category.categoryName = object.getString("name");
						categorys.add(category);
					}
					result.setObjects(categorys);
				}
			}

		} catch (Exception e) {
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}

		return result;
	}

	public ServiceResult fetchGoodsList(int start_page, int count,
			String category_id, String appId) {
		ServiceResult result = new ServiceResult();

		try {
			JSONObject json = buildPagedRequest(apiVersion, "mall_goodslist_c");
			// start_page and count are sent as strings.
			json.put("start_page", start_page + "");
			json.put("count", count + "");
			json.put("category_id", category_id);
			json.put("app_id", appId);

			HttpResponseData reponse = sendRequest(API_BASE_URL + "goodslistc",
					json.toString());
			result = parseResult(reponse);
			json = (JSONObject) result.getResponseObject();

			if (json != null && json.has("goodslist")) {
				if (json.getJSONArray("goodslist").length() > 0) {
					ArrayList<ProductItem> categorys = new ArrayList<ProductItem>();
					JSONArray goodsListJson = json.getJSONArray("goodslist");
					for (int i = 0; i < goodsListJson.length(); i++) {
						JSONObject object = (JSONObject) goodsListJson.get(i);
						ProductItem item = new ProductItem();
						// A missing field becomes an empty string, so one incomplete item does not
						// lose the whole page.
						item.goodsId = object.has("id") ? object.getString("id") : "";
						item.goodsName = object.has("name") ? object.getString("name") : "";
						item.price = object.has("price") ? object.getString("price") : "";
						item.imageUrl = object.has("image_url") ? object.getString("image_url") : "";
						categorys.add(item);
					}
					result.setObjects(categorys);
				}
			}

		} catch (Exception e) {
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}

		return result;
	}

	public ServiceResult searchGoods(int start_page, int count, String goods_name, String appId) {
		ServiceResult result = new ServiceResult();

		try {
			// Uses the same paging as fetchGoodsList, but filters by goods name on its own
			// endpoint.
			JSONObject json = buildPagedRequest(apiVersion, "mall_goodslist_gm");
			json.put("start_page", start_page + "");
			json.put("count", count + "");
			json.put("goods_name", goods_name);
			json.put("app_id", appId);
			HttpResponseData reponse = sendRequest(API_BASE_URL + "goodslistgm",
					json.toString());
			result = parseResult(reponse);
			json = (JSONObject) result.getResponseObject();

			if (json != null && json.has("goodslist")) {
				if (json.getJSONArray("goodslist").length() > 0) {
					ArrayList<ProductItem> categorys = new ArrayList<ProductItem>();
					JSONArray goodsListJson = json.getJSONArray("goodslist");
					for (int i = 0; i < goodsListJson.length(); i++) {
						JSONObject object = (JSONObject) goodsListJson.get(i);
						ProductItem item = new ProductItem();
						// Unlike in fetchGoodsList, every field is required here. An item without
						// id, name, price or image_url throws, and the caught exception leaves the
						// result without any list.
						item.goodsId = object.getString("id");
						item.goodsName = object.getString("name");
						item.price = object.getString("price");
						item.imageUrl = object.getString("image_url");
						categorys.add(item);
					}
					result.setObjects(categorys);
				}
			}

		} catch (Exception e) {
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}

		return result;
	}

}
