/*
 * A mutable event filled by setters and turned into a flat JSON object with one key per field;
 * EventReporter.report reads it before adding eventType. Unset fields keep Java defaults: 0 for
 * numbers, null for strings. org.json's put removes a key whose value is null, so unset strings
 * are left out of the JSON.
 */
package com.tapsdk.tapad.internal.report.event.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportEvent {
    private int type;
    private long spaceId;
    private String trackId;
    private String message;
    private String version;
    private int sampleRatio;

    public void setType(int type) {
        this.type = type;
    }

    public void setSpaceId(long spaceId) {
        this.spaceId = spaceId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSampleRatio(int sampleRatio) {
        this.sampleRatio = sampleRatio;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("type", type)
                .put("spaceId", spaceId)
                .put("trackId", trackId)
                .put("message", message)
                .put("version", version)
                .put("sampleRatio", sampleRatio);
    }
}
