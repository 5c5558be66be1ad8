/*
 * Turns the code_url field of a JSON payload into a QR bitmap. parsePayload must be called first
 * to store the payload. generateQrCode then encodes on a background thread, trims the code to its
 * drawn area, and adds a 4-pixel white margin. It scales the result to 400 by 400 and posts the
 * bitmap to the given Handler.
 */
package com.velrania.gfPay.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeHelper extends BaseApi{

    /**
     * Set only by parsePayload. A failed parse leaves the previous value in place, because the
     * assignment never happens.
     */
    private JSONObject data;

    private QrCodeHelper(Context context){
        super(context);
    }

    public static QrCodeHelper newInstance(Context context) {
        return new QrCodeHelper(context);
    }

    public void generateQrCode(final Handler handler) {
        /*
         * 由于生成二维码会占用一些时间，所以这里在线程中进行。
         */
        new Thread(() -> {
            try {
                MultiFormatWriter mfw = new MultiFormatWriter();
                String contents = data.getString("code_url");
                //把输入的文本转为二维码
                BitMatrix bitMatrix
                        = mfw.encode(contents, BarcodeFormat.QR_CODE, 78, 78);
                // Holds left, top, width and height of the area containing set modules, which
                // drops the encoder's own quiet zone.
                int[] rec = bitMatrix.getEnclosingRectangle();//获取二维码图片的实际尺寸
                // Example: rec = {6, 6, 66, 66} gives resWidth 75. Then srcX = i + 2, and the
                // inclusive test 6..72 holds for i = 4..70. So 67 columns are copied, and columns
                // 0..3 and 71..74 stay white.
                int resWidth = rec[2] + 8 + 1;
                int resHeight = rec[3] + 8 + 1;
                Bitmap resBitmap = Bitmap.createBitmap(resWidth, resHeight, Bitmap.Config.ARGB_8888);
                Point cornerTopPoint = null;
                for (int i = 0; i < resWidth; i++) {
                    for (int j = 0; j < resHeight; j++) {
                        // 四周各留出 4 像素的白边
                        int srcX = i - 4 + rec[0];
                        int srcY = j - 4 + rec[1];
                        if (srcX >= rec[0] && srcX <= rec[2] + rec[0]
                                && srcY >= rec[1] && srcY <= rec[3] + rec[1]) {
                            int color = bitMatrix.get(srcX, srcY) ? Color.BLACK : Color.WHITE;
                            resBitmap.setPixel(i, j, color);
                            // Records the first black pixel in column-major scan order; it is used
                            // only in the log line.
                            if (color == Color.BLACK && cornerTopPoint == null) {
                                cornerTopPoint = new Point(i, j);
                            }
                        } else {
                            resBitmap.setPixel(i, j, Color.WHITE);
                        }
                    }
                }
                Log.d(this.getClass().getSimpleName(), "qr origin size:" + new Point(resWidth - 1, resHeight - 1).toString() + ";corner:" + cornerTopPoint.toString());
                //将转化而来的bitmap对象通过Message对象机制，从主线程句柄对象中返回主线程进行更新
                Message msg = new Message();
                // Scaling with filtering off keeps module edges sharp instead of blending them.
                msg.obj = Bitmap.createScaledBitmap(resBitmap, 400, 400, false);
                // The handler delivers msg on its own thread, where the Bitmap is read from
                // msg.obj.
                handler.sendMessage(msg);
            } catch (WriterException e) {
                Log.e(QrCodeHelper.class.getSimpleName(), e.getMessage(), e);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Returns null when no payload has been parsed or when the payload lacks code_url.
     */
    public String getCodeUrl() {
        try {
            if (data == null) {
                return null;
            }
            return data.getString("code_url");
        } catch (JSONException e) {
           e.printStackTrace();
        }
        return null;
    }

    public void parsePayload(String payload) {
        try {
            data = new JSONObject(payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
