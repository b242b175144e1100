package com.zalrovan.warfacewidget.core.utils;

import android.content.res.AssetManager;

import com.zalrovan.warfacewidget.core.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * This class implementation files utils
 */
public class FilesUtils {

    public static String className = FilesUtils.class.getCanonicalName();

    /**
     * This method copy directory
     *
     * @param src source path
     * @param dst dest path
     */
    public static void copyDirectory(String src, String dst, List<String> ignoreList) {
        File sourceLocation = new File(src);
        File targetLocation = new File(dst);

        if (ignoreList != null && ignoreList.contains(sourceLocation.getName())) {
            LogManager.LogVA(className, String.format("File contains ignore list '%s'", sourceLocation));
            return;
        }

        if (sourceLocation.isDirectory()) {
            String[] children = sourceLocation.list();

            LogManager.LogVA(className, "Is Directory? " + String.format("Source '%s' count files = %s", sourceLocation, children.length));
            if (!targetLocation.exists()) {
                LogManager.LogVA(className, String.format("Not exists '%s' directory into output target, was created", targetLocation));
                targetLocation.mkdirs();
            }

            for (int i = 0; i < children.length; i++) {
                LogManager.LogVA(className, String.format("File list: source '%s' => target '%s'",sourceLocation + File.separator + children[i], targetLocation + File.separator + children[i]));
                copyDirectory(src + File.separator + children[i], dst + File.separator + children[i], ignoreList);
            }
        } else {
            try {
                LogManager.LogVA(className, String.format("Copy file: source '%s' => target '%s'",sourceLocation, targetLocation));
                copyFile(src, dst);
            } catch (FileNotFoundException e) {
                LogManager.LogEA(className, e.getMessage());
            } catch (IOException e) {
                LogManager.LogEA(className, e.getMessage());
            }
        }

    }

    /**
     * This method copy file
     *
     * @param src source file path
     * @param dst dest file path
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void copyFile(String src, String dst) throws FileNotFoundException,
            IOException {
        File sourceLocation = new File(src);
        File targetLocation = new File(dst);
        InputStream in = new FileInputStream(sourceLocation);
        OutputStream out = new FileOutputStream(targetLocation);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * This rocurcive method delete source directory
     *
     * @param path path
     * @return boolean, delete directory was success or fail
     */
    public static boolean deleteDirectory(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i].getAbsolutePath());
                } else {
                    files[i].delete();
                }
            }
        }
        return (file.delete());
    }

    /**
     * This method copy source file
     *
     * @param in input stream
     * @param out output stream
     * @throws IOException
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * This copy file asset directory
     *
     * @param src source path to directory
     * @param dst dest path to directory
     * @param assetManager asset manager instance
     *
     */
    public static void copyDirectory(String src, String dst, AssetManager assetManager, List<String> ignoreList) {
        if (assetManager == null){
            LogManager.LogEA(className, "AssetManager null object");
            return;
        }

        File sourceLocation = new File(src);

        if (ignoreList != null && ignoreList.contains(sourceLocation.getName())) {
            LogManager.LogVA(className, String.format("File contains ignore list '%s'", src));
            return;
        }

        String[] files = null;
        try {
            files = assetManager.list(src);
            LogManager.LogVA(className, "Is Directory? " + String.format("Source '%s' count files = %s", src, files.length));
        } catch (IOException e1) {
            LogManager.LogEA(className, e1.getMessage());
        }
        File targetLocation = new File(dst);
        if (files.length > 0) {
            if (!targetLocation.exists()) {
                LogManager.LogVA(className, String.format("Not exists '%s' directory into output target, was created", dst));
                targetLocation.mkdirs();
            }
            if (!src.equals("")) {
                //make sure path end with "/"
                src = src + File.separatorChar;
            }
            for (int i = 0; i < files.length; i++) {
                LogManager.LogVA(className, String.format("File list: source '%s' => target '%s'",src + files[i], dst + File.separator + files[i]));
                copyDirectory(src+files[i], dst+File.separator+files[i], assetManager, ignoreList);
            }
        } else {
            try {
                //open input stream for file in assets folder
                InputStream in = assetManager.open(src);
                //open output stream to output folder with the same filename
                //(a listing may name a nested file, "database/db", so its folder is made here)
                targetLocation.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(dst);

                LogManager.LogVA(className, String.format("Copy file: source '%s' => target '%s'",src, dst));
                copyFile(in, out);

                in.close();
                out.close();

            } catch (IOException e) {
                LogManager.LogEA(className, e.getMessage());
                e.printStackTrace();
            }
        }

    }
}
