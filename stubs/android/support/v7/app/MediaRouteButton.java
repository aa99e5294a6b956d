// Stand-in for mediarouter-v7's android.support.v7.app.MediaRouteButton (not served at any
// version): a plain View. What a tap does is set by the Cast stand-in's
// CastButtonFactory.setUpMediaRouteButton (there is no route chooser dialog).
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
