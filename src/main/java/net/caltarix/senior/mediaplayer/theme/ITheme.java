package net.caltarix.senior.mediaplayer.theme;

import net.caltarix.senior.mediaplayer.view.AliyunPlayerView;

/**
 * A player view part that follows the player's colour theme.
 */
public interface ITheme {
    void setTheme(AliyunPlayerView.Theme theme);
}
