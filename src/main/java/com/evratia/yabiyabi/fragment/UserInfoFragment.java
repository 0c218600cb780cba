/*
 * Shows one user's profile, read from the hosting activity's intent. onCreate takes the UserData
 * extra, onCreateView inflates the layout, and onViewCreated looks up each view and fills it from
 * that object. The avatar is loaded with rounded corners, and tapping its wrapper opens
 * PopupActivity with the large avatar.
 */
package com.evratia.yabiyabi.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratia.yabiyabi.PopupActivity;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.UserData;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UserInfoFragment extends Fragment implements View.OnClickListener{

    View avatar_wrapper;
    ImageView avatar;
    TextView nickname;
    TextView gender;
    TextView birthday;
    TextView description;

    UserData userData;


    public UserInfoFragment() {

        // A retained instance is kept across configuration changes, so onCreate is not called
        // again and userData keeps the object read the first time.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precondition: the activity's intent must carry a serializable UserData under "userData",
        // because onViewCreated dereferences this field without a check.
        userData = (UserData) getActivity().getIntent().getSerializableExtra("userData");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.user_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        avatar_wrapper = view.findViewById(R.id.avatar_wrapper);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        nickname = (TextView) view.findViewById(R.id.nickname);
        gender = (TextView) view.findViewById(R.id.gender);
        birthday = (TextView) view.findViewById(R.id.birthday);
        description = (TextView) view.findViewById(R.id.description);

        // Picasso shows the placeholder until the image loads, then fits, crops and rounds it into
        // the view.
        Picasso.with(getActivity())
                .load(userData.avatar)
                .placeholder(R.drawable.avatar_round)
                .fit()
                .centerCrop()
                .transform(new RoundedTransformationBuilder().cornerRadiusDp(20).build())
                .into(avatar);
        avatar_wrapper.setOnClickListener(this);

        nickname.setText(userData.nickname);

        String genderString;
        // Codes 1, 2 and 3 each get their own label. Code 0 and any other value fall through to
        // the same default label.
        switch (userData.gender) {
            case 1:
                genderString = "男";
                break;
            case 2:
                genderString = "女";
                break;
            case 3:
                genderString = "保密";
                break;
            case 0:
            default:
                genderString = "未知";
                break;
        }
        gender.setText(genderString);

        // This text stays in place when formatting throws, for example when birthday is null.
        String birthdayString = "2000-01-01";
        try {
            // The formatter uses the device's default locale and time zone, so a date like 2 March
            // 1995 shows as 1995-03-02.
            birthdayString = new SimpleDateFormat("yyyy-MM-dd").format(userData.birthday);
        }catch (Exception e) {
            e.printStackTrace();
            Calendar calendar = Calendar.getInstance();
            // The stored birthday is set to match the fallback text so later readers of userData
            // see the same date.
            calendar.set(2000, Calendar.JANUARY, 1);
            userData.birthday = calendar.getTime();
        }
        birthday.setText(birthdayString);

        description.setText(userData.description);
    }

    @Override
    public void onClick(View view) {
        // Only the avatar wrapper is registered here, so any other id is ignored.
        switch (view.getId()) {
            case R.id.avatar_wrapper:
                PopupActivity.start(this, userData.avatarLg);
                break;
        }
    }
}
