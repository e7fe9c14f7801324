/*
 * showDialog builds a new CustomDialog on each call, sets the subclass's layout, and then sizes
 * and places the window from Configuration before showing it. The order matters: preOnShow runs
 * after the content view exists, so it can look up views, and postOnShow runs once the dialog is
 * showing.
 */
package com.dorrero.FangMengTong.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.mitenia.util.DensityUtil;

/**
 * Base of the app's dialogs: shows a CustomDialog whose content is getLayoutResId(), placed as the
 * Configuration says. Subclasses fill the views in preOnShow and wire the buttons in postOnShow.
 */
public abstract class OperateSelector {

    private Activity context;
    private Configuration configuration;

    public OperateSelector(Activity context, Configuration configuration) {
        this.context = context;
        this.configuration = configuration;
    }

    protected abstract int getLayoutResId();

    protected void preOnShow(CustomDialog dialog) {
    }

    protected void postOnShow(CustomDialog dialog) {
    }

    public Context getContext() {
        return context;
    }

    public void showDialog() {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setContentView(getLayoutResId());
        Window window = dialog.getWindow();
        window.setGravity(configuration.gravity);
        // The margin is in dp. At density 2.0, a margin of 20 becomes 40 px of padding on each
        // side of the decor view.
        int margin = DensityUtil.dip2px(context, configuration.margin);
        window.getDecorView().setPadding(margin, 0, margin, 0);
        // The height always wraps the content; only the width comes from Configuration.
        window.setLayout(configuration.width, WindowManager.LayoutParams.WRAP_CONTENT);
        preOnShow(dialog);
        dialog.show();
        postOnShow(dialog);
    }

    /**
     * Where the dialog sits: gravity (e.g. Gravity.CENTER = 17), the margin in dp kept free on the
     * left and right, and the window width (-1 = MATCH_PARENT).
     */
    public static class Configuration {
        private int gravity;
        private int margin;
        private int width;

        public Configuration(int gravity, int margin, int width) {
            this.gravity = gravity;
            this.margin = margin;
            this.width = width;
        }
    }
}
