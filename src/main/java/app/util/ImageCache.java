/*
 * Loads, downloads, stores and reshapes avatar-style images kept in the app's private files
 * directory. Each address becomes a file name by dropping every "/" and adding the prefix
 * "images_", and loadBitmapFromFile, hasCachedFile and saveBitmapToFile all use that same mapping.
 * downloadBitmap checks the stored copy first, fetches and saves only on a miss, and then reads
 * the file back, so its result always comes from storage. toCircleBitmap crops a bitmap to a
 * bordered circle, and isNetworkConnected is a separate connectivity check.
 */
package app.util;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.res.BoolIds;
import app.res.ColorIds;

import com.dalnovia.selrivio.SelriVioApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Utility class for loading & caching image bitmaps.
 * 
 */
public abstract class ImageCache {

    /**
     * Used only for the circular output; ARGB_4444 stores 16 bits per pixel, half the memory of
     * ARGB_8888, at the cost of colour precision.
     */
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;

    /**
     * Get cached bitmap from local application storage. That bitmap must have
     * been already downloaded from server.
     * 
     * @param url url of the bitmap previously downloaded.
     * @return Downloaded bitmap
     */
    public static Bitmap loadCachedBitmap(String url) {
        // Always asks for circle conversion, so every stored image read through this path comes
        // back cropped and bordered.
        return loadBitmapFromFile(url, true);
    }

