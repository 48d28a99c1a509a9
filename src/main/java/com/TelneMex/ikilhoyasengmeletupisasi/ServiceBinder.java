package com.TelneMex.ikilhoyasengmeletupisasi;

import android.os.Binder;

/** Hands a local service to the client that binds it */
public class ServiceBinder<T> extends Binder {
    private final T service;

    ServiceBinder(T service) {
        this.service = service;
    }

    T getService() {
        return service;
    }
}
