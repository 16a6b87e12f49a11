/*
 * Shares a web page to WeChat with a downloaded thumbnail. share and shareFriend store the page
 * details in fields, fetch and shrink the picture on a new thread with getData1, and post the
 * bytes to a Handler. That handler builds the message from the fields and sends it through
 * TFApplication.mWxApi: to a chat for share, to the timeline for shareFriend.
 */
package com.dratetix.passenger.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.dratetix.passenger.TFApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WXShareUtils {
	/**
	 * Thumbnail edge in pixels; every picture becomes a 150 by 150 square, so a 600 by 300 image
	 * is squashed to 150 by 150.
	 */
	private static final int THUMB_SIZE = 150;
	
	
	
	public void shareFriend(String title,String des,String url,String picUrl){
		this.title=title;
		this.des=des;
		this.url=url;
		this.picUrl=picUrl;
		new Thread(new Runnable() {
	          byte[] bitmap = null;
	          @Override
	          public void run() {
	            bitmap = getData1(); //网络连接
	            Message msg = new Message();
	            msg.obj = bitmap;
	            mFriendHandler.sendMessage(msg);
	          }
	        }).start();
		
	}
	
	/**
	 * Read by the handlers only when the message arrives, so a second call before the first
	 * download ends makes both sends use the newer values.
	 */
	private String title,des,url,picUrl;
	
	public void share(String title,String des,String url,String picUrl) {
		this.title=title;
		this.des=des;
		this.url=url;
		this.picUrl=picUrl;
		new Thread(new Runnable() {
          byte[] bitmap = null;
          @Override
          public void run() {
            bitmap = getData1(); //网络连接
            Message msg = new Message();
            msg.obj = bitmap;
            mCodeHandler.sendMessage(msg);
          }
        }).start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread constructing this object, which
	 * needs one; the send runs there.
	 */
	private Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
          byte[] thumb = (byte[]) msg.obj;

          WXWebpageObject webpage = new WXWebpageObject();
          webpage.webpageUrl = url;
          WXMediaMessage wxMediaMessage = new WXMediaMessage(webpage);
          wxMediaMessage.title = title;
          wxMediaMessage.description = des;
          wxMediaMessage.thumbData = thumb;
          
          SendMessageToWX.Req req = new SendMessageToWX.Req();
          // Current time in milliseconds serves as the transaction id.
          req.transaction = String.valueOf(System.currentTimeMillis());
          req.message = wxMediaMessage;
          req.scene = SendMessageToWX.Req.WXSceneSession;
          TFApplication.mWxApi.sendReq(req);
        }
      };
      
      private Handler mFriendHandler = new Handler() {
          @Override
          public void handleMessage(final Message msg) {
            byte[] thumb = (byte[]) msg.obj;

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage wxMediaMessage = new WXMediaMessage(webpage);
            wxMediaMessage.title = title;
            wxMediaMessage.description = des;
            wxMediaMessage.thumbData = thumb;
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = wxMediaMessage;
            // Timeline scene, where share uses the chat session scene.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            TFApplication.mWxApi.sendReq(req);
          }
        };

	public byte[] getData1(){
		byte[] buf = null;
		InputStream is = null;
		try {
			URL url = new URL(picUrl); 
			is = url.openConnection().getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] temp = new byte[1024];
			int len;
			// Copies the response in 1024-byte chunks until read returns -1 at end of stream.
			while ((len = is.read(temp)) != -1) {
			bos.write(temp, 0, len);	
			}
			buf = bos.toByteArray();
			// WeChat refuses a thumbnail over WXMediaMessage.THUMB_LENGTH_LIMIT, so the picture goes as a small JPEG
			Bitmap picture = BitmapFactory.decodeByteArray(buf, 0, buf.length);
			// If the bytes don't decode to a bitmap, the raw download is sent unchanged.
			if (picture != null) {
				bos.reset();
				// JPEG at quality 90 into the reset stream, so buf holds only the small image.
				Bitmap.createScaledBitmap(picture, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.JPEG, 90, bos);
				buf = bos.toByteArray();
			}
			} catch (IOException e) {
			e.printStackTrace();
			} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			}
			// Null when the URL is malformed or the download throws; the message then carries no
			// thumbnail data.
			return buf;
		 }
}
