/*
 * A loading dialog that shows a progress bar with a message, then can switch to a success or
 * failure icon. It closes itself after a delay on the main thread and then runs an optional
 * callback. show and createDialog build instances with message and cancel options. showResultThen
 * posts the delayed dismissal to a shared handler, and onDetachedFromWindow clears that handler.
 */
package com.brivono.moji.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivono.moji.R;

/**
 * 主要用于加载数据时显示loading动画
 */
public class LoadingDialog extends Dialog {

    private LayoutInflater inflater;
    private WindowManager.LayoutParams layoutParams;
    private TextView messageText;
    private ProgressBar loadingBar;
    private ImageView successIcon;
    private ImageView failIcon;
    private Context context;
    /**
     * Runs delayed dismissals on the main thread; anything pending is removed in
     * onDetachedFromWindow.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public LoadingDialog(Context context) {
        super(context, R.style.confirm_dialog);
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.widget_loadingdialog, null);

        messageText = v.findViewById(R.id.loading_text);
        loadingBar = v.findViewById(R.id.loading_bar);
        successIcon = v.findViewById(R.id.img_success);
        failIcon = v.findViewById(R.id.img_fail);

        setContentView(v);
        // Kept after setContentView so applyAttributes can push edited values back to the window.
        layoutParams = getWindow().getAttributes();
    }

    /**
     * 获得一个显示Loading的对话框实例化对象。如果想要自行控制LoadingDialog的设置，请不要使用show()方法来
     * 生成实例，而是使用{@link #createDialog}方法来创建实例对象，并传让自定义参数来实例化。
     *
     * @param context 上下文环境
     * @param msg     显示的提示内容
     *
     * @return 对话框
     */
    public static LoadingDialog show(Context context, String msg) {
        // Both cancel options are on, and the dialog is displayed.
        LoadingDialog loadingDialog = createDialog(context, msg, true, true);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * 获得一个显示Loading的对话框实例化对象。
     *
     * @param context            上下文环境，如果是Activity中使用，请务必传递this参数进来。
     * @param msg                显示的提示内容。
     * @param cancelable         是否响应返回事件
     * @param touchOutsideCancel 是否响应点击外部事件
     *
     * @return 对话框
     */
    public static LoadingDialog createDialog(Context context, String msg, boolean cancelable,
                                             boolean touchOutsideCancel) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        // isEmpty also treats the text "null" as empty, so such a message leaves the text view as
        // the layout set it.
        if (!isEmpty(msg)) {
            loadingDialog.setMessage(msg);
        }
        loadingDialog.setCanceledOnTouchOutside(touchOutsideCancel);
        loadingDialog.setCancelable(cancelable);
        return loadingDialog;
    }

    /**
     * 启用设置好的属性
     */
    public void applyAttributes(boolean isEnable) {
        if (isEnable) {
            this.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * 设置消息内容，你可以在你认为合适的时机显示消息框
     *
     * @param msg 消息内容
     */
    public void setMessage(String msg) {
        // The view is made visible even for an empty msg; it then keeps its previous text.
        messageText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(msg)) {
            messageText.setText(msg);
        }
    }

    /**
     * 设置消息内容，你可以在你认为合适的时机显示消息框
     * @param resId 消息内容的字符串资源id
     */
    public void setMessageResId(int resId) {
        if (messageText.getVisibility() != View.VISIBLE) {
            messageText.setVisibility(View.VISIBLE);
        }
        messageText.setText(resId);
    }

    public void showLoading(String msg) {
        setMessage(msg);
        loadingBar.setVisibility(View.VISIBLE);
        successIcon.setVisibility(View.GONE);
        failIcon.setVisibility(View.GONE);
    }

    public void showResult(boolean isSucc, String msg, int duration) {
        showResultThen(isSucc, msg, duration, null);
    }

    public void showResultThen(boolean isSucc, String msg,
                               int duration, final DismissCallback callback) {
        try {
            // A duration of 0 or less dismisses at once. The posted task then runs almost
            // immediately, finds the dialog hidden, and only calls the callback.
            if (duration <= 0 && this.isShowing()) {
                this.dismiss();
            }
            this.loadingBar.setVisibility(View.GONE);
            successIcon.setVisibility(isSucc ? View.VISIBLE : View.GONE);
            failIcon.setVisibility(isSucc ? View.GONE : View.VISIBLE);
            setMessage(msg);
            // Example: duration 1500 shows the icon for 1.5 s, then dismisses and invokes the
            // callback.
            handler.postDelayed(() -> this.dismissThen(callback), duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissThen(final DismissCallback callback) {
        if (this.isShowing()) {
            this.dismiss();
        }
        if (callback != null) {
            callback.onDismiss();
        }
    }

    /**
     * 判断一个对象是否为null或空的
     *
     * @param object 要判断的对象
     *
     * @return true空 | false非空
     */
    public static boolean isEmpty(Object object) {
        // Compares the toString text. isEmpty("null") is true, while isEmpty(" ") is false.
        return object == null || "".equals(object.toString()) || "null".equals(object.toString());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears every pending dismissal. If the dialog is detached before the delay ends, its
        // callback never runs.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Called after the delayed dismissal started by showResultThen.
     */
    public interface DismissCallback {
        void onDismiss();
    }
}
