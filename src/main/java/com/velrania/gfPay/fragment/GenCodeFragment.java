/*
 * Shows a payment QR code for the amount and share URL passed in an Action argument, and lets the
 * user save or share it. bindData parses the payload and starts QR generation, and the finished
 * bitmap comes back through imageHandler into the image view. Saving captures qrContentLayout into
 * qrBitmap and writes it to the image store as a JPEG. The share dialog offers a link, the QR
 * image or an email attachment, and the two image shares reuse the cached qrBitmap. The merchant
 * logo URL and short name are read from the logged-in user's info, and the logo is downloaded when
 * the view is created and again on resume if it is still missing.
 */
package com.velrania.gfPay.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.api.MerchantPayManager;
import com.velrania.gfPay.api.QrCodeHelper;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.UserInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.ShareUtils;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;

import java.io.OutputStream;

public class GenCodeFragment extends BaseFragment {

    private View rootView;
    private ImageView qrImageView;
    private TextView amountText;
    private TextView remarkText;
    private TextView shortNameText;
    private TextView payTitleText;

    private QrCodeHelper qrCodeHelper;

    private LinearLayout qrContentLayout;

    private String logoUrl;
    private Bitmap logoBitmap;
    /**
     * Cached capture of qrContentLayout. It stays null until the first save or image share and is
     * then reused.
     */
    private Bitmap qrBitmap;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };
    private String remark;
    /**
     * Created in bindData and given to QrCodeHelper, which sends the generated bitmap as msg.obj.
     */
    private Handler imageHandler;
    /**
     * Holds the most recent bottom share dialog, so the listener can dismiss it after an option is
     * picked.
     */
    Dialog shareDialog;


    /**
     * Save the captured content to the album and get its uri
     *
     * @param fromSaveButton true for the save button, which captures anew and shows a toast
     * @return uri of the inserted image
     */
    private Uri saveToAlbum(boolean fromSaveButton) {
        Log.d("GsonUtils", "AddPictureToAlbum=");
        long timestamp = System.currentTimeMillis();
        // The name and description share one timestamp. For example, 1700000000000 gives
        // "bill_code_1700000000000".
        String name = "bill_code_" + timestamp;
        String description = "billcode_" + timestamp;
        Uri uriResult;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // The insert creates the image entry and returns its uri, and the JPEG bytes are then
        // written through an output stream opened on that uri.
        uriResult = getContext().getContentResolver().
                insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Every save from the save button replaces qrBitmap, so later image shares reuse this
        // capture instead of taking a new one. The email share keeps the capture it has just made.
        if (fromSaveButton) {
            qrBitmap = captureView(qrContentLayout);
        }
        try {
            OutputStream outputStream = getContext().getContentResolver().openOutputStream(uriResult);
            // Written as a JPEG at quality 100. Any exception while opening, compressing or
            // closing is only logged, and the uri is returned in every case.
            qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            // Only a save from the button shows a toast. shareByEmail passes false so the email flow
            // stays quiet.
            if (fromSaveButton) {
                UiUtils.showToast(getContext(), R.string.payment_save_qrcode_ok);
            }
            Log.d("GsonUtils", "outputStream=");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GsonUtils", "Exception=" + e.toString());
        }

        return uriResult;
    }

    private void bindData() {
        // In the Action argument, arg3 is the amount text, arg4 the share URL that is parsed into
        // the QR payload, and arg5 an optional remark.
        Action action = (Action) getSerializableArgument();
        String amount = action.arg3;
        String shareUrl = action.arg4;

        qrCodeHelper = QrCodeHelper.newInstance(getActivity());
        qrCodeHelper.parsePayload(shareUrl);

        amountText.setText(amount);

        remark = action.arg5;
        // A null or empty remark hides the remark line. Otherwise the remark is inserted into the
        // order_remark_content template.
        if (!TextUtils.isEmpty(remark)) {
            remarkText.setVisibility(View.VISIBLE);
            remarkText.setText(StringUtils2.format(getString(R.string.order_remark_content), remark));
        } else {
            remarkText.setVisibility(View.GONE);
        }

        qrImageView = (ImageView) rootView.findViewById(R.id.qr_imageView);
        // The local qrBitmap hides the field of the same name, so the generated code is only
        // displayed and does not fill the capture cache used by sharing.
        imageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bitmap qrBitmap = (Bitmap) msg.obj;
                qrImageView.setImageBitmap(qrBitmap);
            }
        };

        qrCodeHelper.generateQrCode(imageHandler);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        // Does nothing when no dialog has been shown yet or the dialog is already closed.
        private void dismissShareDialog() {
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        }

        @Override
        public void onClick(View v) {

            // layout_share and layout_save return early, so only the dialog options, including
            // cancel, reach dismissShareDialog after the switch.
            switch (v.getId()) {
                case R.id.layout_share: {
                    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_bottom, null);
                    shareDialog = UiUtils.showBottomDialog(getContext(), contentView);

                    // The dialog's rows use this same listener, so one switch handles both the
                    // screen buttons and the dialog options.
                    contentView.findViewById(R.id.rlShareLinks).setOnClickListener(clickListener);
                    contentView.findViewById(R.id.rlShareQRCode).setOnClickListener(clickListener);
                    contentView.findViewById(R.id.rlShareEmail).setOnClickListener(clickListener);
                    contentView.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
                    return;
                }

                case R.id.rlShareLinks: {
                    shareLink();
                }
                break;
                case R.id.rlShareQRCode: {
                    shareQrCode();
                }
                break;
                case R.id.rlShareEmail: {
                    shareByEmail();
                }
                break;
                // Cancel needs no action of its own; the dismiss after the switch closes the
                // dialog.
                case R.id.tv_cancel: {

                }
                break;
                case R.id.layout_save: {
                    saveToAlbum(true);
                    return;
                }
                default:
                    return;
            }

            dismissShareDialog();
        }
    };

    private void shareByEmail() {

        // A capture is taken only when none is cached. The title is set to order_to_pay2 before
        // the capture and set back to order_to_pay after it.
        if (qrBitmap == null) {

            payTitleText.setText(R.string.order_to_pay2);
            qrBitmap = captureView(qrContentLayout);
            payTitleText.setText(R.string.order_to_pay);
        }

        // Passing false writes the cached bitmap without taking a new capture or showing the save
        // toast. The returned uri is then attached as EXTRA_STREAM.
        Uri uri = saveToAlbum(false);

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("image/*");
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(emailIntent, "Please select sharing medium"));
    }

    private void shareQrCode() {

        if (qrBitmap == null) {

            payTitleText.setText(R.string.order_to_pay2);
            qrBitmap = captureView(qrContentLayout);
            payTitleText.setText(R.string.order_to_pay);
        }

        // Shares the cached capture, so repeated shares send the same image until a save button
        // press replaces qrBitmap.
        ShareUtils.shareImage(getContext(), qrBitmap);
    }

    private void shareLink() {

        ApiManager apiManager = ApiManager.getInstance(getContext());
        UserInfo userInfo = apiManager.getUserInfo();
        // The link is shared only when the user info, its client and the nested client are all
        // present. Otherwise a login-needed toast is shown.
        if (userInfo != null && userInfo.getClient() != null && userInfo.getClient().getClient() != null) {


            String title = getString(R.string.payment_rp_bill_share_link_title);
            String name = userInfo.getClient().getClient().getShort_name();
            String amount = amountText.getText().toString();
            // The message is built from the merchant short name and the amount as currently shown
            // in amountText.
            String content = StringUtils2.format(getString(R.string.payment_rp_bill_share_link_content), name, amount);


            // The link is the code URL that qrCodeHelper holds after parsePayload in bindData.
            String link = qrCodeHelper.getCodeUrl();
            ShareUtils.shareLink(getContext(), title, content, link);
        } else {
            UiUtils.showToast(getContext(), R.string.user_login_need);
        }
    }

    /**
     * Builds the view's drawing cache and returns that cached bitmap, so the result reflects the
     * view as it is last drawn.
     */
    public Bitmap captureView(View v) {
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_qrcode, container, false);
        setupToolbar(rootView);

        shortNameText = (TextView) rootView.findViewById(R.id.tv_short_name);
        qrContentLayout = (LinearLayout) rootView.findViewById(R.id.layout_content);
        payTitleText = (TextView) rootView.findViewById(R.id.txtSacnTitle);
        rootView.findViewById(R.id.layout_save).setOnClickListener(clickListener);
        rootView.findViewById(R.id.layout_share).setOnClickListener(clickListener);
        amountText = (TextView) rootView.findViewById(R.id.qr_total_amount);
        remarkText = (TextView) rootView.findViewById(R.id.payRemark);

        // Each lookup is wrapped on its own, so missing user info leaves logoUrl null or the short
        // name unset and only prints the stack trace.
        try {
            logoUrl = ApiManager.getInstance(getContext()).getUserInfo().getClient().getClient().getLogo_url();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            shortNameText.setText(ApiManager.getInstance(getContext()).getUserInfo().getClient().getClient()
                    .getShort_name());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The logo is downloaded only when a logo URL was found. On success it is kept in
        // logoBitmap.
        if (!TextUtils.isEmpty(logoUrl)) {
            MerchantPayManager.create(getContext()).downloadQrImage(logoUrl, new Callback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap result) {
                    logoBitmap = result;
                    messageHandler.sendEmptyMessage(0);
                }

                @Override
                public void onError(String errorCode, String errorMsg) {

                }
            });
        }

        // bindData runs last because it uses rootView, amountText and remarkText, which are
        // assigned above.
        bindData();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Retries the logo download while logoBitmap is still null. A download started in
        // onCreateView that has not finished yet also leaves it null, so a second download can
        // begin here.
        if (!TextUtils.isEmpty(logoUrl) && logoBitmap == null) {
            MerchantPayManager.create(getContext()).downloadQrImage(logoUrl, new Callback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap result) {
                    logoBitmap = result;
                    messageHandler.sendEmptyMessage(0);
                }

                @Override
                public void onError(String errorCode, String errorMsg) {

                }
            });
        }
    }


}
