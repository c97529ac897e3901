/*
 * Lets the player pick an avatar from the gallery or take a photo, crops it and uploads it, then
 * reports the new avatar URL back to Lua. onActivate reads the "optype" extra and, after any
 * runtime permission request answered in onRequestPermissionsResult, starts the gallery or camera.
 * onActivityResult then chains the result into the CropImage activity and, once the crop returns,
 * into getPath and uploadImage. The server reply arrives in OnFetchDataCompleted, which closes the
 * activity. mImageCaptureUri carries the camera file from picFromCamera to the camera branch of
 * onActivityResult, so that field must be set before the camera result comes back.
 */
package com.pritatia.game.common.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.common.lib.R;
import com.loopj.android.http.RequestParams;
import com.pritatia.game.common.interfaces.FetchDataDoneListener;
import com.pritatia.game.common.model.HttpParams;
import com.pritatia.game.common.model.json.SetAvatarJson;
import com.pritatia.game.common.picturecrop.CropImage;
import com.pritatia.game.common.requests.SetAvatarRequestJson;
import com.pritatia.game.common.responses.GameResponse;
import com.pritatia.game.common.util.AlertMessage;
import com.pritatia.game.common.util.GameConst;
import com.pritatia.game.common.util.ImageUtils;
import com.common.push.util.Tools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.utils.PSJNIHelper;
import org.json.JSONException;
import org.json.JSONObject;

// 设置头像
public class AvatarActivity extends FragmentActivity implements FetchDataDoneListener {

    /**
     * Intent extra key for the Lua listener id; OnFetchDataCompleted sends it back as "listener"
     * next to the new avatar URL.
     */
    public static final String LUAFUNCID_UPDATE_AVATAR = "luaFuncIdUpdateAvatar";

    /**
     * Intent extra key read into isUpdateAvatar in onActivate, defaulting to false when absent.
     */
    public static final String PARAM_IS_UPDATE_AVATAR = "isUpdateAvatar";


    // 选择照片请求
    private static final int REQUEST_CODE_GALLERY = 0;
    // 拍照请求
    private static final int REQUEST_CODE_CAMERA = 1;
    // 裁剪请求
    private static final int REQUEST_CODE_IMG_CROP = 2;
    // 接口请求
    private static final int REQUEST_ID_UPLOAD_AVATAR = 3;


    // 是否跟新头像
    private boolean isUpdateAvatar = false;
    // 用户id
    private String userid = "";
    // 用户token
    private String userToken = "";


