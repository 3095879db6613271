/*
 * Implements the event tracking protocol on top of the FFFireBaseEvent singleton; only
 * initialization and event tracking do any work. Both trackTheEvent overloads end in the same
 * TrackEvent call with the event name and a JSON string, and the map form converts its parameters
 * first. Neither overload uses theMode or context. The user, distinct-id and property setters have
 * empty bodies and the id getters return an empty string, so this plugin keeps no tracking
 * identity or properties.
 */
package com.bralevex.android.firebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bralevex.android.firebase.event.FFFireBaseEvent;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.protocols.TrackEventPluginProtocol;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.models.UserAccountInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class FirebaseTrackEventPluginImpl extends TrackEventPluginProtocol {
    @Override
    public void onApplicationCreate(Application application) {
        PlainLogger.d("FirebaseTrackEventPluginImpl.onApplicationCreate(...) called , do nothing for now");
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle state) {
        PlainLogger.d("FirebaseTrackEventPluginImpl.onActivityCreate(...) called , do nothing for now");
    }

    @Override
    public void initialize(Activity activity, HashMap<String, Object> initParam, StatusCallback callback) {
        PlainLogger.d("FirebaseTrackEventPluginImpl.initialize(...)");
        FFFireBaseEvent.getInstance().init(activity);
        // Reports whether Firebase is initialized after init, so a failed setup reaches the caller
        // as false.
        callback.onFinished(FFFireBaseEvent.isFirebaseInitialized(activity));
    }

    @Override
    public void setTheTrackUserAccountInfo(Context context, UserAccountInfo userAccountInfo) {

    }

    @Override
    public void unsetTheTrackUserAccountInfo() {

    }

    @Override
    public void setTheTrackUserDistinctId(Context context, String uniqueId) {

    }

    @Override
    public void unsetTheTrackUserDistinctId(Context context) {

    }

    @Override
    public String getTheTrackUserDistinctId(Context context) {
        // setTheTrackUserDistinctId stores nothing, so this returns the same empty value every
        // time.
        return "";
    }

    @Override
    public String getTheTrackDeviceUniqueId(Context context) {
        // No device id is read; the same fixed empty value is returned for every context.
        return "";
    }

    @Override
    public void setTheTrackSuperProperties(Context context, HashMap<String, Object> argParams) {

    }

    @Override
    public void unsetTheTrackSuperProperties() {

    }

    @Override
    public void setTheTrackDynamicProperties(Context context, HashMap<String, Object> argParams) {

    }

    @Override
    public void unsetTheTrackDynamicProperties() {

    }

    @Override
    public void trackTheEvent(Context context, String uniqueEventName, int theMode, String jsonStringEventParam) {
        PlainLogger.d("FirebaseTrackEventPluginImpl.trackTheEvent(...)");
        try {
            PlainLogger.d("[ uniqueEventName: " + uniqueEventName + " , jsonStringEventParam: " + jsonStringEventParam + " ]");
            // The string is passed through without parsing. Any Throwable from logging or tracking
            // is swallowed, so a failed event never reaches the caller.
            FFFireBaseEvent.getInstance().TrackEvent(uniqueEventName,jsonStringEventParam);

        } catch (Throwable e) {
            // tracking failures are ignored
        }
    }

    @Override
    public void trackTheEvent(Context context, String uniqueEventName, int theMode, HashMap<String, Object> argParams) {
        PlainLogger.d("FirebaseTrackEventPluginImpl.trackTheEvent(...)");

        try {
            // new JSONObject(map) serializes the map, so a map of level to 3 becomes {"level":3}.
            // A failure in this conversion is swallowed like a tracking failure.
            String eventParamsInJSONString = new JSONObject(argParams).toString();
            PlainLogger.d("eventParamsInJSONString: " + eventParamsInJSONString);
            FFFireBaseEvent.getInstance().TrackEvent(uniqueEventName,eventParamsInJSONString);
        } catch (Throwable e) {
            // tracking failures are ignored
        }
    }
}
