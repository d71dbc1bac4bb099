/*
 * Draws a QR code for the string passed in the intent, together with the user's photo, the
 * conference name and a passed name, and can save the code image to the device's media store.
 * onCreate builds the screen only when the code extra is present. create2DCode renders the code
 * into myQrcode, which saveClick later writes out.
 */
package com.solnovik.confpal.c.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.util.I18nUtil;

public class QrCodeActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "QrCodeActivity";

    /**
     * Null when create2DCode threw or no code was passed.
     */
    private Bitmap myQrcode;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState,R.layout.qr_code, -1);

        titleView.setText(I18nUtil.getStr(this, R.string.txt_QRCode));

        String code = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.code");
        String name = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.name");

        // Without a code extra, the screen gets no buttons, photo, names or QR image.
        if (code != null) {
            enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(this, R.string.txt_Save),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveClick();
                        }
                    });
            enableHeaderLeftButton(R.drawable.btn_signin, -1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QrCodeActivity.this.finish();
                }
            });
            headerLeftButton.setText(I18nUtil.getStr(this, R.string.btn_close));

            ImageView ivIcon = (ImageView) findViewById(R.id.qrcodeIconIV);
            Object[] localParams = {user, ivIcon};
            new SetUserPhotoBitmap().execute(localParams);
            TextView tvName1 = (TextView) findViewById(R.id.qrcodeNameTV);
            tvName1.setText(conference.getName());

            TextView tvName2 = (TextView) findViewById(R.id.qrcodeNameTV2);
            tvName2.setText(name);

            ImageView ivQrcode = (ImageView) findViewById(R.id.qrcodeIV);

            // If encoding fails, the image view stays empty and myQrcode stays null.
            try {
                myQrcode = create2DCode(code);
                ivQrcode.setImageBitmap(myQrcode);
            } catch (Exception e) {}
        }

    }

    /**
     * insertImage returns the new image's URI string, or null when the insert fails; a null result
     * or any exception ends in the failure toast. The title includes the user's id.
     */
    private void saveClick() {

        try {
            String url = MediaStore.Images.Media.insertImage(
                    getContentResolver(), myQrcode, "myQrcode_" + user.getId() + ".jpg",
                    "My qr code " + user.getId());

            if (url != null) {
                Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_SavedCameraRoll),
                        Toast.LENGTH_LONG).show();
                return;
            }

        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "myQrcode", e);
        }

        Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_SaveImageFailed), Toast.LENGTH_SHORT)
                .show();

    }

    protected Bitmap create2DCode(String str) throws WriterException {

        // Asks for a 240 dp square, but the loop uses the width and height the returned matrix
        // reports.
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, getDp(240),
                getDp(240));

        int width = matrix.getWidth();

        int height = matrix.getHeight();

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Set modules become opaque black and the rest opaque white, in row-major order;
                // with width 240, pixel (3, 2) lands at index 483.
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }
            }

        }
        // ARGB_8888 keeps the full 0xAARRGGBB values written above.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
