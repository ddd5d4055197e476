/*
 * Shows a QR code built from a string in the launching intent, beside the user's photo, the
 * conference name and a name from the intent, and lets the user save the whole card to the
 * device's image gallery. onCreate reads the extras, starts the asynchronous photo load through
 * DataLoader and encodes the string with ZXing in create2DCode. The save menu item checks the
 * storage permission first below Android 11. Once saving is allowed, either at once or through
 * onRequestPermissionsResult, saveClick draws the card layout into a bitmap and inserts it into
 * MediaStore.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.util.I18nUtil;

public class QrCodeActivity extends BaseActivity {

    public static final String LOG_PREFIX_CONFPAL = "QrCodeActivity";

    /**
     * Holds the bitmap from create2DCode; stays null when the code extra is missing or encoding
     * throws.
     */
    private Bitmap myQrcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.initialize(savedInstanceState, R.layout.qr_code, -1);

        if (actionBar != null) {
            actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_QRCode));
        }

        String mqrCodeStr = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.code");
        String userName = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.name");
        // Without a code string the screen stops here, so the photo, both name labels and the QR
        // image are never filled in.
        if (mqrCodeStr == null) {
            return;
        }

        final ImageView iv = findViewById(R.id.qrcodeIconIV);

        // The photo URL carries the inherited user id and conference id. Both callbacks fall back
        // to the unknown drawable, the success callback only when the response is null.
        DataLoader.sGetImage(Constants.URL_PREFIX_FILE_USERPHOTO + user.getId() + "&confid=" + conference.getId(), iv,
                user.getPhoto(), 240,
                300,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response == null) {
                            iv.setImageResource(R.drawable.unknown);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(LOG_PREFIX_CONFPAL, "sGetImage: " + error.getLocalizedMessage());
                        iv.setImageResource(R.drawable.unknown);
                    }
                });

        TextView qrcodeNameTV = (TextView) findViewById(R.id.qrcodeNameTV);
        qrcodeNameTV.setText(conference.getName());
        TextView qrcodeNameTV2 = (TextView) findViewById(R.id.qrcodeNameTV2);
        qrcodeNameTV2.setText(userName);

        ImageView qrcodeIV = findViewById(R.id.qrcodeIV);
        // If encoding throws, qrcodeIV stays empty, myQrcode stays null and the user is told.
        try {
            myQrcode = create2DCode(mqrCodeStr);
            qrcodeIV.setImageBitmap(myQrcode);
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "create2DCode: " + e.getMessage());
            Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_ErrorOccurred), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The OK button sends the same request code as the direct request in onOptionsItemSelected, so
     * both paths end in onRequestPermissionsResult. There is no negative button, so dismissing the
     * dialog requests nothing.
     */
    private void showWriteExternalStoragePermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(
                I18nUtil.getStr(this, R.string.txt_writeExternalStorageText));

        builder.setPositiveButton(I18nUtil.getStr(this, R.string.btn_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(QrCodeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        });

        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // An empty grantResults array means the request was interrupted, and it is treated
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveClick();
                } else {
                    String str = I18nUtil.getStr(this, R.string.txt_writeExternalStorageNotGranted) + ".";
                    Toast.makeText(this, str, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    private void saveClick() {
        RelativeLayout qrcodeRL = findViewById(R.id.qrcodeRL);
        // Renders the card layout at its current on-screen size, so the saved image holds the
        // photo, the names and the QR code exactly as displayed.
        Bitmap bitimg = Bitmap.createBitmap(qrcodeRL.getWidth(), qrcodeRL.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas qrcodeRLCanvas = new Canvas(bitimg);
        qrcodeRL.draw(qrcodeRLCanvas);

        try {
            // insertImage returns null on failure. A null result and a thrown exception both fall
            // through to the failure toast below; only a non-null result returns early.
            String rtn = MediaStore.Images.Media.insertImage(getContentResolver(), bitimg,
                    "myQrcode_" + user.getId() + ".jpg", "My qr code " + user.getId());
            if (rtn != null) {
                Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_SavedCameraRoll), Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "myQrcode", e);
        }

        Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_SaveImageFailed), Toast.LENGTH_SHORT).show();
    }

    /**
     * 用字符串生成二维码
     *
     * @return bitmap
     * @throws WriterException
     */
    protected Bitmap create2DCode(String str) throws WriterException {
        // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(str,
                BarcodeFormat.QR_CODE, getDp(240), getDp(240));
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int width = matrix.getWidth();
        // Width and height are read back from the matrix rather than reused from the requested
        // size, so the pixel array always matches what ZXing produced.
        int height = matrix.getHeight();

        // Row-major layout: module (x, y) goes to index y * width + x, so with width 240 the
        // module at (3, 2) lands at 483.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Set modules become opaque black and all others opaque white, so the image
                    // has no transparent pixels.
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }

            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A stride equal to width copies the row-major array back row by row with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_qr_code_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Close ends the activity. Save either asks for permission or saves at once, and both
        // branches consume the event.
        if (id == R.id.action_close) {
            this.finish();
            return true;
        } else if (id == R.id.action_save) {

            // The storage permission is only needed below Android 11
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

                // The rationale dialog appears only when the system reports that an explanation is
                // due; otherwise permission is requested directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showWriteExternalStoragePermissionRationale();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                // Reached when permission is already granted or the SDK is Android 11 or later.
                saveClick();
            }

            return true;
        }

        // Any other item, such as the home button, is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
