package com.velrania.gfPay.image;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.bean.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Logging, text, amount and date formatting, and small file helpers.
 */
public class StringUtils2 {
    private static final String TAG = "gfPay";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * The "CHANNEL" meta-data of the application, or "" when the manifest has none.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * String.format, for templates like "%1$s to %2$s".
     */
    public static String format(String template, Object... args) {
        return String.format(template, args);
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Parses date with pattern, or else with altPattern, and writes it with outPattern. Returns
     * null when neither pattern parses.
     */
    public static String convertDate(String date, String pattern, String altPattern, String outPattern) {
        for (String p : new String[]{pattern, altPattern}) {
            try {
                return formatDate(new SimpleDateFormat(p, Locale.US).parse(date).getTime(), outPattern);
            } catch (ParseException e) {
            }
        }
        return null;
    }

    /**
     * The currency of the logged-in merchant (server config), or "" before login.
     */
    public static String getCurrency(Context context) {
        UserInfo info = ApiManager.getInstance(context).getUserInfo();
        if (info == null || info.getServer_config() == null) {
            return "";
        }
        return info.getServer_config().getCurrency();
    }

    /**
     * Minor-unit digits of the currency: 2 for CAD, USD, CNY; 0 for JPY, KRW. Unknown or empty
     * codes count as 2.
     */
    private static int fractionDigits(String currency) {
        try {
            return Math.max(0, Currency.getInstance(currency).getDefaultFractionDigits());
        } catch (IllegalArgumentException | NullPointerException e) {
            return 2;
        }
    }

    /**
     * True when the currency has cents, so amounts may carry decimals.
     */
    public static boolean isCentCurrency(String currency) {
        return fractionDigits(currency) > 0;
    }

    /**
     * Amount in minor units, e.g. ("CAD", "12.34") gives 1234 and ("JPY", "500") gives 500.
     * Extra decimals are dropped.
     */
    public static int toCents(String currency, String amount) {
        return new BigDecimal(amount).movePointRight(fractionDigits(currency)).intValue();
    }

    public static String amountToCents(String currency, String amount) {
        return String.valueOf(toCents(currency, amount));
    }

    /**
     * Minor units back to an amount, e.g. ("CAD", "1234") gives "12.34".
     */
    public static String centsToAmount(String currency, String cents) {
        return new BigDecimal(cents).movePointLeft(fractionDigits(currency)).toPlainString();
    }

    /**
     * Plain amount with 2 decimals, truncated, no grouping: "1234.5" gives "1234.50".
     */
    public static String formatAmount(String amount) {
        return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
    }

    /**
     * Plain amount with the currency's decimals, truncated, no grouping, so it still parses as a
     * number: ("CAD", "5") gives "5.00", ("JPY", "5.5") gives "5".
     */
    public static String formatAmount(String currency, String amount) {
        return new BigDecimal(amount).setScale(fractionDigits(currency), BigDecimal.ROUND_DOWN).toPlainString();
    }

    /**
     * Groups thousands with commas: ("1234567", 0) gives "1,234,567".
     */
    public static String formatGrouped(String amount, int decimals) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setMinimumFractionDigits(decimals);
        nf.setMaximumFractionDigits(decimals);
        return nf.format(new BigDecimal(amount));
    }

    /**
     * Cuts text longer than max characters to max characters followed by "...".
     */
    public static String truncate(String text, int max) {
        return text.length() > max ? text.substring(0, max) + "..." : text;
    }

    /**
     * Decodes base64 image data. Returns null when the data is not base64 or not an image.
     */
    public static Bitmap decodeBase64Image(String data) {
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as JPEG. Returns false when the file cannot be written.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Offers a PDF file to other apps through the system chooser.
     */
    public static void shareFile(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
