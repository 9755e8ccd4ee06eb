/*
 * Provides two static file helpers: a depth-first delete that removes a directory's children
 * before the directory itself, and a reader that collects a whole file into one String in
 * 1024-char chunks, using FileReader's platform default charset.
 */
package io;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils {
    public static boolean deleteRecursively(File file) {
        // 前置条件检查：如果文件不存在，则返回true
        if (!file.exists()) {
            return true;
        }
        
        // 如果是目录，则递归删除其内容
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // A null listing, such as from an I/O error, is skipped, so the result then rests on
            // delete() of the directory. The loop stops at the first child that cannot be deleted,
            // leaving the rest and the parent in place.
            if (files != null) { // 检查文件列表是否为 null
                for (File f : files) {
                    if (!deleteRecursively(f)) {
                        return false;
                    }
                }
            }
        }
        
        // 删除文件或空目录
        return file.delete();
    }
    
    /**
     * 将指定路径的文件内容读取为字符串。
     *
     * @param path 要读取的文件路径。
     * @return 文件内容的字符串表示。
     * @throws IOException 如果读取文件时发生错误。
     */
    public static @NonNull String readFileToString(@NonNull String path) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader in = new BufferedReader(new FileReader(path));
        try {
            char[] buffer = new char[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }
        } finally {
            // Runs even when read() throws, so the reader is closed on failure too.
            in.close();
        }
        return builder.toString();
    }
}