    /**
     * Loads bitmap from file.
     *
     * @param url url of the bitmap
     * @param isCircle convert the returned bitmap to circle image if false no conversion happens
     * @return bitmap for the url
     */
    public static Bitmap loadBitmapFromFile(String url, boolean isCircle) {
        if (null == url) {
            return null;
        }
        // Addresses that differ only in their slashes map to the same file, for example
        // "img/a.png" and "imga.png".
        url = url.replace("/", "");
        Context ctx = SelriVioApplication.appContext;
        String fileName = "images_" + url;
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;                     //Disable Dithering mode
            options.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
            options.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
            options.inMutable = true;
            try {
                // openFileInput reads from the app's private files directory; a missing file is
                // only logged, fis stays null, and the method returns null.
                fis = ctx.openFileInput(fileName);
            } catch (FileNotFoundException fne) {
                if (null != fne.getMessage()) {
                    Log.e(ImageCache.class.getSimpleName(), fne.getMessage());
                }
            }
            if (null != fis) {
                try {
                    bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
                    // Decoding yields null for unreadable data, and the null check keeps
                    // toCircleBitmap from being called on it.
                    return (isCircle && null != bitmap) ? toCircleBitmap(bitmap) : bitmap;
                } catch (IOException e) {
                    if (null != e.getMessage()) {
                        Log.e(ImageCache.class.getSimpleName(), e.getMessage());
                    }
                } finally {
                    try {
                        // Runs even after the return above, so the stream is closed on success as
                        // well as on failure.
                        fis.close();
                    } catch (IOException e) {
                        CrashReporter.recordException(ImageCache.class.getSimpleName(), e);
                    }
                }
            }
        } catch (OutOfMemoryError oom) {
            // An OutOfMemoryError while decoding or converting is reported instead of crashing,
            // and whatever bitmap was assigned so far, usually null, is returned.
            CrashReporter.recordException(ImageCache.class.getSimpleName(), new Exception(oom));
        }
        return bitmap;
    }

    /**
     * Download Bitmap from server. Before downloading bitmap it first checks
     * whether a cached version is already present in local application storage.
     * 
     * @param address url of the bitmap which is to be downloaded.
     * @return Downloaded bitmap
     */
    public static Bitmap downloadBitmap(String address) {
        Response response = null;
        try {
            // A stored copy ends the method early, with no network request made.
            Bitmap cachedBitmap = loadCachedBitmap(address);
            if (null != cachedBitmap) {
                return cachedBitmap;
            }
            Request request = new Request.Builder().url(address).build();
            OkHttpClient newHttpClient = newHttpClient();
            response = newHttpClient.newCall(request).execute();
            // A null response is treated as 404, so only an actual 200 leads to decoding and
            // saving.
            int responseCode = (null != response) ? response.code() : 404;
            if (responseCode == 200) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;                     //Disable Dithering mode
                options.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
                options.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
                options.inMutable = true;
                final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream(), null, options);
                // A null decode result makes saveBitmapToFile write nothing, so a bad body leaves
                // no file behind.
                saveBitmapToFile(bitmap, address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != response) {
                    // Closes the response body on every path, including after the exception
                    // handler.
                    response.body().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reads the file back instead of returning the decoded bitmap, so callers get the circular
        // version; it is null whenever the fetch, decode or save failed.
        return loadCachedBitmap(address);
    }

    private static OkHttpClient newHttpClient() {
        OkHttpClient newHttpClient = new OkHttpClient();
        // The same 60000 ms value, one minute, is passed to three separate settings on the client.
        newHttpClient.setConnectTimeout(60000, TimeUnit.MILLISECONDS);
        newHttpClient.setReadTimeout(60000, TimeUnit.MILLISECONDS);
        newHttpClient.setWriteTimeout(60000, TimeUnit.MILLISECONDS);
        return newHttpClient;
    }
    
    /**
     * Converts bitmap to Circle shaped Bitmap.
     * 
     * @param b Bitmap to be converted to Circle shape.
     * @return Circle shaped bitmap
     */
    public static Bitmap toCircleBitmap(Bitmap b) {
        // The padding dimension widens the output on every side so the border stroke is not
        // clipped at the bitmap edge.
        float strokeWidth = SelriVioApplication.appContext.getResources().getDimension(BoolIds.avatarBorderPadding);
        int totalWidth = b.getWidth(), totalHeight = b.getHeight();
        int halfWidth = totalWidth/2, halfHeight = totalHeight/2;
        
        // Example: a 100x80 bitmap with a padding of 4 gives strokeLength 8, a 108x88 output,
        // radius min(40, 50) = 40 and centre (54, 44).
        int strokeLength= (int) (2*strokeWidth);
        int newBWidth = totalWidth + strokeLength;
        int newBHeight = totalHeight + strokeLength;
        int radius = Math.min(halfHeight, halfWidth);
        Bitmap bm = Bitmap.createBitmap(newBWidth, newBHeight, bitmapConfig);
        Paint cPaint = new Paint();
        cPaint.setAntiAlias(true);
        Canvas c = new Canvas(bm);
        // Starts from fully transparent pixels so everything outside the circle stays see-through.
        c.drawARGB(0, 0, 0, 0);
      
        cPaint.setStyle(Paint.Style.FILL);
        float centerX = totalWidth / 2.0F + strokeWidth;
        float centerY = totalHeight / 2.0F + strokeWidth;
        c.drawCircle(centerX, centerY, radius, cPaint);
      
        // SRC_IN keeps source pixels only where the filled circle already has alpha, which crops
        // the image to the circle.
        cPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Offsetting by strokeWidth lines the image up with the circle's centre at totalWidth/2 +
        // strokeWidth.
        c.drawBitmap(b, strokeWidth, strokeWidth, cPaint);
      
        // The mode must be cleared, or the border would also be masked by the existing pixels.
        cPaint.setXfermode(null);
        cPaint.setStyle(Paint.Style.STROKE);
        cPaint.setColor(SelriVioApplication.appContext.getResources().getColor(ColorIds.avatarBorderColor));
        cPaint.setStrokeWidth(SelriVioApplication.appContext.getResources().getDimension(BoolIds.avatarBorderWidth));
        // Same centre and radius as the mask, so the stroke straddles the crop edge; half of it
        // falls inside the image and half in the padding.
        c.drawCircle(centerX, totalHeight / 2.0F + strokeWidth, radius, cPaint);
        return bm;
    }

    /**
     * Check whether internet connectivity is available or not.
     * 
     * @param context Android application context
     * @return true if internet is available, false otherwise
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (null != activeNetworkInfo) {
                // Only the CONNECTED state counts; a network that exists but is still connecting
                // gives false.
                return activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
            } else {
                return false;
            }
        } catch (Exception e) {
            CrashReporter.recordException(ImageCache.class.getSimpleName(), e);
            // A failure while querying connectivity is reported and treated as connected, so
            // callers go ahead instead of blocking.
            return true;
        }
    }

    /**
     * Checks whether a file is present in the local application storage
     * @param fileName url or name of the cached image
     * @return true if the cached file exists
     */
    public static boolean hasCachedFile(String fileName) {
        boolean value = false;
        try {
            String cachePath = SelriVioApplication.appContext.getFilesDir().getPath();
            String fname;
            // Uses the same slash-stripping and prefix rule as loadBitmapFromFile and
            // saveBitmapToFile, so the three agree on file names.
            if(fileName.contains("/")) {
                fname = fileName.replace("/","");
            } else {
                fname = fileName;
            }
            fname = "images_" + fname;
            File file = new File(cachePath, fname);
            // getFilesDir is the same directory that openFileInput and openFileOutput use.
            value = file.exists();
        } catch (Exception e) {
            CrashReporter.recordException(ImageCache.class.getSimpleName(), e);
            // A null fileName throws inside the try and ends here as false.
            value = false;
        }
        return value;
    }

    
    /**
     * Saves a bitmap in local application storage.
     * 
     * @param b Bitmap to be saved from local application storage.
     * @param address Url of the bitmap, which is to be saved in local application storage.
     */
    private static void saveBitmapToFile(Bitmap b, String address) {
        if (null == address) {
            return;
        }
        Context ctx = SelriVioApplication.appContext;
        FileOutputStream fos = null;
        String fileName;
        if (address.contains("/")) {
            fileName = address.replace("/", "");
        } else {
            fileName = address;
        }
        fileName = "images_" + fileName;
        try {
            // A null bitmap writes nothing, so no empty file is created for a failed decode.
            if (null != ctx.getFilesDir() && null != b) {
                fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
                // The format comes from the text after the last "."; "img/a.png" becomes
                // "images_imga.png", giving PNG, while a name with no dot uses the whole name and
                // falls back to JPEG.
                String fileFormat = fileName.substring(fileName.lastIndexOf(".") + 1);
                if (fileFormat.equalsIgnoreCase("png")) {
                    b.compress(Bitmap.CompressFormat.PNG, 70, fos);
                } else {
                    b.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                }
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
