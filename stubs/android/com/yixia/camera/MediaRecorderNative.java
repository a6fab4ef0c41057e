// Stands in for yixia's MediaRecorderNative (not served): the recorder the app builds; see MediaRecorderBase.
package com.yixia.camera;

public class MediaRecorderNative extends MediaRecorderBase {
}
