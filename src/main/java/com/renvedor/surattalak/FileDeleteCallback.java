package com.renvedor.surattalak;

/**
 * Ends AudioCacheService.deleteItem once FileDeleteTask has removed the item's file.
 */
final class FileDeleteCallback {
    private final AudioCacheService service;
    private final String uri;
    private final String path;

    FileDeleteCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    /**
     * A deleted file leaves its entry not cached and READY, like an entry whose file was already
     * gone; a file that stays gives an ERROR broadcast for the URI.
     */
    void onDeleted(boolean deleted) {
        if (deleted) {
            service.setItemFlag(uri, false);
            service.setItemStatus(uri, ItemStatus.READY);
            service.broadcastDeleted(uri, path);
        } else {
            service.broadcastErrorMessage(uri, "Could not delete " + path);
        }
    }
}
