/*
 * Runs the home screen that turns a chosen photo into the bitmap for the sticker screen. The start
 * button checks storage permission, asking for it first when needed, then opens a
 * camera-or-gallery dialog. Both routes leave the photo in the single file mFileTemp, which is
 * passed to CropImage. When the crop result comes back, that same file is decoded and scaled to
 * fit a square of the screen width. The bitmap is stored in AppHelper.orignalbitmap and
 * StickerActivity is opened.
 */
package com.zenrilix.photo.maker.art;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity
{
	String temp_image_name="Pick_camera_image";
	/**
	 * Screen width in pixels, read once in onCreate; getResizedBitmap uses it as the side of the
	 * square the photo is scaled into.
	 */
	private int width;
	File cropped_file_temp;
	/**
	 * Working photo file shared by every step: the gallery copy and the camera capture both land
	 * here, and CropImage receives its path.
	 */
	private File mFileTemp;
	Uri picUri;
	private Dialog dialog;
	Display display;
	public static final int PICK_GALLERY_IMAGE = 1;
	public static final int PICK_CAMERA_IMAGE = 2;
	public static final int CROP_IMAGE = 3;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	public static final int PERMISSION_REQUEST_CODE = 105;
	String save_location;
	ImageView start,mywork,folder,rate_us,rateus,share_img,taptostart;
	View startview;
	Animation objAnimation;
	public static final String TAG="Tag";
	private int height;
	AdView admob_banner_view;
	AdRequest banner_adRequest;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		
		objAnimation=AnimationUtils.loadAnimation(MainActivity.this, R.anim.viewpush);
		display = getWindowManager().getDefaultDisplay();
		height=display.getHeight();
		width=display.getWidth();
		
	// Find must run before Click, because Click attaches listeners to the views Find assigns, and
	// both need setContentView to have run first.
	LoadAd();
	Find();
	Click();
	}//onCreate
	
		
	private void Click()
	{
		start.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				
				startview =v;
				// Without both storage permissions the dialog is not shown here; requestPermission
				// asks, and onRequestPermissionsResult opens the dialog if access is granted.
				if (checkPermission())
				{
					v.startAnimation(objAnimation);
				showCameraGalleryDialog();	
				}
				else
				{
					requestPermission(); // Code for permission
				}
				
				
				
			}
		});
		
		
		folder.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				v.startAnimation(objAnimation);
			Intent nik = new Intent(MainActivity.this, Folder.class);
			startActivity(nik);	
				
			}
		});
		rate_us.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				v.startAnimation(objAnimation);
				AppClass.RateApp(MainActivity.this);
				
			}
		});

	}


	private void Find()
	{
		start = (ImageView)findViewById(R.id.start);
		folder=(ImageView)findViewById(R.id.folder);
		rate_us=(ImageView)findViewById(R.id.rate_us);
		save_location = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "2131165296";
		final File dir = new File(save_location);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Both branches give the same file, save_location/temp_image_name, which is also the
			// path CameraProcess hands to the camera as its output.
			mFileTemp = new File(dir, temp_image_name);
		} else {
			mFileTemp = new File(dir, temp_image_name);
		}
	}



	private void showCameraGalleryDialog()
	{
		dialog = new Dialog(MainActivity.this, R.style.TransparentBackground);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.camera_gallery_dialog);
		dialog.findViewById(R.id.cameraBtn).setOnClickListener(
				new View.OnClickListener() 
				{

					@Override
					public void onClick(View v) {
						v.startAnimation(objAnimation);
						dialog.dismiss();
						CameraProcess();
					}
				});

		dialog.findViewById(R.id.galleryBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						v.startAnimation(objAnimation);
						dialog.dismiss();
						Intent localIntent = new Intent(
								Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						localIntent.setType("image/*");
						startActivityForResult(localIntent, PICK_GALLERY_IMAGE);
					}
				});
		dialog.show();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) 
		{
		case PICK_GALLERY_IMAGE:
			try {
				// data.getData() is the picked image's content URI; any failure, including a null
				// intent, is caught and shown as a toast.
				InputStream inputStream = getContentResolver().openInputStream(data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				startCropImage();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Sorry! Failed to load image", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		// REQUEST_CODE_TAKE_PICTURE equals PICK_CAMERA_IMAGE (both 2), so this case receives the
		// capture started in CameraProcess.
		case REQUEST_CODE_TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				FileInputStream fis = null;
				try {
					// mFileTemp is the camera's output file, and is set again if this screen was
					// recreated while the camera app was open.
					fis = new FileInputStream(mFileTemp);
				} catch (FileNotFoundException e2) {
					e2.printStackTrace();
				}
				BufferedInputStream bis = new BufferedInputStream(fis);

				BitmapFactory.decodeStream(bis);
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				startCropImage();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),
						"User cancelled image capture", Toast.LENGTH_SHORT)
						.show();

			} else {
				Toast.makeText(getApplicationContext(),
						"Sorry! Failed to capture image", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		case CROP_IMAGE:
			// The returned path only gates this branch; the bitmap is decoded from mFileTemp, the
			// file whose path startCropImage sent.
			String path = data.getStringExtra("image-path");
			if (path != null) 
			{
				// getResizedBitmap returns null on any decoding error, which is reported here
				// instead of opening the sticker screen.
				Bitmap photo=getResizedBitmap(mFileTemp.getPath());
				if (photo == null) {
					Toast.makeText(getApplicationContext(),
							"Sorry! Failed to load image", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				AppHelper.orignalbitmap = photo;
				Intent i = new Intent(MainActivity.this,StickerActivity.class);
				startActivity(i);
			} 
			break;

		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1, writing only the bytes each read filled;
	 * neither stream is closed here, so the caller must close both.
	 */
	public static void copyStream(InputStream inputStream,
			OutputStream fileOutputStream) throws IOException {

		byte[] arrayOfByte = new byte[1024];
		while (true) {
			int i = inputStream.read(arrayOfByte);
			if (i == -1)
				break;
			fileOutputStream.write(arrayOfByte, 0, i);
		}
	}

	protected void CameraProcess()
	{
		try
		{
			final File file=new File( save_location+"/"+temp_image_name);
			Intent intent =new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			cropped_file_temp= file;
			// With EXTRA_OUTPUT set, the camera writes the full-size image to this file URI, so
			// the result is read from the file rather than the intent.
			picUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,picUri);
			startActivityForResult(intent, PICK_CAMERA_IMAGE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void startCropImage() 
	{
		Intent localIntent = new Intent(MainActivity.this,CropImage.class);
		localIntent.putExtra("image-path", mFileTemp.getPath());
		localIntent.putExtra("scale", true);
		// Equal aspectX and aspectY extras, 6 and 6, give a 1:1 ratio.
		localIntent.putExtra("aspectX", 6);
		localIntent.putExtra("aspectY", 6);
		startActivityForResult(localIntent, CROP_IMAGE);
	}
	
	/**
	 * Decodes the image in two passes so a large photo is never decoded at full size, then scales
	 * it to fit a width-by-width square. The empty catch makes any failure return null.
	 */
	private Bitmap getResizedBitmap(String imgPath)
	{
		Bitmap uriBitmap=null;
	    int IMAGE_MAX_SIZE=width;
	    InputStream in=null;
	    
	    try 
	    {
	        in = new FileInputStream(imgPath);
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        // First pass reads only the dimensions into o.outWidth and o.outHeight without
	        // allocating pixels; the stream is reopened afterwards because this read consumed it.
	        o.inJustDecodeBounds = true;
	        BitmapFactory.decodeStream(in, null, o);
	        in.close();
	         
	        int width1=o.outWidth;
	        int height1=o.outHeight;
	        
	        in = new FileInputStream(imgPath);
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        
	        // With a 720 px screen and a 3000x2000 photo, max(3000/720, 2000/720) = max(4, 2) = 4,
	        // giving a 750x500 rough bitmap. A photo smaller than the screen gives 0, which the
	        // decoder treats as 1.
	        o2.inSampleSize = Math.max(width1/IMAGE_MAX_SIZE, height1/IMAGE_MAX_SIZE);                       
	        Bitmap roughBitmap = BitmapFactory.decodeStream(in, null, o2);
	        in.close();
	        
	        Matrix m = new Matrix();
	        RectF inRect = new RectF(0, 0, roughBitmap.getWidth(), roughBitmap.getHeight());
	        RectF outRect = new RectF(0, 0, IMAGE_MAX_SIZE, IMAGE_MAX_SIZE);
	        // CENTER keeps the aspect ratio by using the smaller ratio: 750x500 into 720x720 gives
	        // min(0.96, 1.44) = 0.96, so 720x480. Smaller images are scaled up the same way.
	        m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
	        
	        float[] values = new float[9];
	        m.getValues(values);
	        
	        // values[0] and values[4] are the matrix's x and y scale, applied to the rough size;
	        // the translation entries are not used.
	        uriBitmap = Bitmap.createScaledBitmap(roughBitmap, (int) (roughBitmap.getWidth() * values[0]), (int) (roughBitmap.getHeight() * values[4]), true);
	           } catch (Exception e) 
	           {
	        }
	    return uriBitmap;
	}
	
	private void LoadAd() 
	{
		admob_banner_view = (AdView) findViewById(R.id.banner_ad);
		banner_adRequest = new AdRequest.Builder().build();
		admob_banner_view.loadAd(banner_adRequest);
	}
	
	
	
	private boolean checkPermission() 
	{
		// Read and write access to external storage are checked and requested before the picker
		// dialog opens, as the photo is written to a folder there.
		int result = ContextCompat.checkSelfPermission(MainActivity.this, READ_EXTERNAL_STORAGE);
		int write = ContextCompat.checkSelfPermission(MainActivity.this, WRITE_EXTERNAL_STORAGE);
		
		if(result == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private void requestPermission()
	{
		ActivityCompat.requestPermissions(MainActivity.this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode)
		{
		case PERMISSION_REQUEST_CODE:
			if(grantResults.length > 0)
			{
				// Only the first result, the read permission, is checked; on a denial the screen
				// stays as it was.
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// The photo folder could not be made in Find without write access.
					new File(save_location).mkdirs();
					//Show the dialog
					startview.startAnimation(objAnimation);
					showCameraGalleryDialog();
				}
			}
			break;
		}
	}
	

}// Activity
