/*
 * Holds the app's launch and service settings: init parses an XML config into AppPreferences, then
 * a saved "env" choice overrides the URL entries. The JS API values (name, URL, param) live apart
 * in shared preferences and are read fresh on each call. Two debug dialogs choose these:
 * showEnvSelector saves an env, and with an empty flag it goes on to getSVNBranch, which fetches a
 * branch list on a worker thread and shows showJSEnvSelector on the main thread. Each path ends
 * with System.exit, so the saved choices only reach the preferences on the next init.
 */
package com.telvaren.xdj.commons.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

	/**
	 * Replaced wholesale by the parser's result in loadAppSetting; until init runs, the getters
	 * read this empty instance.
	 */
	private static AppPreferences sPreferences = new AppPreferences();
	private static final String TAG = "AppConfig";

	public static void init(Context context) {
		loadAppSetting(context);
	}

	/**
	 * Each getter passes a key and a fallback value to the loaded preferences; the env overrides
	 * in loadAppSetting change these entries.
	 */
	public static String getLaunchUrl() {
		return sPreferences.getString("launch_url", "http://127.0.0.1:8080/dist/index.js");
	}

	public static String getCoreServiceUrl() {
		return sPreferences.getString("core_service_url", "http://127.0.0.1:8080/dist/core-service.js");
	}

	public static String getResourceIndex() {
		return sPreferences.getString("resource_index", "");
	}

	public static String getServiceUrl() {
		return sPreferences.getString("service_url", "https://dev-www.appvendor.example/app");
	}

	public static Boolean isLaunchLocally() {
		return sPreferences.getBoolean("launch_locally", false);
	}

	public static Boolean getRemoteDebug() {
		return sPreferences.getBoolean("remote_debug", false);
	}

	public static Boolean getRemoteDebugMode() {
		return sPreferences.getBoolean("remote_debug_mode", false);
	}

	public static String getRemoteDebugProxyUrl() {
		return sPreferences.getString("remote_debug_proxy_url", "ws://127.0.0.1:8088/debugProxy/native");
	}

	public static Boolean isDebug() {
		return sPreferences.getBoolean("debug", false);
	}

	/**
	 * These read shared preferences directly, not sPreferences, so loadAppSetting does not touch
	 * them.
	 */
	public static String getJSEnvName(Context context) {
		return CommonUtils.getSharedPreference(context, "jsEnvName", "production");
	}

	public static String getJSEnvUrl(Context context) {
		return CommonUtils.getSharedPreference(context, "jsEnvUrl", "https://app-api.appvendor.example");
	}

	public static String getJSEnvParam(Context context) {
		return CommonUtils.getSharedPreference(context, "jsEnvParam", "{}");
	}

	/**
	 * Order matters: the XML values are parsed first, and the env overrides must follow or they
	 * would be overwritten. An empty or unmatched env, including the first list entry "现网正式",
	 * keeps the XML values unchanged.
	 */
	private static void loadAppSetting(Context context) {
		AppConfigXmlParser parser = new AppConfigXmlParser();
		parser.parse(context);
		sPreferences = parser.getPreferences();
		// Written by showEnvSelector; the names compared below are the entries of its envList.
		String env = CommonUtils.getSharedPreference(context, "env", "");
		if ("现网测试".equals(env)) {
			sPreferences.set("launch_locally", false);
			sPreferences.set("launch_url", "https://app-api-test.appvendor.example/dist/index.js");
			sPreferences.set("core_service_url", "https://app-api-test.appvendor.example/dist/core-service.js");
			sPreferences.set("service_url", "https://dev-www.appvendor.example/app");
			// This return and the one below end the method just as the chain's end does.
			return;
		} else if ("133".equals(env)) {
			sPreferences.set("launch_locally", false);
			sPreferences.set("launch_url", "http://192.168.1.133:9091/dist/index.js");
			sPreferences.set("core_service_url", "http://192.168.1.133:9091/dist/core-service.js");
			sPreferences.set("service_url", "https://dev-www.appvendor.example/app");
			return;
		} else if ("alpha".equals(env)) {
			sPreferences.set("launch_locally", false);
			sPreferences.set("launch_url", "http://192.168.1.185:9091/dist/index.js");
			sPreferences.set("core_service_url", "http://192.168.1.185:9091/dist/core-service.js");
			sPreferences.set("service_url", "https://dev-www.appvendor.example/app");
		}
		else if("test".equals(env)) {
			sPreferences.set("launch_locally", false);
			sPreferences.set("launch_url", "https://dev-app-api.appvendor.example/dist/index.js");
			sPreferences.set("core_service_url", "https://dev-app-api.appvendor.example/dist/core-service.js");
			sPreferences.set("service_url", "https://dev-app-api.appvendor.example");
		}else if("133-2".equals(env)) {
			sPreferences.set("launch_locally", false);
			sPreferences.set("launch_url", "http://192.168.18.55:9091/dist/index.js");
			sPreferences.set("core_service_url", "http://192.168.18.55:9091/dist/core-service.js");
			sPreferences.set("service_url", "https://dev-www.appvendor.example/app");
		}else if("Qli".equals(env)) {
			sPreferences.set("launch_locally", false);
			sPreferences.set("launch_url", "http://192.168.1.193:9091/dist/index.js");
			sPreferences.set("core_service_url", "http://192.168.1.193:9091/dist/core-service.js");
			sPreferences.set("service_url", "https://app-api.appvendor.example");
		}
		else if("cgd".equals(env)) {
			sPreferences.set("launch_locally", false);
			sPreferences.set("launch_url", "http://192.168.1.130:9091/dist/index.js");
			sPreferences.set("core_service_url", "http://192.168.1.130:9091/dist/core-service.js");
			sPreferences.set("service_url", "https://dev-www.appvendor.example/app");
		}
		else if("cw".equals(env)) {
			sPreferences.set("launch_locally", false);
			sPreferences.set("launch_url", "http://192.168.1.144:9091/dist/index.js");
			sPreferences.set("core_service_url", "http://192.168.1.144:9091/dist/core-service.js");
			sPreferences.set("service_url", "https://app-api.appvendor.example");
		}
	}

	public static void showEnvSelector(final Context context, final String flag, int dismissDelay) {
		// Only the first entry has no override branch in loadAppSetting; every other entry needs a
		// matching string there to have an effect.
		final String[] envList = {"现网正式", "现网测试", "133", "alpha", "test", "133-2", "Qli", "cgd", "cw"};

		String savedEnv = CommonUtils.getSharedPreference(context, "env", "");
		// Finds the saved env's position to preselect it, e.g. a saved "alpha" gives 3, and an
		// empty or unknown value gives 0.
		int index = 0;
		while (true) {
			if (index >= envList.length) {
				index = 0;
				break;
			} else if (envList[index].equals(savedEnv)) {
				break;
			} else {
				index += 1;
			}
		}

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("选择代码源")
				.setSingleChoiceItems(envList, index, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						CommonUtils.setSharedPreference(context, "env", envList[which]);
						dialog.dismiss();
						// Runs 50 ms after the dismiss call. An empty flag continues to the JS API
						// dialog without exiting here; any other flag exits, and first resets the
						// JS values to the production set when the first entry was chosen.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if ("".equals(flag)) {
									AppConfig.getSVNBranch(context);
									return;
								} else {
									if (which == 0) {
										CommonUtils.setSharedPreference(context, "jsEnvName", "production");
										CommonUtils.setSharedPreference(context, "jsEnvUrl", "https://app-api.appvendor.example");
										CommonUtils.setSharedPreference(context, "jsEnvParam", "{}");
									}
									// Ends the process, so the env saved above is applied by the
									// next init.
									System.exit(0);
								}

							}
						}, 50L);
					}
				})
				.create();
		// Only stops touches outside the dialog from closing it; a positive dismissDelay still
		// closes it without a choice.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// A positive dismissDelay closes the dialog after that many milliseconds.
		if (dismissDelay >0){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			},dismissDelay);
		}
	}

	/**
	 * dismissDelay is not passed on; the selector always opens without auto-hide and with an empty
	 * flag.
	 */
	public static void showEnvSelector(Context context, int dismissDelay) {
		showEnvSelector(context, "", 0);
	}

	public static void showJSEnvSelector(final Context context, String branchData, final int dismissDelay) {

		// invoke fills both lists in step, so an index into jsEnvList also indexes nativeList.
		GetApiData getApiData = new GetApiData(branchData).invoke();
		List<String> apiNameList = getApiData.getApiNameList();
		final List<Map<String,String>> nativeList = getApiData.getNativeList();

		final String[] jsEnvList = apiNameList.toArray(new String[apiNameList.size()]);

		String jsEnvName = CommonUtils.getSharedPreference(context, "jsEnvName", "");
		int jsEnvIndex = 0;

		// Picks the entry to preselect. A branch entry is shown as "test-" plus its name, so with
		// jsEnvName "test" and jsEnvParam "feature" it matches "test-feature", while a fixed entry
		// such as "production" matches jsEnvName alone; no match leaves 0.
		for (int i = 0; i < jsEnvList.length; i++) {
			//if app-config env has "test-", jsEnvName does not contain subBranch
			String subBranch = "-" + getJSEnvParam(context);
			if (jsEnvList[i].equals(jsEnvName + subBranch) || jsEnvList[i].equals(jsEnvName)) {
				jsEnvIndex = i;
				break;
			}
		}

		AlertDialog jsEnvDialog = new AlertDialog.Builder(context)
				.setTitle("选择Api接口")
				.setSingleChoiceItems(jsEnvList, jsEnvIndex, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						// Stores the chosen entry's name, URL and param. For a branch entry the
						// name is "test" and the param is the branch name.
						CommonUtils.setSharedPreference(context, "jsEnvName", nativeList.get(which).get("apiName"));
						CommonUtils.setSharedPreference(context, "jsEnvUrl", nativeList.get(which).get("apiUrl"));
						CommonUtils.setSharedPreference(context, "jsEnvParam", nativeList.get(which).get("apiParam"));
						// The dialog is dismissed at 300 ms and the process exits at 500 ms, so
						// the dialog closes before the exit.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
							}
						}, 300L);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								System.exit(0);
							}
						}, 500L);
					}
				})
				.create();
		jsEnvDialog.setCanceledOnTouchOutside(false);
		jsEnvDialog.show();
	}

	public static void getSVNBranch(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocking HTTP call, kept off the main thread; GetApiData accepts a null body and
				// then lists only the fixed entries.
				final String jsonString = HttpClientHelper.get("https://dev-app-api.appvendor.example//brunches.json?v=12121212121", null);

				// The dialog is built back on the main looper because AlertDialog must be shown
				// from the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						showJSEnvSelector(context, jsonString, 0);
					}
				});
			}
		}).start();
	}

	/**
	 * Builds the parallel display-name and detail-map lists behind the JS API dialog from a fixed
	 * host table plus an optional JSON branch list.
	 */
	private static class GetApiData {
		private String branchData;
		private List<String> apiNameList;
		private List<Map<String,String>> nativeList;

		public GetApiData(String branchData) {
			this.branchData = branchData;
		}

		public List<String> getApiNameList() {
			return apiNameList;
		}

		public List<Map<String, String>> getNativeList() {
			return nativeList;
		}

		/**
		 * Adds the seven fixed hosts with param "{}", then one entry per array element of
		 * branchData. For example, [{"name":"x"}] gives eight entries, the last shown as "test-x"
		 * with name "test" and param "x".
		 */
		public GetApiData invoke() {
			// hostName and hostUrl are matched by index and must keep the same length.
			String[] hostName = {"production", "ptest", "beta", "nk", "hf", "xz", "cw"};
			String[] hostUrl = {
					"https://app-api.appvendor.example",
					"https://app-api-test.appvendor.example",
					"http://app-api.lab133.example",
					"http://api-dev2.example:8000/AppApiV2",
					"http://192.168.1.223/index.php",
					"http://dev3.example",
					"http://dev4.example"};

			apiNameList = new ArrayList<>();
			nativeList = new ArrayList<>();
			for (int i = 0; i < hostName.length; i++) {
				apiNameList.add(hostName[i]);
				Map<String,String> map = new HashMap<>();
				map.put("apiName",hostName[i]);
				map.put("apiUrl",hostUrl[i]);
				map.put("apiParam","{}");
				nativeList.add(map);
			}
			// append one "test-" entry per remote branch
			try {
				if (branchData != null){
					JSONArray jsonArray = new JSONArray(branchData);

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						Map<String,String> map = new HashMap<>();
						map.put("apiName","test");
						map.put("apiUrl","https://dev-app-api.appvendor.example");
						// getString runs before either list is appended, so an element without
						// "name" throws without leaving the two lists out of step.
						map.put("apiParam",obj.getString("name"));
						apiNameList.add("test-" + obj.getString("name"));
						nativeList.add(map);
					}
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged; entries added before the failure are kept.
				e.printStackTrace();
			}

			// Returning this lets the call be chained straight after the constructor, as
			// showJSEnvSelector does.
			return this;
		}
	}
}