    private Uri mImageCaptureUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the picker or permission request is launched while the
        // layout is still being set up; the layout mainly serves as the loading screen during
        // upload.
        onActivate();
        setContentView(R.layout.avatar_activity);
    }


    /**
     * Spins the R.id.image_load view with a linear interpolator so the rotation speed stays
     * constant over each cycle; called only after an upload request has been sent.
     */
    private void showLoadView(){
        // 显示加载效果
        ImageView image = (ImageView) findViewById(R.id.image_load);

        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.anim_circle_rotate);
        // 匀速
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);

        image.startAnimation(rotate);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 激活
     */
    private void onActivate(){
        // Reads the intent extras. An "optype" of "0" opens the gallery, "1" opens the camera, and
        // any other value finishes at once.
        isUpdateAvatar = getIntent().getBooleanExtra(PARAM_IS_UPDATE_AVATAR, false);

        Intent intent = getIntent();
        String optype = intent.getStringExtra("optype");

        userid = getIntent().getStringExtra("userID");
        userToken = getIntent().getStringExtra("userToken");

        if (optype.equals("0")) {
            // From Android M on, permissions are granted at runtime, so a missing grant leads to a
            // request; onRequestPermissionsResult continues the flow.
            if (Tools.isAndroidM()){
                // 是否获得读写权限
                if (Tools.canUseAlbum(this)) {
                    picFromGallery();
                } else {
                    // 请求读写权限
                    requestAlbumPermissions();
                }
            }else {
                picFromGallery();
            }

        } else if (optype.equals("1")) {
            if (Tools.isAndroidM()){
                // 是否获得相机和读写权限
                if (Tools.canUseCamera(this)) {
                    picFromCamera();
                } else {
                    // 请求相机和读写权限
                    requestCameraPermissions();
                }
            }else{
                // 启动相机
                picFromCamera();
            }
        } else {
            finish();
        }
    }

    // 创建图片路径
    private File createPathIfNull() {
        // Returns null when the directory cannot be created or the temp file fails, and
        // picFromCamera then finishes the activity.
        File mediaFile = null;
        File mediaStorageDir = null;
        // Above API 7 the shared public Pictures directory is used. Older devices use a
        // yuqi_game_pictures folder on external storage when it is mounted, and otherwise the same
        // folder under the app's private files directory.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            mediaStorageDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String storageDir = Environment
                        .getExternalStorageDirectory()
                        + File.separator
                        + "yuqi_game_pictures" + File.separator;
                mediaStorageDir = new File(storageDir);
            } else {
                String storageDir = getFilesDir().getPath()
                        + File.separator
                        + "yuqi_game_pictures" + File.separator;
                mediaStorageDir = new File(storageDir);
            }

        }
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return mediaFile;
            }
        }

        // 创建拍照用的临时文件
        try {
            // createTempFile adds generated characters between the prefix and ".jpg", so each
            // capture gets a unique name such as yuqi_avatar<digits>.jpg.
            mediaFile = File.createTempFile(getPhotoFileName(), ".jpg", mediaStorageDir);
        } catch (IOException e) {

        }
        return mediaFile;
    }

    /**
     * 请求权限
     */
    private void requestCameraPermissions(){

        // 申请 相机和读写权限
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                GameConst.REQUEST_CODE_CAMERA_STATE);
    }

    /**
     * Asks for storage read/write only, under GameConst.REQUEST_CODE_ALBUM_STATE, which
     * onRequestPermissionsResult uses to resume the gallery path.
     */
    private void requestAlbumPermissions(){

        // 申请 读写权限
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                GameConst.REQUEST_CODE_ALBUM_STATE);
    }

    /**
     * 获得返回结果
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any cancelled or failed result, from the gallery, the camera or the crop, closes the
        // activity.
        if (resultCode == Activity.RESULT_OK)
        {
            // 图片捕获
            if (requestCode == REQUEST_CODE_CAMERA)
            {
                Intent cropPicIntent = new Intent(this, CropImage.class);
                try {
                    // 获得路径
                    String imagePath = mImageCaptureUri.getPath();
                    cropPicIntent.putExtra("image-path", imagePath);
                    cropPicIntent.putExtra("scale", true);
                    startPhotoZoom(cropPicIntent, REQUEST_CODE_IMG_CROP);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 返回照片
            else if (requestCode == REQUEST_CODE_GALLERY)
            {
                if (intent != null)
                {
                    // A gallery pick returns a content Uri rather than a file path, so it is
                    // passed as a string and "isContent" tells CropImage to open it through the
                    // resolver.
                    Uri imageToUri = intent.getData();
                    Intent cropPicIntent = new Intent(this, CropImage.class);
                    cropPicIntent.putExtra("image-path", imageToUri.toString());
                    cropPicIntent.putExtra("scale", true);
                    cropPicIntent.putExtra("isContent", true);
                    startPhotoZoom(cropPicIntent, REQUEST_CODE_IMG_CROP);
                }
                else
                {
                    finish();
                }
            }
            // 裁剪图片
            else if (requestCode == REQUEST_CODE_IMG_CROP) {

                if (intent != null) {
                    // The cropped image Uri is taken from getData first and otherwise from the
                    // "output" extra; if neither gives a Uri, no upload starts.
                    Uri uri = intent.getData();

                    if (uri != null)
                        getPath(uri);
                    else {
                        // Uri为null的情况，从bundle的output获取Uri
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            uri = (Uri) extras.get("output");
                            if (uri != null) {
                                getPath(uri);
                            }
                        }
                    }
                } else {
                    finish();
                }
            }
        }
        else {
            finish();
        }
    }

    /**
     * Turns the cropped image Uri into a file path and starts the upload.
     */
    public void getPath(Uri uri) {
        // A content Uri resolves through the resolver; when the query yields no cursor, the Uri is
        // treated as a file Uri instead.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        String str = uri.toString();
        String path = "";
        if (cursor != null) {
            cursor.moveToFirst();
            // Reads the file path from the MediaStore DATA column of the first row.
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = Tools.computeSampleSize(opts, -1, 128 * 128);
            opts.inJustDecodeBounds = false;
        } else {
            path = str.substring(7);
        }


        // 上传头像
        uploadImage(path);
    }
    /***
     * 上传头像
     *
     * @param path
     */
    private void uploadImage(String path)
    {
        // Builds a multipart request holding the token, user id, platform "android" and the
        // resized image file.
        final RequestParams requestParams = new RequestParams();
        SetAvatarRequestJson requestJson = new SetAvatarRequestJson();
        Map<String, Object> extraParams = new HashMap<String, Object>();

        requestParams.put(HttpParams.USER_TOKEN.getParam(), userToken);
        requestParams.put(HttpParams.USER_ID.getParam(), userid);
        requestParams.put(HttpParams.MOBILETYPE.getParam(), "android");


        try {

            // 压缩图片
            path = ImageUtils.resizeImage(path);
            File file = new File(path);
            requestParams.put(HttpParams.AVATAR.getParam(), file);
        } catch (Exception e) {
            this.finish();
            return;
        }

        // The request id travels with the request and comes back in the response's extra params,
        // which lets OnFetchDataCompleted recognise this upload.
        extraParams.put(HttpParams.REQUEST_ID.getParam(), REQUEST_ID_UPLOAD_AVATAR);

        // Sends the upload with this activity as the listener, so the reply arrives in
        // OnFetchDataCompleted.
        requestJson.uploadAvatar(this, requestParams, extraParams);

        // 显示加载效果
        showLoadView();
    }


    /**
     * 照片裁剪
     *
     * @param oldData
     * @param action
     */
    public void startPhotoZoom(Intent oldData, int action)
    {
        // Adds crop options to the given intent: square 1:1 aspect, 200x200 pixel output and the
        // data returned in the result. It then starts the activity under the given request code.
        Intent intent = oldData;
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, action);
    }

    /**
     * 从相册获取
     */
    private void picFromGallery()
    {
        // Both SDK branches set ACTION_GET_CONTENT. CATEGORY_OPENABLE limits results to content
        // that can be opened as a stream, and a failure to launch finishes the activity.
        try
        {
            Intent intent = new Intent();
            intent.setType("image/*");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            }
            else
            {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            }

            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        }
        catch (Exception e)
        {
            finish();
        }
    }


    /**
     * 从摄像头获取
     */
    private void picFromCamera()
    {
        try
        {
            File file = createPathIfNull();
            if (file != null)
            {
                mImageCaptureUri = Uri.fromFile(file);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                } else {

                    File photoFile = new File(mImageCaptureUri.getPath());
                    Uri photoUri = FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getPackageName() + ".provider", photoFile) ;

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                }
                // 添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // If no camera app can handle the intent, the activity closes with no result.
                if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    // The camera writes into the given output Uri, so its result intent is not
                    // read; the camera branch of onActivityResult uses mImageCaptureUri.
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                } else {
                    finish();
                }
            }
            else
            {
                finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void OnFetchDataCompleted(GameResponse result)
    {
        if ((result != null) && (result.getExtraParams() != null))
        {
            // The request id was stored as an int and comes back autoboxed, so it is unboxed
            // through Integer.
            int requestId = ((Integer)result.getExtraParams().get(HttpParams.REQUEST_ID.getParam())).intValue();


            if (requestId == REQUEST_ID_UPLOAD_AVATAR) {
                // Only a result code of 100 counts as success; any other code shows the server's
                // description and closes.
                if (result.getResult() == 100) {
                    // finish only marks the activity to close, so the Lua callback below still
                    // runs.
                    finish();

                    // 给lua提供回调
                    String luaListener = getIntent().getStringExtra(LUAFUNCID_UPDATE_AVATAR);

                    // An empty listener id skips the Lua callback; otherwise a JSON string with
                    // the listener id and the new avatar URL is passed to callLuaFunction.
                    if (luaListener.compareTo("") != 0) {
                        JSONObject json = new JSONObject();

                        try {
                            SetAvatarJson response = (SetAvatarJson)result.getResponseJson();
                            json.putOpt("listener", luaListener);
                            json.putOpt("avatarUrl", response.getAvatarUrl());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        PSJNIHelper.callLuaFunction(json.toString());
                    }

                } else {
                    AlertMessage.show(this, result.getResultDesc());
                    finish();
                }
            }
        }
        else
        {
            finish();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // grantResults follows the order of the requested permissions, so for the camera request
        // index 0 is CAMERA and index 1 is WRITE_EXTERNAL_STORAGE. Both must be granted before the
        // camera opens.
        if (requestCode == GameConst.REQUEST_CODE_CAMERA_STATE) {
            // 是否允许拍照和读写SD卡
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                picFromCamera();
            } else {
                Toast.makeText(this, "拍照功能已禁用，请到应用设置->权限管理里面允许[相机、读写手机存储]", Toast.LENGTH_LONG).show();
                finish();
            }
        } else if(requestCode == GameConst.REQUEST_CODE_ALBUM_STATE){
            // 是否允许读写SD卡
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                picFromGallery();
            } else {
                Toast.makeText(this, "相册功能已禁用，请到应用设置->权限管理里面允许[读写手机存储]", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private String getPhotoFileName() {
        // Prefix passed to File.createTempFile for camera captures.
        return "yuqi_avatar";
    }
}
