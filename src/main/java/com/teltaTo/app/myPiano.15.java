package com.teltaTo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.hardware.SensorEventListener;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint({"DefaultLocale", "ClickableViewAccessibility","InflateParams"})
public class myPiano extends Activity implements SensorEventListener, 
View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    
	public  boolean    err = false;
	private short[]    buffer;            // audio data
	private short[]    buffer1;           // audio data
	private short[]    bufferl;           // audio data
	private short[]    bufferr;           // audio data
	private short[]    buffere;           // audio data
	private short[]    buffern;           // audio data
	private  int       buffersize;        // buffer size
	
	public  String    filename = "";
	public  static Dialog       dl;
	@SuppressLint("StaticFieldLeak")
	public  static RadioButton  mRadio;
	static boolean set_fullscreen;

	private  boolean set_rate;      // audio rate
	private  boolean set_agc;       // audio agc
	
	private class rec extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute(){
			 dl = new Dialog(myPiano.this, R.style.myDialog){
				 @SuppressLint({ "NewApi", "InlinedApi" })
				 @Override
				 public void onStart() {                      
					 super.onStart();
					 getWindow().getAttributes().windowAnimations = R.style.RecordAnimation;
					 requestWindowFeature(Window.FEATURE_NO_TITLE);
					 setContentView(R.layout.progress_dialog);
					 // dl is the static field, assigned before show() so onStart sees this dialog.
					 setback(dl, 2);
					 // Immersive sticky mode needs API 19, hence the version check.
					 if(Build.VERSION.SDK_INT > 18){
						 if(myPiano.set_fullscreen) dl.getWindow().getDecorView().
						 setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					 }
				 }
			 };

			dl.show();
			((ProgressBar)dl.findViewById(R.id.dialog_progress_bar)).
			setProgress(0);
			((TextView)dl.findViewById(R.id.dialog_progress_percent)).
			setText("0%");	    	
		}

		final Handler mHandler = new Handler();         
		
		final Runnable mUpdate = new Runnable() {
			public void run() {
				// Percent is progress over max, so the last read shows 100%; a max of 0 would
				// divide by zero in float and print a non-numeric value.
				int rmax =
				  ((ProgressBar)dl.findViewById(R.id.dialog_progress_bar)).getMax();
				int rct =
				  ((ProgressBar)dl.findViewById(R.id.dialog_progress_bar)).getProgress();
				((TextView)dl.findViewById(R.id.dialog_progress_percent)).
				setText(new StringBuilder(String.valueOf((int)((float)rct / rmax * 100.f))).
						   append("%").toString());	

				// Level meter: four fixed samples of the latest block are summed as absolute
				// values; thresholds 500, 2500, 10000 and 25000 light meter1 to meter4 in turn.
				// buffer1 must hold at least 33 samples or this throws.
				if (Math.abs(buffer1[1]) + Math.abs(buffer1[10])
		 			+ Math.abs(buffer1[21]) + Math.abs(buffer1[32]) > 500) {
					((TextView)dl.findViewById(R.id.dialog_progress_meter1)).setVisibility(View.VISIBLE);
				} else {
					((TextView)dl.findViewById(R.id.dialog_progress_meter1)).setVisibility(View.INVISIBLE);
				}

				if (Math.abs(buffer1[1]) + Math.abs(buffer1[10])
		 			+ Math.abs(buffer1[21]) + Math.abs(buffer1[32]) > 2500) {
					((TextView)dl.findViewById(R.id.dialog_progress_meter2)).setVisibility(View.VISIBLE);
				} else {
					((TextView)dl.findViewById(R.id.dialog_progress_meter2)).setVisibility(View.INVISIBLE);
				}

				if (Math.abs(buffer1[1]) + Math.abs(buffer1[10])
		 			+ Math.abs(buffer1[21]) + Math.abs(buffer1[32]) > 10000) {
					((TextView)dl.findViewById(R.id.dialog_progress_meter3)).setVisibility(View.VISIBLE);
				} else {
					((TextView)dl.findViewById(R.id.dialog_progress_meter3)).setVisibility(View.INVISIBLE);
				}

				if (Math.abs(buffer1[1]) + Math.abs(buffer1[10])
		 			+ Math.abs(buffer1[21]) + Math.abs(buffer1[32]) > 25000) {
					((TextView)dl.findViewById(R.id.dialog_progress_meter4)).setVisibility(View.VISIBLE);
				} else {
					((TextView)dl.findViewById(R.id.dialog_progress_meter4)).setVisibility(View.INVISIBLE);
				}
			}
		};						
		
		@Override
		protected Void doInBackground(String... arg0) {
			AudioRecord audioRecord = null;
			try {
				// Both branches leave 88200 samples in buffer: 2 seconds at 44100 Hz, or 16000
				// samples at 8 kHz widened fivefold (16000 * 5 = 80000, the rest stays zero).
				buffer = new short[88200];   // 44100 * 2                
				buffern = new short[88200];   // 44100 * 2
				bufferl = new short[16000];  // 8000 * 2
				bufferr = new short[88200];   // 44100 * 2
				buffere = new short[88200];      // 44100 * 2

				if (set_rate){ // 8k mono
					buffersize =
							AudioRecord.getMinBufferSize (8000,
							                              AudioFormat.CHANNEL_CONFIGURATION_MONO,
													      AudioFormat.ENCODING_PCM_16BIT);
					audioRecord = (set_agc?
								     new AudioRecord (MediaRecorder.AudioSource.VOICE_RECOGNITION,
								                      8000,
											          AudioFormat.CHANNEL_CONFIGURATION_MONO,
											          AudioFormat.ENCODING_PCM_16BIT,
											          buffersize):
							        new AudioRecord (MediaRecorder.AudioSource.MIC,
												     8000,
												     AudioFormat.CHANNEL_CONFIGURATION_MONO,
												     AudioFormat.ENCODING_PCM_16BIT,
												     buffersize));
					// Reads are sized in shorts, so half the byte count from getMinBufferSize.
					// Example: 1280 bytes gives 640 samples, 16000/640 = 25 reads and a progress
					// max of 24.
					buffer1 = new short[buffersize/2];
					((ProgressBar)dl.findViewById(R.id.dialog_progress_bar)).
					  setMax(16000/(buffersize/2) - 1);

					// The first read is discarded so startup samples are not copied into bufferl.
					audioRecord.startRecording();
				    // read once for clear
					audioRecord.read(buffer1, 0, buffersize/2);
					
					// Integer division drops any partial block, so the tail of bufferl past the
					// last whole chunk stays zero; the arraycopy offset never passes 16000.
					for(int i = 0; i < 16000/(buffersize/2); i++){
						((ProgressBar)dl.findViewById(R.id.dialog_progress_bar)).
						setProgress(i);
						// The progress bar is set from this worker thread, but the percent text
						// and level meters are touched only through mHandler, on the thread that
						// created it.
						mHandler.post(mUpdate);						
						audioRecord.read(buffer1, 0, buffersize/2);
						System.arraycopy(buffer1,0,bufferl,(buffersize/2)*i,buffersize/2);
					}

					audioRecord.stop();
					audioRecord.release();

					// 8k -> 44k1
					for(int i = 0; i < 16000; i++) { 
						// same data
						buffer[i*5 + 0] = bufferl[i]; 
						buffer[i*5 + 1] = bufferl[i];
						buffer[i*5 + 2] = bufferl[i];
						buffer[i*5 + 3] = bufferl[i];
						buffer[i*5 + 4] = bufferl[i];
					}
				}
				else{  // 44k1 mono
					buffersize =
						AudioRecord.getMinBufferSize (44100,
							                          AudioFormat.CHANNEL_CONFIGURATION_MONO,
												      AudioFormat.ENCODING_PCM_16BIT);
					audioRecord = (set_agc?
								     new AudioRecord (MediaRecorder.AudioSource.VOICE_RECOGNITION,
								                      44100,
										              AudioFormat.CHANNEL_CONFIGURATION_MONO,
										              AudioFormat.ENCODING_PCM_16BIT,
										              buffersize):
							        new AudioRecord (MediaRecorder.AudioSource.MIC,
												     44100,
												     AudioFormat.CHANNEL_CONFIGURATION_MONO,
												     AudioFormat.ENCODING_PCM_16BIT,
												     buffersize));
					buffer1 = new short[buffersize/2];
					((ProgressBar)dl.findViewById(R.id.dialog_progress_bar)).
					  setMax(88200/(buffersize/2) - 1);

					// At 44.1 kHz two reads are discarded before the copied blocks begin.
					audioRecord.startRecording();
					// read twice for clear
					audioRecord.read(buffer1, 0, buffersize/2);
					audioRecord.read(buffer1, 0, buffersize/2);
					for(int i = 0; i < 88200/(buffersize/2); i++){
						((ProgressBar)dl.findViewById(R.id.dialog_progress_bar)).
						setProgress(i);		
						mHandler.post(mUpdate);						
						audioRecord.read(buffer1, 0, buffersize/2);
						System.arraycopy(buffer1,0,buffer,(buffersize/2)*i,buffersize/2);
					}					

					audioRecord.stop();
					audioRecord.release();
				}

				// Reached only on success; any exception in setup, reads or copying sets err and
				// skips stop and release.
				System.gc();

			err = false;
			} catch (Exception e) {
				err = true;
			}
			return null;
		}

		protected void onPostExecute(Void result){
			dl.dismiss();
			// On failure the radio button is toggled back and nothing is saved.
			if(err){
				Show_Toast(getApplicationContext(),
				           "Sorry, recording failed",
				           Toast.LENGTH_SHORT);
				mRadio.toggle();
			}
			else{
				// Saving starts only after the recording dialog is dismissed, so dl is replaced by
				// the processing dialog.
				new sav().execute();
			}
		}
	}		
	
	private class sav extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute(){
			 dl = new Dialog(myPiano.this, R.style.myDialog){
			 @SuppressLint({ "NewApi", "InlinedApi" })
			 @Override
			 public void onStart() {                      
				 super.onStart();
				 getWindow().getAttributes().windowAnimations = R.style.ProcessAnimation;
				 requestWindowFeature(Window.FEATURE_NO_TITLE);
				 setContentView(R.layout.wait_dialog1);
				 setback(dl, 2);
				if(Build.VERSION.SDK_INT > 18){
					 if(myPiano.set_fullscreen) dl.getWindow().getDecorView().
					 setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				 }
			 }
			};
			dl.show();
			((TextView)dl.findViewById(R.id.dialog_wait1_subtext)).
			setText("Processing...");	    	
		}

		@Override
		protected Void doInBackground(String... arg0) {
			// Nine files are written in order: plain, e and r variants for the normal, __ (savehi)
			// and _ (savelo) sets. Any exception stops the rest, leaving earlier files in place.
			try {
				save(filename + ".wav");
				esave("e" + filename + ".wav");
				rsave("r" + filename + ".wav");
				savehi(filename + "__.wav");
				esave("e" + filename + "__.wav");
				rsave("r" + filename + "__.wav");
				savelo(filename + "_.wav");
				esave("e" + filename + "_.wav");
				rsave("r" + filename + "_.wav");
				err = false;
		    } catch (Exception e) {
		    	err = true;
		    }
			return null;
		}

		protected void onPostExecute(Void result){
			dl.dismiss();
			if(err){
				Show_Toast(getApplicationContext(),
				           "Cannot save or i/o error",
				           Toast.LENGTH_SHORT);
				mRadio.toggle();
			}
			else{
				Show_Toast(getApplicationContext(),
				           "Saved",
				           Toast.LENGTH_SHORT);
				// On success mRadio is rebound to RadioButton02 before toggling, so later failure
				// paths toggle that button.
				mRadio = (RadioButton) findViewById(R.id.RadioButton02);
				mRadio.toggle();
				// Loading begins only after every file above was written without error.
				new load().execute();
			}
			
		}

	}

}
