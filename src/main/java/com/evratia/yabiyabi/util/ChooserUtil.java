/*
 * Starts system content pickers for images, audio and video. The pick arrives in the caller's
 * onActivityResult, so callers must match the request codes used here: 11 for images, 12 for
 * audio, 13 for video, and 23 for the InputProvider image path. Each media type has parallel
 * Fragment and Activity overloads. On API 19 and above, audio and video first try an
 * ACTION_OPEN_DOCUMENT request. If nothing handles it or the launch throws, they drop to
 * ACTION_PICK, and they end at an ACTION_GET_CONTENT chooser that reports failure with a toast and
 * falls back no further, so no chain loops. Public image requests go straight to the
 * ACTION_GET_CONTENT step.
 */
package com.evratia.yabiyabi.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;

import com.evratia.yabiyabi.MyApp;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.tools.SelectPictureActivity;
import io.rong.imkit.widget.provider.InputProvider;

/**
 * 公共文件选择器，Fragment和Activity都可调用。<br />
 * NOTE:本类只能存放全局公用的、与业务无关的代码；如果业务相关的代码，请在该业务的工具类中定义。<br />
 * <p/>
 */
public class ChooserUtil {

    /**
     * Takes the plain ACTION_GET_CONTENT path whatever the API level; the result comes back to the
     * fragment's onActivityResult with request code 11.
     */
    public static void chooseImage(Fragment fragment, String title) {
        getImage(fragment, title);
    }

    /**
     * Last step of the image fallback chain: wraps a GET_CONTENT request for any image MIME type
     * in a chooser titled with title. When the application's package manager finds no activity for
     * it, a centered long toast is shown instead of launching.
     */
    private static void getImage(Fragment fragment, String title) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent target = Intent.createChooser(intent, title);

