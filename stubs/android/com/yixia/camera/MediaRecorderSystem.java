// Stands in for yixia's MediaRecorderSystem (not served): only named in an instanceof test; see MediaRecorderBase.
package com.yixia.camera;

public class MediaRecorderSystem extends MediaRecorderBase {
}
