/*
 * Loads images into Fresco SimpleDraweeView widgets, setting the URI, the placeholder and failure
 * drawables, and optional corner rounding, circle cropping or FIT_XY scaling on each view's
 * hierarchy. The public methods funnel into a few workers: loadImage goes to
 * loadImageWithPlaceholder, the rounded variants go to loadImageFull, and loadImageAspectRatio
 * goes to loadImageWithListener with a listener that resizes the view. Non-empty URLs are trimmed
 * before use. Hierarchy settings stay on the view between calls, so a call with a radius of 0
 * leaves whatever rounding an earlier call put on that view.
 */
package com.velrania.gfPay.image;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.velrania.gfPay.R;

public class ImageLoader {

    /**
     * Used by loadRoundedImage when the caller gives no placeholder. The secondaryPlaceholder
     * field below is used by loadImageWithListener for both the placeholder and the failure image.
     */
    private   int defaultPlaceholder=R.drawable.alpha_defalut_gray;
    private   int secondaryPlaceholder=R.drawable.alpha_defalut_2;
    /**
     * 单例模式
     */
    private static ImageLoader instance;


    /**
     * Lazily creates one shared instance on the first call and returns it after that. The
     * constructor's body is empty, so the context passed here is not kept.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }


        return instance;
    }

    /**
     * Public, so callers can also create separate instances; none of them hold per-instance state
     * except the two placeholder fields.
     */
    public ImageLoader(Context context) {
    }

    /**
     * 向ImageView中加载图片
     */
    public void loadImage(String url, SimpleDraweeView imageView) {
        // Uses the gray placeholder, so the result is always a circle-cropped image (see
        // loadImageWithPlaceholder).
        loadImageWithPlaceholder(url, imageView, R.drawable.alpha_defalut_gray);
    }

    /**
     * The placeholder is also used as the failure image. The rounding is always a circle:
     * fromCornersRadius(0) gives no corner radius, and setRoundAsCircle(true) then crops to a
     * circle whatever the view's shape.
     */
    public void loadImageWithPlaceholder(String uriStr, SimpleDraweeView draweeView, int defaultBg) {
        // TextUtils.isEmpty is true for both null and "", so a null URI reaches setUri unchanged.
        if (!TextUtils.isEmpty(uriStr)) {
            uriStr = uriStr.trim();
        }
        // An empty listener: it receives the load callbacks but does nothing with them.
        ControllerListener controllerListener = new BaseControllerListener() {
        };
        // setOldController lets Fresco reuse the view's current controller. Tap-to-retry lets the
        // user tap a failed image to load it again.
        DraweeController controller =
                Fresco.newDraweeControllerBuilder()
                        .setUri(uriStr)
                        .setAutoPlayAnimations(true)
                        .setTapToRetryEnabled(true)
                        .setOldController(draweeView.getController())
                        .setControllerListener(controllerListener)
                        .build();
        draweeView.setController(controller);

        GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();

        hierarchy.setPlaceholderImage(defaultBg);
        hierarchy.setFailureImage(defaultBg);
        RoundingParams rp = RoundingParams.fromCornersRadius(0);
        rp.setRoundAsCircle(true);
        hierarchy.setRoundingParams(rp);
    }
    /**
     * Passes a radius of 0, so loadImageFull applies the default placeholder and leaves the view's
     * rounding as it was.
     */
    public void loadImageWithDefaultPlaceholder(String uriStr, SimpleDraweeView draweeView) {
        loadRoundedImage(uriStr,draweeView,0);
    }

    /**
     * 向ImageView中加载图片
     */
    public void loadRoundedImage(String url, SimpleDraweeView draweeView, int roundRadius) {
        // Uses defaultPlaceholder and no circle; for example, a radius of 8 rounds each corner by
        // 8 pixels.
        loadImageFull(url,draweeView,roundRadius,defaultPlaceholder,false);
    }
    public void loadRoundedImageWithPlaceholder(String url, SimpleDraweeView draweeView, int roundRadius,int placeholder) {
        loadImageFull(url,draweeView,roundRadius,placeholder,false);
    }
    /**
     * A placeholder of 0 keeps the hierarchy's current placeholder and failure image. isCircle
     * only has an effect when roundRadius is above 0, because the rounding block is skipped
     * otherwise.
     */
    public void loadImageFull(String url, SimpleDraweeView draweeView, int roundRadius,int placeholder,boolean isCircle) {
        GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
        if (placeholder != 0) {
            hierarchy.setPlaceholderImage(placeholder);
            hierarchy.setFailureImage(placeholder);

        }

        String uriStr = url;
        if (!TextUtils.isEmpty(uriStr)) {
            uriStr = uriStr.trim();
        }
        // Uses the view's own controller, with no listener, unlike the controller-builder methods.
        draweeView.setImageURI(uriStr);
        if (roundRadius > 0) {
            RoundingParams rp = RoundingParams.fromCornersRadius(roundRadius);
            if(isCircle){
                rp.setRoundAsCircle(true);
            }

            hierarchy.setRoundingParams(rp);
        }
    }


