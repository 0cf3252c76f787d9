/*
 * Gathers static helpers for the video collage work: storage paths, a shared item list and
 * counters, duration text, and listing and deleting files. It also checks and ends child
 * processes. The fields are mutable statics shared by every caller, and nothing here locks them.
 */
package brasalia.videocollage.util;

import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import brasalia.videocollage.model.VideoItem;

public class MediaUtils {

	public static String rootFolder = "/storage/emulated/0/VideoCollage";
	public static String tempPath = rootFolder + "/" + ".TempVideo";
	/**
	 * Grows with each deleteRecursive call; nothing in this class resets it.
	 */
	public static long  deletedBytes = 0;
	public static boolean audioEnabled = false;
	public static ArrayList<VideoItem> items = new ArrayList<VideoItem>();


	/**
	 * Lets a file:// URI be handed to another app on Android N and later, where the VM policy
	 * otherwise throws on it. Looked up by name because the method is not part of the public SDK.
	 */
	public static void allowFileUriExposure(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Example: 3725000 ms gives hours 1, minutes 2 and seconds 5, so the result is "1:02:05".
	 * 65000 ms gives "01:05", since the hour part is left out below one hour.
	 */
	public static String formatDuration(long durationMs){

		String  result = "";

		int hours = (int)(durationMs / (60 * 60 * 1000));
		int minutes = (int)(durationMs % (60 * 60 * 1000)) / (60 * 1000);
		int sec = (int)(durationMs % (60 * 1000)) / (1000);

		if(hours > 0)
			result += hours + ":";

		result += (minutes < 10 ? ("0" + minutes) : minutes);
		result += ":";
		result += (sec < 10 ? ("0" + sec) :sec);

		return result;

	}


	/**
	 * Only the top level is scanned: a file is kept when its name contains ".mp4" anywhere and its
	 * size exceeds 1024 bytes, and subdirectories are only printed. The list is reversed from
	 * listFiles order, which the file system decides; a missing or empty folder gives an empty
	 * list.
	 */
	public static ArrayList<String> listVideoPaths(String path) {

		ArrayList<String> videoPathList = new ArrayList<String>();

		File f = new File(path);
		File[] files = f.listFiles();

		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				

				if (files[i].isFile()) {
					System.out.println("File " + files[i].getName());
					if (files[i].getName().contains(".mp4")) {
						
						File videoFile = new File(files[i].getPath());
						// Get length of file in bytes
						long fileSizeInBytes = videoFile.length();
						
						if(fileSizeInBytes > 1024){
							videoPathList.add(files[i].getPath());
						}
						
					}

				} else if (files[i].isDirectory()) {
					System.out.println("Directory " + files[i].getName());
				}
			}
			Collections.reverse(videoPathList);
		}

		return videoPathList;

	}


	/**
	 * Children are deleted first, so a directory is empty when its own delete runs. The result
	 * comes only from deleting path itself, and the children's results are ignored. Each entry's
	 * reported length is added to deletedBytes before it is deleted; for a directory, that length
	 * is whatever the file system reports for the entry itself.
	 */
	public static boolean deleteRecursive(File path){
		
		if(path == null){
			return false;
		}

		boolean ret = true;

		if (path.exists()) {
			if (path.isDirectory()) {
				File[] files = path.listFiles();
				if (files != null && files.length > 0) {

					for (File f : files) {
						deleteRecursive(f);
					}
				}
			}

			deletedBytes += path.length();

			ret = path.delete();

		} else
			ret = false;

		return ret;
	}


	/**
	 * exitValue throws IllegalThreadStateException while the process still runs, so returning
	 * normally means it has ended. A null process counts as finished.
	 */
	public static boolean isProcessFinished(Process process){

		if(process == null)
			return true;

		try{

			process.exitValue();
			return true;

		} catch( IllegalThreadStateException e){
			// process is still running
		}

		return false;

	}


	public static void destroyProcess(Process process){

		if(process != null)
			process.destroy();

	}


}
