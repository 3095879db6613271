/*
 * Turns images held as byte arrays, Base64 text, files, streams, resources and drawables into
 * Bitmaps and back, writes them as JPEG files on external storage, scales them, and attaches them
 * to views. The three gallery helpers decode their input and pass the result to
 * saveImageToGallery, which writes the file and asks the media scanner to index it. saveShareImage
 * and delShareImage share the storePath directory. The path decoder subsamples with
 * calculateScale, while the byte decoder scales after a full decode. recycleDrawable ends the life
 * of the bitmaps a view was showing.
 */
package com.drataro.commonsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {
    /**
     * Log 日志标识
     */
    private final static String TAG = "BitmapUtil"; //$NON-NLS-1$

    /**
     * 保存图片的基础路径
     */
    static private String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "colornum"; //$NON-NLS-1$

    /**
     * 将图片byte[]转换为Bitmap并保存到系统相册中
     *
     * @param activity Activity上下文
     * @param imgBytes 图片字节流
     * @return 保存结果
     */
    public static boolean saveImageToGalleryByFilePath(Activity activity, byte[] imgBytes) {
        // A null array fails on bytes.length inside byteArrayToBitmap before anything is written;
        // bytes that are not a decodable image give a null Bitmap, which saveImageToGallery
        // reports as false.
        return saveImageToGallery(activity, byteArrayToBitmap(imgBytes));
    }

    /**
     * 将图片文件转换为Bitmap并保存到系统相册中
     *
     * @param activity Activity上下文
     * @param filePath 文件路径
     * @return 保存结果
     */
    public static boolean saveImageToGalleryByFilePath(Activity activity, String filePath) {
        // BitmapFactory.decodeFile yields null for a missing or undecodable file, so that case
        // also ends in the null check and returns false.
        return saveImageToGallery(activity, BitmapFactory.decodeFile(filePath));
    }

    /**
     * 将图片Base64数据转换为Bitmap并保存到系统相册中
     *
     * @param activity Activity上下文
     * @param data     图片Base64数据
     * @return 保存结果
     */
    public static boolean saveImageToGalleryByBase64Data(Activity activity, String data) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException out of this method
        // rather than returning false.
        return saveImageToGallery(activity, base64ToBitmap(data));
    }


    /**
     * 保存图片到系统相册中
     *
     * @param context   上下文
     * @param imageData bitmap对象
     * @return 保存结果
     */
    public static boolean saveImageToGallery(Context context, Bitmap imageData) {
        // 首先保存图片
        if (imageData == null) {
            Log.d("Gallery", "bmp is null"); //$NON-NLS-1$
            return false;
        }

        // mkdir creates only the last directory level and its result is not checked; if the file
        // then cannot be opened, the IOException below becomes a false result.
        File appDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera");
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        // Names come from the current millisecond, so two saves within the same millisecond target
        // the same file and the later one overwrites the earlier.
        String fileName = System.currentTimeMillis() + ".jpg"; //$NON-NLS-1$
        File file = new File(appDir, fileName);

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 60 of 100 trades detail for size; the compress result is kept rather than
            // returned at once, so the scan broadcast below goes out either way.
            boolean compress = imageData.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            // Closed here so all bytes reach the file before the scanner is told about it; the
            // close that try-with-resources performs afterwards has no further effect on a
            // FileOutputStream.
            fos.close();
            // 然后通知图库更新
            Uri uri = Uri.fromFile(file);
            // ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the media scanner to index this
            // one file so gallery apps can list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);
            if (compress) {
                Log.d("Gallery", "save success"); //$NON-NLS-1$
                return true;
            } else {
                Log.d("Gallery", "save fail"); //$NON-NLS-1$
                return false;
            }
        } catch (IOException e) {
            // Failures while opening, writing or closing all land here and fall through to the
            // false result.
            e.printStackTrace();
        }
        Log.d("Gallery", "save fail"); //$NON-NLS-1$
        return false;
    }

    /**
     * Writes the bitmap as a quality-60 JPEG named by the current millisecond under storePath and
     * returns its full path, or null when the bitmap is null, compression reports failure or an
     * IOException occurs.
     */
    public static String saveShareImage(Bitmap bitmap) {

        String retPath = null;
        if (bitmap == null) {
            Log.d("Gallery", "bmp is null"); //$NON-NLS-1$
            return retPath;
        }

        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        String fileName = System.currentTimeMillis() + ".jpg"; //$NON-NLS-1$
        File file = new File(appDir, fileName);

        try (FileOutputStream fos = new FileOutputStream(file)) {
            boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();

            if (compress) {
                // Built from storePath and the file name, giving the same location that
                // delShareImage later clears.
                retPath = storePath + File.separator + fileName;
                Log.d("Gallery", "save success"); //$NON-NLS-1$
            } else {
                Log.d("Gallery", "save fail"); //$NON-NLS-1$
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("Gallery", "save fail"); //$NON-NLS-1$

        return retPath;
    }

    /**
     * File.delete removes only an empty directory, so the share images under storePath are
     * deleted first.
     */
    public static void delShareImage() {
        File appDir = new File(storePath);
        if (appDir.exists()) {
            File[] images = appDir.listFiles();
            if (images != null) {
                for (File image : images) {
                    // Only direct children are deleted and each result is ignored; a nested
                    // directory that still has contents stays, and then the directory delete that
                    // follows leaves appDir in place.
                    image.delete();
                }
            }
            appDir.delete();
            Log.d("Gallery", "delShareImage");
        }
    }

    /**
     * 将Bitmap转换为Base64数据
     *
     * @param bitmap Bitmap对象
     * @return Base64数据
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Encodes at JPEG quality 100; Base64.DEFAULT wraps the text into lines of 76 characters,
        // and base64ToBitmap, using the same flag, accepts that wrapped form. A null bitmap
        // returns null.
        String value = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                value = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 将Base64数据转换为Bitmap
     *
     * @param data Base64 数据
     * @return Bitmap对象
     */
    @SuppressWarnings("unused")
    public static Bitmap base64ToBitmap(String data) {
        // Pairs with bitmapToBase64; data that decodes to bytes but not to an image gives null
        // from decodeByteArray.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 将byte[]转换为Bitmap
     *
     * @param bytes 数据
     * @return Bitmap对象
     */
    public static Bitmap byteArrayToBitmap(byte[] bytes) {
        // The whole array is decoded from offset 0; a null array throws NullPointerException on
        // bytes.length.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    public static Bitmap decodeBitmap(String path, int maxDisplayWidth, int maxDisplayHeight) {
        Bitmap bm = null;
        // 解析指定路径的图片
        BitmapFactory.Options op = new BitmapFactory.Options();
        // The first pass with inJustDecodeBounds fills outWidth and outHeight without allocating
        // pixels, so the sample size can be picked before the real decode.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);
        // 算出缩放比
        int ratio = calculateScale(op.outWidth, op.outHeight, maxDisplayWidth, maxDisplayHeight);
        // A 4000x3000 file with limits 1080x1920 gives ratios 4 and 2, so 4 is used. BitmapFactory
        // rounds inSampleSize down to a power of two, so a ratio of 3 decodes like 2 and the
        // result can still exceed the limits.
        op.inSampleSize = ratio;
        op.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeFile(path, op);
        if (bm != null) {
            LogUtils.d(TAG, "BitmapUtil_decodeBitmap " + //$NON-NLS-1$
                    " maxDisplayWidth:" + maxDisplayWidth + "  maxDisplayHeight:" + maxDisplayHeight + " op.outWidth:" + op.outWidth + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    "  op.outHeight:" + op.outHeight + "  op.inSampleSize:" + op.inSampleSize + "  bmp.getWidth():" + bm.getWidth()//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    + "  bmp.getHeight():" + bm.getHeight());//$NON-NLS-1$
        }

        return bm;
    }

    /**
     * 解析图片并快速按照屏大小进行缩放显示
     *
     * @param maxDisplayWidth  最大显示宽度
     * @param maxDisplayHeight 最大显示高度
     * @param buffer           背景图字节流
     * @return Bitmap
     */
    public static Bitmap decodeBitmap(byte[] buffer, int maxDisplayWidth, int maxDisplayHeight) {
        // Unlike the path overload, this decodes at full size first and then scales, so the
        // original and the scaled bitmap are both in memory until tempBitmap is recycled.
        LogUtils.d(TAG, "BitmapUtil_decodeBitmap " + //$NON-NLS-1$
                " ################ maxDisplayWidth:" + maxDisplayWidth + "  maxDisplayHeight:" + maxDisplayHeight); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (buffer == null) {
            return null;
        }
        // 无缩放情况下解析图片
        Bitmap tempBitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        if (tempBitmap != null) {
            LogUtils.d(TAG, "BitmapUtil_decodeBitmap " + //$NON-NLS-1$
                    " before zoomImg " + " tempBitmap.getWidth():" + tempBitmap.getWidth() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    + "  tempBitmap.getHeight():" + tempBitmap.getHeight()); //$NON-NLS-1$
        } else {
            return null;
        }
        // 如需缩放则进行缩放，否则直接返回解析的图片
        int newWidth = tempBitmap.getWidth();
        int newHeight = tempBitmap.getHeight();
        float wScale = 1;
        float hScale = 1;
        boolean needZoom = false;
        if (newWidth > maxDisplayWidth) {
            needZoom = true;
            wScale = maxDisplayWidth / (float) newWidth;
        }
        if (newHeight > maxDisplayHeight) {
            needZoom = true;
            hScale = maxDisplayHeight / (float) newHeight;
        }
        if (!needZoom) {
            return tempBitmap;
        }
        // Takes the smaller factor so both sides fit while the aspect ratio is kept; a side within
        // its limit keeps factor 1 and never wins. For example, 2000x1000 with limits 1000x1000
        // gives 0.5 and 1, which yields 1000x500.
        float scale = wScale > hScale ? hScale : wScale;
        LogUtils.d(TAG, "BitmapUtil_decodeBitmap " + //$NON-NLS-1$
                "zoomImg " + "  wScale:" + wScale + "  hScale:" + hScale + "  scale:" + scale);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); // 长和宽放大缩小的比例
        // filter true smooths the downscaled pixels instead of picking nearest samples.
        Bitmap newBmp = Bitmap.createBitmap(tempBitmap, 0, 0, newWidth, newHeight, matrix, true);
        LogUtils.d(TAG, "BitmapUtil_decodeBitmap " + //$NON-NLS-1$
                " after zoomImg " + " newBmp.getWidth():" + newBmp.getWidth() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "  newBmp.getHeight():" + newBmp.getHeight()); //$NON-NLS-1$
        // The full-size source is released only on this scaled path; when no zoom was needed, it
        // is returned itself above.
        tempBitmap.recycle();
        return newBmp;
    }

    /**
     * 根据宽高计算缩放比
     *
     * @param width            原始宽度
     * @param height           原始高度
     * @param maxDisplayWidth  最大显示宽度
     * @param maxDisplayHeight 最大显示高度
     * @return 缩放比
     */
    public static int calculateScale(int width, int height, int maxDisplayWidth, int maxDisplayHeight) {
        // Ceiling division counts any overshoot as a full step: a width of 1001 against a limit of
        // 1000 gives 2, which halves the image.
        int widthRatio = (int) Math.ceil((float) width / maxDisplayWidth);
        int heightRatio = (int) Math.ceil((float) height / maxDisplayHeight);

        // Downsampling happens when either dimension exceeds its limit; e.g. 4000x500 with
        // limits 1000x1000 gives ratios 4 and 1 and returns 4.
        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                return heightRatio;
            } else {
                return widthRatio;
            }
        }
        return 1;
    }

    /**
     * 缩放图片
     *
     * @param bm        位图
     * @param newWidth  新图的宽度
     * @param newHeight 新图的高度
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        // Width and height are scaled independently, so the aspect ratio follows the target size:
        // 200x100 to 100x100 uses factors 0.5 and 1.0 and squeezes the width.
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * 设置View的背景
     *
     * @param view       需要设置背景图的view
     * @param context    context
     * @param resourceId 资源的id
     */
    public static void setBg(View view, Context context, int resourceId) {
        if ((null == context) || (null == view)) {
            return;
        }

        // decodeResource applies the resource's density scaling; setBackgroundDrawable is the
        // deprecated form of setBackground.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resourceId);
        @SuppressWarnings("deprecation") BitmapDrawable bd = new BitmapDrawable(context.getResources(), bm);
        view.setBackgroundDrawable(bd);
    }

    /**
     * 设置IMage的背景图片
     *
     * @param view       需要设置图片的imageview
     * @param context    context
     * @param resourceId 资源的id
     */
    public static void setImage(ImageView view, Context context, int resourceId) {
        if ((null == context) || (null == view)) {
            return;
        }

        // Decodes a fresh Bitmap on every call, so repeated calls with the same id do not share
        // pixels.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resourceId);
        BitmapDrawable bd = new BitmapDrawable(context.getResources(), bm);
        view.setImageDrawable(bd);
    }

    // 用于判断Bitmap对象是否有效
    public static boolean isInValidBitmap(Bitmap bitmap) {
        // Returns true for bitmaps that cannot be drawn: null ones and ones already recycled, for
        // example by recycleDrawable.
        if (null == bitmap) {
            return true;
        } else if (bitmap.isRecycled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据路径创建BitmapDrawable
     *
     * @param context  上下文
     * @param filePath 图片在sd的路径
     * @param density 图片所在的文件的dpi
     * @return BitmapDrawable
     */
    @SuppressWarnings("deprecation")
    public static Drawable createDrawableFromPath(Context context, String filePath, int density) {
        BitmapDrawable drawable = null;
        // context is dereferenced only after a bitmap was decoded, so a bad path returns null even
        // with a null context.
        Bitmap bm = createBitmapFromPath(filePath, density);
        if (bm != null) {
            drawable = new BitmapDrawable(context.getResources(), bm);
        }
        return drawable;
    }

    /**
     * 根据路径创建Bitmap
     *
     * @param filePath 图片在sd的路径
     * @param density  图片所在的文件的dpi
     * @return Bitmap
     */
    public static Bitmap createBitmapFromPath(String filePath, int density) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File f = new File(filePath);
        // Checked up front so that a missing path, a directory or an unreadable file returns null
        // without calling the decoder.
        if (!f.exists() || !f.isFile() || !f.canRead()) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap != null) {
            // The density tells drawing code which dpi the pixels were made for, so a
            // BitmapDrawable scales them relative to the display.
            bitmap.setDensity(density);
        } else {
            return null;
        }
        return bitmap;
    }

    /**
     * 方法描述：从输入流解析图片并创建Drawable，解析后关闭输入流。
     *
     * @param context the context
     * @param is  INPUT STREAM to look up
     * @param opts OPTIONS
     * @return Drawable
     */
    @SuppressWarnings("deprecation")
    public static Drawable createBitmapFromPath(Context context, InputStream is, BitmapFactory.Options opts) {
        Drawable drawable;
        if (is == null) {
            return null;
        }

        Resources res = context.getResources();
        // A null TypedValue and a null padding Rect are passed, so only opts steers the decode.
        Bitmap bitmap = BitmapFactory.decodeResourceStream(res, null, is, null, opts);

        if (null != is) {
            try {
                // The stream is closed here whether or not decoding succeeded, so callers must not
                // read from it afterwards; a close failure is only printed.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (null != bitmap) {
            Log.d("show", "bitmap.getDensity() = " + bitmap.getDensity());
            drawable = new BitmapDrawable(res, bitmap);
        } else {
            return null;
        }
        return drawable;
    }

    /**
     * 主动回收View中的背景和前景的图片
     *
     * @param view the view
     */
    public static void recycleDrawable(View view) {
        if (view == null) {
            return;
        }

        Drawable drawable = view.getBackground();
        // Detached before recycling so the view never tries to draw a recycled bitmap; any other
        // view or cache sharing that Bitmap must not draw it afterwards.
        view.setBackgroundDrawable(null);
        if (drawable != null && drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }

        // An ImageView's content drawable is separate from its background and is released the same
        // way.
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            drawable = imageView.getDrawable();
            imageView.setImageDrawable(null);
            if (drawable != null && drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }
        }

    }

    /**
     * 从一个Drawable中获取Bitmap
     *
     * @param drawable  原始Drawable
     * @param newWidth  需要的宽度
     * @param newHeight 需要的高度
     * @return 获取的Bitmap
     */
    public static Bitmap getBitmapFromDrawble(Drawable drawable, int newWidth, int newHeight) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = null;
        // A LayerDrawable has no single bitmap, so its layers are drawn onto a new ARGB_8888
        // canvas of the requested size; any other type is cast to BitmapDrawable and throws
        // ClassCastException if it is not one.
        if (drawable instanceof LayerDrawable) {
            bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // Both sizes zero means keep the current size. A matching or zero size returns a copy, and
        // any other size returns a scaled copy, so recycling the result leaves the drawable's own
        // bitmap alone.
        if ((bitmap.getWidth() == newWidth && bitmap.getHeight() == newHeight) || (newWidth == 0 && newHeight == 0)) {
            return bitmap.copy(bitmap.getConfig(), false);
        }
        // filter false picks nearest pixels without smoothing.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    /**
     * 获取图片类型
     *
     * @param bt 图片byte数组
     * @return 图片类型字符串
     */
    public static String getPicType(byte[] bt) {
        // Compares fixed header bytes at known offsets. The first test needs at least 4 bytes and
        // the last needs 10; a shorter array throws ArrayIndexOutOfBoundsException once a test
        // reaches past its end. Unrecognized data returns null.
        if ((bt[1] == (byte) 0x50) && (bt[2] == (byte) 0x4E) && (bt[3] == (byte) 0x47)) {
            return "PNG";
        } else if ((bt[0] == (byte) 0x47) && (bt[1] == (byte) 0x49) && (bt[2] == (byte) 0x46)) {
            return "GIF";
        } else if ((bt[6] == (byte) 0x4A) && (bt[7] == (byte) 0x46) && (bt[8] == (byte) 0x49) && (bt[9] == (byte) 0x46)) {
            return "JPG";
        }
        return null;
    }
}
