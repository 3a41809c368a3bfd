/*
 * Application subclass that keeps an audio path, a name and an int status in static fields any
 * code can read or change.
 */
package renvetro.videoapps.model;

import android.app.Application;

public class markAddAudio extends Application {
   public static String audio_path,audio_name;
   public static int  status;
}
