// Stand-in for RongCloud's picture picker screen: closes at once without a result.
package io.rong.imkit.tools;

import android.app.Activity;
import android.os.Bundle;

public class SelectPictureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
