package ca.cyletra.android.testing;

import com.facebook.imagepipeline.core.ImagePipelineExperiments;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has none of the image pipeline's native libraries (they are built for Android's
 * libc): Fresco is told its native code is off, so it keeps images in Java memory as it does on
 * a device without them.
 */
@Implements(ImagePipelineExperiments.class)
public class HostFrescoShadow {

    @Implementation
    protected boolean isNativeCodeDisabled() {
        return true;
    }
}
