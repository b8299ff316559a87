/*
 * Screen for writing a reply to a theme, with text and an optional picture. init wires the picture
 * picker, the cancel button, the send button, and a tap-versus-drag check that toggles the input
 * field and keyboard. onActivityResult takes the chosen photo path and passes it through
 * BitmapHelper.compressBitmap. If a file exists at the result, it is previewed with Fresco.
 * sendOut posts a multipart upload when picPath is non-empty and a plain POST otherwise. On a
 * ThemeReplyResp it returns the reply item to the caller with RESULT_OK and finishes. picPath is
 * shared by selection, cancel and send, and hasScroll is shared by the scroll and touch listeners.
 */
package com.lorridor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorridor.R;
import com.lorridor.base.BaseActivity;
import com.lorridor.constants.CommonConstants;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.ThemeReplyResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.BitmapHelper;
import com.lorridor.utils.Logger;

import java.io.File;

/**
 * 主题回复页
 */

public class ThemeReplayActivity extends BaseActivity {

    private EditText etContent;
    private String content;
    private String themeId;//问题ID
    /**
     * Set true by any scroll change and reset on ACTION_DOWN, so at ACTION_UP it tells whether the
     * gesture moved the content.
     */
    private boolean hasScroll;

    /**
     * Path of the picture to upload; null or empty means a text-only reply, and TextUtils.isEmpty
     * in sendOut treats both the same.
     */
    private String picPath;
    private SimpleDraweeView ivImage;
    private RelativeLayout rlImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here and sent as the themeId field of every reply request.
        themeId = mUriParams.get("themeId");

    }

    @Override
    protected void init(Bundle savedInstanceState) {

        View addImage = findViewById(R.id.tv_image);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ThemeReplayActivity.this, SelectPicActivity.class);
                // The chosen path comes back in onActivityResult under this same request code.
                startActivityForResult(intent, CommonConstants.TO_SELECT_PHOTO);

            }
        });

        ivImage = (SimpleDraweeView) findViewById(R.id.iv_reply_image);
        rlImage = (RelativeLayout) findViewById(R.id.rl_image);
        // The preview stays hidden until onActivityResult finds an existing file.
        rlImage.setVisibility(View.GONE);
        View ivCancel = findViewById(R.id.iv_cancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button sits inside rlImage, which is shown only after picPath is set to an
                // existing file; clearing picPath afterwards makes sendOut take the text-only
                // branch.
                File imgFile = new File(picPath);
                imgFile.delete();// 删除预备上传的图片
                picPath = "";
                ivImage.setImageURI((Uri) null);
                rlImage.setVisibility(View.GONE);

            }
        });

        TextView tvSendOut = (TextView) findViewById(R.id.tv_send_out);
        tvSendOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThemeReplayActivity.this.sendOut();
            }
        });

        etContent = (EditText) findViewById(R.id.et_content);
        // Focusability is restored only by the tap handling on the scroll view below.
        etContent.setFocusable(false);
        etContent.setFocusableInTouchMode(false);//默认EditText并未获得焦点

        final NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.scroll_view);

        // Any scroll movement between press and release marks the gesture as a drag, so the
        // release does not toggle focus.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                hasScroll = true;

            }
        });

        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Example: a tap with no movement focuses etContent and toggles the keyboard; a
                // second still tap clears focus, hands it to the scroll view, and toggles again. A
                // drag changes neither.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 按下时，设置状态为未拖动状态
                        hasScroll = false;

                        break;
                    case MotionEvent.ACTION_UP: // 松开时
                        if (!hasScroll) { // 没有拖动时，切换输入框焦点和输入法
                            if (!etContent.hasFocus()) {
                                etContent.setFocusable(true);
                                etContent.setFocusableInTouchMode(true);
                                etContent.requestFocus();
                            } else {
                                etContent.clearFocus();
                                nestedScrollView.requestFocus();
                            }
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // toggleSoftInput flips the keyboard's current state rather than
                            // showing or hiding it directly, so it stays in step only while
                            // keyboard state matches the focus change above.
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//切换输入法
                        }
                        break;
                }
                // Returning false leaves the event to the scroll view, so scrolling still works
                // alongside this listener.
                return false;
            }
        });

    }


    /**
     * 发送回复
     */
    private void sendOut() {

        // Only an empty string is rejected here; text made only of spaces is sent.
        content = etContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入回复内容");

        } else {

            Class<ThemeReplyResp> clazz = ThemeReplyResp.class;

            // The resolved URL is used only by the file upload; the text-only branch passes the
            // request code itself.
            String url = NetworkApi.getUrlByReqCode(NetworkApi.THEME_REPLY_ADD);
            BaseReq req = new BaseReq();
            req.addContent("content", content);
            req.addContent("themeId", themeId);

            if (!TextUtils.isEmpty(picPath)) {
                // Multipart upload: the file goes under the field name "image", and the content
                // and themeId map is sent with it.
                HttpConnection.getInstance().postFile("image", picPath, clazz, url, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        // Success shows a toast. Only a ThemeReplyResp closes the screen; any
                        // other success object is logged, and the activity stays open. On failure
                        // msgOrBean is shown as the toast text.
                        if (result) {
                            showToast(getString(R.string.theme_reply_success));
                            if (msgOrBean instanceof ThemeReplyResp) {
                                ThemeReplyResp resp = (ThemeReplyResp) msgOrBean;
                                ThemeReplayActivity.this.setResultToTheme(resp);
                            } else {
                                Logger.debug("mgs:" + msgOrBean.toString());
                            }
                        } else {
                            showToast(msgOrBean.toString());
                        }
                    }

                }, req.getContent());

            } else {
                HttpConnection.getInstance().sendPostReq(NetworkApi.THEME_REPLY_ADD, HttpType.POST, clazz, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        // Same handling as the upload callback, for a reply without a picture.
                        if (result) {
                            showToast(getString(R.string.theme_reply_success));
                            if (msgOrBean instanceof ThemeReplyResp) {
                                ThemeReplyResp resp = (ThemeReplyResp) msgOrBean;
                                ThemeReplayActivity.this.setResultToTheme(resp);
                            } else {
                                Logger.debug("mgs:" + msgOrBean.toString());
                            }
                        } else {
                            showToast(msgOrBean.toString());
                        }
                    }

                }, req.getContent());
            }


        }

    }


    private void setResultToTheme(ThemeReplyResp resp) {
        // The reply item is put on the Intent that launched this activity under
        // "bundle_reply_info". If that Intent is null, no result is set and the screen stays open.
        Intent lastIntent = this.getIntent();
        if (lastIntent != null) {
            lastIntent.putExtra("bundle_reply_info", resp.getReplyItem());
            this.setResult(RESULT_OK, lastIntent);
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code only reaches the superclass call.
        if (resultCode == RESULT_OK && requestCode == CommonConstants.TO_SELECT_PHOTO) {

            picPath = data.getStringExtra("photo_path");
            Logger.i(getTag(), "最终选择的图片=" + picPath);

            //压缩待发送的图片
            picPath = BitmapHelper.compressBitmap(this, picPath, 400, 400, false);

            // picPath now holds the path returned by compressBitmap with bounds 400 by 400, not
            // the path the picker returned.
            File imgFile = new File(picPath);//可以是任何一种图片格式.jpg,.png等
            // The preview block is shown only when a file exists at the returned path. Otherwise
            // it is hidden and picPath is cleared so the reply goes as text only.
            if (imgFile.exists()) {
                rlImage.setVisibility(View.VISIBLE);

                Uri uri = Uri.parse("file://" + picPath);
                // The preview is decoded at up to 400 by 400 and rotated from the image's
                // orientation data.
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(400, 400))
                        .setAutoRotateEnabled(true)
                        .build();
                // Passing the old controller lets Fresco reuse it when a new picture replaces the
                // preview.
                DraweeController mController = Fresco.newDraweeControllerBuilder()
                        .setOldController(ivImage.getController())
                        .setImageRequest(imageRequest)
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                                // Skips a missing result or a zero height, which would otherwise
                                // divide by zero below.
                                if (imageInfo == null || imageInfo.getHeight() == 0) {
                                    return;
                                }

                                // Example: an image 800 wide and 400 high gives 2.0, so the view
                                // is laid out twice as wide as it is tall.
                                ivImage.setAspectRatio(1.0f * imageInfo.getWidth() / imageInfo.getHeight());
                            }
                        }).build();
                ivImage.setController(mController);
            } else {
                Logger.e(getTag(), "Image not exits.");
                // Clearing picPath here keeps sendOut from attempting an upload of a missing file.
                picPath = "";
                ivImage.setImageURI((Uri) null);
                rlImage.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected String getTag() {
        // The simple class name serves as the log tag used in onActivityResult.
        return this.getClass().getSimpleName();
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_theme_reply;
    }

    @Override
    public boolean hasToolbar() {
        // No toolbar is used; the back button style above is the dark variant.
        return false;
    }

}
