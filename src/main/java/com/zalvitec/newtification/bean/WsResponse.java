/*
 * Wraps the JSON object parsed from a webservice reply; Webservice.isSuccessResponse reads its
 * "status" field.
 */
package com.zalvitec.newtification.bean;

import org.json.JSONObject;

public class WsResponse {

    private JSONObject jsonObject;

    public WsResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
