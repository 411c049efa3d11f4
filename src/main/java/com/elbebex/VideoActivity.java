/*
 * Plays a bundled splash video full screen. When it finishes, the activity opens Home if the saved
 * preference "loggedt" is true, or the login and signup options screen otherwise, each with a
 * swipe-left transition.
 */
package com.elbebex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;

public class VideoActivity extends AppCompatActivity {

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws when
        // the window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
        StretchVideoView videoView = findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
       videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
           @Override
           public void onCompletion(MediaPlayer mp) {

               // The preference defaults to false, so a fresh install goes to the options screen.
               if (prefs.getBoolean("loggedt", false)) {
                   startActivity(new Intent(VideoActivity.this, Home.class));
                   Bungee.swipeLeft(VideoActivity.this);
                   // finish removes the splash from the back stack, so pressing back does not
                   // replay the video.
                   finish();
               } else {
                   startActivity(new Intent(VideoActivity.this, LogSignOptionScreen.class));
                   Bungee.swipeLeft(VideoActivity.this);
                   finish();
               }
           }
       });
        // The video is loaded by raw resource id through an android.resource URI built from the
        // package name.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash));
        videoView.start();
    }
}
