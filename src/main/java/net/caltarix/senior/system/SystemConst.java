/*
 * Defines the external-storage folders the app uses, creates them at startup, then initialises
 * ImageReader with the app's assets.
 */
package net.caltarix.senior.system;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import net.caltarix.tablereader.ImageReader;

public class SystemConst {
	//程序主目录
	public static String rootDir = Environment.getExternalStorageDirectory() + File.separator + "EduAppData";
	//系统相机目录		/storage/emulated/0/DCIM/Camera
	public static String cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera";
	//图片目录
	public static String imageDir = rootDir + File.separator + "image";
	//应用目录
	public static String appDir = rootDir + File.separator + "app";

	public static final void initDirs(Context context) {
		createDir(rootDir);
		createDir(imageDir);
		createDir(appDir);
		ImageReader.initEnvironment(context.getAssets());
	}

	public static final void createDir(String path) {
		File file = new File(path);
		// mkdir creates one level only, so initDirs makes rootDir before its subfolders; a failed
		// mkdir is ignored.
		if (!file.isDirectory()) {
			file.mkdir();
		}
	}
}
