package com.evsafen.ui.handler;

import com.evsafen.ui.util.JiePassObject;

/**
 * Callback that carries the objects given to its constructor. They come back to onComplete as the
 * pass object, indexed from 0.
 */
public abstract class JieCallback {

    private final JiePassObject passObject = new JiePassObject();

    public JieCallback(Object ... passObjects) {
        passObject.setPassObjects(passObjects);
    }

    public void onComplete() {
        onComplete(null);
    }

    public void onComplete(Object result) {
        onComplete(result, passObject);
    }

    public abstract void onComplete(Object result, JiePassObject passObject);
}
