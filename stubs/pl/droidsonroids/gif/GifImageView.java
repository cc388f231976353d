// Stand-in for android-gif-drawable's GifImageView, whose decoder is a native Android library
// that can't load on the JVM: a plain ImageView, so the framework decodes and shows the GIF.
package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }
}
