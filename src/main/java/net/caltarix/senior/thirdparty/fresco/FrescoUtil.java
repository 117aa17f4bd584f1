package net.caltarix.senior.thirdparty.fresco;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;

public class FrescoUtil {

	/**
	 * Must run before FrescoHelper or any drawee view is used; downsampling lets resized requests
	 * decode at reduced size rather than full size.
	 */
	public static void initFresco(Context context) {
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
			.setDownsampleEnabled(true)
			// The app ships no native image transcoder (Fresco's separate nativeimagetranscoder library).
			.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
			.build();
		Fresco.initialize(context, config);
	}

}
