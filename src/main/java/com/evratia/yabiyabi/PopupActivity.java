package com.evratia.yabiyabi;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evratia.yabiyabi.util.SaveImage;
import com.squareup.picasso.Picasso;

/**
 * Shows one image full screen. A tap closes it, a long press offers saving it.
 */
public class PopupActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment, String imageUrl) {
        Intent intent = new Intent(fragment.getActivity(), PopupActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_activity);
        getSupportActionBar().hide();

        final ImageView image = (ImageView) findViewById(R.id.image);
        String url = getIntent().getStringExtra("imageUrl");
        // Picasso rejects an empty path; null just shows the placeholder.
        Picasso.with(this).load(TextUtils.isEmpty(url) ? null : url).placeholder(R.drawable.image_loading_bg).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SaveImage.save(PopupActivity.this, image);
                return true;
            }
        });
    }
}
