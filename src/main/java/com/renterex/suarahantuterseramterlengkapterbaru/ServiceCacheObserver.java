package com.renterex.suarahantuterseramterlengkapterbaru;

/**
 * Passes status changes of the service's cache on as STATUS_CHANGE broadcasts and to the
 * observer set through AudioCacheService.setObserver.
 */
public class ServiceCacheObserver implements CacheObserver {
    final AudioCacheService service;

    public ServiceCacheObserver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void statusChanged(String uri, CacheStatus status) {
        service.broadcastStatusChange(uri, status);
        if (service.observer != null) {
            service.observer.statusChanged(uri, status);
        }
    }
}
