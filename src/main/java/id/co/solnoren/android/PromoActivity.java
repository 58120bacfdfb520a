/*
 * Downloads a numbered series of promo images in the background and lets the user swipe through
 * them horizontally. The task requests promo_0.jpg, promo_1.jpg and so on from the first
 * configured server, tries the second server when the first fails, and stops at the first index
 * neither server returns with HTTP 200. Work on the views is handed to onProgressUpdate as an
 * integer code: 10 starts the loading animation, 20 adds an image view, 25 moves that view to x =
 * width, and 30 wires up swiping. Swiping keeps three views (left, center, right). Their x offsets
 * live in the task's fields; a drag moves them directly, and a release or fling animates them with
 * a CountDownTimer, after which the three shift by one image.
 */
package id.co.solnoren.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.co.solnoren.android.library.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PromoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_promo);
		super.onCreate(savedInstanceState);
		
		final AsyncTask<Void, Object, Void> asyncTask = new AsyncTask<Void, Object, Void>() {
			ArrayList<ImageView> arrayListImageView;
			ImageView imageView1;
			Animation animationLoading;
			RelativeLayout relativeLayout2;
			// imageViewIndex is the list index of the centered image. imageViewSize counts the
			// downloaded images and is also the next index to request.
			int imageViewIndex = 0, imageViewSize = 0;
			// Offsets during the current touch, relative to rest positions of -width, 0 and width.
			// ACTION_DOWN resets them, and each move adds to them.
			float previousCenterX, previousLeftX, previousRightX;
			ImageView imageViewLeft = null, imageViewCenter = null, imageViewRight = null;
			
			@Override
			protected Void doInBackground(Void... param) {
				imageView1 = (ImageView)findViewById(R.id.imageView1);
				animationLoading = AnimationUtils.loadAnimation(PromoActivity.this, R.anim.loading);
				publishProgress(10);
								
				relativeLayout2 = (RelativeLayout)findViewById(R.id.relativeLayout2);
				
				Context context = getApplicationContext();
				String server1 = context.getString(R.string.configuration_server_1);
				String server2 = context.getString(R.string.configuration_server_2);
				arrayListImageView = new ArrayList<ImageView>();
				while (true) {
					InputStream source = null;
					try {
						HttpURLConnection httpURLConnection = (HttpURLConnection)new URL("http://" + server1 + "/promo/promo_" + imageViewSize + ".jpg").openConnection();
						// Only the connect step is limited, to 2000 ms per server and index.
						httpURLConnection.setConnectTimeout(2000);
						if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							source = httpURLConnection.getInputStream();
						}
					}
					catch (IOException exception) {
					
					}
					
					if (source == null) {
						try {
							HttpURLConnection httpURLConnection = (HttpURLConnection)new URL("http://" + server2 + "/promo/promo_" + imageViewSize + ".jpg").openConnection();
							httpURLConnection.setConnectTimeout(2000);
							if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
								source = httpURLConnection.getInputStream();
							}
						}
						catch (IOException exception) {
						
						}
					}
					
					// The series ends at the first index that neither server provides, so any
					// later-numbered images are never fetched.
					if (source == null) {
						break;
					}
					else {
						Drawable drawable = Drawable.createFromStream(source, "");
						
						ImageView imageView = new ImageView(context);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						imageView.setImageDrawable(drawable);
						// The first image starts as the center and the second as the right
						// neighbor; later images stay in the list until a swipe brings them in.
						switch (imageViewSize) {
							case 0:
								imageViewCenter = imageView;
								break;
							
							case 1:
								imageViewRight = imageView;
								break;
						}
						arrayListImageView.add(imageView);
						publishProgress(20, imageView);
						
						// Every image after the first is placed at x = width, right of the visible
						// one.
						if (imageViewSize > 0) {
							publishProgress(25, imageView);
						}
						imageViewSize++;
					}
				}
				
				// Code 30 is published after the loop ends, so the swipe setup sees the final
				// imageViewSize.
				publishProgress(30);
				
				final TextView textView3 = (TextView)findViewById(R.id.textView3);
				ImageView imageView3a = (ImageView)findViewById(R.id.imageView3a);
				imageView3a.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						PromoActivity.this.startActivity(HomeActivity.class);
					}
				});
				Animation scaleAnimation = AnimationUtils.loadAnimation(PromoActivity.this, R.anim.scale_in_out);
				imageView3a.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
							textView3.startAnimation(scaleAnimation);
						}
						
						return false;
					}
				});
				
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Object... value) {
				switch ((Integer)value[0]) {
					case 10:
						imageView1.startAnimation(animationLoading);
						break;
					
					case 20:
						ImageView imageView = (ImageView)value[1];
						relativeLayout2.addView(imageView);
						break;
					
					case 25:
						((ImageView)value[1]).setX(width);
						break;
					
					case 30:
						// Swiping is wired up only when there are at least two images.
						if (imageViewSize > 1) {
							ImageView imageView2 = (ImageView)findViewById(R.id.imageView2);
							imageView2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									
								}
							});
							
							// Moves all three views by delta over duration milliseconds from their
							// start positions, asking for a tick every 1 ms.
							class CountDownTimer extends android.os.CountDownTimer {
								float leftX, centerX, rightX, delta, duration;
								
								public CountDownTimer(float _leftX, float _centerX, float _rightX, float _delta, float _duration) {
									super((long)_duration, 1);
								
									leftX = _leftX;
									centerX = _centerX;
									rightX = _rightX;
									delta = _delta;
									duration = _duration;
								}
								
								/**
								 * Sets exact end positions, since ticks may stop short of them. If
								 * the center ended more than half a width to the left, the views
								 * shift forward: center becomes left, right becomes center, and
								 * the next list entry (or null at the end) becomes right. Moving
								 * more than half a width to the right mirrors this.
								 */
								public void onFinish() {
									if (imageViewLeft != null) {
										imageViewLeft.setX(leftX + delta);
									}
									imageViewCenter.setX(centerX + delta);
									if (imageViewRight != null) {
										imageViewRight.setX(rightX + delta);
									}
									
									if (centerX + delta < -width / 2) {
										imageViewLeft = imageViewCenter;
										
										imageViewCenter = imageViewRight;
										
										imageViewIndex++;
										if (imageViewSize > imageViewIndex + 1) {
											imageViewRight = arrayListImageView.get(imageViewIndex + 1);
										}
										else {
											imageViewRight = null;
										}
									}
									else if (centerX + delta > width / 2) {
										imageViewRight = imageViewCenter;
										
										imageViewCenter = imageViewLeft;
										
										imageViewIndex--;
										if (imageViewIndex > 0) {
											imageViewLeft = arrayListImageView.get(imageViewIndex - 1);
										}
										else {
											imageViewLeft = null;
										}
									}
								}
								
								public void onTick(long millisUntilFinished) {
									// Here t = elapsed / duration, and difference = t - 1, so
									// actualDelta = delta * (1 - (1 - t)^4), which starts fast and
									// slows down. At t = 0.5 it has covered 1 - 0.0625 = 93.75
									// percent of delta.
									float difference = (duration - millisUntilFinished) / duration - 1;
									float actualDelta = -delta * (difference * difference * difference * difference - 1);
									if (imageViewLeft != null) {
										imageViewLeft.setX(leftX + actualDelta);
									}
									imageViewCenter.setX(centerX + actualDelta);
									if (imageViewRight != null) {
										imageViewRight.setX(rightX + actualDelta);
									}
								}
							}
							
							
							ImageView.OnTouchListener onTouchListener = new ImageView.OnTouchListener() {
								float previousEventX;
								final GestureDetector gestureDetector = new GestureDetector(PromoActivity.this, new GestureDetector.SimpleOnGestureListener() {
									@Override
									public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
										float deltaX;
										// A fling counts only when the horizontal speed exceeds
										// width. It then targets a full width left or right of the
										// current center offset.
										if (velocityX > width || velocityX < -width) {
											if (velocityX > width) {
												deltaX = width - previousCenterX;
											}
											else if (velocityX < -width) {
												deltaX = -width - previousCenterX;
											}
											else {
												deltaX = 0;
											}
											
											// Refuses to fling right past the first image or left
											// past the last.
											if ((imageViewIndex == 0 && previousCenterX + deltaX > 0) || (imageViewIndex + 1 == imageViewSize && previousCenterX + deltaX < 0)) {
												return false;
											}
											
											float leftX = previousLeftX;
											float centerX = previousCenterX;
											float rightX = previousRightX;
											// duration = |deltaX^2 / velocityX|. Example: deltaX
											// 800 and velocity 4000 give 160 ms, so faster flings
											// finish sooner.
											float duration = Math.abs(Math.round(deltaX / velocityX * deltaX));
											(new CountDownTimer(leftX, centerX, rightX, deltaX, duration)).start();
											
											return true;
										}
										else {
											return false;
										}
									}
								});
								
								@Override
								public boolean onTouch(View view, MotionEvent motionEvent) {
									// The gesture detector sees every event first; its result
									// decides on ACTION_UP whether a fling already started the
									// animation.
									boolean result = gestureDetector.onTouchEvent(motionEvent);
									
									switch (motionEvent.getAction()) {
										// Each new touch assumes the views rest at -width, 0 and
										// width.
										case MotionEvent.ACTION_DOWN:
											previousEventX = motionEvent.getX();
											previousLeftX = -width;
											previousCenterX = 0;
											previousRightX = width;
											break;
										
										case MotionEvent.ACTION_UP:
											// Without a fling, the views snap to the nearer rest
											// position. Example: with width 800 and the center at
											// -500, -500 < -400, so deltaX = -800 + 500 = -300,
											// animated over 150 ms.
											if (!result) {
												float deltaX;
												if (previousCenterX < -width / 2) {
													deltaX = -width - previousCenterX;
												}
												else if (previousCenterX > width / 2) {
													deltaX = width - previousCenterX;
												}
												else {
													deltaX = -previousCenterX;
												}
												
												float leftX = previousLeftX;
												float centerX = previousCenterX;
												float rightX = previousRightX;
												float duration = Math.abs(Math.round(deltaX / 2));
												(new CountDownTimer(leftX, centerX, rightX, deltaX, duration)).start();
											}
											break;
										
										case MotionEvent.ACTION_MOVE:
											float eventX = motionEvent.getX();
											float deltaX = eventX - previousEventX;
											// A move that would drag the first image right or the
											// last image left is swallowed without moving
											// anything.
											if ((imageViewIndex == 0 && previousCenterX + deltaX > 0) || (imageViewIndex + 1 == imageViewSize && previousCenterX + deltaX < 0)) {
												return true;
											}
											
											if (imageViewLeft != null) {
												previousLeftX += deltaX;
												imageViewLeft.setX(previousLeftX);
											}
											
											previousCenterX += deltaX;
											imageViewCenter.setX(previousCenterX);
											
											if (imageViewRight != null) {
												previousRightX += deltaX;
												imageViewRight.setX(previousRightX);
											}
											
											previousEventX = eventX;
											break;
									}

									// Returning true keeps the rest of the gesture coming to this
									// listener.
									return true;
								}
							};
							imageView2.setOnTouchListener(onTouchListener);
						}
						break;
				}
								
				super.onProgressUpdate(value);
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// Runs once doInBackground has returned; it stops the loading animation and takes
				// its view out of the layout.
				animationLoading.cancel();
				imageView1.clearAnimation();
				
				((RelativeLayout)findViewById(R.id.relativeLayout1)).removeView(imageView1);
				
				super.onPostExecute(result);
			}
		};
		// On the thread-pool executor, the downloads run alongside other AsyncTasks instead of
		// queuing behind them.
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
	}
	
	protected void load() {
		
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up events of the back key return false instead of reaching the default
		// handling; only the up event opens HomeActivity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				startActivity(HomeActivity.class);
			}
			
			return false;
		}
		
		return super.dispatchKeyEvent(event);
	}
}
