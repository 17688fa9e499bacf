/*
 * Keeps the app's configuration (version info, banners, a number limit and the side menu) in one
 * lazily created instance. init picks the source: a JSON object passed in is saved to
 * SharedPreferences and then applied. With none, the saved copy is used, and failing that, the
 * bundled json/json_config.json asset. setConfig fills the fields from that JSON but always loads
 * the side menu from the separate json/json_menus.json asset, whatever the config source.
 */
package com.lk.leyes.common;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.core.module.Entity.BannersEntity;
import com.core.module.Entity.MenuEntity;
import com.core.module.Entity.VersionEntity;
import com.core.module.dataStorage.SpStorage;
import com.core.module.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ConfigManager {
	private VersionEntity version;
	private List<BannersEntity> banners;
	private List<MenuEntity> slidMenu;
	private int numberLimit;

	/**
	 * The holder class is loaded only on the first getInstance call, so the instance is built
	 * lazily, and JVM class initialization makes that creation thread-safe.
	 */
	private static class ConfigManagerHolder {
		private static final ConfigManager INSTANCE = new ConfigManager();
	}

	public static final ConfigManager getInstance() {
		return ConfigManagerHolder.INSTANCE;
	}

	private ConfigManager() {
	}

	public void init(Context context, JSONObject configJson) {
		if (null == configJson) {
			String configs = SpStorage.getString(context, CommDictAction.Sp_App_Config);
			if (!StringUtils.isEmpty(configs)) {
				setConfig(context, JSON.parseObject(configs));
			} else {
				setConfig(context, JSON.parseObject(FileUtils.readByBytes(FileUtils.getAssetsFile(context,
						"json/json_config.json"))));
			}
		} else {
			// Saving before parsing means the next init without an argument reuses this latest
			// config instead of the bundled default.
			SpStorage.putString(context, CommDictAction.Sp_App_Config, configJson.toString());
			setConfig(context, configJson);
		}
	}

	public void init(Context context) {
		init(context, null);
	}

	@SuppressLint("UseSparseArrays")
	private void setConfig(Context context, JSONObject json) {
		Gson gson = new Gson();

		version = gson.fromJson(json.getString("versionInfo"), VersionEntity.class);
		banners = gson.fromJson(json.getString("banners"), new TypeToken<List<BannersEntity>>() {
		}.getType());
		// fastjson's getIntValue yields 0 when the key is absent.
		numberLimit = json.getIntValue("numberLimit");

		JSONObject menuJson = JSON.parseObject(FileUtils.readByBytes(FileUtils.getAssetsFile(context,
				"json/json_menus.json")));
		slidMenu = gson.fromJson(menuJson.getString("SlidMenuList"), new TypeToken<List<MenuEntity>>() {
		}.getType());
	}

	public List<BannersEntity> getBanners() {
		return banners;
	}

	public void setBanners(List<BannersEntity> banners) {
		this.banners = banners;
	}

	public int getNumberLimit() {
		return numberLimit;
	}

	public void setNumberLimit(int numberLimit) {
		this.numberLimit = numberLimit;
	}

	public VersionEntity getVersion() {
		return version;
	}

	public void setVersion(VersionEntity version) {
		this.version = version;
	}

	public List<MenuEntity> getSlidMenu() {
		return slidMenu;
	}

	public void setSlidMenu(List<MenuEntity> slidMenus) {
		this.slidMenu = slidMenus;
	}

}
