package cn.m4399.recharge.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.SystemUtils;

/**
 * Holds the properties the payment module needs.
 */
public class PayContext {

    private static PayContext mInstance;

    // The application of the related apk.
    private static Context mAppContext;
    // The package name of the related apk.
    private static String mPkgName;
    // The sms type of the device.
    private static int mSmsType;
    // Phone number of the device.
    private static String mTelNum;


    private static ImageLoader mImageLoader;
    private static DisplayMetrics mDisplayMetrics;
    private static DisplayImageOptions mImageLoadOptions;

    private PayContext() {

    }

    /**
     * Must run before any static getter is used. Until then they return null or 0. The app context
     * is set first because FtnnRes, PayRecord and SystemUtils all receive it.
     */
    public void load(Context context) {
        // The application context is kept instead of the passed one, so these statics outlive any
        // activity that calls load.
        mAppContext = context.getApplicationContext();
        mPkgName = mAppContext.getPackageName();

        // The resource helper.
        FtnnRes.init(mAppContext);
        // Init the recharge records
        PayRecord.init(mAppContext);
        mSmsType = SystemUtils.getSMSType(mAppContext);
        mTelNum = SystemUtils.getTelNum(mAppContext);

        // Image options come before the loader init. Display metrics come last, because
        // SystemUtils.getResolution reads mAppContext.
        createImageLoadOptions();
        initImageLoader();
        initDisplayMetrics();
    }

    /**
     * Create the single pattern of PayContext.
     * 
     * @return The instance of PayContext.
     */
    public static PayContext getPayContext() {
        // Lazy creation with no synchronization. Only the first caller's thread is guaranteed a
        // single instance.
        if (mInstance == null) {
            mInstance = new PayContext();
        }
        return mInstance;
    }

    /**
     * Application for the payment module.
     * @return Context of the application
     */
    public static Context getAppContext() {
        return mAppContext;
    }

    /**
     * The sms type of the device.
     * 
     * @return sms type of the device.
     */
    public static int getSMSType() {
        return mSmsType;
    }

    /**
     * The phone number of the device.
     * 
     * @return phone number of the device.
     */
    public static String getTelNum() {
        return mTelNum;
    }

    /**
     * The package name of related apk.
     * 
     * @return the package name of related apk.
     */
    public static String getPkgName() {
        return mPkgName;
    }

    // Photo loading operation.
    private void createImageLoadOptions() {
        // Images fade in over 300 ms.
        BitmapDisplayer displayer = new FadeInBitmapDisplayer(300);
        // Built after FtnnRes.init, because the placeholder drawables are looked up through it.
        // The same drawable is shown for an empty URI and for a failed load.
        mImageLoadOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(FtnnRes.RDrawable("m4399_rec_ftnnyb"))
                .showImageOnFail(FtnnRes.RDrawable("m4399_rec_ftnnyb")).cacheInMemory(true)
                .cacheOnDisk(true).displayer(displayer).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Getter of the image load options.
     * 
     * @return the important image load options.
     */
    public static DisplayImageOptions getImageLoadOptions() {
        return mImageLoadOptions;
    }

    private void initImageLoader() {
        mImageLoader = ImageLoader.getInstance();

        // Thread priority is NORM_PRIORITY - 2, which is 3. LIFO order loads the newest request
        // first. The disk cache keeps at most 16 files, named by MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mAppContext)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheFileCount(16).writeDebugLogs().build();
        
        mImageLoader.init(config);
    }

    /**
     * The one and only instance of image loading.
     * 
     * @return the one and only instance of image loading.
     */
    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }

    private static void initDisplayMetrics() {
        mDisplayMetrics = SystemUtils.getResolution(mAppContext);
    }

    /**
     * Get the DisplayMetrics of current mobile.
     * 
     * @return DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics() {
        return mDisplayMetrics;
    }

}
