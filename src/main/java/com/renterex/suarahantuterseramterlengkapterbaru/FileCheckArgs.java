package com.renterex.suarahantuterseramterlengkapterbaru;

/**
 * What MultipleFilesCheck needs: the service to report to, the cached uri and its file.
 */
public class FileCheckArgs {
    final AudioCacheService service;
    final String uri;
    final String path;

    public FileCheckArgs(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }
}
