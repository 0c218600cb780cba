/*
 * Shows the signed-in user's profile (avatar, nickname, gender, birthday and description) from the
 * shared UserData, and lets each row be edited. Gender and birthday are edited in place through
 * dialogs. Each new value is written into userData, redrawn by updateView and posted to the
 * user-info endpoint. Nickname, description and avatar rows open other screens, and their OK
 * results come back through onActivityResult. A cropped avatar runs a chain: fetch an upload
 * token, upload the JPEG bytes, post the returned key, then refresh. mProgressDialog is shared
 * across that chain, and each callback goes on only while it is non-null.
 */
package com.evratia.yabiyabi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratia.yabiyabi.DescriptionActivity;
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.NicknameActivity;
import com.evratia.yabiyabi.PopupSelfActivity;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.util.BitmapUtil;
import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.MyToast;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SelfInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * Profile fetched from the application in onCreate; edits here are written into this object
     * directly before they are posted.
     */
    UserData userData;

    View avatar_wrapper, nickname_wrapper, gender_wrapper, birthday_wrapper, description_wrapper;
    ImageView avatar;
    TextView nickname, gender, birthday, description;

    /**
     * Holds the birthday currently shown; it seeds the date picker's initial date and is reused to
     * build the new Date when one is picked.
     */
    Calendar mCalendar = Calendar.getInstance();
    /**
     * Dialog labels in gender-code order: index i stands for code i + 1, so the gender dialog
     * converts with minus one and plus one.
     */
    CharSequence[] genders = new CharSequence[]{"男", "女", "保密"};
    /**
     * Decoded cropped avatar; it is kept until replaced by the next crop or recycled in onDestroy,
     * and doUpload compresses it.
     */
    Bitmap mTempAvatarBitmap;
    /**
     * Non-null while a save or the avatar upload chain is running; the token, upload and post
     * callbacks test it to decide whether to continue.
     */
    ProgressDialog mProgressDialog;

    public SelfInfoFragment() {
        // Retained across configuration changes, so the bitmap, dialog and calendar fields survive
        // a rotation.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userData = MyApp.getInstance().getUserData();
    }

    @Override
    public void onDestroy() {
        // Nulling the dialog here makes any pending token, upload or post callback skip its next
        // step.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mTempAvatarBitmap != null) {
            mTempAvatarBitmap.recycle();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.self_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        avatar_wrapper = view.findViewById(R.id.avatar_wrapper);
        nickname_wrapper = view.findViewById(R.id.nickname_wrapper);
        gender_wrapper = view.findViewById(R.id.gender_wrapper);
        birthday_wrapper = view.findViewById(R.id.birthday_wrapper);
        description_wrapper = view.findViewById(R.id.description_wrapper);

        avatar = (ImageView) view.findViewById(R.id.avatar);
        nickname = (TextView) view.findViewById(R.id.nickname);
        gender = (TextView) view.findViewById(R.id.gender);
        birthday = (TextView) view.findViewById(R.id.birthday);
        description = (TextView) view.findViewById(R.id.description);

        avatar_wrapper.setOnClickListener(this);
        nickname_wrapper.setOnClickListener(this);
        gender_wrapper.setOnClickListener(this);
        birthday_wrapper.setOnClickListener(this);
        description_wrapper.setOnClickListener(this);

        updateView();
    }

    /**
     * Redraws every row from userData. It loads the avatar through an image loader with a
     * placeholder and rounded corners.
     */
    void updateView() {
        Picasso.with(getActivity())
                .load(userData.avatar)
                .placeholder(R.drawable.avatar_round)
                .fit().centerCrop()
                .transform(new RoundedTransformationBuilder().cornerRadiusDp(20).build())
                .into(avatar);

        nickname.setText(userData.nickname);

        String genderString = "未知";
        // Codes 1 to 3 map to labels; any other value, such as 0, keeps the unknown label.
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
        }
        gender.setText(genderString);

        String birthdayString = "2000-01-01";
        // A null birthday makes format throw, so the catch writes 2000-01-01 into both mCalendar
        // and userData. Only year, month and day are set, so mCalendar keeps its previous time of
        // day.
        try {
            birthdayString = new SimpleDateFormat("yyyy-MM-dd").format(userData.birthday);
            mCalendar.setTime(userData.birthday);
        } catch (Exception e) {
            e.printStackTrace();
            mCalendar.set(Calendar.YEAR, 2000);
            mCalendar.set(Calendar.MONTH, Calendar.JANUARY);
            mCalendar.set(Calendar.DAY_OF_MONTH, 1);
            userData.birthday = mCalendar.getTime();
        }
        birthday.setText(birthdayString);

        description.setText(userData.description);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_wrapper:
                PopupSelfActivity.start(this, userData.avatarLg);
                break;
            case R.id.nickname_wrapper:
                NicknameActivity.start(this);
                break;
            case R.id.gender_wrapper:
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(genders, userData.gender - 1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Converts the index back to a code (which 0 becomes 1). The view
                                // is redrawn before the request is sent, so the change shows even
                                // if the post fails.
                                userData.gender = which + 1;

                                updateView();
                                dialog.dismiss();
                                postGender();
                            }
                        })
                        .show();
                break;
            case R.id.birthday_wrapper:
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        // DatePicker months are zero-based like Calendar.MONTH, so the values are
                        // set without adjustment.
                        mCalendar.set(Calendar.YEAR, selectedYear);
                        mCalendar.set(Calendar.MONTH, selectedMonth);
                        mCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                        userData.birthday = mCalendar.getTime();

                        updateView();
                        postBirthday();
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                // Removes the dialog's default title.
                dialog.setTitle(null);
                dialog.show();
                break;
            case R.id.description_wrapper:
                DescriptionActivity.start(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result redraws from userData and passes OK on as the host activity's result.
        if (resultCode == Activity.RESULT_OK) {
            updateView();
            getActivity().setResult(Activity.RESULT_OK);

            if (requestCode == 3) { // avatar
                // Recycles the earlier bitmap before replacing it, so only one decoded avatar is
                // held at a time.
                if (mTempAvatarBitmap != null) {
                    mTempAvatarBitmap.recycle();
                    mTempAvatarBitmap = null;
                }
                try {
                    // Decodes the crop output, passing 512 to the sampling helper. Any Throwable,
                    // including out-of-memory errors, is caught and leaves the field null, which
                    // shows the failure toast.
                    mTempAvatarBitmap = BitmapUtil.decodeSampledBitmap(getActivity(), Crop.getOutput(data), 512);
                } catch (Throwable r) {
                    r.printStackTrace();
                }
                if (mTempAvatarBitmap == null) {
                    MyToast.show("裁剪图片失败 TヘT", true, Gravity.CENTER);
                } else {
                    submit();
                }
            }
        }
    }

    private void postGender() {
        Map<String, Object> params = new HashMap<>();
        // Sends only the changed field; the success callback does nothing because userData already
        // holds the new value.
        params.put("gender", userData.gender);
        Http.post(MyApp.getHost() + "/v1/user/info", params, new Http.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onFailure(int errorCode, String error) {
                MyToast.show("修改失败 TヘT：\n" + error, Gravity.CENTER);
            }
        });
    }

    private void postBirthday() {
        Map<String, Object> params = new HashMap<>();
        // The birthday is sent as epoch milliseconds from Date.getTime.
        params.put("birthday", userData.birthday.getTime());
        Http.post(MyApp.getHost() + "/v1/user/info", params, new Http.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onFailure(int errorCode, String error) {
                MyToast.show("修改失败 TヘT：\n" + error, Gravity.CENTER);
            }
        });
    }

    /**
     * With a bitmap, the upload chain starts. Without one, a spinner is shown and post(null) runs;
     * on success, that sets userData.avatarKey to null.
     */
    private void submit() {
        if (mTempAvatarBitmap != null) {
            getUpToken();
        } else {
            // Dismisses any earlier dialog so that only one is ever tracked.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage("٩(๑´0`๑)۶");
            mProgressDialog.show();
            post(null);
        }
    }

    private void getUpToken() {
        final Activity activity = getActivity();
        // Horizontal style, so doUpload's progress handler can show kilobytes sent.
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle("上传图片");
        mProgressDialog.show();

        Http.get(MyApp.getHost() + "/v1/upload/token", new Http.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                // A null dialog means the chain was stopped, for example by onDestroy, so the
                // upload does not start.
                if (mProgressDialog != null) {
                    doUpload(response.optString("uploadToken"));
                }
            }

            @Override
            public void onFailure(int errorCode, String error) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                MyToast.show("修改失败 TヘT", Gravity.CENTER);
            }
        });
    }

    private void doUpload(String uptoken) {
        UploadManager uploadManager = new UploadManager();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The bitmap is compressed to JPEG at quality 85 and held in memory as one array; its
        // length also sizes the progress bar.
        mTempAvatarBitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
        final byte[] data = os.toByteArray();

        uploadManager.put(data, null, uptoken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // On success, the key field of the response is posted as the new avatarKey; any
                // failure ends the chain with a toast.
                if (info.isOK()) {
                    if (mProgressDialog != null) {
                        post(response.optString("key"));
                    }
                } else {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    MyToast.show("修改失败 TヘT", Gravity.CENTER);
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    // Sizes are in kilobytes: for 204800 bytes the max is 200, and at percent 0.5
                    // the progress is 204800 * 0.5 / 1024 = 100.
                    mProgressDialog.setMax(data.length / 1024);
                    // Shows current and total, for example 100KB/200KB.
                    mProgressDialog.setProgressNumberFormat("%1dKB/%2dKB");
                    mProgressDialog.setProgress((int) (data.length * percent / 1024));
                }
            }
        }, null));
    }

    /**
     * Last step of the avatar chain. The request body holds avatarKey only when it is non-null,
     * and every outcome dismisses the dialog.
     */
    private void post(final String avatarKey) {
        Map<String, Object> params = new HashMap<>();
        if (avatarKey != null) {
            params.put("avatarKey", avatarKey);
        }
        Http.post(MyApp.getHost() + "/v1/user/info", params, new Http.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // Stored only after the server accepts it. initAvatar is then called and the view
                // redrawn, so the new avatar loads.
                userData.avatarKey = avatarKey;
                userData.initAvatar();
                updateView();
            }

            @Override
            public void onFailure(int errorCode, String error) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                MyToast.show("修改失败 TヘT：\n" + error, Gravity.CENTER);
            }
        });
    }
}
