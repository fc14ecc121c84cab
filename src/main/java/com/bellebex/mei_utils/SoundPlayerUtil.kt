/*
 * Plays a named MP3 file through one shared, lazily created MediaPlayer, with the file path built
 * from PATH plus the name. When playback completes, the player is stopped and reset so that it can
 * take a new data source.
 */
package com.bellebex.mei_utils

import android.media.MediaPlayer

class SoundPlayerUtil {
    companion object {
        val PATH = "file://mnt/sdcard/mp3/"

        /**
         * Created on the first play call and shared by every caller.
         */
        val player: MediaPlayer by lazy { MediaPlayer() }

        fun play(name: String){
            try {
                player.setDataSource(PATH + name);
                // prepare is synchronous, so the calling thread blocks until the file is ready;
                // any failure is printed and not rethrown.
                player.prepare();
                player.start();

                player.setOnCompletionListener {
                    player.stop()
                    player.reset()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
