/*
 * Receives the notification button broadcasts and maps each action string to the matching
 * AudioPlayerControls call. Delete pauses first and then stops AudioPlayerService; actions not
 * listed are ignored.
 */
package com.bribetec.uplay.audioPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioPlayerNotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(AudioPlayerConstants.NOTIFY_PLAY)) {

            AudioPlayerControls.playControl();
        } else if (intent.getAction().equals(AudioPlayerConstants.NOTIFY_PAUSE)) {

            AudioPlayerControls.pauseControl();
        } else if (intent.getAction().equals(AudioPlayerConstants.NOTIFY_NEXT)) {

            AudioPlayerControls.nextControl();
        } else if (intent.getAction().equals(AudioPlayerConstants.NOTIFY_PREVIOUS)) {

            AudioPlayerControls.previousControl();
        } else if (intent.getAction().equals(AudioPlayerConstants.NOTIFY_DELETE)) {

            AudioPlayerControls.pauseControl();
            context.stopService(new Intent(context, AudioPlayerService.class));
        }
    }
}
