package com.renterex.suarahantuterseramterlengkapterbaru;

import android.app.Service;
import android.os.Binder;

/**
 * The Binder a local service returns from onBind: it hands the bound client its service.
 */
public class LocalBinder extends Binder {

    private final Service service;

    public LocalBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
