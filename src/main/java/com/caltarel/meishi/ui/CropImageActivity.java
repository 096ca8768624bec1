/*
 * Loads an image from the "path" extra, shows it in a fixed-ratio crop view and saves the crop as
 * a JPEG in a temp folder. A blank path finishes the screen at once. The bitmap is turned upright
 * from its EXIF rotation and, for some portrait images, scaled down before display. Save returns
 * the file path under "img" with result 2, while cancel also finishes PicturesActivity if an
 * instance is set.
 */
package com.caltarel.meishi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.edmodo.cropper.CropImageView;
import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.R;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends Activity {

    /**
     * The crop ratio is 1:1 unless the caller passes AspectRatioX and AspectRatioY.
     */
    private int aspectRatioX = DEFAULT_ASPECT_X;
    private int aspectRatioY = DEFAULT_ASPECT_Y;
    private static final int DEFAULT_ASPECT_X = 1;
    private static final int DEFAULT_ASPECT_Y = 1;
    protected WindowManager windowManager;

    public int screenWidth;
    public int screenHeight;
    public int screenDensityDpi;

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_crop_image);
        
        windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        screenDensityDpi = outMetrics.densityDpi;
        
        String path = getIntent().getStringExtra("path");
        if (CommonUtils.isBlank(path)) {
            finish();
        } else {
            aspectRatioX = getIntent().getIntExtra("AspectRatioX",
                    DEFAULT_ASPECT_X);
            aspectRatioY = getIntent().getIntExtra("AspectRatioY",
                    DEFAULT_ASPECT_Y);
            cropImageView = (CropImageView) findViewById(R.id.CropImageView);
            cropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
            cropImageView.setBackgroundColor(Color.BLACK);
            // With the fixed ratio on, the crop box keeps the requested proportions.
            cropImageView.setFixedAspectRatio(true);
            try {
                // Any failure while reading, rotating or scaling is caught and printed, leaving
                // the view without an image while the buttons are still set up.
                int angle = BitmapUtils.readExifRotation(path);
                File file = new File(path);
                Bitmap bitmap = BitmapUtils.decodeFile(file);
                
                bitmap = BitmapUtils.rotateBitmap(angle, bitmap);
                
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                
                // A value of 0 means the caller gave no scale extra.
                int requestW = getIntent().getIntExtra("scaleWidth", 0);
                int requestH = getIntent().getIntExtra("scaleHeight", 0);
                
                // Square and landscape images always get a scale of 1. Portrait images scale both
                // axes by w/h: 1000x2000 gives sy 0.5 and sx (int)500/1000 = 0.5, so 500x1000.
                // Portrait images are scaled when both scale extras are set or when either side is
                // 2000 or more; a 1500x1800 image without extras stays as it is.
                float sx = 1;
                float sy = 1;
                if (w == h) {
                	sx = (float)w / w;
                	sy = (float)h / h;
                } else if (requestW != 0 && requestH != 0) {
                	if (w > h) {
             			sx = (float)w / w;
             			sy = (int)(h * sx) / (float)(h);
             		} else {
             			sy = (float)w / h;
             			sx = (int)(w * sy) / (float)(w);
             		}
                	
                } else {
                	if (w < 2000 && h < 2000) {
                		sx = 1;
                		sy = 1;
                	} else {
	             		if (w > h) {
	             			sx = (float)w / w;
	             			sy = (int)(h * sx) / (float)(h);
	             		} else {
	             			sy = (float)w / h;
	             			sx = (int)(w * sy) / (float)(w);
	             		}
                	}
        		}
                
                Matrix matrix = new Matrix(); 
                matrix.postScale(sx, sy);
                
                // createBitmap applies the matrix to the whole w by h source, with filtering on.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                
                cropImageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            findViewById(R.id.btn_cancel).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Cancel also finishes the PicturesActivity instance, if set, and
                            // clears the static reference so that both screens close together.
                            if (PicturesActivity.instance != null) {
                                PicturesActivity.instance.finish();
                                PicturesActivity.instance = null;
                            }
                            finish();
                        }
                    });
            findViewById(R.id.btn_save).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Temp/img/ is created under externalStorageDir on first save; each
                            // file is named by the current millisecond, with no extension.
                            File file = new File(AppConstants.externalStorageDir
                                    + "Temp/img/");
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            file = new File(file, System.currentTimeMillis()
                                    + "");
                            Bitmap bitmap = cropImageView.getCroppedImage();
                            try {
                                file.createNewFile();
                                FileOutputStream stream = new FileOutputStream(
                                        file);
                                // Quality 100 is the highest JPEG quality; if the file cannot be
                                // created or opened, the handler returns without setting a result.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                        stream);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                            Intent intent = new Intent();
                            intent.putExtra("img", file.getAbsolutePath());
                            setResult(2, intent);
                            // onBackPressed finishes the activity, which delivers result 2 with
                            // the file path to the caller.
                            onBackPressed();
                        }
                    });

        }
    }
}
