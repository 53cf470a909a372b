package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.Logger;

/**
 * 公众号菜单项。"view" 菜单打开 url，"click" 菜单把 key 发给公众号；有子菜单的项弹出 sonMenus。
 * Menus are kept as the server's JSON array ([{"name","type","key","url","transact_key",
 * "sub_button":[...]}]), which getMenusStr writes and parseMenus reads.
 */
public class MenuData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name = "";
	/** "view" 或 "click" */
	public String type = "";
	public String key = "";
	public String url = "";
	public String transact_key = "";
	public ArrayList<MenuData> sonMenus = new ArrayList<MenuData>();

	/** Reads a menu array; an empty or malformed text gives an empty list. */
	public static ArrayList<MenuData> parseMenus(String json) {
		ArrayList<MenuData> menus = new ArrayList<MenuData>();
		if (json == null || json.trim().length() == 0) {
			return menus;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				menus.add(fromJson(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
		return menus;
	}

	private static MenuData fromJson(JSONObject obj) throws JSONException {
		MenuData menu = new MenuData();
		menu.name = obj.optString("name");
		menu.type = obj.optString("type");
		menu.key = obj.optString("key");
		menu.url = obj.optString("url");
		menu.transact_key = obj.optString("transact_key");
		JSONArray sons = obj.optJSONArray("sub_button");
		if (sons != null) {
			for (int i = 0; i < sons.length(); i++) {
				menu.sonMenus.add(fromJson(sons.getJSONObject(i)));
			}
		}
		return menu;
	}

	/** Writes menus in the form parseMenus reads; null gives an empty array. */
	public static String getMenusStr(ArrayList<MenuData> menus) {
		return toJson(menus).toString();
	}

	private static JSONArray toJson(ArrayList<MenuData> menus) {
		JSONArray array = new JSONArray();
		if (menus == null) {
			return array;
		}
		for (MenuData menu : menus) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("name", menu.name);
				obj.put("type", menu.type);
				obj.put("key", menu.key);
				obj.put("url", menu.url);
				obj.put("transact_key", menu.transact_key);
				if (menu.sonMenus != null && menu.sonMenus.size() > 0) {
					obj.put("sub_button", toJson(menu.sonMenus));
				}
				array.put(obj);
			} catch (JSONException e) {
				Logger.error(AppConfig2.logTag, e.getMessage(), e);
			}
		}
		return array;
	}
}
