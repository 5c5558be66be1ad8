/*
 * Shows the partner's payment QR code, caches it as a JPEG on external storage, and lets the user
 * save it to the gallery or change the filters that produce it. onCreateView restores the filter
 * settings from ConfigUtils and first tries the cached file. On a miss it shows a loading view and
 * calls requestQrCode, whose success path decodes the Base64 image, writes it to the cache file,
 * reads it back scaled down and attaches rootView. The filter dialog and the two pay-type tabs
 * change currency, the switch flags or payType, then fetch a new code the same way. One shared
 * click listener routes every tap by view id.
 */
package com.velrania.gfPay.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.api.MerchantPayManager;
import com.velrania.gfPay.bean.PartnerQrCode;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.ConfigUtils;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.http.request.ApiEndpoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class PartnerQrCodeFragment extends BaseFragment {

    private boolean switch1On;
    private boolean switch2On;
    /**
     * currency, switch1On and switch2On are the filter sent with every fetch; they are loaded from
     * and saved as a "currency,switch1,switch2" string under a per-account key.
     */
    private String currency = "CNY";
    private String payType = "1";  //1:表示支付宝/微信  0:表示银联

    /**
     * The four dialog icons are null until showFilterDialog inflates the dialog, which is why
     * setCurrencyFilter checks them before use.
     */
    private ImageView otherCurrencyIcon ;
    private ImageView cnyIcon;
    private ImageView switch1Icon;
    private ImageView switch2Icon;
    private TextView currencySymbolView;

    private ImageView qrCodeImage;
    private View rootView;
    private TextView filterText;
    private TextView unionpayText;
    private TextView alipayWechatText;
    private Bitmap qrBitmap;
    /**
     * Holds the bitmap read back from the cache file; onDestroyView recycles it along with
     * qrBitmap, which may be the same object.
     */
    private WeakReference<Bitmap> cachedBitmap;
    /**
     * Bounds for decodeSampledBitmap, each 60% of the screen size; e.g. a 1080x1920 screen gives
     * 648x1152.
     */
    private int targetWidth;
    private int targetHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_partner_qrcode, container, false);
        setupToolbar(rootView);

        // 滚动区域高度 = 屏幕高度 - 顶部高度
        NestedScrollView nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.nscrollview);
        int headHeight= UiUtils.dpToPx(getContext(),73);
        int fixHeight= UiUtils.getScreenHeight(getContext())-headHeight;
        nestedScrollView.getLayoutParams().height=fixHeight;
        filterText = (TextView) rootView.findViewById(R.id.txtfilter);
        unionpayText = (TextView) rootView.findViewById(R.id.tv_unionpay);
        alipayWechatText = (TextView) rootView.findViewById(R.id.tv_alipay_wechat);

        targetWidth = (int) (0.6f * UiUtils.getScreenWidth(getContext()));
        targetHeight = (int) (0.6f * UiUtils.getScreenHeight(getContext()));


        qrCodeImage = (ImageView) rootView.findViewById(R.id.ivQRCode);

        rootView.findViewById(R.id.txtSave).setOnClickListener(filterClickListener);
        filterText.setOnClickListener(filterClickListener);
        unionpayText.setOnClickListener(filterClickListener);
        alipayWechatText.setOnClickListener(filterClickListener);

        // A saved string such as "CNY,true,false" splits into currency "CNY", switch1On true and
        // switch2On false; an empty value leaves the field defaults in place.
        String settings = ConfigUtils.getString(getContext(), "partner_qrcode_settings_" + getSettingsKey());
        StringUtils2.log("---------->settings:" + settings);
        if (!TextUtils.isEmpty(settings)) {
            String[] split = settings.split(",");
            currency = split[0];
            switch1On = Boolean.valueOf(split[1]);
            switch2On = Boolean.valueOf(split[2]);
        }

        // On a cache hit the image is shown right away; otherwise the content layout holding a
        // loading view is returned, and rootView is attached later by the success callback.
        cachedBitmap = loadCachedQrBitmap();
        if (cachedBitmap != null && cachedBitmap.get() != null) {
            qrBitmap = cachedBitmap.get();
            // Fits the image height to the full screen width, multiplying before dividing: a
            // 500x800 bitmap on a 1080 px wide screen gets 800*1080/500 = 1728 px.
            qrCodeImage.getLayoutParams().height = qrBitmap.getHeight() * UiUtils.getScreenWidth(getContext()) / qrBitmap.getWidth();
            qrCodeImage.setImageBitmap(cachedBitmap.get());
        } else {
            getContentLayout().addView(createLoadingView());
            requestQrCode();
            return getContentLayout();
        }
        return rootView;
    }


    /**
     * Inserts a new MediaStore image row named after the current time and writes qrBitmap into it
     * as JPEG at quality 100. Returns false when there is no bitmap or when opening, writing or
     * closing the stream throws, so onSaveClicked can pick the toast.
     */
    private boolean saveQrToAlbum() {
        if (qrBitmap == null) {
            return false;
        }
        Log.d("GsonUtils","AddPictureToAlbum=");
        long ts = System.currentTimeMillis();
        String name = "qrcode_" + ts;
        String description = "qrcode" + ts;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME,name);
        values.put(MediaStore.Images.Media.DESCRIPTION,description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");


        Uri insertUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try{
            OutputStream outputStream = getContext().getContentResolver().openOutputStream(insertUri);
            qrBitmap.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
            outputStream.close();
            Log.d("GsonUtils","outputStream=");
        }catch (Exception e){
            e.printStackTrace();
            Log.d("GsonUtils","Exception=" + e.toString());
            return false;
        }

        return true;
    }

    private void onSaveClicked() {
        boolean savePictureToAlbum = saveQrToAlbum();
        if(!savePictureToAlbum){
            UiUtils.showToast(getContext(),"No qr code information");
        }else{
            UiUtils.showToast(getContext(),R.string.payment_save_qrcode_ok);
        }
    }


    /**
     * 获取缩放后的Bitmap
     */
    public static WeakReference<Bitmap> decodeSampledBitmap(File imgFile, int width, int height) {
        // Returns null when the file cannot be opened or read; a decode that yields no bitmap
        // still returns a reference whose get() is null, so callers check both.
        WeakReference<Bitmap> weakReference = null;
        try {
            //第一次解析将inJustDecodeBounds设置为true，来获取图片大小
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream fis = null;

            fis = new FileInputStream(imgFile);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();

            // 计算inSampleSize值
            int sampleSize = 1;
            // Doubles sampleSize while halving once more would still leave both sides at or above
            // the bounds. E.g. a 2000x3000 image with bounds 600x1200: at 1, 1000 and 1500 both
            // pass, so it becomes 2; at 2, 500 is below 600, so it stops and decodes 1000x1500.
            while (true) {
                if ((options.outWidth / sampleSize) / 2 < width || (options.outHeight / sampleSize) / 2 < height) {
                    break;
                }
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;

            //inSampleSize 表示缩略图大小为原始图片大小的几分之一，
            //比如options.inSampleSize ＝ 4返回的图片就是原图的1/4大小。


            // 使用获取到的inSampleSize值再次解析图片
            options.inJustDecodeBounds = false;

            fis = new FileInputStream(imgFile);
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
            fis.close();


            weakReference = new WeakReference<Bitmap>(bitmap);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return weakReference;
    }

    /**
     * Looks for the cache file in the demowallet folder of external storage, named by
     * buildFileName, and decodes it scaled to targetWidth and targetHeight; returns null when the
     * file does not exist.
     */
    private WeakReference<Bitmap> loadCachedQrBitmap() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/demowallet/");

        String fileName = file.getAbsolutePath() + File.separator + buildFileName();

        StringUtils2.log("----->fileName:" + fileName);

        File child = new File(fileName);
        if (child.exists()) {
            return decodeSampledBitmap(child, targetWidth, targetHeight);
        }
        return null;
    }

    /**
     * The name joins partner code, account id, the account currency from StringUtils2 and payType,
     * so each account and pay type has its own cache file; the currency filter field is not part
     * of it.
     */
    private String buildFileName() {
        StringUtils2.log("----->getFileName:" + ApiManager.getInstance(getContext()).getPartnerCode());
        return "partner_qr_code_" + ApiManager.getInstance(getContext()).getPartnerCode() + "_" + ApiManager.getInstance(getContext()).getAccountId() + "_" + StringUtils2.getCurrency(getContext())+"_"+payType + ".jpg";
    }

    private void requestQrCode() {
        showLoading();
        MerchantPayManager merchantPayManager = MerchantPayManager.create(getContext());
        merchantPayManager.fetchPartnerQrCode(currency, switch1On, switch2On,payType, new Callback<PartnerQrCode>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                dismissDialog();
                getContentLayout().removeAllViews();
                getContentLayout().addView(createFailureView());
                UiUtils.showToast(getContext(), errorMessage);
            }

            @Override
            public void onSuccess(PartnerQrCode data) {
                dismissDialog();
                // The decoded response image is kept in qrBitmap so saveQrBitmapToFile can write
                // it.
                qrBitmap = StringUtils2.decodeBase64Image(data.getQrcode_board());

                saveQrBitmapToFile();

                // Reading the file back gives a copy sampled down to the target bounds; when that
                // works it replaces qrBitmap, otherwise the full decoded bitmap is shown.
                cachedBitmap = loadCachedQrBitmap();

                if (cachedBitmap != null && cachedBitmap.get() != null) {
                    qrCodeImage.setImageBitmap(cachedBitmap.get());
                    qrBitmap = cachedBitmap.get();
                }

                if (qrBitmap != null) {
                    qrCodeImage.getLayoutParams().height = qrBitmap.getHeight() * UiUtils.getScreenWidth(getContext()) / qrBitmap.getWidth();
                    qrCodeImage.setImageBitmap(qrBitmap);
                } else {
                    // A missing image goes through the same error path, so the failure view
                    // replaces the loading view.
                    onError("-1", "No QRCode information.");
                    return;
                }

                // rootView has no parent after the first load, when the loading view was returned
                // instead; on later fetches it is already attached and stays.
                if (rootView.getParent() == null) {
                    getContentLayout().removeAllViews();
                    getContentLayout().addView(rootView);
                }
            }
        });
    }

    /**
     * Creates the folder if needed, deletes any old file of the same name, writes qrBitmap through
     * StringUtils2 and, when that succeeds, broadcasts a media scan for the file. Returns false at
     * once when there is no bitmap.
     */
    private boolean saveQrBitmapToFile() {
        if (qrBitmap == null) {
            return false;
        }

        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/demowallet/");
        if (!file.exists()) {
            file.mkdir();
        }

        String filename = buildFileName();

        File child = new File(file, filename);
        if (child.exists()) {
            child.delete();
        }

        boolean ok = StringUtils2.saveBitmapToFile(qrBitmap, child);
        if (ok) {
            Uri data = Uri.fromFile(child);
            if (getActivity() != null) {
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
            }
        }
        return ok;
    }

    /**
     * The tag "1" or "0" is the switch state: the tap flips the tag, shows the matching drawable
     * and copies the new state into switch1On or switch2On.
     */
    private void toggleSwitch(ImageView switchButton, boolean isSwitch1) {
        if (switchButton == null) {
            return;
        }
        int res;
        if ("1".equals(switchButton.getTag())) {
            switchButton.setTag("0");
            res = R.drawable.setting_checkbox_bg_close;
        } else {
            switchButton.setTag("1");
            res = R.drawable.setting_checkbox_bg_open;
        }
        switchButton.setImageResource(res);


        boolean on = "1".equals(switchButton.getTag());
        if (isSwitch1) {
            switch1On = on;
        } else {
            switch2On = on;
        }
    }

    /**
     * true selects "CNY"; false selects the account currency from StringUtils2; either way only
     * the chosen icon gets the selected drawable.
     */
    private void setCurrencyFilter(boolean isCnySelected) {
        if (cnyIcon == null || otherCurrencyIcon == null) {
            return;
        }
        if (isCnySelected) {
            currency = "CNY";
            otherCurrencyIcon.setImageResource(R.drawable.qrcode_fitermoney);
            cnyIcon.setImageResource(R.drawable.qrcode_fitermoneyselected);
        } else {
            currency = StringUtils2.getCurrency(getContext());
            cnyIcon.setImageResource(R.drawable.qrcode_fitermoney);
            otherCurrencyIcon.setImageResource(R.drawable.qrcode_fitermoneyselected);
        }

    }

    /**
     * Copies the current fields into the freshly inflated dialog icons; the tags must be set here
     * because the confirm button and toggleSwitch read state from them.
     */
    private void restoreFilterState() {
        setCurrencyFilter("CNY".equals(currency));

        switch1Icon.setTag(switch1On ? "1" : "0");
        switch2Icon.setTag(switch2On ? "1" : "0");
        if (switch1On) {
            switch1Icon.setImageResource(R.drawable.setting_checkbox_bg_open);
        } else {
            switch1Icon.setImageResource(R.drawable.setting_checkbox_bg_close);
        }
        if (switch2On) {
            switch2Icon.setImageResource(R.drawable.setting_checkbox_bg_open);
        } else {
            switch2Icon.setImageResource(R.drawable.setting_checkbox_bg_close);
        }

    }

    /**
     * Each call inflates a new dialog view and repoints the four icon fields at it. On confirm it
     * reads the switch tags and fetches a code with the chosen filters behind a loading dialog.
     */
    private void showFilterDialog() {
        View filterView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_partner_qrcode_filter, null, false);
        otherCurrencyIcon = (ImageView) filterView.findViewById(R.id.iv_Other_Curreny);
        cnyIcon = (ImageView) filterView.findViewById(R.id.ivCNY);
        switch1Icon = (ImageView) filterView.findViewById(R.id.ivSwitch1);
        switch2Icon = (ImageView) filterView.findViewById(R.id.ivSwitch2);

        restoreFilterState();
        currencySymbolView = (TextView) filterView.findViewById(R.id.tv_Other_currency_sysbol);
        currencySymbolView.setText(StringUtils2.getCurrency(getContext()));
        // set listener
        otherCurrencyIcon.setOnClickListener(filterClickListener);
        cnyIcon.setOnClickListener(filterClickListener);
        switch1Icon.setOnClickListener(filterClickListener);
        switch2Icon.setOnClickListener(filterClickListener);

        UiUtils.showViewDialog(getContext(), R.string.payment_menu_settings, filterView, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                final boolean switch1 = "1".equals(switch1Icon.getTag());
                final boolean switch2 = "1".equals(switch2Icon.getTag());
                final Dialog progressDialog = UiUtils.showLoadingDialog(getContext());
                MerchantPayManager merchantPayManager = MerchantPayManager.create(getContext());
                merchantPayManager.fetchPartnerQrCode(currency, switch1, switch2,payType, new Callback<PartnerQrCode>() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        progressDialog.dismiss();
                        UiUtils.showToast(getContext(), errorMessage);
                    }

                    @Override
                    public void onSuccess(PartnerQrCode data) {
                        // Only a successful fetch stores the settings, under the same key
                        // onCreateView reads.
                        String settings = StringUtils2.format("%1$s,%2$s,%3$s", currency, String.valueOf(switch1), String.valueOf(switch2));
                        ConfigUtils.putString(getContext(), "partner_qrcode_settings_" + getSettingsKey(), settings);
                        qrBitmap = StringUtils2.decodeBase64Image(data.getQrcode_board());

                        saveQrBitmapToFile();
                        // The filter dialog is dismissed only when an image was decoded; otherwise
                        // onError hides the loading dialog and shows the message while the filter
                        // dialog stays open.
                        if (qrBitmap != null) {
                            progressDialog.dismiss();
                            qrCodeImage.getLayoutParams().height = qrBitmap.getHeight() * UiUtils.getScreenWidth(getContext()) / qrBitmap.getWidth();
                            qrCodeImage.setImageBitmap(qrBitmap);
                            dialog.dismiss();
                        } else {
                            onError("-1", "No QRCode information.");
                        }
                    }
                });
            }
        });
    }

    public String getSettingsKey() {
        return ApiEndpoint.accountKey;
    }


    /**
     * The isRecycled checks matter because after a cache hit qrBitmap and the cached bitmap are
     * the same object.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        if (cachedBitmap != null) {
            Bitmap bitmap = cachedBitmap.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        System.gc();
    }

    /**
     * Shared by the save button, the filter text, the two pay-type tabs and the dialog icons.
     */
    View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    getActivity().finish();
                    break;
                case R.id.iv_Other_Curreny:
                    setCurrencyFilter(false);
                    break;
                case R.id.ivCNY:
                    setCurrencyFilter(true);
                    break;
                case R.id.ivSwitch1:
                    toggleSwitch(switch1Icon, true);
                    break;
                case R.id.ivSwitch2:
                    toggleSwitch(switch2Icon, false);
                    break;
                case R.id.txtfilter:
                    showFilterDialog();
                    break;
                case R.id.tv_alipay_wechat:
                    // Tapping the tab already selected does nothing; otherwise the tab styles
                    // flip, the filter entry is shown and a new code is fetched.
                    if("1".equals(payType)) return;
                    payType = "1";
                    alipayWechatText.setBackgroundResource(R.drawable.bg_btn_theme_solid_left);
                    unionpayText.setBackgroundResource(R.drawable.bg_btn_theme_empty_right);
                    alipayWechatText.setTextColor(getResources().getColor(R.color.white));
                    unionpayText.setTextColor(getResources().getColor(R.color.theme_color));
                    filterText.setVisibility(View.VISIBLE);
                    requestQrCode();
                    break;
                case R.id.tv_unionpay:
                    // Switching to "0" hides the filter entry with INVISIBLE, which keeps its
                    // space in the layout, then fetches a new code.
                    if("0".equals(payType)) return;
                    payType = "0";
                    unionpayText.setBackgroundResource(R.drawable.bg_btn_theme_solid_right);
                    alipayWechatText.setBackgroundResource(R.drawable.bg_btn_theme_empty_left);
                    alipayWechatText.setTextColor(getResources().getColor(R.color.theme_color));
                    unionpayText.setTextColor(getResources().getColor(R.color.white));
                    filterText.setVisibility(View.INVISIBLE);
                    requestQrCode();
                    break;
                case R.id.txtSave:
                    onSaveClicked();
                    break;
            }
        }
    };

}
