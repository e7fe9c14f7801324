/*
 * Shows one matched house for a customer. It deserializes a CustomerHouse from the "house" intent
 * extra, fills in the customer name, phone and house name, and builds a URL. The URL is the
 * configured QR prefix parameter followed by the house id, the current user id, the customer phone
 * and the info id. createImage encodes that text as a 200 dp square QR code on a separate thread
 * and posts the bitmap to the ImageView on the UI thread.
 */
package com.dorrero.FangMengTong.Main.Customer;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrero.FangMengTong.Domain.CustomerHouse;
import com.dorrero.FangMengTong.Enums.Param;
import com.dorrero.FangMengTong.FmtApplication;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.DisplayUtil;
import com.dorrero.FangMengTong.Util.FmtLog;
import com.dorrero.FangMengTong.Util.JsonUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mitenia.framework.IDLActivity;

import java.util.Hashtable;

/**
 * 客户的被匹配房源详情页面
 */
public class CustomerHouseDetailActivity extends IDLActivity {

    private TextView customerName;
    private TextView customerPhone;
    private TextView houseName;
    private ImageView customerHouseQrcode;

    @Override
    protected int getLayoutResId() {
        return R.layout.customer_fragment_house_detail;
    }

    @Override
    protected void postOnCreate() {
        customerName = (TextView) findViewById(R.id.customerName);
        customerPhone = (TextView) findViewById(R.id.customerPhone);
        houseName = (TextView) findViewById(R.id.houseName);
        customerHouseQrcode = (ImageView) findViewById(R.id.customerHouseQrcode);

        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The launching intent must carry a "house" JSON string extra.
        String houseJson = getIntent().getExtras().getString("house");
        CustomerHouse house = JsonUtil.deSerialize(houseJson, CustomerHouse.class);
        loadCustomerHouseDetail(house);
    }

    @Override
    protected void preOnCreate() {
        hideTitlebar();
    }

    private void loadCustomerHouseDetail(CustomerHouse house) {
        customerName.setText(house.getCustomerName());
        customerPhone.setText(house.getCustomerPhone());
        houseName.setText(house.getHouseName());

        // Both sides use the same dp value, so the code is square; at a density of 3.0 this gives
        // 600×600 pixels.
        int width = DisplayUtil.dip2px(CustomerHouseDetailActivity.this, 200f);
        int height = DisplayUtil.dip2px(CustomerHouseDetailActivity.this, 200f);
        StringBuffer text = new StringBuffer();
        text.append(FmtApplication.getInstance().getParam(Param.QRURLPREFIX.getCode()));
        text.append("?houseId=").append(house.getHousesId()).append("&agentid=");
        // Needs a logged-in current user; the agent id is that user's id.
        text.append(Session.getInstance().getCurrentUser().getUserId()).append("&custPhone=").append(house.getCustomerPhone());
        text.append("&infoid=").append(house.getInfoId());

        createImage(customerHouseQrcode, text.toString(), width, height);
    }

    private void createImage(final ImageView view, final String text, final int width, final int height) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                // A new plain thread runs the encoding and the pixel loop, and only the final
                // setImageBitmap is posted to the UI thread.
                try {
                    // 需要引入core包
                    QRCodeWriter writer = new QRCodeWriter();

                    int QR_WIDTH = width;
                    int QR_HEIGHT = height;
                    // Empty text returns without touching the view. The text built here always
                    // contains "?houseId=", so it is never empty.
                    if (text == null || "".equals(text) || text.length() < 1) {
                        return;
                    }

                    // 把输入的文本转换为二维码
                    Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                    // The UTF-8 character-set hint makes non-ASCII characters in the text, such as
                    // a name, encode as UTF-8 bytes.
                    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                    BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

                    // Pixels are stored row by row, at index y*width+x: with width 600, the pixel
                    // at (3, 2) is entry 1203.
                    int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
                    for (int y = 0; y < QR_HEIGHT; y++) {
                        for (int x = 0; x < QR_WIDTH; x++) {
                            if (martix.get(x, y)) {
                                // Set modules become opaque black and clear ones opaque white, in
                                // ARGB form.
                                pixels[y * QR_WIDTH + x] = 0xff000000;
                            } else {
                                pixels[y * QR_WIDTH + x] = 0xffffffff;
                            }
                        }
                    }

                    Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
                    // The stride equals the width because the pixel array has no padding between
                    // rows.
                    bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
                    final Bitmap unmutBitmap = bitmap;
                    Runnable updateViewRunnable = new Runnable() {
                        public void run() {
                            view.setImageBitmap(unmutBitmap);
                        }
                    };
                    runOnUiThread(updateViewRunnable);
                } catch (WriterException e) {
                    FmtLog.debug("生成二维码错误", e);
                }

            }
        };
        new Thread(runnable).start();
    }

}
