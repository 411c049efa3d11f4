/*
 * Checks that VideoActivity starts the raw splash video and, when playback ends, finishes and
 * opens Home for a signed-in user or LogSignOptionScreen for anyone else. afterTheVideo does the
 * shared playback and returns the class name of the screen started.
 */
package com.elbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

public class SplashTest extends AppTest {

    /** Plays the splash video to its end; returns the screen it goes on to. */
    private String afterTheVideo() {
        VideoActivity splash = Robolectric.setupActivity(VideoActivity.class);
        ShadowVideoView video = shadowOf((VideoView) splash.findViewById(R.id.videoView));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The video URI ends with the id of R.raw.splash.
        assertTrue(video.getVideoURIString().endsWith("/" + R.raw.splash));
        // Completion is fired by hand through the registered listener; no player is passed.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signedInUserGoesHomeWhenTheVideoEnds() {
        // The "loggedt" flag marks the user as signed in for the splash.
        prefs.edit().putBoolean("loggedt", true).commit();
        assertEquals(Home.class.getName(), afterTheVideo());
    }

    @Test
    public void anyoneElseGoesToTheSignInOptions() {
        assertEquals(LogSignOptionScreen.class.getName(), afterTheVideo());
    }
}
