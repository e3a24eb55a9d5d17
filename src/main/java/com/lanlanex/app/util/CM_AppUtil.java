/*
 * Two standalone helpers: one scales a bitmap to a given pixel size, and one makes sure a
 * directory exists under the external storage root and returns its path.
 */
package com.lanlanex.app.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 应用工具类
 * 
 * @ClassName: CM_AppUtil
 */
public class CM_AppUtil
{

    /**
     * 缩放bitmap
     * @param bitmap
     * @param widthScale 目标宽度
     * @param heightScale 目标高度
     * @return
     */
    public static Bitmap ShrinkBitmap(Bitmap bitmap, float widthScale, float heightScale)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 缩放图片动作
        Matrix matrix = new Matrix();
        // The parameters are target sizes, so dividing by the current size gives the factor, e.g.
        // a 400x200 bitmap with targets 200 and 100 is scaled by 0.5 on both axes; the true
        // argument turns on filtering.
        matrix.postScale(widthScale / width, heightScale / height);
        Bitmap bitmapReturn = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return bitmapReturn;
    }

    /**
     * 创建工作目录
     * 
     * @param strDir
     *            目录名
     * @return 目录路径，失败时为null
     */
    public static String createDir(String strDir)
    {
        Log.i("createDir", "createDir dir = " + strDir);
        // Stays null unless storage is mounted and the directory exists or could be made, and also
        // when any exception is thrown.
        String strResult = null;
        try
        {
            // 本地目录
            String strState = Environment.getExternalStorageState();
            if (strState.equals(Environment.MEDIA_MOUNTED))
            {
                // The returned path ends with a slash, so callers can append a file name directly.
                String strPath = Environment.getExternalStorageDirectory() + "/" + strDir + "/";
                File file = new File(strPath);
                // 判断存储文件路径是否存在，不存在则创建
                if (file.exists() || file.mkdirs())
                {
                    strResult = strPath;
                }
            }
            else
            {
                Log.e("createDir", "external storage status error, status is " + strState);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return strResult;
    }
}
