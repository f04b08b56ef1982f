package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the image library's view: shows its controller's image, a resource id directly, a
 * URI through the framework, and an http(s) URI fetched off the main thread.
 */
public class SimpleDraweeView extends ImageView {
	private DraweeController controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DraweeController getController() {
		return controller;
	}

	public void setController(final DraweeController controller) {
		this.controller = controller;
		// A null controller throws here; Fresco accepts null to clear the view.
		final ImageRequest request = controller.imageRequest;
		if (request.uri == null) {
			setImageResource(request.resId);
		} else if (!request.uri.toString().startsWith("http")) {
			setImageURI(request.uri);
		} else {
			// Each http image gets a new thread with no cache, unlike Fresco's pipeline.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try (InputStream in = new URL(request.uri.toString()).openStream()) {
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						post(new Runnable() {
							@Override
							public void run() {
								if (SimpleDraweeView.this.controller == controller) {
									setImageBitmap(bitmap);
								}
							}
						});
					} catch (Exception ex) {
						Log.w("SimpleDraweeView", "image not loaded: " + request.uri, ex);
					}
				}
			}).start();
		}
	}
}
