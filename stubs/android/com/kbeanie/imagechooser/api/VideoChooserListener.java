// Stands in for kbeanie imagechooser's VideoChooserListener (not served).
package com.kbeanie.imagechooser.api;

public interface VideoChooserListener {
    void onVideoChosen(ChosenVideo video);

    void onError(String reason);
}
