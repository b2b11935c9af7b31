package com.evsafen.ui.handler;

import com.evsafen.ui.util.JiePassObject;

/**
 * Success or failure of an asynchronous request. The one-argument forms pass an empty pass object.
 */
public abstract class JieResponse {

    public void onSuccess(Object result) {
        onSuccess(result, new JiePassObject());
    }

    public void onFailure(String message) {
        onFailure(message, new JiePassObject());
    }

    public abstract void onSuccess(Object result, JiePassObject passObject);

    public abstract void onFailure(String message, JiePassObject passObject);
}
