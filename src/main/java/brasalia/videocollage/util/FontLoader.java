/*
 * Holds four typefaces read from the app's font assets. All four load during class initialization,
 * the first time any field is read, so MyApplication must already have its context set by then.
 */
package brasalia.videocollage.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import brasalia.videocollage.splashexit.onesignal.MyApplication;

public class FontLoader {

  public static final Typeface semiBoldFont    = loadTypeface("fonts/JosefinSans-SemiBold.ttf");
  public static final Typeface regularFont    = loadTypeface("fonts/JosefinSans-Regular.ttf");
  public static final Typeface christmasFont  = loadTypeface("fonts/ChristmasLightness.ttf");
  public static final Typeface stencilFont    = loadTypeface("fonts/AG-Stencil.ttf");


  private static Typeface loadTypeface(String path) {
    AssetManager am = MyApplication.getAppContext().getAssets();
    return Typeface.createFromAsset(am, path);
  }

}
