/*
 * Displays the avatar from the "imageUrl" extra and lets the user replace it. A click opens
 * ChooserUtil's image chooser, and its result (request 11) is cropped square into the cache file
 * "avatar". The crop result then goes back unchanged as this activity's result. That result
 * reaches the fragment that called start, under request 3, so the steps must run in this order:
 * pick, crop, return.
 */
package com.evratia.yabiyabi;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.evratia.yabiyabi.util.ChooserUtil;
import com.evratia.yabiyabi.util.MyToast;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows one's own avatar large and lets one pick and crop a new one. The crop result goes back to
 * the caller (request 3), which uploads it.
 */
public class PopupSelfActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    /**
     * The result comes back to the fragment's own onActivityResult under request code 3, not to
     * its hosting activity.
     */
    public static void start(Fragment fragment, String avatarLgUrl) {
        Intent intent = new Intent(fragment.getActivity(), PopupSelfActivity.class);
        intent.putExtra("imageUrl", avatarLgUrl);
        fragment.startActivityForResult(intent, 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_self_activity);
        setTitle("头像");

        ImageView image = (ImageView) findViewById(R.id.image);
        String url = getIntent().getStringExtra("imageUrl");
        // An empty or missing URL becomes null, so Picasso shows only the round placeholder
        // instead of trying to load an empty path.
        Picasso.with(this).load(TextUtils.isEmpty(url) ? null : url).placeholder(R.drawable.avatar_round).into(image);
        findViewById(R.id.change).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ChooserUtil.chooseImage(this, "选择头像");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A cancelled pick or crop leaves this screen open and sets no result for the caller.
        if (resultCode == RESULT_OK) {
            // request code used by ChooserUtil.chooseImage
            if (requestCode == 11) {
                try {
                    // Every crop writes the same cache file, so the file only ever holds the
                    // latest picked image.
                    Uri outputUri = Uri.fromFile(new File(getCacheDir(), "avatar"));
                    Crop.of(result.getData(), outputUri).asSquare().start(this);
                } catch (Throwable e) {
                    e.printStackTrace();
                    MyToast.show("读取图片失败 TヘT", true, Gravity.CENTER);
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                // The caller reads the picture with Crop.getOutput
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }
}
