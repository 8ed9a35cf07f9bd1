/*
 * Starts the camera and the system crop screen through activity results, fixes photo orientation,
 * saves bitmaps as PNG, and maps image files to MediaStore content URIs. The public request codes
 * let the caller's onActivityResult tell capture and crop results apart. On API 24 and above file
 * URIs are replaced by FileProvider or MediaStore URIs, and startCrop gets its URI from
 * getImageContentUri.
 */
package com.brivono.moji.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivono.cms.common.AppContextHolder;
import com.brivono.cms.common.Constants;
import com.brivono.cms.utils.ToastUtils;
import com.brivono.moji.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    // 打开相册
    public final static int REQUEST_ALBUM = 101;
    // 拍照
    public final static int REQUEST_CAPTURE = 201;
    // 图片裁剪
    public final static int REQUEST_CROP = 301;
    /**
     * Permission constant that callers can request before starting a capture.
     */
    public static String CAMERA_PERMISSION = Manifest.permission.CAMERA;

    /**
     * Creates imageDir if needed and asks the camera to write the photo to imageDir/imageName. A
     * result comes back under REQUEST_CAPTURE.
     */
    public static void startCameraCapture(Activity activity, String imageDir, String imageName) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Uri outFileUri;
        if (Build.VERSION.SDK_INT < 24) {
            outFileUri = Uri.fromFile(new File(dir, imageName));
        } else {
            // 7.0以上
            outFileUri = FileProvider.getUriForFile(
                    activity,
                    Constants.DeviceInfo.packageName + ".fileprovider",
                    new File(dir, imageName));
            // Lets the camera app read through the FileProvider URI. The authority package name +
            // ".fileprovider" must match a provider declared in the manifest.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outFileUri);

        // When no app handles the capture intent, only a toast is shown and no result is
        // delivered.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "\u8bf7\u68c0\u67e5\u76f8\u673a\u662f\u5426\u53ef\u7528", Toast.LENGTH_SHORT).show();
        } else {
            activity.startActivityForResult(intent, REQUEST_CAPTURE);
        }
    }

    /**
     * 启动相机拍照，照片保存到指定的Uri
     * @param activity Context
     * @param photoFile 照片存储Uri
     */
    public static void startCaptureToUri(Activity activity, Uri photoFile) {
        // With a null activity the intent is built but never started. The caller supplies a URI
        // that fits the API level.
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFile);
        if (activity != null) {
            activity.startActivityForResult(intent, REQUEST_CAPTURE);
        }
    }

    public static void startCrop(Context from, File imageFile, int w, int h, int outW, int outH, String outputDir, String outputName) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri uri;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(imageFile);
        } else {
            // May return null when the file is neither indexed nor present on disk.
            uri = getImageContentUri(from, imageFile);
        }
        intent.setDataAndType(uri, "image/*");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", w);
        intent.putExtra("aspectY", h);
        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", outW);
        intent.putExtra("outputY", outH);
        intent.putExtra("crop", true);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true); // 去黑边
        // 不直接返回bitmap数据
        intent.putExtra("return-data", false);
        // 保存截图
        File mCompressPath = new File(outputDir);
        if (!mCompressPath.exists()) {
            mCompressPath.mkdirs();
        }
        // A separator is inserted here between outputDir and outputName, unlike saveBitmapPng.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputDir
                + File.separator + outputName)));
        // Checked against the application context's package manager. When nothing handles the crop
        // action, a toast is shown instead.
        if (intent.resolveActivity(AppContextHolder.getAppContext()
                .getPackageManager()) == null) {
            ToastUtils.showToast(AppContextHolder.getAppContext(), AppContextHolder.getAppContext().getString(R.string.album_not_available));
        } else {
            ((Activity) from)
                    .startActivityForResult(intent, REQUEST_CROP);
        }
    }

    /**
     * 获取图片旋转角度
     * @param filepath 文件路径
     * @return rotation
     */
    public static int getExifRotation(String filepath) {
        // Stays 0 for normal orientation, a missing tag, values other than the three rotations, or
        // a read failure.
        int rotate = 0;
        try {
            ExifInterface ei = new ExifInterface(filepath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * 读取图片并按角度旋转
     * @param filepath 文件全路径
     * @param degrees 旋转角度
     * @return 旋转后的位图
     */
    public static Bitmap decodeRotated(String filepath, int degrees) {
        Bitmap bmp = BitmapFactory.decodeFile(filepath);
        Bitmap resBitmap = bmp;
        // A non-zero angle builds a rotated copy and recycles the decoded original. For example,
        // 4000x3000 turned by 90 becomes 3000x4000. If decoding fails, null is returned.
        if (degrees != 0 && bmp != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees);
            resBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                    bmp.getHeight(), m, true);
            if (bmp != null) {
                bmp.recycle();
            }
        }
        return resBitmap;
    }

    /**
     * 保存图片为png
     * @param bitmap 位图
     * @param outputDir 保存文件夹路径
     * @param outputName 保存文件名称
     */
    public static boolean saveBitmapPng(Bitmap bitmap, String outputDir, String outputName) {
        // Returns false here without recycling the bitmap.
        if (bitmap == null || TextUtils.isEmpty(outputDir)){
            return false;
        }
        if (TextUtils.isEmpty(outputName)) {
            return false;
        }
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        try {
            File dir = new File(outputDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // outputDir is concatenated directly, so it must end with a separator: "/pics" +
            // "a.png" gives "/picsa.png".
            File file = new File(outputDir + outputName);
            if(file.exists()){
                file.delete();
                file.createNewFile();
            }
            // PNG is lossless, so the quality value has no effect.
            int options = 100;
            baos = new ByteArrayOutputStream();
            // The compressed bytes are buffered in memory first, then written to the file in one
            // step.
            bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);
            fos = new FileOutputStream(file);
            baos.writeTo(fos);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return false;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if(fos != null){
                    fos.close();
                }
                if(baos != null){
                    baos.flush();
                    baos.close();
                }
                // The bitmap is recycled on every path past the argument checks, including
                // success, so callers must not use it afterwards.
                bitmap.recycle();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 从文件路径转为content uri--解决Android 7.0问题
     * @param context context
     * @param imageFile file
     * @return content uri，文件不存在时为null
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Looks up an existing MediaStore row whose DATA column equals the file's absolute path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // A file that exists but is not indexed is inserted as a new row, and the inserted
            // row's URI is returned.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

}
