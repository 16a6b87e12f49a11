/*
 * Wraps the Universal Image Loader singleton for loading remote images into views. initImageLoader
 * must run first, because imageLoader stays null until then. Most load methods build a
 * DisplayImageOptions with placeholders and a decode format, store it in the shared static options
 * field and pass it to displayImage, which loads asynchronously. getBitmapForUrl instead loads
 * synchronously and returns the bitmap. loadHeat, loadCarImg and load turn relative paths into
 * full picture-server URLs.
 */
package com.dratetix.passenger.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dratetix.passenger.R;

public class ImageUtil {
    private static ImageLoader imageLoader;
    private static DisplayImageOptions options;
    /**
     * Sets up loading threads at below-normal priority, a weak-reference memory cache holding one
     * size per image, and disk files named by the MD5 of the URL. LIFO order loads the most
     * recently requested images first, and fetching goes through AuthImageDownloader.
     */
    public static void initImageLoader(Context context) {
        imageLoader=ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new AuthImageDownloader(context))
                .build();
        // Initialize ImageLoader with configuration.
        imageLoader.init(config);
    }

    /**
     * Uses the launcher icon while loading and for empty or failed URLs. RGB_565 uses half the
     * memory of ARGB_8888 but drops alpha, and EXACTLY scales the image down to the target size.
     */
    public static void loadBanner(String url,ImageView img){
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)			//设置下载的图片是否缓存在内存中
                .showStubImage(R.mipmap.ic_launcher)		//设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.ic_launcher)	//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.ic_launcher)		//设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)				//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)					//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)//当图片保存在SD卡中时进行图片解码的类型
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        imageLoader.displayImage(url, img, options);
    }
    public static void loadHeat(String url,ImageView img){
        // Any non-empty URL without "http" anywhere in it counts as a path on the picture server.
        // For example, "/a.jpg" becomes the server prefix plus "/a.jpg". Null or empty URLs pass
        // unchanged and show the empty-URI image.
        if (!TextUtils.isEmpty(url)&&!url.contains("http")) {
            url="http://car.rideshare.example/shareCarPic"+url;
        }
        // Uses the avatar icon as placeholder, ARGB_4444 to save memory, and IN_SAMPLE_INT, which
        // shrinks by an integer factor.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)			//设置下载的图片是否缓存在内存中
                .showStubImage(R.mipmap.icon_touxiang)		//设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.icon_touxiang)	//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.icon_touxiang)		//设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)				//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)					//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.ARGB_4444)//当图片保存在SD卡中时进行图片解码的类型
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        imageLoader.displayImage(url, img, options);
    }
    /**
     * Works like loadHeat, with the same URL prefixing and decode settings, but uses a different
     * placeholder icon.
     */
    public static void loadCarImg(String url,ImageView img){
        if (!TextUtils.isEmpty(url)&&!url.contains("http")) {
            url="http://car.rideshare.example/shareCarPic"+url;
        }
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)			//设置下载的图片是否缓存在内存中
                .showStubImage(R.mipmap.icon_onekey)		//设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.icon_onekey)	//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.icon_onekey)		//设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)				//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)					//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.ARGB_4444)//当图片保存在SD卡中时进行图片解码的类型
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        imageLoader.displayImage(url, img, options);
    }
    /**
     * Blocks the calling thread until the image is fetched or read from cache and decoded. No
     * placeholders are set, since nothing is shown in a view.
     */
    public static Bitmap getBitmapForUrl(String url){
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)			//设置下载的图片是否缓存在内存中
                .cacheInMemory(true)				//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)					//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.ARGB_4444)//当图片保存在SD卡中时进行图片解码的类型
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        return imageLoader.loadImageSync(url,options);
    }
    /**
     * Builds its own options inline and leaves the shared options field untouched. Power-of-two
     * subsampling and RGB_565 keep memory low, and corners are rounded with a radius of 30 pixels;
     * no placeholder is shown.
     */
    public static void load(String url,ImageView img){
        if (!TextUtils.isEmpty(url)&&!url.contains("http")) {
            url="http://car.rideshare.example/shareCarPic"+url;
        }
        imageLoader.displayImage(url, img, new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .displayer(new RoundedBitmapDisplayer(30))
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build());
    }
    /**
     * Adds a 500 ms fade-in and decodes at full ARGB_8888 quality. The URL is used as given, with
     * no prefixing, and no placeholder is set.
     */
    public static void setLoadingImage(String url,ImageView img){

        options = new DisplayImageOptions.Builder()
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(500))// 设置淡入淡出的效果
                .bitmapConfig(Bitmap.Config.ARGB_8888)// 当图片保存在SD卡中时进行图片解码的类型
                .build();
        imageLoader.displayImage(url, img, options);
    }

    /**
     * Same as setLoadingImage without the fade. The disk and memory caching lets later requests
     * for the same URL be served from cache.
     */
    public static void loadingImageToCache(String url, ImageView imageView) {
        options = new DisplayImageOptions.Builder()
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)// 当图片保存在SD卡中时进行图片解码的类型
                .build();
        imageLoader.displayImage(url, imageView, options);
    }
}
