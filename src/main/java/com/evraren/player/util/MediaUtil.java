/*
 * Classifies file name extensions as video, audio or picture and checks whether a single folder
 * directly holds a file of one kind. Each extension list is one joined string, and a suffix
 * matches when its lowercase form occurs anywhere in that string.
 */
package com.evraren.player.util;

import android.text.TextUtils;

import java.io.File;

/**
 * 操作视频文件，音乐文件，图片文件的方法， 存放一些公用的常量。
 */
public class MediaUtil {

    private static final String TAG = "MediaUtil";

    /**
     * Joined into one string such as ".3gp.avi.f4v…", so tests are substring searches, not list
     * lookups.
     */
    public static final String videos = ".3gp"
            + ".avi"
            + ".f4v"
            + ".flv"
            + ".mkv"
            + ".mov"
            + ".mp4"
            + ".mpg"
            + ".mpeg"
            + ".rm"
            + ".rmvb"
            + ".tp" + ".ts" + ".wmv";

    public static final String audios = ".ape" + ".flac" + ".mp3" + ".vqf"
            + ".wav" + ".wma" + ".amr";

    public static final String photos = ".png" + ".jpg" + ".jpeg" + ".bmp"
            + ".gif" + ".icon";

    /**
	 * 根据后缀来判断是否是视频文件，视频文件的类型在 videos 里面定义。
	 * */
    public static boolean isVideo(String suffix) {
        int len = suffix.length();
        // The suffix arrives without its dot: "MP4" becomes "mp4", which occurs in the joined
        // string. Any fragment of two or more characters passes, so both "rmvb" and "rm" match.
        if (len > 1 && videos.contains(suffix.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
	 * 根据后缀来判断是否是音乐文件，音乐文件的类型在 audios 里面定义。
	 * */
    public static boolean isAudio(String suffix) {
        // Needs more than two characters, so "mp3" passes while a two-letter fragment does not.
        if (suffix.length() > 2 && audios.contains(suffix.toLowerCase()))
            return true;
        return false;
    }

    /**
	 * 根据后缀来判断是否是图片文件，图片文件的类型在 photos 里面定义。
	 * */
    public static boolean isPhoto(String suffix) {
        // The extension must be longer than 2 characters.
        if (suffix.length() > 2 && photos.contains(suffix.toLowerCase()))
            return true;
        return false;
    }

    /**
	 * 判断currentFolder文件夹下是否有视频文件。如果有，返回true，否则false。
	 * */
    public static boolean hasVideo(String currentFolder) {
        // Type codes used by hasMediaByType: 1 video, 2 audio, 3 picture.
        return hasMediaByType(1, currentFolder);
    }

    /**
	 * 判断currentFolder文件夹下是否有音乐文件。如果有，返回true，否则false。
	 * */
    public static boolean hasAudio(String currentFolder) {
        return hasMediaByType(2, currentFolder);
    }

    /**
	 * 判断currentFolder文件夹下是否有图片文件。如果有，返回true，否则false。
	 * */
    public static boolean hasPhoto(String currentFolder) {
        return hasMediaByType(3, currentFolder);
    }

    /**
	 * 根据请求,判断currentFolder文件夹下是否有指定的文件。如果有，返回true，否则false。
	 * */
    private static boolean hasMediaByType(int mediaType, String currentFolder) {
        // Stays false for an empty or missing folder, a failed listing, or no match.
        boolean hasMatchFile = false;
        if (!TextUtils.isEmpty(currentFolder)) {
            File root = new File(currentFolder);
            if (root.exists()) {
                File files[] = root.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Only plain, non-hidden files of this folder are examined; subfolders are
                        // not searched.
                        if (!file.isDirectory() && !file.isHidden()) {
                            // The extension is the text after the last dot, so "movie.final.mkv"
                            // gives "mkv"; a name without a dot is tested whole.
                            String[] split = file.getName().split("\\.");
                            if (mediaType == 1
                                    && isVideo(split[split.length - 1])) {
                                hasMatchFile = true;
                                break;
                            } else if (mediaType == 2 && isAudio(split[split.length - 1])) {
                                hasMatchFile = true;
                                break;
                            } else if (mediaType == 3 && isPhoto(split[split.length - 1])) {
                                hasMatchFile = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        L.i(TAG, "hasMediaByType()...return-->" + hasMatchFile + "---folder=" + currentFolder);
        return hasMatchFile;
    }
}
