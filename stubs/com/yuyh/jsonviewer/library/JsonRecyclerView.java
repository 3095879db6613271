// Stand-in for the jsonviewer library's JsonRecyclerView: a TextView that shows the bound JSON pretty-printed.
package com.yuyh.jsonviewer.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRecyclerView extends TextView {
    public JsonRecyclerView(Context context) {
        super(context);
    }

    public JsonRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindJson(String json) {
        String text = json;
        try {
            String trimmed = json.trim();
            text = trimmed.startsWith("[") ? new JSONArray(trimmed).toString(2) : new JSONObject(trimmed).toString(2);
        } catch (JSONException e) {
            // Not JSON: shown as given.
        }
        setText(text);
    }
}
