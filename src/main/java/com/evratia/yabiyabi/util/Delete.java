/*
 * Confirms and performs server-side deletion of a content item. show builds a dialog titled by the
 * item's type, and on confirm submit posts the item's id to a delete endpoint chosen by its
 * concrete type, reporting the outcome only by toast.
 */
package com.evratia.yabiyabi.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;

import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.model.CommentData;
import com.evratia.yabiyabi.model.EndlessData;
import com.evratia.yabiyabi.model.EntryCommentData;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.model.ForumCommentData;
import com.evratia.yabiyabi.model.GameCommentData;
import com.evratia.yabiyabi.model.GameData;
import com.evratia.yabiyabi.model.TopicData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Delete {

    /**
     * The title suffix checks GameData, EntryData, CommentData and TopicData in that order, so an
     * item matching none gets the bare title; the cancel button just dismisses.
     */
    public static void show(Activity activity, final EndlessData data) {
        new AlertDialog.Builder(activity)
                .setTitle("删除" + (
                        data instanceof GameData ? "比赛" :
                        data instanceof EntryData ? "作品":
                        data instanceof CommentData ? "评论" :
                        data instanceof TopicData ? "主题" : ""))
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit(data);
            }
        }).show();
    }

    /**
     * The first matching instanceof branch picks the path, so the order of the checks matters
     * whenever a type also matches an earlier branch.
     */
    static void submit(final EndlessData data) {
        Map<String, Object> params = new HashMap<>();

        // Every endpoint receives the same single parameter, the item's _id under targetId.
        params.put("targetId", data._id);
        Http.post(MyApp.getHost() +
                (data instanceof GameData ? "/v1/game/delete" :
                data instanceof EntryData ? "/v1/entry/delete" :
                data instanceof GameCommentData ? "/v1/game/comment/delete" :
                data instanceof EntryCommentData ? "/v1/entry/comment/delete" :
                data instanceof TopicData ? "/v1/forum/topic/delete" :
                data instanceof ForumCommentData ? "/v1/forum/comment/delete" : ""),
                params, new Http.Listener() {
            // Success only shows a toast; nothing here refreshes the data on screen.
            @Override
            public void onSuccess(JSONObject response) {
                MyToast.show("删除成功", Gravity.CENTER);
            }

            @Override
            public void onFailure(int errorCode, String error) {
                // The server's error text is appended on a new line under the failure message.
                MyToast.show("删除失败 TヘT\n" + error, true, Gravity.CENTER);
            }
        });
    }
}
