/*
 * Callback that SearchRecordService invokes on itself once a record search has stored its result.
 */
package com.welvera.camera.services;

interface SearchCallback {
    void onFetchFinished();
}
