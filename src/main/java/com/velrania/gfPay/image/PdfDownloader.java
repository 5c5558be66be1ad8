/*
 * Downloads PDF files from the app server on a new background thread and saves them into the
 * shared Downloads collection through MediaStore, reporting the outcome to a Handler. Both methods
 * follow the same flow: build the URL, open a GET connection, add the headers from AppConfig plus
 * two signature headers, insert a Downloads entry, then stream the response body into it. On
 * success the message's what is the caller's requestCode and its obj is the saved file's content
 * Uri. On a non-200 response or an IOException the inserted entry is deleted and what is 100, so a
 * requestCode of 100 cannot be told apart from a failure. Below Android 10 nothing is downloaded
 * and no message is sent.
 */
package com.velrania.gfPay.image;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.velrania.gfPay.common.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class PdfDownloader {
    /**
     * endDate is sent as "end" before startDate as "begin", and appClientId as "app_client_ids".
     * All three are appended exactly as given.
     */
    public static void downloadInvoiceFile(Context context, final int requestCode, String startDate, String endDate, String appClientId, String realFileName, Handler mHandler){
       // Each call starts its own thread. mHandler.sendMessage delivers the result on the
       // handler's looper, so the receiver can update UI there.
       new Thread(new Runnable() {
           @Override
           public void run() {
               StringBuilder requestUrl = new StringBuilder()
                       .append(AppConfig.serverUrl(AppConfig.baseUrl))
                       .append("/api/v1.0/retail/app/invoice/file")
                       .append("?end=")
                       .append(endDate)
                       .append("&begin=")
                       .append(startDate)
                       .append("&app_client_ids=")
                       .append(appClientId);
               HttpURLConnection connection = null;
               InputStream is = null;
               OutputStream os = null;
               Uri uri = null;
               try {
                   // The signature is computed from this exact full string, query included, so any
                   // change to how the URL is built also changes the signature.
                   String requestFullUrl = requestUrl.toString();
                   URL url = new URL(requestFullUrl);
                   connection = (HttpURLConnection) url.openConnection();
                   connection.setRequestMethod("GET");
                   // These headers are set first; if the map holds a key with the same name as a
                   // signature header, the setRequestProperty calls below overwrite it.
                   Map<String, String> headers = AppConfig.buildHeaders(context, null);
                   for (Map.Entry<String, String> entry : headers.entrySet()) {
                       connection.setRequestProperty(entry.getKey(), entry.getValue());
                   }
                   // Both signature headers carry the same value, computed from the full URL.
                   connection.setRequestProperty("royalpay_sign", AppConfig.signRequest(requestFullUrl));
                   connection.setRequestProperty("Global-Sign", AppConfig.signRequest(requestFullUrl));

                   // 创建ContentValues对象
                   ContentValues contentValues = new ContentValues();
                   // 添加元数据信息，如文件名称

                   contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, realFileName);
                   contentValues.put(MediaStore.MediaColumns.TITLE, realFileName);
                   // Gives the saved file the caller's name and the PDF MIME type, so viewers
                   // opened on the returned Uri treat it as a PDF.
                   contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");

                   // 根据Android版本判断如何保存文件
                   // MediaStore.Downloads exists only from Android 10 on, which is why older
                   // versions return early. The finally block still disconnects the connection.
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                       // Android 10及以上版本，使用MediaStore API保存文件
                       uri = context.getContentResolver().insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL), contentValues);
                   } else {
                       // Android 10以下版本不下载
                       return;
                   }

                   // getResponseCode sends the request if it has not gone out yet. By this point
                   // the Downloads entry already exists, which is why both failure paths below
                   // delete it.
                   System.out.println("----->connection.getResponseCode()" +
                           connection.getResponseCode());
                   // Only HTTP 200 counts as success; every other status, including other 2xx
                   // codes, takes the delete path.
                   if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                       is = connection.getInputStream();
                       // read returns the number of bytes it filled, or -1 at the end. A
                       // 10000-byte body is written as 4096, 4096 and 1808.
                       byte[] buffer = new byte[4096];
                       int len = 0;

                       // 创建输出流，将数据写入到指定的URI
                       os = context.getContentResolver().openOutputStream(uri);

                       // 将输入流中的数据写入到输出流中
                       while ((len = is.read(buffer)) != -1) {
                           os.write(buffer, 0, len);
                       }
                       os.flush();
                       // Sent only after the whole body has been written and flushed, so the
                       // receiver can open the Uri at once.
                       Message message = new Message();
                       message.what = requestCode;
                       message.obj = uri;
                       mHandler.sendMessage(message);
                   }
                   else{
                       // Removes the empty entry, so a failed request leaves no zero-byte file in
                       // Downloads.
                       context.getContentResolver().delete(uri, null, null);
                       Message message = new Message();
                       // 100 is the shared failure code for both methods and both failure paths.
                       message.what = 100;
                       mHandler.sendMessage(message);
                   }
               } catch (IOException e) {
                   e.printStackTrace();
                   // uri is still null when the exception comes before the insert, for example
                   // while opening the connection, so there is nothing to delete.
                   if (uri != null) {
                       context.getContentResolver().delete(uri, null, null);
                   }
                   Message message = new Message();
                   message.what = 100;
                   mHandler.sendMessage(message);
               } finally {
                   if (connection != null) {
                       connection.disconnect();
                   }
                   // Each close has its own try, so a failure closing the input stream does not
                   // skip closing the output stream.
                   if (is != null) {
                       try {
                           is.close();
                       } catch (IOException e) {
                           e.printStackTrace();
                       }
                   }

                   if (os != null) {
                       try {
                           os.close();
                       } catch (IOException e) {
                           e.printStackTrace();
                       }
                   }
               }



           }
       }).start();


    }
    /**
     * Same flow and the same message codes as downloadInvoiceFile, but the order id is the last
     * segment of the path, with no query string. The response code is not logged here.
     */
    public static void downloadOrderPdf(Context context, final int requestCode, String retailOrderId, String realFileName, Handler mHandler){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // retailOrderId is appended as given, and the signature below is computed over
                // this path.
                StringBuilder requestUrl = new StringBuilder()
                        .append(AppConfig.serverUrl(AppConfig.baseUrl))
                        .append("/api/v1.0/retail/app/invoice/order/")
                        .append(retailOrderId);
                HttpURLConnection connection = null;
                InputStream is = null;
                OutputStream os = null;
                Uri uri = null;
                try {
                    String requestFullUrl = requestUrl.toString();
                    URL url = new URL(requestFullUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    Map<String, String> headers = AppConfig.buildHeaders(context, null);
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                    // Both headers carry the same value, computed from the full URL.
                    connection.setRequestProperty("royalpay_sign", AppConfig.signRequest(requestFullUrl));
                    connection.setRequestProperty("Global-Sign", AppConfig.signRequest(requestFullUrl));

                    // 创建ContentValues对象
                    ContentValues contentValues = new ContentValues();
                    // 添加元数据信息，如文件名称

                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, realFileName);
                    contentValues.put(MediaStore.MediaColumns.TITLE, realFileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");

                    // 根据Android版本判断如何保存文件
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Android 10及以上版本，使用MediaStore API保存文件
                        uri = context.getContentResolver().insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL), contentValues);
                    } else {
                        // Android 10以下版本不下载
                        return;
                    }

                    // Only HTTP 200 counts as success; any other status deletes the entry inserted
                    // above.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = connection.getInputStream();
                        // The stream is copied in 4096-byte chunks until read returns -1.
                        byte[] buffer = new byte[4096];
                        int len = 0;

                        // 创建输出流，将数据写入到指定的URI
                        os = context.getContentResolver().openOutputStream(uri);

                        // 将输入流中的数据写入到输出流中
                        while ((len = is.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                        os.flush();
                        // On success, what is requestCode and obj is the content Uri of the saved
                        // PDF.
                        Message message = new Message();
                        message.what = requestCode;
                        message.obj = uri;
                        mHandler.sendMessage(message);
                    }
                    else{
                        // Deletes the empty Downloads entry before reporting failure code 100.
                        context.getContentResolver().delete(uri, null, null);
                        Message message = new Message();
                        message.what = 100;
                        mHandler.sendMessage(message);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A null uri means the failure came before the Downloads entry was created.
                    if (uri != null) {
                        context.getContentResolver().delete(uri, null, null);
                    }
                    Message message = new Message();
                    message.what = 100;
                    mHandler.sendMessage(message);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Each stream is closed separately, so one failing close does not stop the
                    // other.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }



            }
        }).start();


    }


}
