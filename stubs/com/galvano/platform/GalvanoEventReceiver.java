// Stand-in for the maker's platform SDK (not to be had): receives the outcome of an event.
package com.galvano.platform;

import org.json.JSONObject;

public interface GalvanoEventReceiver {
    void onSuccessEvent(GalvanoEvent event, JSONObject result);

    void onFailedEvent(GalvanoEvent event, int errorCode, String errorMessage);
}
