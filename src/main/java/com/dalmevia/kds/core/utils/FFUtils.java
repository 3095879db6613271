/*
 * Gathers static helpers for an Android app: a persisted device id, store and share intents,
 * permission requests, a downsampled network image download, image files under the app's share
 * directory, manifest metadata lookup and a signature hash log. The device id is always kept in
 * shared preferences. It is also kept in a file on external storage, but only before Android Q or
 * under legacy storage, and only with write permission. Reads try the file first when read
 * permission is granted, then fall back to preferences and save again any value found there.
 * Network images are measured in a bounds-only decode, then decoded again with a sample size
 * chosen from a target size in megabytes.
 */
package com.dalmevia.kds.core.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.dalmevia.kds.core.base.Constants;
import com.dalmevia.kds.core.bridges.GpstorePluginBridge;
import com.dalmevia.kds.core.listener.IReviewListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class FFUtils {

    private static final String TAG = "FFUtils";
    private static final String CPS_DEVICE_PREFS = "com.dalmevia.kds";
    /**
     * Serves as both the preference key and the name of the id file.
     */
    private static final String CPS_DEVICE_UUID = "cps_device_uuid";

    private static String createUuid() {
        return UUID.randomUUID().toString();
    }

    public static String generateUniqueId() {
        // Returns a fresh hash of a random UUID without storing it; getNewDeviceUUID computes the
        // same thing.
        String uuid = createUuid();
        return Utils.md5(uuid);
    }

    public static String getDeviceUUID(Context context) {
        // A missing id is created and persisted, so later calls return the same value until the
        // stores are cleared or refreshDeviceUUID replaces it.
        String deviceId = loadDeviceUUIDCompat(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Utils.md5(createUuid());
            saveDeviceUUID(context, deviceId);
        }
        return deviceId;
    }

    public static String getNewDeviceUUID() {
        return Utils.md5(createUuid());
    }

    public static String refreshDeviceUUID(Context context) {
        // Overwrites the stored id in whichever stores saveDeviceUUID writes under the current
        // storage mode and permissions.
        String deviceId = Utils.md5(createUuid());
        saveDeviceUUID(context, deviceId);
        return deviceId;
    }

    public static void setDeviceUuid(Context context, String deviceID) {
        // The caller's value is stored as given, without hashing.
        saveDeviceUUID(context, deviceID);
    }

    private static void saveDeviceUUID(Context context, String deviceId) {
        // The file copy is written only before Android Q or under legacy external storage, and
        // only with write permission; otherwise preferences alone hold the id.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy())
                && Utils.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            try {
                File uuidFile = new File(getFileDirectory(context), CPS_DEVICE_UUID);
                // Replaces any existing file; a failure is only printed and does not stop the
                // preferences write below.
                try (FileOutputStream out = new FileOutputStream(uuidFile)) {
                    out.write(deviceId.getBytes());
                    out.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on every call whether or not the file write ran; apply() commits asynchronously.
        context.getSharedPreferences(CPS_DEVICE_PREFS, 0)
                .edit()
                .putString(CPS_DEVICE_UUID, deviceId)
                .apply();
    }

    private static String loadDeviceUUIDCompat(Context context) {
        String uuid = null;
        // With read permission the file is tried first; without it only preferences are read and
        // nothing is saved again.
        if (Utils.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            try {
                File uuidFile = new File(getFileDirectory(context), CPS_DEVICE_UUID);
                // A copy at the external storage root is moved into the Android/data directory
                // when the new file is absent and legacy paths are usable.
                if (!uuidFile.exists() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy())) {
                    File legacyFile = new File(Environment.getExternalStorageDirectory(), CPS_DEVICE_UUID);
                    if (legacyFile.exists()) {
                        legacyFile.renameTo(uuidFile);
                        legacyFile.delete();
                    }
                }
                // Reads the whole file as the id, decoded with the default charset that getBytes()
                // used when saving; any failure, such as a missing file, leaves uuid null.
                RandomAccessFile r = new RandomAccessFile(uuidFile, "r");
                byte[] byteArray = new byte[(int) r.length()];
                r.readFully(byteArray);
                r.close();
                uuid = new String(byteArray);
            } catch (Exception e) {
                LogUtil.d(TAG, "FileNotFoundException: /storage/emulated/0/Android/data/" + CPS_DEVICE_UUID + ".");
            }
            LogUtil.d(TAG, "loadDeviceUUIDCompat uuid 01= " + uuid);
            if (TextUtils.isEmpty(uuid)) {
                uuid = context.getSharedPreferences(CPS_DEVICE_PREFS, 0)
                        .getString(CPS_DEVICE_UUID, null);
                if (!TextUtils.isEmpty(uuid)) {
                    // A value found only in preferences is saved again, which recreates the file
                    // copy when saveDeviceUUID's conditions allow.
                    saveDeviceUUID(context, uuid);
                }
                LogUtil.d(TAG, "loadDeviceUUIDCompat uuid  02= " + uuid);
            }
        } else {
            uuid = context.getSharedPreferences(CPS_DEVICE_PREFS, 0)
                    .getString(CPS_DEVICE_UUID, null);
            LogUtil.d(TAG, "loadDeviceUUIDCompat uuid  03= " + uuid);
        }
        return uuid;
    }

    private static String getFileDirectory(Context context) {
        String path;
        // Under scoped storage the folder sits inside the app's private files dir, where
        // saveDeviceUUID never writes, so reads there fall back to preferences; otherwise it is
        // Android/data under the shared external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            path = context.getFilesDir().getAbsolutePath() + "/Android/data/";
        } else {
            path = Environment.getExternalStorageDirectory() + "/Android/data/";
        }
        File file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    public static void storeReview(Activity activity) {
        // Uses the activity held by ActivityUtil; the callback discards the result.
        GpstorePluginBridge.getInstance().requestReview(ActivityUtil.getInstance().getAct(), new IReviewListener() {
            @Override
            public void OnReviewCompleteListener(boolean isSuccess) {
            }
        });

    }

    // Open the app's details page in the GP store
    public static void storeDetails(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        // When the store app is installed, the intent is pinned to it so no other handler of
        // market: links opens it.
        if (Utils.isPackageInstalled(activity, "com.android.vending")) {
            intent.setPackage("com.android.vending");
        }
        // resolveActivity avoids ActivityNotFoundException; if the market: link has no handler,
        // the web URL is tried on the same intent, keeping any package set above, and if that
        // fails too nothing happens.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }

    public static void requestPermissions(Activity activity, String permission) {
        // A null permission makes this a no-op; the outcome arrives in the activity's permission
        // result callback with Constants.REQUEST_CODE_REQUEST_PERMISSIONS.
        if (null != permission) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, Constants.REQUEST_CODE_REQUEST_PERMISSIONS);
        }
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        // The authority must match a FileProvider declared in the manifest, and FileProvider
        // throws IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", imageFile);
    }

    //Get network picture
    public static Bitmap returnBitMap(String path, int size) {
        // Returns null for a non-200 response or on any exception, which is only printed.
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = getHttpURLConnection(path);
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                // The mark keeps all that the bounds pass reads, so reset() rewinds to the start.
                bufferedInputStream.mark(Integer.MAX_VALUE);
                BitmapFactory.decodeStream(bufferedInputStream, null, options);
                bufferedInputStream.reset();
                // For example, with size 1 a 4000x3000 image gives a sample size of 6, and
                // BitmapFactory then uses a power of two, 4, giving about 1000x750.
                options.inSampleSize = getBitmapSampleSize(options, size);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
                bufferedInputStream.close();
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A failed read or decode still closes the stream and the connection.
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
            }
            if (connection != null) connection.disconnect();
        }
        return bitmap;

    }

    //Sample size according to the target size in MB
    private static int getBitmapSampleSize(BitmapFactory.Options options, int size) {
        int rate = 0;
        // size is in megabytes; 0 means no downsampling.
        int targetSize = size * 1024 * 1024;
        if (targetSize == 0) {
            return 1;
        }
        int width = options.outWidth;
        int height = options.outHeight;

        int format_size = 1;
        // A fresh Options from returnBitMap keeps the default ARGB_8888, so that caller always
        // gets 4 bytes per pixel.
        if (options.inPreferredConfig == Bitmap.Config.ALPHA_8) format_size = 1;
        else if (options.inPreferredConfig == Bitmap.Config.ARGB_8888) {
            format_size = 4;
        } else {
            format_size = 2;
        }
        int original_size = width * height * format_size;

        // Integer division happens before sqrt, so any ratio below 4 gives a rate of 1, as does an
        // image already under target.
        if (original_size > targetSize) {
            // Example: 4000x3000 at 4 bytes is 48,000,000; divided by 1,048,576 that is 45, and
            // sqrt(45) is 6.7, truncated to 6.
            rate = (int) Math.sqrt(original_size / targetSize);
        } else {
            rate = 1;
        }
        // Logs the dimensions, bytes per pixel, the estimate in KB (divided by 1000) and MB, and
        // the chosen rate.
        LogUtil.i(TAG, width + "*" + height + "\n单位像素大小：" + format_size + "\n实际文件大小(kb):" + original_size / 1000 + "kb" + " (" + original_size / (1024 * 1024) + "MB)" + "\nsampleSize:" + rate);

        return rate;
    }

    private static HttpURLConnection getHttpURLConnection(String url) throws Exception {
        // Only prepares the request, with a GET method, a 10-second connect timeout and language
        // and accept headers; returnBitMap connects. A malformed or non-HTTP URL throws here and
        // is caught by the caller.
        HttpURLConnection connection = null;
        URL url1 = new URL(url);
        connection = (HttpURLConnection) url1.openConnection();
        connection.setConnectTimeout(10 * 1000);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.9");
        connection.setRequestProperty("Accept", "*/*");
        return connection;
    }

    /**
     * 保存文件
     */
    public synchronized static File saveFile(Context context, Bitmap bm, String fileName) throws IOException {
        // Returns null for a null bitmap or when the share directory can't be made; write errors
        // propagate as IOException.
        if (bm == null) return null;
        String path = context.getFilesDir() + "/share/";
        File f = new File(path);
        if (!f.exists()) {
            if (!f.mkdir()) return null;
        }
        File file = new File(path + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        // Always JPEG at quality 80, whatever extension fileName has; an existing file of that
        // name is overwritten.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        return file;
    }

    /**
     * Shares the class lock with saveFile, so the two never write into share/ at the same time.
     */
    public synchronized static File bytesToImageFile(Context context, byte[] bytes) {
        File file = null;
        try {
            String path = context.getFilesDir() + "/share/";
            File f = new File(path);
            if (!f.exists()) {
                if (!f.mkdir()) return null;
            }

            // Every call writes the same share/1.png, replacing the previous image; the bytes are
            // written raw, without decoding.
            file = new File(path + "1.png");
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(bytes, 0, bytes.length);
                outputStream.flush();
            }
        } catch (Exception e) {
            // The File is still returned after a failed write; null only comes from a failed
            // mkdir.
            e.printStackTrace();
        }
        return file;

    }

    public static void sharePhotoByIns(Activity activity, Uri imageUri) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    /**
     * 通过对应key,获取配置的value
     *
     * @param key
     * @return 查询的值
     */
    public static Object getMateData(Context context, String key) {
        // Stays "" if the lookup throws, including when the app has no metadata bundle; a key that
        // is absent from an existing bundle yields null.
        Object value = "";

        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = applicationInfo.metaData.get(key);
        } catch (Throwable e) {
            LogUtil.d(TAG, String.format(Locale.ENGLISH, "Not find %s key !", key));
        }

        return value;

    }

    /**
     * 检查Apk是否存在
     *
     * @param packageName 包名
     * @return true表示存在
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }

        try {
            // The flag also matches packages uninstalled with their data kept; a name that isn't
            // found throws and gives false.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void getSHA1(Context context) {
        Signature[] signatures;
        try {
            // Logs, for each signing certificate, the Base64 of its SHA-1 digest ("SHA" names
            // SHA-1 in Java security); Base64.DEFAULT adds a trailing newline, and nothing is
            // returned.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            signatures = info.signatures;
            for (Signature signature : signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                String keyhash = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
                Log.d(TAG, "FacebookKeyHash:===" + keyhash);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Uri getImageUri(Context context, String s) {
        return null;
    }

}