        if (target.resolveActivity(MyApp.getInstance().getPackageManager()) == null) {
            MyToast.show("没有选择图片的应用 TヘT", true, Gravity.CENTER);
        } else {
            fragment.startActivityForResult(target, 11);
        }
    }

    /**
     * Document-provider step asking for openable images only; when the chooser does not resolve it
     * hands over to the ACTION_PICK gallery step.
     */
    private static void getImageKitkat(Fragment fragment, String title) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent target = Intent.createChooser(intent, title);

        if (target.resolveActivity(MyApp.getInstance().getPackageManager()) == null) {
            getImageKitkatForceGallery(fragment, title);
        } else {
            fragment.startActivityForResult(target, 11);
        }
    }

    /**
     * Middle step: picks from the external image store via ACTION_PICK and drops back to getImage,
     * which ends the chain, when nothing resolves.
     */
    private static void getImageKitkatForceGallery(Fragment fragment, String title) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        Intent target = Intent.createChooser(intent, title);

        if (target.resolveActivity(MyApp.getInstance().getPackageManager()) == null) {
            getImage(fragment, title);
        } else {
            fragment.startActivityForResult(target, 11);
        }
    }


    /**
     * Activity counterpart of the fragment overload; the result comes back to the activity's
     * onActivityResult with request code 11.
     */
    public static void chooseImage(Activity activity, String title) {
        getImage(activity, title);
    }

    /**
     * Same checks and toast as the fragment version, launching from the activity instead.
     */
    private static void getImage(Activity activity, String title) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent target = Intent.createChooser(intent, title);

        if (target.resolveActivity(MyApp.getInstance().getPackageManager()) == null) {
            MyToast.show("没有选择图片的应用 TヘT", true, Gravity.CENTER);
        } else {
            activity.startActivityForResult(target, 11);
        }
    }

    /**
     * Resolves against the activity's own package manager rather than the application's as the
     * sibling steps do; either way a miss goes on to the gallery step.
     */
    private static void getImageKitkat(Activity activity, String title) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent target = Intent.createChooser(intent, title);

        if (target.resolveActivity(activity.getPackageManager()) == null) {
            getImageKitkatForceGallery(activity, title);
        } else {
            activity.startActivityForResult(target, 11);
        }
    }

    /**
     * Activity gallery step; on no resolution it ends in getImage.
     */
    private static void getImageKitkatForceGallery(Activity activity, String title) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        Intent target = Intent.createChooser(intent, title);

        if (target.resolveActivity(MyApp.getInstance().getPackageManager()) == null) {
            getImage(activity, title);
        } else {
            activity.startActivityForResult(target, 11);
        }
    }

    /**
     * Image entry for the IM input panel: tries a gallery ACTION_PICK chooser and, if nothing
     * resolves, opens the IM kit's SelectPictureActivity explicitly, built on the application
     * context. Both launches go through the provider with request code 23, so the provider's
     * result handling must expect that code rather than 11.
     */
    public static void getImageKitkatForceGallery(InputProvider inputProvider, String title) {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        Intent target = Intent.createChooser(intent, title);

        if (target.resolveActivity(MyApp.getInstance().getPackageManager()) == null) {
            Intent intentNew = new Intent();
            intentNew.setClass(MyApp.getInstance(), SelectPictureActivity.class);
            inputProvider.startActivityForResult(intentNew, 23);
        } else {
            inputProvider.startActivityForResult(target, 23);
        }
    }

    /**
     * Uses the three-step document-provider chain on API 19 (KitKat) and above and the plain
     * GET_CONTENT request below it; results use request code 12.
     */
    public static void chooseAudio(Fragment fragment, String title) {
        if (Build.VERSION.SDK_INT >= 19) {
            getAudioKitkat(fragment, title);
        } else {
            getAudio(fragment, title);
        }
    }

    /**
     * Unlike the image path there is no resolve check: the launch is attempted directly, and any
     * Throwable, such as no handling activity, is printed, reported to Umeng analytics with the
     * host activity, and shown as a toast.
     */
    private static void getAudio(Fragment fragment, String title) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        Intent target = Intent.createChooser(intent, title);

        try {
            fragment.startActivityForResult(target, 12);
        } catch (Throwable e) {
            e.printStackTrace();
            MobclickAgent.reportError(fragment.getActivity(), e);
            MyToast.show("没有选择音频的应用 TヘT", true, Gravity.CENTER);
        }
    }

    /**
     * The open-document intent is launched without a chooser. It falls to the gallery step both
     * when it does not resolve and when the launch throws after resolving, reporting the throwable
     * first.
     */
    private static void getAudioKitkat(Fragment fragment, String title) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");

        if (intent.resolveActivity(MyApp.getInstance().getPackageManager()) == null) {
            getAudioKitkatForceGallery(fragment, title);
        } else {
            try {
                fragment.startActivityForResult(intent, 12);
            } catch (Throwable e) {
                e.printStackTrace();
                MobclickAgent.reportError(fragment.getActivity(), e);
                getAudioKitkatForceGallery(fragment, title);
            }
        }
    }

    /**
     * Pick step with the audio MIME type; no resolution or a thrown launch ends in getAudio.
     */
    private static void getAudioKitkatForceGallery(Fragment fragment, String title) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("audio/*");

        if (intent.resolveActivity(MyApp.getInstance().getPackageManager()) == null) {
            getAudio(fragment, title);
        } else {
            try {
                fragment.startActivityForResult(intent, 12);
            } catch (Throwable e) {
                e.printStackTrace();
                MobclickAgent.reportError(fragment.getActivity(), e);
                getAudio(fragment, title);
            }
        }
    }

    /**
     * Activity overload with the same API 19 split and request code 12.
     */
    public static void chooseAudio(Activity activity, String title) {
        if (Build.VERSION.SDK_INT >= 19) {
            getAudioKitkat(activity, title);
        } else {
            getAudio(activity, title);
        }
    }

    /**
     * Activity version of the last audio step; the error report uses the activity itself as its
     * context.
     */
    private static void getAudio(Activity activity, String title) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        Intent target = Intent.createChooser(intent, title);

        try {
            activity.startActivityForResult(target, 12);
        } catch (Throwable e) {
            e.printStackTrace();
            MobclickAgent.reportError(activity, e);
            MyToast.show("没有选择音频的应用 TヘT", true, Gravity.CENTER);
        }
    }

    /**
     * Resolves with the activity's package manager; a miss or a thrown launch continues to the
     * pick step.
     */
    private static void getAudioKitkat(Activity activity, String title) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");

        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            getAudioKitkatForceGallery(activity, title);
        } else {
            try {
                activity.startActivityForResult(intent, 12);

            } catch (Throwable e) {
                e.printStackTrace();
                MobclickAgent.reportError(activity, e);
                getAudioKitkatForceGallery(activity, title);
            }
        }
    }

    /**
     * Pick step for activities; any failure ends in getAudio.
     */
    private static void getAudioKitkatForceGallery(Activity activity, String title) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("audio/*");

        if (intent.resolveActivity(MyApp.getInstance().getPackageManager()) == null) {
            getAudio(activity, title);
        } else {
            try {
                activity.startActivityForResult(intent, 12);
            } catch (Throwable e) {
                e.printStackTrace();
                MobclickAgent.reportError(activity, e);
                getAudio(activity, title);
            }
        }
    }

    /**
     * Video mirror of chooseAudio, with request code 13 and the same three-step chain on API 19
     * and above.
     */
    public static void chooseVideo(Fragment fragment, String title) {

        if (Build.VERSION.SDK_INT >= 19) {
            getVideoKitkat(fragment, title);
        } else {
            getVideo(fragment, title);
        }
    }

    /**
     * Last video step: launches the chooser and, on any Throwable, logs it, reports to Umeng and
     * shows a toast instead of falling back further.
     */
    private static void getVideo(Fragment fragment, String title) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        Intent target = Intent.createChooser(intent, title);

        try {
            fragment.startActivityForResult(target, 13);
        } catch (Throwable e) {
            e.printStackTrace();
            MobclickAgent.reportError(fragment.getActivity(), e);
            MyToast.show("没有选择视频的应用 TヘT", true, Gravity.CENTER);
        }


    }

    /**
     * Open-document step for video; both an unresolved intent and a failed launch go to the pick
     * step.
     */
    private static void getVideoKitkat(Fragment fragment, String title) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");

        if (intent.resolveActivity(MyApp.getInstance().getPackageManager()) == null) {
            getVideoKitkatForceGallery(fragment, title);
        } else {
            try {
                fragment.startActivityForResult(intent, 13);
            } catch (Throwable e) {
                e.printStackTrace();
                MobclickAgent.reportError(fragment.getActivity(), e);
                getVideoKitkatForceGallery(fragment, title);
            }
        }
    }

    /**
     * Pick step for video; any failure ends in getVideo.
     */
    private static void getVideoKitkatForceGallery(Fragment fragment, String title) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");

        if (intent.resolveActivity(MyApp.getInstance().getPackageManager()) == null) {
            getVideo(fragment, title);
        } else {
            try {
                fragment.startActivityForResult(intent, 13);
            } catch (Throwable e) {
                e.printStackTrace();
                MobclickAgent.reportError(fragment.getActivity(), e);
                getVideo(fragment, title);
            }
        }
    }

    /**
     * Activity overload for video, split on API 19 like the others.
     */
    public static void chooseVideo(Activity activity, String title) {
        if (Build.VERSION.SDK_INT >= 19) {
            getVideoKitkat(activity, title);
        } else {
            getVideo(activity, title);
        }
    }

    /**
     * Activity version of the last video step; reports the error with the activity as context.
     */
    private static void getVideo(Activity activity, String title) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        Intent target = Intent.createChooser(intent, title);

        try {
            activity.startActivityForResult(target, 13);
        } catch (Throwable e) {
            e.printStackTrace();
            MobclickAgent.reportError(activity, e);
            MyToast.show("没有选择视频的应用 TヘT", true, Gravity.CENTER);
        }
    }

    /**
     * Resolves with the activity's package manager; a miss or thrown launch continues to the pick
     * step.
     */
    private static void getVideoKitkat(Activity activity, String title) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");

        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            getVideoKitkatForceGallery(activity, title);
        } else {
            try {
                activity.startActivityForResult(intent, 13);

            } catch (Throwable e) {
                e.printStackTrace();
                MobclickAgent.reportError(activity, e);
                getVideoKitkatForceGallery(activity, title);
            }
        }
    }

    /**
     * Activity pick step for video; any failure ends in getVideo.
     */
    private static void getVideoKitkatForceGallery(Activity activity, String title) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");

        if (intent.resolveActivity(MyApp.getInstance().getPackageManager()) == null) {
            getVideo(activity, title);
        } else {
            try {
                activity.startActivityForResult(intent, 13);
            } catch (Throwable e) {
                e.printStackTrace();
                MobclickAgent.reportError(activity, e);
                getVideo(activity, title);
            }
        }
    }
}
