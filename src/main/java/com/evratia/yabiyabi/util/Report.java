/*
 * Builds the report flow for a user, game, entry, comment or topic and posts the chosen report to
 * the server. show offers fixed reasons; picking one calls submit directly with a numeric
 * category. The OTHERS row instead opens showEdit, which collects free text and submits it with
 * category 0. submit maps the object's type to a numeric objectType and sends the request through
 * Http.post, answering with a toast on success or failure.
 */
package com.evratia.yabiyabi.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.CommentData;
import com.evratia.yabiyabi.model.EndlessData;
import com.evratia.yabiyabi.model.EntryCommentData;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.model.ForumCommentData;
import com.evratia.yabiyabi.model.GameCommentData;
import com.evratia.yabiyabi.model.GameData;
import com.evratia.yabiyabi.model.TopicData;
import com.evratia.yabiyabi.model.UserData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Report {
	static final String AD = "广告内容";
	static final String UNFRIENDLY = "不友善内容";
	static final String ILLEGAL = "违法内容";
	static final String POLITICS = "政治内容";
	static final String OTHERS = "其他";
	/**
	 * The array order sets the row order in the dialog, and the click handler matches rows by
	 * their string value, so rows can be reordered without changing which category each one sends.
	 */
	static final String[] items = {AD, UNFRIENDLY, ILLEGAL, POLITICS, OTHERS};

	/**
	 * The title suffix covers only UserData, GameData and EntryData; any other type gets the bare
	 * prefix.
	 */
	public static void show(final Activity activity, final EndlessData data) {
		String title = "举报" +
				(data instanceof UserData ? "用户" : data instanceof GameData ? "比赛" :
						data instanceof EntryData ? "作品" : "");
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Fixed reasons map to categories 1 to 4: AD sends 1 and POLITICS sends 4.
						switch (items[item]) {
							case AD:
								submit(data, 1);
								break;

							case UNFRIENDLY:
								submit(data, 2);
								break;

							case ILLEGAL:
								submit(data, 3);
								break;

							case POLITICS:
								submit(data, 4);
								break;

							case OTHERS:
								showEdit(activity, data);
								break;
						}
					}
				}).show();
	}

	/**
	 * The dialog body comes from R.layout.dialog_report, and its R.id.reason field is read only
	 * when the positive button is pressed.
	 */
	static void showEdit(final Activity activity, final EndlessData data) {
		final View view = activity.getLayoutInflater().inflate(R.layout.dialog_report, null);
		String title = "举报" +
				(data instanceof UserData ? "用户" : data instanceof GameData ? "比赛" :
				data instanceof EntryData ? "作品" :
				data instanceof CommentData ? "评论" :
				data instanceof TopicData ? "主题" : "");
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(view)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is sent as typed, so an empty field still submits an empty
						// reason with category 0.
						String reason = ((EditText) view.findViewById(R.id.reason)).getText().toString();
						submit(data, 0, reason);
					}
				}).show();
	}

	static void submit(EndlessData data, int category) {
		submit(data, category, null);
	}

	/**
	 * Example: a TopicData with category 2 posts category=2, objectType=10 and objectId=data._id;
	 * a type matched by no check is sent with objectType -1.
	 */
	static void submit(EndlessData data, int category, String reason) {
		Map<String, Object> params = new HashMap<>();
		params.put("category", category);
		params.put("objectType", data instanceof UserData ? 2 : data instanceof GameData ? 3 :
				data instanceof EntryData ? 4 : data instanceof GameCommentData ? 7 :
				data instanceof EntryCommentData ? 8 : data instanceof TopicData ? 10 :
				data instanceof ForumCommentData ? 11 : -1);
		params.put("objectId", data._id);
		// The reason key is added only on the free-text path, because the fixed-category overload
		// passes null.
		if (reason != null) {
			params.put("reason", reason);
		}
		Http.post(MyApp.getHost() + "/v1/report/create", params, new Http.Listener() {
			@Override
			public void onSuccess(JSONObject response) {
				MyToast.show("举报成功", Gravity.CENTER);
			}

			@Override
			public void onFailure(int errorCode, String error) {
				MyToast.show("举报失败 TヘT", true, Gravity.CENTER);
			}
		});
	}
}
