package cn.lansavio.embc.reading.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {
    /**
     * Deletes a directory (or file) with everything in it.
     *
     * @return whether it is gone
     */
    public static boolean deleteDir(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
