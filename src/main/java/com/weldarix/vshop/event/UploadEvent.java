/*
 * Three constants name the upload signals: upload, change and re-upload.
 */
package com.weldarix.vshop.event;

public enum UploadEvent {
    UPLOAD_EVENT,
    CHANGE_EVENT,
    REUPLOAD_EVENT
}