    /**
     * 向ImageView中加载图片
     */
    public void loadImageWithListener(String url, SimpleDraweeView draweeView, int roundRadius,boolean isCircle,ControllerListener listener) {

        // Always uses secondaryPlaceholder, which a caller such as loadImageAspectRatio may
        // override afterwards. The image is first set through setImageURI, and a listener
        // controller is only added further down.
        GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();

        hierarchy.setPlaceholderImage(secondaryPlaceholder);
        hierarchy.setFailureImage(secondaryPlaceholder);

        if (!TextUtils.isEmpty(url)) {


            draweeView.setImageURI(url.trim());
        }else{
            draweeView.setImageURI(url);
        }


        if (roundRadius > 0) {
            RoundingParams rp = RoundingParams.fromCornersRadius(roundRadius);
            if(isCircle){
                rp.setRoundAsCircle(true);
            }
            hierarchy.setRoundingParams(rp);
        }

        // When a listener is given and the URL is non-empty, a second controller carrying the
        // listener replaces the one setImageURI installed. With an empty URL the listener is never
        // attached and gets no callbacks.
        if(listener!=null){

            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url.trim());
                DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(listener)
                        .setUri(uri)
                        .build();
                draweeView.setController(mDraweeController);
            }


        }





    }

    /**
     * uriStr must be non-null, because it is trimmed without a check. FIT_XY stretches the image
     * to fill the view in both directions and ignores its aspect ratio. Here rounding never
     * becomes a circle.
     */
    public void loadImageFitXY(String uriStr, SimpleDraweeView draweeView, int roundRadius,int placeholder) {
        ControllerListener controllerListener = new BaseControllerListener() {
        };
        DraweeController controller =
                Fresco.newDraweeControllerBuilder()
                        .setUri(uriStr.trim())
                        .setAutoPlayAnimations(true)
                        .setTapToRetryEnabled(true)
                        .setOldController(draweeView.getController())
                        .setControllerListener(controllerListener)
                        .build();
        draweeView.setController(controller);

        GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();

        hierarchy.setPlaceholderImage(placeholder);
        hierarchy.setFailureImage(placeholder);
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        if (roundRadius > 0) {
            RoundingParams rp = RoundingParams.fromCornersRadius(roundRadius);
            hierarchy.setRoundingParams(rp);
        }
    }

    /**
     * Shows a local drawable resource directly, with no URI loading and no change to the
     * hierarchy.
     */
    public void showResourceImage(SimpleDraweeView imageView,int resId){
        imageView.setImageResource(resId);
    }




    /**
     * No rounding is applied (radius 0). Once the final image arrives, the listener sets the
     * view's aspect ratio to the image's own ratio. Intermediate images and failures reset the
     * view to square.
     */
    public void loadImageAspectRatio(String picUrl, final SimpleDraweeView imageView, int placeholder) {

        loadImageWithListener(picUrl, imageView, 0,false, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                // Fresco may deliver a null ImageInfo, and in that case the view keeps its current
                // ratio.
                if (imageInfo == null) {
                    return;
                }
                int width = imageInfo.getWidth();
                int height = imageInfo.getHeight();

                int viewWidth = imageView.getWidth();
                StringUtils2.log("----->w:"+width+":"+height+":"+viewWidth+":"+imageView.getWidth()/(float)width);
                // The zero guard keeps the float division from giving Infinity or NaN. For
                // example, 800x600 gives 1.333, so the view's height becomes its width divided by
                // 1.333.
                if(width!=0&&height!=0) {
                    float ratio = (float) width / height;

                    System.out.println("------>setAspectRatio:"+ratio);
                    imageView.setAspectRatio(ratio);
                }
            }

            @Override
            public void onIntermediateImageSet(String id,
                                               @Nullable ImageInfo imageInfo) {
                System.out.println("------>onIntermediateImageSet:");
                // A progressive or intermediate image sets the view to square (1:1) until the
                // final image fixes the ratio.
                imageView.setAspectRatio(1f);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                System.out.println("------>onFailure:");
                imageView.setAspectRatio(1f);
            }
        });
        // A placeholder of 0 keeps the one loadImageWithListener set.
        if (placeholder != 0) {
            imageView.getHierarchy().setPlaceholderImage(placeholder);
            imageView.getHierarchy().setFailureImage(placeholder);
        }
    }
}
