/*
 * Fetches one thumbnail for an ImageView on a background thread. doInBackground reads the image
 * from a local path when the file exists; otherwise it downloads to that path first, then decodes
 * a scaled bitmap. onPostExecute runs on the UI thread, sets the bitmap if one was produced and
 * hides the progress bar either way.
 */
package com.dorrero.FangMengTong.Main.Estate.Task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorrero.FangMengTong.Image.ImageUtil;
import com.dorrero.FangMengTong.Util.FileUtil;

import java.io.File;

public class LoadIconTask extends AsyncTask<String, Void, Bitmap> {
    private String mImageUrl;
    private FileUtil fileUtil;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private int mImageViewWidth;

    public LoadIconTask(Context mContext, String imageUrl, ImageView imageView, ProgressBar progressBar) {
        mImageView = imageView;
        mImageUrl = imageUrl;
        fileUtil = new FileUtil(mContext);
        mProgressBar = progressBar;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadImage(mImageUrl);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            addImage(result);
        }

        if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }


    //加载图片
    private Bitmap loadImage(final String imageUrl) {
        String imagPath = fileUtil.getImageLocalPath(imageUrl);
        File file = new File(imagPath);
        // Starts true so an already cached file is decoded without a download. It becomes false
        // only when downloadImage reports failure; null is then returned and the view keeps its
        // placeholder.
        boolean isDownLoadSuccess = true;
        if (!file.exists()) {
            isDownLoadSuccess = fileUtil.downloadImage(imageUrl, imagPath);
        }
        Bitmap bitmap = null;
        if (imageUrl != null && isDownLoadSuccess) {
            bitmap = ImageUtil.createScaleBitmap(file.getPath(), mImageViewWidth);
        }
        return bitmap;
    }

    //给视图设置图片
    private void addImage(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }
}
