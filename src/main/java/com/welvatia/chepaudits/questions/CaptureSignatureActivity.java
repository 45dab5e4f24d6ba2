package com.welvatia.chepaudits.questions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welvatia.chepaudits.database.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Lets the user draw a signature and saves it as a JPEG under the name given in the extra
 * "fileName", in the app's external Pictures directory, where AndroidQuestionSignature.setSignature
 * reads it. Returns RESULT_OK once saved, RESULT_CANCELED on Cancel.
 */
public class CaptureSignatureActivity extends Activity {

	private SignaturePad pad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(makeButton("Save", v -> save()), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(makeButton("Clear", v -> pad.clear()), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(makeButton("Cancel", v -> {
			setResult(RESULT_CANCELED);
			finish();
		}), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		pad = new SignaturePad(this);
		layout.addView(pad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
	}

	private Button makeButton(String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	/**
	 * Writes the drawing as a JPEG and returns RESULT_OK; on a write failure the screen stays open.
	 */
	private void save() {
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getIntent().getStringExtra("fileName"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			pad.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			Logger.errorLog("Saving signature failed", e);
			return;
		}
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * A white area that records the strokes drawn on it.
	 */
	static class SignaturePad extends View {

		private final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		SignaturePad(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else {
				path.lineTo(event.getX(), event.getY());
			}
			invalidate();
			return true;
		}

		void clear() {
			path.reset();
			invalidate();
		}

		/**
		 * The signature on a white background, at the pad's size.
		 */
		Bitmap getBitmap() {
			Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(path, paint);
			return bitmap;
		}
	}
}
