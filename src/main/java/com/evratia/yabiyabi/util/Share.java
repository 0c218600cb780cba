/*
 * Shows a share picker for QQ, WeChat, QQ Zone, WeChat Moments and Weibo, and posts content
 * through the Umeng social SDK. show and showMedals each store the SDK service in the static
 * mController and register the platform handlers. They then open a dialog whose adapter draws each
 * platform's icon beside its label. A tap dispatches to one shareTo method, which fills that
 * platform's content object and calls postShare. The shareTo methods read mController, so one of
 * the two show methods must run before them.
 */
package com.evratia.yabiyabi.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class Share {
	final static String QQ_STRING = "QQ";
	final static String WEIXIN = "微信";
	final static String QZONE = "QQ空间";
	final static String WEIXIN_MOMENTS = "微信朋友圈";
	final static String WEIBO = "微博";

	/**
	 * Replaced on every show or showMedals call; all shareTo methods post through whichever
	 * service was stored last.
	 */
	static UMSocialService mController;

	private static class Item {
		public final String text;
		public final int icon;

		/**
		 * The icon arrives as an Integer and is unboxed into the int field, so a null would throw
		 * NullPointerException.
		 */
		public Item(String text, Integer icon) {
			this.text = text;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * The array order sets the dialog row order; getView reads items[position] for the icon, and
	 * the click handler matches rows by text.
	 */
	final static Item[] items = {
			new Item(QQ_STRING, R.drawable.ic_action_qq),
			new Item(WEIXIN, R.drawable.ic_action_weixin),
			new Item(QZONE, R.drawable.ic_action_qzone),
			new Item(WEIXIN_MOMENTS, R.drawable.ic_action_weixin_moments),
			new Item(WEIBO, R.drawable.ic_action_weibo),
	};


	/**
	 * Handlers are created and added on each call with the given activity.
	 */
	public static void show(final Activity activity, final String title, final String content, final String url, final UMImage image) {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");

		UMWXHandler wxHandler = new UMWXHandler(activity, MyApp.WeixinAppid, MyApp.WeixinSecret);
		wxHandler.addToSocialSDK();
		// 微信朋友圈分享
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, MyApp.WeixinAppid, MyApp.WeixinSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// QQ分享
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, MyApp.QQAppId, MyApp.QQAppKey);
		qqSsoHandler.addToSocialSDK();
		// QQ空间分享
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, MyApp.QQAppId, MyApp.QQAppKey);
		qZoneSsoHandler.addToSocialSDK();
		// 微博分享
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// The adapter shows Item.toString() as the label and then adds the icon on the left of the
		// same TextView.
		ListAdapter adapter = new ArrayAdapter<Item>(
				activity, android.R.layout.select_dialog_item, android.R.id.text1, items
		) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				//Use super class to create the View
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				//Put the image on the TextView
				tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
				//Add margin between image and text (support various screen densities)
				int drawablePadding = (int)(12 * activity.getResources().getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(drawablePadding);
				return v;
			}
		};

		new AlertDialog.Builder(activity)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Dispatch uses the row's text, not its index, so each constant must
						// appear in exactly one Item for its case to be reached.
						switch (items[item].text) {
							case QZONE:
								shareToQZone(activity, title, content, url, image);
								break;

							case QQ_STRING:
								shareToQQ(activity, title, content, url, image);
								break;

							case WEIXIN:
								shareToWeixin(activity, title, content, url, image);
								break;

							case WEIXIN_MOMENTS:
								shareToWeixinMoments(activity, title, content, url, image);
								break;

							case WEIBO:
								shareToWeibo(activity, title, content, url, image);
								break;
						}
					}
				}).show();
	}

	/**
	 * Same picker as show, but QQ and WeChat receive only the image, while the other three
	 * platforms get title, text, link and image.
	 */
	public static void showMedals(final Activity activity, final String title, final String content, final String url, final UMImage image) {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");

		UMWXHandler wxHandler = new UMWXHandler(activity, MyApp.WeixinAppid, MyApp.WeixinSecret);
		wxHandler.addToSocialSDK();
		// 微信朋友圈分享
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, MyApp.WeixinAppid, MyApp.WeixinSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// QQ分享
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, MyApp.QQAppId, MyApp.QQAppKey);
		qqSsoHandler.addToSocialSDK();
		// QQ空间分享
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, MyApp.QQAppId, MyApp.QQAppKey);
		qZoneSsoHandler.addToSocialSDK();
		// 微博分享
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		ListAdapter adapter = new ArrayAdapter<Item>(
				activity, android.R.layout.select_dialog_item, android.R.id.text1, items
		) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				//Use super class to create the View
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				//Put the image on the TextView
				tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
				//Add margin between image and text (support various screen densities)
				int drawablePadding = (int)(12 * activity.getResources().getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(drawablePadding);
				return v;
			}
		};

		new AlertDialog.Builder(activity)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (items[item].text) {
							case QZONE:
								shareToQZone(activity, title, content, url, image);
								break;

							case QQ_STRING:
								// Passing null for title, content and url leaves those fields
								// unset, since shareToQQ skips each null argument.
								shareToQQ(activity, null, null, null, image);
								break;

							case WEIXIN:
								shareToWeixin(activity, null, null, null, image);
								break;

							case WEIXIN_MOMENTS:
								shareToWeixinMoments(activity, title, content, url, image);
								break;

							case WEIBO:
								shareToWeibo(activity, title, content, url, image);
								break;
						}
					}
				}).show();
	}

	/**
	 * Each null argument leaves its field unset on the content object; shareToWeixin,
	 * shareToWeixinMoments and shareToQZone follow the same pattern.
	 */
	public static void shareToQQ(final Activity activity, final String title, final String content, final String url, final UMImage image) {
		QQShareContent qqShareContent = new QQShareContent();
		if (title != null) {
			qqShareContent.setTitle(title);
		}
		if (content != null) {
			qqShareContent.setShareContent(content);
		}
		if (url != null) {
			qqShareContent.setTargetUrl(url);
		}
		if (image != null) {
			qqShareContent.setShareImage(image);
		}
		// Replaces whatever share media the service held from an earlier share before posting to
		// QQ.
		mController.setShareMedia(qqShareContent);
		mController.postShare(activity, SHARE_MEDIA.QQ, null);
	}


	public static void shareToWeixin(final Activity activity, final String title, final String content, final String url, final UMImage image) {
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		if (title != null) {
			weixinContent.setTitle(title);
		}
		if (content != null) {
			weixinContent.setShareContent(content);
		}
		if (url != null) {
			weixinContent.setTargetUrl(url);
		}
		if (image != null) {
			weixinContent.setShareImage(image);
		}
		mController.setShareMedia(weixinContent);
		mController.postShare(activity, SHARE_MEDIA.WEIXIN, null);
	}


	public static void shareToWeixinMoments(final Activity activity, final String title, final String content, final String url, final UMImage image) {
		CircleShareContent circleMedia = new CircleShareContent();
		if (title != null) {
			circleMedia.setTitle(title);
		}
		if (content != null) {
			circleMedia.setShareContent(content);
		}
		if (url != null) {
			circleMedia.setTargetUrl(url);
		}
		if (image != null) {
			circleMedia.setShareImage(image);
		}
		mController.setShareMedia(circleMedia);
		mController.postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE, null);
	}

	public static void shareToQZone(final Activity activity, final String title, final String content, final String url, final UMImage image) {
		QZoneShareContent qzone = new QZoneShareContent();
		if (title != null) {
			qzone.setTitle(title);
		}
		if (content != null) {
			qzone.setShareContent(content);
		}
		if (url != null) {
			qzone.setTargetUrl(url);
		}
		if (image != null) {
			qzone.setShareImage(image);
		}
		mController.setShareMedia(qzone);
		mController.postShare(activity, SHARE_MEDIA.QZONE, null);
	}

	/**
	 * Unlike the other targets, Weibo gets plain text plus an optional image set straight on the
	 * service, not a platform content object.
	 */
	public static void shareToWeibo(Activity activity, String title, String content, String url, UMImage image) {
		// Java string concatenation turns a null into the text "null": title "A" with url null
		// gives "A null".
		mController.setShareContent(title + " " + url);
		if (image != null) {
			mController.setShareMedia(image);
		}
		mController.postShare(activity, SHARE_MEDIA.SINA, null);
	}

}
