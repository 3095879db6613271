/*
 * Converts SDK results (accounts, products, orders, friends, request recipients and analytics
 * events) into org.json objects or strings that the Unity bridge subclass passes on to the game.
 * Each method builds a fresh JSONObject, so no state is shared and the methods can be called in
 * any order. Results carry a "code" and "message" pair, and the user and order builders nest that
 * pair under "result" next to an operation "type". JSON errors are caught inside each method, so a
 * failed put returns what was built so far instead of throwing.
 */
package com.dalmevia.kds.unity.base;

import android.text.TextUtils;

import com.dalmevia.kds.core.FFFriend;
import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.data.FFAppData;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.social.FFSocialUser;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.FFUtils;
import com.dalmevia.kds.core.utils.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertTools {

	/**
	 * Turns one linked social account into {openId, nickname, avatarUrl, email, type, token}, with
	 * loginType stored as "type". Android's org.json removes a key when it is given a null value,
	 * so a null email leaves "email" out. Any exception stops the filling and returns the partial
	 * object.
	 */
	private JSONObject fullBindInfo(FFSocialUser bindInfo, int loginType) {
		JSONObject account = new JSONObject();
		try {
			account.put("openId", bindInfo.id);
			account.put("nickname", bindInfo.name);
			account.put("avatarUrl", bindInfo.avatar);
			account.put("email", bindInfo.email);
			account.put("type", loginType);
			account.put("token", bindInfo.token);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return account;
	}

	/**
	 * Builds {type: operType, result: {code, message, user}} for the passport callbacks. With a
	 * null userInfo the "user" key is left out. Each bind type that is found goes under its own
	 * key, so a user with Google and e-mail bound gets "google" and "email" objects and no
	 * "facebook", "twitter" or "vk" keys.
	 */
	protected JSONObject formatUserInfoResult(int operType, int result, String msg, FFUserInfo userInfo) {
		JSONObject ret = new JSONObject();
		JSONObject jsonRet = new JSONObject();
		JSONObject userJson = new JSONObject();

		try {
			if (userInfo != null) {
				// Bind types: 10 Facebook, 15 Twitter, 13 Google, 21 VK, 102 e-mail
				FFSocialUser bindInfo = null;
				bindInfo = userInfo.getBindInfo(10);
				if (bindInfo != null)
					userJson.put("facebook", fullBindInfo(bindInfo, 10));
				bindInfo = userInfo.getBindInfo(15);
				if (bindInfo != null)
					userJson.put("twitter", fullBindInfo(bindInfo, 15));
				bindInfo = userInfo.getBindInfo(13);
				if (bindInfo != null)
					userJson.put("google", fullBindInfo(bindInfo, 13));
				bindInfo = userInfo.getBindInfo(21);
				if (bindInfo != null)
					userJson.put("vk", fullBindInfo(bindInfo, 21));
				bindInfo = userInfo.getBindInfo(102);
				if (bindInfo != null)
					userJson.put("email", fullBindInfo(bindInfo, 102));

				// "gameParams" is always written, as an empty object when the user has no game
				// parameters, so the key is present whenever "user" is.
				JSONObject gameParams = new JSONObject();
				if (userInfo.getGameParams() != null) {
					gameParams.put("host", userInfo.getGameParams().getHost());
					gameParams.put("port", userInfo.getGameParams().getPort());
					gameParams.put("status", userInfo.getGameParams().getStatus());

				}

				userJson.put("clientId", userInfo.getClientId());
				userJson.put("uId", userInfo.getUserId());
				userJson.put("sessionKey", userInfo.getSessionKey());
				userJson.put("isNew", userInfo.isNew());
				userJson.put("createTime", userInfo.getUserIdCreateTs());
				userJson.put("gameParams", gameParams);
				jsonRet.put("user", userJson);
			}
			jsonRet.put("code", result);
			jsonRet.put("message", msg);

			ret.put("type", operType);
			ret.put("result", jsonRet);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Builds one analytics record: the fixed keys cps_eventname, cps_deviceid, cps_channel and
	 * adid come first, then keyArr[i] is mapped to valArr[i]. valArr must be at least as long as
	 * keyArr, because a shorter one throws ArrayIndexOutOfBoundsException, which the JSONException
	 * handler does not catch. A null or empty value is stored as "", so keys {"cps_code"} with
	 * values {null} give "cps_code":"". A repeated key overwrites the earlier value.
	 */
	protected JSONObject formatBidata(String event, String[] keyArr, String[] valArr) {
		JSONObject json = new JSONObject();
		try {
			json.put("cps_eventname", event);
			json.put("cps_deviceid", "cps_deviceid");
			Object object;
			object = FFUtils.getMateData(ActivityUtil.getInstance().getAct(), "CHANNEL");
			Logger.d("ConvertTools", "formatBidata: CHANNEL===" + object);
			// The activity's CHANNEL metadata is used when present and CPSChannelConfig otherwise.
			// toString keeps the stored value a string whatever type the lookup returns.
			if (object != null) {

				json.put("cps_channel", FFUtils.getMateData(ActivityUtil.getInstance().getAct(), "CHANNEL").toString());
			} else {
				json.put("cps_channel", CPSChannelConfig.getInstance().getChannel());
			}
			// When FFAppData.gaid is empty, the literal "adid-test" is written, so this key is
			// never empty.
			json.put("adid", TextUtils.isEmpty(FFAppData.gaid) ? "adid-test" : FFAppData.gaid);
			for (int i = 0; i < keyArr.length; ++i)//遍历数组
			{
				json.put(keyArr[i], TextUtils.isEmpty(valArr[i]) ? "" : valArr[i]);
			}
		} catch (JSONException e) {
		}

		return json;
	}

	/**
	 * Returns {products: [...], code, message}. The array is left out, not sent empty, when the
	 * list is null or empty, and entries follow list order.
	 */
	protected JSONObject formatProducts(int code, String msg, List<FFProduct> products) {
		JSONObject jsonRet = new JSONObject();

		try {
			if (products != null && products.size() > 0) {
				JSONObject json;
				JSONArray prdArray = new JSONArray();
				for (FFProduct product : products) {
					json = new JSONObject();

					json.put("productId", product.getProductId());
					json.put("title", product.getTitle());
					json.put("description", product.getDescription());
					json.put("currency", product.getCurrency());
					json.put("price", product.getPrice());
					json.put("amount", product.getAmount());
					prdArray.put(json);
				}
				jsonRet.put("products", prdArray);
			}
			jsonRet.put("code", code);
			jsonRet.put("message", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonRet;
	}

	/**
	 * Uses the same envelope as the user result. "type" separates payment from repair in the
	 * subclass, and a null order leaves out "order". The order's adid falls back to "adid-test" in
	 * the same way as the analytics records.
	 */
	protected JSONObject formatOrder(int type, int ret, String msg, FFOrder order) {
		JSONObject json = new JSONObject();
		try {
			JSONObject jsonRet = new JSONObject();
			if (order != null) {
				JSONObject jsOrder = new JSONObject();
				jsOrder.put("userId", order.getUserId());
				jsOrder.put("playerId", order.getPlayerId());
				jsOrder.put("serverId", order.getServerId());
				jsOrder.put("orderId", order.getOrderId());
				jsOrder.put("productId", order.getProductId());
				jsOrder.put("productName", order.getProductName());
				jsOrder.put("payload", order.getPayload());
				jsOrder.put("amount", order.getAmount());
				jsOrder.put("currency", order.getCurrency());
				jsOrder.put("transactionId", order.getTransactionId());
				jsOrder.put("channel", order.getChannel());
				jsOrder.put("adid", TextUtils.isEmpty(FFAppData.gaid) ? "adid-test" : FFAppData.gaid);
				jsonRet.put("order", jsOrder);
			}

			jsonRet.put("code", ret);
			jsonRet.put("message", msg);

			json.put("type", type);
			json.put("result", jsonRet);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	protected JSONObject formatCodeMsg(int code, String msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("message", msg);
		} catch (JSONException e) {
		}
		return json;
	}

	/**
	 * Returns {orders: [...], code, message} with fewer fields per order than formatOrder: no
	 * user, player, server, product name, channel or adid. A null or empty list leaves out
	 * "orders".
	 */
	protected JSONObject formatOrders(int code, String msg, List<FFOrder> orders) {
		JSONObject jsonRet = new JSONObject();

		try {
			if (orders != null && orders.size() > 0) {
				JSONObject jsonOrder;
				JSONArray orderArray = new JSONArray();
				for (FFOrder order : orders) {
					jsonOrder = new JSONObject();
					jsonOrder.put("orderId", order.getOrderId());
					jsonOrder.put("productId", order.getProductId());
					jsonOrder.put("transactionId", order.getTransactionId());
					jsonOrder.put("payload", order.getPayload());
					jsonOrder.put("currency", order.getCurrency());
					jsonOrder.put("amount", order.getAmount());
					orderArray.put(jsonOrder);
				}
				jsonRet.put("orders", orderArray);
			}
			jsonRet.put("code", code);
			jsonRet.put("message", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonRet;
	}

	/**
	 * Returns {friends: [{openId, nickname, avatarUrl}], code, message} and leaves out "friends"
	 * for a null or empty list.
	 */
	protected JSONObject formatFriends(int code, String msg, List<FFFriend> friends) {
		JSONObject jsonRet = new JSONObject();

		try {
			if (friends != null && friends.size() > 0) {
				JSONObject jsonFriend;
				JSONArray friendArray = new JSONArray();
				for (FFFriend friend : friends) {
					jsonFriend = new JSONObject();
					jsonFriend.put("openId", friend.getOpenId());
					jsonFriend.put("nickname", friend.getNickname());
					jsonFriend.put("avatarUrl", friend.getAvatarUrl());
					friendArray.put(jsonFriend);
				}
				jsonRet.put("friends", friendArray);
			}
			jsonRet.put("code", code);
			jsonRet.put("message", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonRet;
	}

	/**
	 * Unlike most builders, this one returns the serialized string. "recipients" is written only
	 * for a non-empty list and "requestId" only when it is non-empty, so the result can be just
	 * {code, message}.
	 */
	protected String formatGameRequestMessage(int code, String msg, String requestId, List<String> recipients) {
		JSONObject jsonRet = new JSONObject();

		try {
			if (recipients != null && recipients.size() > 0) {
				JSONArray recipientArray = new JSONArray();
				for (String recipientId : recipients) {
					recipientArray.put(recipientId);
				}
				jsonRet.put("recipients", recipientArray);
			}
			if (!TextUtils.isEmpty(requestId)) {
				jsonRet.put("requestId", requestId);
			}
			jsonRet.put("code", code);
			jsonRet.put("message", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonRet.toString();
	}

	/**
	 * Holds the same content as formatCodeMsg but returns it already serialized.
	 */
	protected String formatMessage(int code, String msg) {
		JSONObject jsonRet = new JSONObject();

		try {
			jsonRet.put("code", code);
			jsonRet.put("message", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonRet.toString();
	}

}
