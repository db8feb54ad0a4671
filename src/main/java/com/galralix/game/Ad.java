/*
 * Contract for showing, hiding and reloading an on-screen ad.
 */
package com.galralix.game;

public interface Ad {
    void show();
    void hide();
    void loadNewAd();
}
