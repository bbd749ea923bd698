/*
 * Copies a tree from the APK's assets into a file-system directory by recursion. copyAssets lists
 * the asset path: a non-empty listing is a directory to create and descend into, and an empty one
 * is a single file to stream across. Each call catches and prints its own exceptions, so a failure
 * in one child ends only that child while its siblings are still copied.
 */
package com.rensanix.labeltrace.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopier {
    private static final String TAG = AssetCopier.class.getSimpleName();
    /**
     * Root of shared external storage, resolved once when the class loads.
     */
    public static final File storageDir = Environment.getExternalStorageDirectory();
    private static String basePath = "";


    /**
     * 将asset中的文件拷贝入内置存储中
     * @param assetPath asset文件的文件夹
     * @param filePath 需要拷贝的文件夹
     */
    public static void copyAssets(Context context, String assetPath, String filePath) {
        try {
            String fileNames[] = context.getAssets().list(assetPath);
            // AssetManager.list gives an empty array for a plain file, which is why emptiness
            // picks the branch; an empty asset directory also takes the file branch.
            if (fileNames != null && fileNames.length > 0) {// 如果是目录
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdirs();// 如果文件夹不存在，则递归
                }
                for (String fileName : fileNames) {
                    // An empty assetPath means the assets root, so children are named without a
                    // leading separator, e.g. "models" rather than "/models".
                    if (!assetPath.equals("")) {
                        copyAssets(context, assetPath + File.separator + fileName,
                                filePath + File.separator + fileName);
                    } else {
                        copyAssets(context, fileName, filePath + File.separator
                                + fileName);
                    }
                }
            } else {// 如果是文件
                File file = new File(filePath);
                InputStream is = context.getAssets().open(assetPath);
                // FileOutputStream creates or truncates the target, so an existing file is
                // overwritten.
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取
                    // buffer字节
                    fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                }
                fos.flush();// 刷新缓冲区
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
