/*
 * Copies an image file into the shared image collection through the media content provider, and
 * can log entries that have a given display name. insert picks the external images URI for the
 * running Android version and creates a row with the file name and a JPEG MIME type. It then calls
 * a version-specific writer that decodes the file and re-encodes it into that row, and it deletes
 * the row if writing fails. The content resolver is read from ModuleProvider's application once,
 * when the class loads.
 */
package com.fenvabex.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.fenvabex.modules.ModuleProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 多媒体数据库操作工具类
 * <p>
 * 目前包含对图片的操作：{@link Images}
 */
public class MediaStoreUtils {

    private static ContentResolver contentResolver = ModuleProvider.get().application.getContentResolver();

    private static class Media {
        /**
         * Decodes the whole file into memory and re-encodes it at JPEG quality 100. For example,
         * shot.png is stored as JPEG bytes under the name shot.png. An undecodable file throws
         * IOException before anything is written. The stream is closed here.
         */
        static void writeBitmapToFile(File picFile, OutputStream os) throws IOException {
            Bitmap bitmap = BitmapFactory.decodeFile(picFile.getAbsolutePath());
            if (bitmap == null) {
                throw new IOException("Decode bitmap failed.");
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
            bitmap.recycle();
        }
    }


    /**
     * {@link android.provider.MediaStore.Images}
     */
    public static class Images extends Media {

        private static String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME};

        private static String selection = MediaStore.Images.Media.DISPLAY_NAME + " = ?";


        /**
         * Returns true only if the row was created and the image was written. For example, a
         * missing or non-image file makes the writer return false, so the new row is deleted and
         * insert returns false.
         */
        public static boolean insert(File picFile) {

            Uri externalImagesUri;
            // Android Q and later name the primary external volume explicitly; older versions use
            // the legacy external content URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                externalImagesUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                externalImagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, picFile.getName());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");

            Uri uri = contentResolver.insert(externalImagesUri, values);
            if (uri == null) {
                Log.e("WJUtilsAndroid", "Insert image failed, item uri is null.");
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                if (insertAtAndroidQ(picFile, uri, values)) return true;

            } else {
                if (insertAtLowVersion(picFile, uri, values)) return true;
            }
            contentResolver.delete(uri, null, null); // nothing was written: no empty picture stays in the gallery
            return false;
        }

        /**
         * Before Android Q the image is written through a plain output stream, and any open or
         * write error is reported as false.
         */
        private static boolean insertAtLowVersion(File picFile, Uri uri, ContentValues values) {
            try (OutputStream os = contentResolver.openOutputStream(uri);){
                writeBitmapToFile(picFile, os);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Adds a capture time and marks the row pending while writing; this update also resends
         * the name and MIME type already held in values. The finally block clears the pending flag
         * on every exit, including failure.
         */
        private static boolean insertAtAndroidQ(File picFile, Uri uri, ContentValues values) {

            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);//标记为 Pending (1为正在写入)
            contentResolver.update(uri, values, null, null);

            try (ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "w", null)) {

                // A null descriptor counts as a failed write.
                if (parcelFileDescriptor == null) {
                    Log.e("WJUtilsAndroid", "Insert image failed,parcelFileDescriptor is null.");
                    return false;
                }

                writeBitmapToFile(picFile, new FileOutputStream(parcelFileDescriptor.getFileDescriptor()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                //Pending 标记取消
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                contentResolver.update(uri, values, null, null);
            }
            return true;
        }

        /**
         * Logs the id and name of each image whose display name equals picName exactly. A null
         * cursor ends the query silently. This is an instance method, so it needs an Images
         * object.
         */
        public void query(String picName) {

            Uri externalImagesUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                externalImagesUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                externalImagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }

            try (Cursor cursor = contentResolver.query(externalImagesUri, projection, selection, new String[]{picName}, null);) {

                if (cursor == null) return;

                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int nameColumn = cursor.getColumnIndexOrThrow(
                        MediaStore.Images.Media.DISPLAY_NAME);

                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idColumn);
                    String name = cursor.getString(nameColumn);

                    Log.d("WJUtilsAndroid", "Query success: id = " + id + ",name = " + name);
                }
            }
        }

        public void delete() {

        }

        public void update() {

        }
    }


}
