/*
 * Shows a two-dimensional code image for the order code passed in the "orderCode" intent extra,
 * built once in onCreate by U591CodeDeCode.Create2DCode.
 */
package com.evsaria.u.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.evsaria.u.R;
import com.evsaria.u.util.U591CodeDeCode;

public class Create2dDialogActivity extends Activity {

    private ImageView view2dImg;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create2d);
        super.onCreate(savedInstanceState);

        view2dImg = (ImageView) findViewById(R.id.view_2d_img);

        String orderCode = getIntent().getStringExtra("orderCode");
        try {
            Bitmap bitmap = U591CodeDeCode.Create2DCode(orderCode);
            view2dImg.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

}
