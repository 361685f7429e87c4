/*
 * Dialog whose look is set through a fluent Builder: the setters only record choices, and build()
 * creates the dialog, sets the layout and then applies the recorded flags to its Window. The
 * constructor is private, so dialogs come only from build(). Once built, setText, getView and
 * findView look up views in that layout, getView and findView being the same findViewById lookup.
 */
package com.welmenix.pbpspay.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 自定义布局的对话框
 */
public class CustomDialog extends Dialog {

    private CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The view must exist in the layout and be a TextView; otherwise the call or the cast throws.
     */
    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public View getView(int viewId) {
        return findViewById(viewId);
    }

    public View findView(int viewId) {
        return getView(viewId);
    }

    public static class Builder {
        private final Context context;
        private final int themeResId;
        private int layoutId;
        private boolean cancelable = true;
        private boolean fullWidth;
        private boolean wrapHeight;
        private boolean noTitle;
        private boolean dimmed;
        private boolean transparent;
        /**
         * NO_GRAVITY keeps default placement; centered and setBottomGravity overwrite each other,
         * so the last call wins.
         */
        private int gravity = Gravity.NO_GRAVITY;

        public Builder(Context context) {
            this(context, 0);
        }

        /**
         * A theme of 0 makes Dialog use its default dialog theme.
         */
        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        /**
         * Must be called before build(), which hands this id to setContentView; the unset value 0
         * names no layout.
         */
        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Flag setters only switch a choice on; a Builder cannot turn it off again.
         */
        public Builder setFullWidth() {
            this.fullWidth = true;
            return this;
        }

        public Builder applyHeight() {
            this.wrapHeight = true;
            return this;
        }

        public Builder setNoTitle() {
            this.noTitle = true;
            return this;
        }

        public Builder setDimmed() {
            this.dimmed = true;
            return this;
        }

        /** 透明的窗口背景 */
        public Builder applyStyle() {
            this.transparent = true;
            return this;
        }

        public Builder centered() {
            this.gravity = Gravity.CENTER;
            return this;
        }

        public Builder setBottomGravity() {
            this.gravity = Gravity.BOTTOM;
            return this;
        }

        public CustomDialog build() {
            CustomDialog dialog = new CustomDialog(context, themeResId);
            // requestWindowFeature must come before setContentView, which is why the title flag is
            // applied first.
            if (noTitle) {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            dialog.setContentView(layoutId);
            dialog.setCancelable(cancelable);
            Window window = dialog.getWindow();
            if (transparent) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            if (dimmed) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            window.setGravity(gravity);
            // Width fills the screen or wraps content; without applyHeight the height already in
            // the window attributes is kept.
            window.setLayout(fullWidth ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT,
                    wrapHeight ? WindowManager.LayoutParams.WRAP_CONTENT : window.getAttributes().height);
            return dialog;
        }
    }
}
