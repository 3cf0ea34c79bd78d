/*
 * Shows the signed-in user's profile from locally stored UserInfo and lets the user change the
 * avatar, edit the name, and open the QR code and company screens. Each sub-screen is started with
 * a numeric request code, and onActivityResult routes its result: a changed name or company
 * triggers loadUserInfo, which fetches, saves and rebinds the user data. Changing the avatar runs
 * a chain of activities: camera or gallery first, then a 150x150 crop. The returned bitmap is
 * shrunk, Base64-encoded into avatarBase64 and posted by uploadAvatar, which on success broadcasts
 * an update and reloads the profile.
 */
package com.elrevex.enterprisehouse100.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.user.UserCompany;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.dialog.ListDialog;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.unified.permission.UserPermissionActivity;
import com.elrevex.enterprisehouse100.util.AppUtil;
import com.elrevex.enterprisehouse100.util.ImageLoaderConfig;
import com.elrevex.enterprisehouse100.util.StorageUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.RoundedImageView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends BaseActivity implements View.OnClickListener, ListDialog.OnItemSelectListener {

    private TitleBar titleBar;
    private RelativeLayout rlQrCode;
    private TextView tvUserName;
    private TextView tvCompany;
    private TextView tvDeptInfo;
    private View rlDeptInfo;
    private UserInfo userInfo;
    private TextView tvUserPhone;
    private RoundedImageView ivUserAvatar;

    /**
     * Index 0 (camera) is the only entry takePhoto checks, but both entries are passed to the
     * permission screen together.
     */
    private String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * These tags are built per instance from the runtime class name and label the avatar POST and
     * the profile GET requests.
     */
    public final String updateAvatarTag = getClass().getSimpleName() + "_update_avatar";
    public final String getUserInfoTag = getClass().getSimpleName() + "_get_user_info";
    /**
     * Set in onActivityResult from the cropped bitmap just before uploadAvatar runs, and read by
     * buildAvatarJson, so the assignment must stay ahead of the upload call.
     */
    private String avatarBase64;
    /**
     * Created on the first avatar tap and reused afterwards; it is also passed as the dialog
     * argument when a granted permission re-runs the camera choice.
     */
    private ListDialog avatarDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Allows file:// URIs to be handed to the camera and crop intents
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // Must be loaded before bindUserInfo, which dereferences userInfo for every field it
        // shows.
        userInfo = UserInfo.getUserInfo(this);
        initViews();
        bindUserInfo();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setTitleWithBack("个人资料", this);

        rlQrCode = (RelativeLayout) findViewById(R.id.qr_code);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserPhone = (TextView) findViewById(R.id.tv_user_phone);
        ivUserAvatar = (RoundedImageView) findViewById(R.id.iv_user_avatar);
        tvCompany = (TextView) findViewById(R.id.text_view_company);
        tvDeptInfo = (TextView) findViewById(R.id.et_depart_info);
        rlDeptInfo = findViewById(R.id.rl_depart_info);

        rlQrCode.setOnClickListener(this);
        ivUserAvatar.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        tvCompany.setOnClickListener(this);
    }

    /**
     * Copies userInfo into the views and can be called again after any refresh. The company line
     * prefers the stored company name only when it and the organization are both set and differ.
     * For example, company "A" with organization "B" shows "A", an empty company name with
     * organization "B" shows "B", and no organization shows an empty string. The department row is
     * hidden when dept_name is empty.
     */
    private void bindUserInfo() {
        ImageLoader.getInstance().displayImage(userInfo.avatar, ivUserAvatar,
                ImageLoaderConfig.createDisplayOptions(R.mipmap.def_head, R.mipmap.def_head));
        tvUserName.setText(StringUtil.isEmpty(userInfo.name) ? "" : userInfo.name);
        tvUserPhone.setText(StringUtil.isEmpty(userInfo.cell) ? "" : userInfo.cell);
        String host = UserCompany.getUserCompany(context).name;
        if (StringUtil.isNotEmpty(host) && StringUtil.isNotEmpty(userInfo.organization) && !host.equals(userInfo.organization)) {
            tvCompany.setText(host);
        } else if (StringUtil.isNotEmpty(userInfo.organization)) {
            tvCompany.setText(userInfo.organization);
        } else {
            tvCompany.setText("");
        }
        if (StringUtil.isNotEmpty(userInfo.dept_name)) {
            rlDeptInfo.setVisibility(View.VISIBLE);
            tvDeptInfo.setText(userInfo.dept_name);
        } else {
            rlDeptInfo.setVisibility(View.GONE);
        }
    }


    /**
     * The request codes used here (100 for the name, 200 for the company) must match the branches
     * in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_avatar:
                if (avatarDialog == null) {
                    List<String> avatarItem = new ArrayList<>();
                    avatarItem.add("拍照");
                    avatarItem.add("从相册选择");
                    avatarDialog = new ListDialog(this, this, avatarItem);
                }
                avatarDialog.show();
                break;
            case R.id.qr_code:
                startActivity(new Intent(context, EnterpriseQRAcitivity.class));
                break;
            case R.id.text_view_company:
                // The company screen opens only for users who already have an organization;
                // otherwise the tap does nothing.
                if (StringUtil.isNotEmpty(userInfo.organization)) {
                    startActivityForResult(new Intent(context, EnterpriseCheckActivity.class), 200);
                }
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.tv_user_name:
                startActivityForResult(new Intent(context, MyProfileNameActivity.class), 100);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the current profile, replaces the userInfo field, persists it with saveUserInfo and
     * rebinds the views, so later readers of the stored UserInfo see the update. Spaces in the
     * system type are sent as %20, so a value "x y" goes out as "x%20y". Errors are shown in a
     * dialog with the exception message.
     */
    private void loadUserInfo() {
        HttpRequests.get(ApiUrls.USER_CENTER)
                .tag(getUserInfoTag)
                .params("app_version", AppUtil.getAppVersion(context))
                .params("system_version", AppUtil.getSystemVersion())
                .params("system_type", StringUtil.isNotEmpty(AppUtil.getSystemType()) ? AppUtil.getSystemType().replace(" ", "%20") : "")
                .execute(new JsonCallback<ResultResponse<UserInfo>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<UserInfo>> response) {
                        userInfo = response.body().data;
                        UserInfo.saveUserInfo(MyProfileActivity.this, userInfo);
                        bindUserInfo();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<UserInfo>> response) {
                        DialogUtil.showError(MyProfileActivity.this, response.getException().getMessage());
                    }
                });
    }

    /**
     * A RESULT_OK answer under request code 500 makes onActivityResult retry the camera path,
     * which checks the camera permission again before capturing.
     */
    private void requestPermission() {
        Intent intent = new Intent(getApplicationContext(), UserPermissionActivity.class);
        intent.putExtra("permission", permissions);
        startActivityForResult(intent, 500);
    }

    /**
     * Position 0 is the first list item (take a photo); any other position opens the gallery.
     */
    @Override
    public void onItemSelected(ListDialog dialog, int position, String data) {
        if (position == 0) {
            takePhoto();
        } else {
            pickImage();
        }
    }

    private void takePhoto() {
        // Without camera permission nothing is captured here; the permission screen is shown and
        // capture resumes from onActivityResult.
        if (!UserPermissionActivity.hasPermission(getApplicationContext(), permissions[0])) {
            requestPermission();
        } else {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to temp.jpg in StorageUtil.pictureDir, the same
                // file that request 1001 hands to the crop step, so both places must name the same
                // path.
                Uri imageUri = Uri.fromFile(new File(StorageUtil.pictureDir, "temp.jpg"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 1001);
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtil.showDialog(this, "请到设置中开启相机使用权限", "");
            }
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1002);
    }

    /**
     * Asks a crop activity for a square (1:1) crop scaled to 150x150. Because return-data is true,
     * the result comes back as a Bitmap in the "data" extra, which the 1003 branch reads.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 1003);
    }

    /**
     * Routes each request code. 100 (name saved) reloads the profile, and 200 (company check)
     * rebinds at once and then reloads. 500 (permissions granted) retries the camera choice, 1001
     * crops the photo file, 1002 crops the picked image, and 1003 turns the cropped bitmap into
     * avatarBase64 and uploads it. Codes 1002 and 1003 ignore resultCode and act only when data is
     * non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadUserInfo();
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            bindUserInfo();
            loadUserInfo();
        } else if (requestCode == 500 && resultCode == RESULT_OK) {
            onItemSelected(avatarDialog, 0, "");
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            cropImage(Uri.fromFile(new File(StorageUtil.pictureDir + "/temp.jpg")));
        } else if (requestCode == 1002) {
            if (data != null) {
                cropImage(data.getData());
            }
        } else if (requestCode == 1003) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.getParcelable("data") != null) {
                    Bitmap bitmap = bundle.getParcelable("data");
                    bitmap = compressBitmap(bitmap);
                    avatarBase64 = encodeBase64(bitmap);
                    uploadAvatar();
                }
            }
        }
    }


    /**
     * Re-encodes the bitmap as JPEG, lowering quality by 10 per pass until the encoded size in
     * whole kilobytes (integer division) is at most 100, then decodes that JPEG into a new Bitmap.
     * For example, 103,423 bytes counts as 100 and stops the loop, while 103,424 counts as 101 and
     * continues. The first pass inside the loop still uses quality 100, because options is lowered
     * only after each compress.
     */
    public static Bitmap compressBitmap(Bitmap bitMap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Lower the JPEG quality step by step until the image is at most 100 KB
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            bitMap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        bitMap = BitmapFactory.decodeStream(bais, null, null);
        return bitMap;
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and Base64-encodes the bytes with the DEFAULT
     * flag, which inserts line breaks into the output. Returns null for a null bitmap or when an
     * IOException is caught.
     */
    public static String encodeBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Posts the avatar as a JSON body. On success it notifies other screens through a local
     * broadcast with the same action MyProfileNameActivity sends, then reloads the profile so the
     * stored user info and views are refreshed. Failure only shows a toast.
     */
    private void uploadAvatar() {
        HttpRequests.post(ApiUrls.MODIFY_USER_INFO)
                .tag(updateAvatarTag)
                .upJson(buildAvatarJson())
                .execute(new JsonCallback<ResultResponse<UserInfo>>(this, "") {

                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<UserInfo>> response) {
                        ToastUtil.showToast(MyProfileActivity.this, "上传头像成功");
                        LocalBroadcastManager.getInstance(MyProfileActivity.this).sendBroadcast(new Intent("com.elrevex.enterprisehouse100.update.user.info"));
                        loadUserInfo();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<UserInfo>> response) {
                        ToastUtil.showToast(MyProfileActivity.this, "上传头像失败");
                    }
                });
    }

    /**
     * Produces {"user":{"avatar":avatarBase64}}; if avatarBase64 is null, org.json's put removes
     * the key and leaves an empty user object.
     */
    private String buildAvatarJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonUser = new JSONObject();
        try {
            jsonUser.put("avatar", avatarBase64);
            jsonObject.put("user", jsonUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
