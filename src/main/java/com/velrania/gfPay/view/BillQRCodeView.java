/*
 * Draws a vertically stacked bill card: an app icon, a title line, a bold main line, a scaled QR
 * bitmap, an optional grey footer and a bottom logo. Each element is centred horizontally on the
 * view's width. Nothing is laid out unless mainText is non-empty, in which case the default View
 * drawing runs instead. One running top value, advanced by fixed 10dp gaps plus each element's
 * size, positions every element, so moving a step shifts everything below it. Text centring relies
 * on measureTextWidth, which sums rounded-up per-character widths.
 */
package com.velrania.gfPay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.velrania.gfPay.R;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;

/**
 * Bill QR Code View
 */

public class BillQRCodeView extends View {
    private Context context;
    private int viewWidth;
    /**
     * onDraw scales this bitmap unconditionally whenever mainText is non-empty, so it must be set
     * by then.
     */
    private Bitmap qrBitmap = null;
    /**
     * When null, onDraw decodes the bundled default drawable for the bottom logo instead.
     */
    private Bitmap logoBitmap = null;
    private String mainText;
    private String footerText;
    private String firstLine;

    public BillQRCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public BillQRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Null or empty mainText skips the whole card and leaves the view blank.
        if(TextUtils.isEmpty(mainText)){
            super.onDraw(canvas);
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Sizes are converted from dp so the card scales with screen density. firstLineSize and
        // footerTextSize are also reused as line heights when top is advanced.
        int firstLineSize = UiUtils.dpToPx(context, 18);
        TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG); //实例化画笔并指定画笔标识
        tp.setColor(Color.BLACK);
        tp.setTextSize(firstLineSize);

        int footerTextSize = UiUtils.dpToPx(context, 14);
        TextPaint footerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG); //实例化画笔并指定画笔标识
        footerPaint.setColor(Color.GRAY);
        footerPaint.setTextSize(footerTextSize);


        int mainTextSize = UiUtils.dpToPx(context, 28);
        TextPaint mainTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG); //实例化画笔并指定画笔标识
        mainTextPaint.setColor(Color.BLACK);
        mainTextPaint.setTextSize(mainTextSize);
        mainTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        int vPadding = UiUtils.dpToPx(context, 10);
        int left = 0;
        int top = 0;
        // All horizontal centring uses the view's width.
        int width = getWidth();

        int logoSize = UiUtils.dpToPx(context, 80);
        top = vPadding;
        left = (width - logoSize) / 2;
        // The launcher icon is decoded and scaled on every draw. Both the source and the scaled
        // copy are recycled as soon as they are used, to release their pixel memory.
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(src, logoSize, logoSize, true);
        src.recycle();
        canvas.drawBitmap(scaleBitmap, left, top, paint);
        scaleBitmap.recycle();

        StringUtils2.log("----->top1:"+top+":"+logoSize);
        // drawText positions by baseline, so top is moved past the logo and two gaps before the
        // title is drawn. At density 1 the logo sits at top 10 and the title baseline at
        // 10+10+80+10 = 110.
        left = (width - measureTextWidth(tp, firstLine)) / 2;
        top += vPadding;
        top += logoSize;
        top += vPadding;
        canvas.drawText(firstLine, left, top, tp);
        StringUtils2.log("----->top2:"+top);

        // Continuing the example, the main text baseline is 110+10+18+10 = 148.
        left = (width - measureTextWidth(mainTextPaint, mainText)) / 2;
        top += vPadding;
        top += firstLineSize;
        top += vPadding;
        canvas.drawText(mainText, left, top, mainTextPaint);
        StringUtils2.log("----->top3:"+top);

        // The QR image is 240dp square. At density 1 its top edge lands at 148+10 = 158.
        int qrSize = UiUtils.dpToPx(context, 240);
        left = (width - qrSize) / 2;
        top += vPadding;
        // Bitmaps are drawn from their top-left corner, so qrSize is added to top only after this
        // step.
        scaleBitmap = Bitmap.createScaledBitmap(qrBitmap, qrSize, qrSize, true);
        canvas.drawBitmap(scaleBitmap, left, top, paint);
        scaleBitmap.recycle();

        // The footer baseline sits one gap below the QR bottom, for example 158+240+10 = 408.
        if (!TextUtils.isEmpty(footerText)) {
            left = (width - measureTextWidth(footerPaint, footerText)) / 2;
            top += qrSize;
            top += vPadding;
            canvas.drawText(footerText, left, top, footerPaint);
        }

        int bottomLogoWidth = UiUtils.dpToPx(context, 150);
        left = (width - bottomLogoWidth) / 2;
        // The bottom logo's top depends on whether the footer was drawn. With a footer, top
        // already includes qrSize, so only the footer height is added here. Without one, qrSize is
        // added here instead.
        if(!TextUtils.isEmpty(footerText)){
            top +=  footerTextSize;
        }
        else{
            top += qrSize;
        }
        top += vPadding;
        Bitmap logo = logoBitmap;
        if(logo == null){
            logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.alpha_defalut_2);
        }
        // The height keeps the logo's aspect ratio and multiplies before dividing. For example,
        // bottomLogoWidth 450 with a 300x100 source gives 450*100/300 = 150.
        Bitmap alphaLogoBitmap = Bitmap.createScaledBitmap(logo, bottomLogoWidth, bottomLogoWidth*logo.getHeight()/logo.getWidth(), true);
        canvas.drawBitmap(alphaLogoBitmap, left, top, paint);
        alphaLogoBitmap.recycle();
    }

    /**
     * Returns 0 for null or empty text. Otherwise each character width is rounded up before
     * summing, so widths 7.2 and 7.2 give 8+8 = 16 rather than 14.4.
     */
    public static int measureTextWidth(Paint paint,String text){
        int len = 0;
        if(text != null && text.length() > 0){
            int count = text.length();
            float[] widths = new float[count];
            paint.getTextWidths(text, widths);
            for (int j = 0; j < count; j++) {
                len += (int)Math.ceil(widths[j]);
            }
        }
        return len;
    }


}
