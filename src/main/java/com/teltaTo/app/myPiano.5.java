package com.teltaTo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility",
        "InflateParams" })
public class myPiano extends Activity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener , SensorEventListener {

    // static values for instrument type
    public static int instrument__=0,instrument_=0,instrument=0;

    static boolean set_fullscreen;
    private static boolean set_keypresses;
    public static RadioButton mRadio;
    private LinearLayout ParentWindow;
    private static TextView[] key;
    private static int start_w,end_w,start_b,end_b;
    public static Dialog dl;
    private ImageView Button_Play,Button_Rec;
    private short[] buffer,buffere,buffern,bufferr;
    public Dialog dl1;
    private Timer myTimer;
    private Vibrator vibra;
    final Handler mHandler = new Handler();
    private int time = -1;
    public boolean playing_track = false, recording_track = false;
    public String filename = "";
    private final Runnable mUpdate;

    public int Track_Counter=0;
    public int[][] Key_image_;
    public long[] Track_Time,Track_TimeOff;
    public float[] Track_Note,Track_Volume;


    // Starts recording only when idle. A zero in Track_Time[0] means no track exists. Otherwise
    // the user is asked before the old track is overwritten.
    public void rec_track(View view) {
        if (!recording_track && !playing_track) {
            if (Track_Time[0] == 0) {
                Button_Rec.setImageResource(R.drawable.record_icon_pressed);
                Button_Play.setImageResource(R.drawable.play_icon_pressed);
                myTimer = new Timer();
                TimerTask tajmer = new TimerTask() {
                    public void run() {
                        time++;
                        mHandler.post(mUpdate);
                    }
                };
                recording_track = true;
                // Clears all 1000 event slots so that old events cannot follow the new recording's
                // end marker.
                for (int i = 0; i < 1000; i++) {
                    Track_Time[i]=0;
                    Track_TimeOff[i]=0;
                    Track_Note[i]=0;
                    Track_Volume[i] = 0;
                }
                try {
                    vibra.vibrate(33);
                } catch (Exception ignored) {}
                // Ticks once per second. Each tick advances time and refreshes the display on the
                // UI thread through mHandler.
                myTimer.scheduleAtFixedRate(tajmer, 0, 1000);
            } else {
                dl1 = new Dialog(this, R.style.myDialog) {
                    @SuppressLint({"InlinedApi", "NewApi"})
                    public void onStart() {
                        super.onStart();
                        // The layout is set in onStart, so it is applied again every time the
                        // dialog is shown.
                        getWindow().getAttributes().windowAnimations = R.style.InstrumentsAnimation;
                        requestWindowFeature(Window.FEATURE_NO_TITLE);
                        setContentView(R.layout.box_dialog);
                        setback(dl1,2);
                        if (Build.VERSION.SDK_INT > 18) {
                            if (set_fullscreen)
                                dl1.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                    }
                };
                dl1.show();
                ((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Overwrite active track?");
                ((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After clearing, Track_Time[0] is 0, so the call to rec_track below takes
                        // the recording branch instead of showing this dialog again.
                        for (int i = 0; i < 1000; i++) {
                            Track_Time[i] = 0;
                            Track_TimeOff[i] = 0;
                            Track_Note[i] = 0;
                            Track_Volume[i] = 0;
                        }
                        dl1.dismiss();
                        rec_track(ParentWindow);
                    }
                });
                ((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dl1.dismiss();
                    }
                });
            }
        }
    }
    // Plays only when idle and a recorded track exists. The same one-second timer drives the time
    // display while play_track_task replays the events.
    public void play_track(View view) {
        if (!recording_track && !playing_track && Track_Time[0] != 0) {
            Button_Play.setImageResource(R.drawable.play_icon_pressed);
            Button_Rec.setImageResource(R.drawable.record_icon_pressed);
            myTimer = new Timer();
            TimerTask tajmer = new TimerTask() {
                public void run() {
                    time++;
                    mHandler.post(mUpdate);
                }
            };
            playing_track=true;
            myTimer.scheduleAtFixedRate(tajmer, 0, 1000);
            new play_track_task().execute();
        }
    }

    // Cancels the timer and resets the counters for either mode. The keys are redrawn unpressed
    // only after playback. After recording alone, the method returns before reaching the key
    // loops.
    public void stop_track(View view) {
        int ks;
        if (recording_track) {
            if (myTimer != null) {
                myTimer.purge();
                myTimer.cancel();
                myTimer = null;
                recording_track = false;
                // Writes a zero time after the last recorded event. This zero works as the
                // end-of-track marker.
                Track_Time[Track_Counter]=0;
                Track_Counter=0;
                time=-1;
                mHandler.post(mUpdate);
            }
            Button_Rec.setImageResource(R.drawable.record_icon);
            Button_Play.setImageResource(R.drawable.play_icon);
        }
        if (playing_track) {
            if (myTimer != null) {
                myTimer.purge();
                myTimer.cancel();
                myTimer = null;
                playing_track = false;
                Track_Counter = 0;
                time = -1;
                mHandler.post(mUpdate);
            }
            Button_Rec.setImageResource(R.drawable.record_icon);
            Button_Play.setImageResource(R.drawable.play_icon);
        } else
            return;

        for (ks = start_b; ks <= end_b; ks++) {
            if (set_keypresses)
                key[ks].setBackgroundResource(Key_image_[ks][0]);
        }
        for (ks = start_w; ks <= end_w; ks++) {
            if (set_keypresses)
                key[ks].setBackgroundResource(Key_image_[ks][0]);
        }
    }
    // When RadioButton01 is checked, this opens the instrument chooser. Otherwise it offers to
    // record a new sample or reuse sample.wav. Instrument 10 selects the recorded sample.
    public void settings(View view) throws InterruptedException {
        mRadio = (RadioButton) findViewById(R.id.RadioButton01);
        if (mRadio.isChecked()) {
            startActivity(new Intent(getBaseContext(), myInstruments.class));
        } else {
            dl = new Dialog(this, R.style.myDialog) {
                @SuppressLint({"NewApi", "InlinedApi"})
                public void onStart() {
                    super.onStart();
                    getWindow().getAttributes().windowAnimations = R.style.SamplerAnimation;
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    setContentView(R.layout.box_dialog);
                    setback(dl,2);
                    if (Build.VERSION.SDK_INT > 18) {
                        if (set_fullscreen)
                            dl.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            };
            dl.show();
            ((TextView) dl.findViewById(R.id.dialog_box_text)).setText("Record new sample?");
            try {
                // Used only as an existence test. If sample.wav exists, the "No" button is
                // relabelled and its text shrunk by a factor of 1.3 so the longer label fits.
                openFileInput("sample.wav");
                Button btn = ((Button) dl.findViewById(R.id.dialog_box_no));
                btn.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        btn.getTextSize() / 1.3f);
                btn.setText("No, use existing");
            } catch (FileNotFoundException ignored) {
            }
            ((Button) dl.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dl.dismiss();
                    instrument = 10;
                    instrument_ = 10;
                    instrument__ = 10;
                    recs();
                }
            });
            ((Button) dl.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        openFileInput("sample.wav");
                        instrument = 10;
                        instrument_ = 10;
                        instrument__ = 10;
                        new load().execute();
                    } catch (FileNotFoundException e) {
                        // With no saved sample to load, the radio button is toggled back instead
                        // of switching to instrument 10.
                        mRadio.toggle();
                    }
                    dl.dismiss();
                }
            });
        }
    }

    // Vibrates once as a cue, then starts the recording task under the name "sample".
    public void recs() {
        System.gc();
        vibra.vibrate(33);
        filename = "sample";
        new rec().execute();
    }

    private int startValue;
    private byte[] header;


    // Trims leading silence from the recorded sample in buffer, normalizes it to full scale, and
    // writes a 45-byte header followed by 88200 16-bit samples (176400 bytes). It also refills
    // buffern, bufferr and buffere with the trimmed result, so rsave and esave start from this
    // same signal.
    public void save(String fileName) {
        try {
            OutputStream os = openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            DataOutputStream dos = new DataOutputStream(bos);
            int peakValue;

            peakValue = 0;
            startValue = 0;

            // Each grid cell holds the mean absolute level of a 1000-sample block. 88200 samples
            // need only 89 cells; the rest stay zero.
            short[] gridVolume = new short[882];
            float gridVolumeVal = 0.0f;
            for (int i = 0; i < 88200; i++) {
                if (buffer[i] > peakValue || buffer[i] * -1 > peakValue) {
                    peakValue = (short) (buffer[i] < 0 ? buffer[i] * -1 : buffer[i]);
                }
                gridVolumeVal = gridVolumeVal + (buffer[i] < 0 ? buffer[i] * -1 : buffer[i]);
                // The average is stored when i is a multiple of 1000, so cell 0 holds only sample
                // 0 and cell k holds samples (k-1)*1000+1 through k*1000.
                if (i % 1000 == 0) {
                    gridVolume[i / 1000] = (short) (gridVolumeVal / 1000);
                    gridVolumeVal = 0;
                }
            }
            // Scales the loudest sample up to 32766. For example, a peak of 8000 gives a gain of
            // about 4.1.
            float gainValue = 32766.0f / peakValue;
            // Looks for the first jump of more than 1000 between neighbouring cells after scaling,
            // starting from cell 2. If the jump is found at cell 5, startValue is 4 and the first
            // 4000 samples are dropped. If no jump is found, startValue stays 0 and nothing is
            // trimmed.
            for (short i = 2; i < 88; i++) {
                if ((gridVolume[i] * gainValue) - (gridVolume[i - 1] * gainValue) > 1000.0) {
                    startValue = (short) (i - 1);
                    break;
                }
            }

            // Gain is applied only from the onset onward, because the samples before it are
            // discarded in the next loop.
            for (int i = (startValue) * 1000; i < 88200; i++) {
                buffer[i] = (short)(buffer[i] * gainValue);
            }

            // Shifts the audio left by startValue*1000 samples. Positions past 88200 minus that
            // shift are not written, so they keep whatever buffern already held.
            for(int i = 0; i < 88200; i++) {
                if (i + ((startValue) * 1000) < 88200) {
                    buffern[i] = buffer[i + ((startValue) * 1000)];
                    bufferr[i] = buffer[i + ((startValue) * 1000)];
                    buffere[i] = buffer[i + ((startValue) * 1000)];
                }
            }
            for(int i = 0; i < 88200; i++) {
                buffer[i] = buffern[i];
            }
            for (int i = 0; i < 45; i++) {
                dos.write(header[i]);
            }
            // ByteBuffer defaults to big-endian, so each sample is written high byte first. The
            // size is 88200 samples times 2 bytes.
            ByteBuffer bytebuffer = ByteBuffer.allocate(176400);
            ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
            shortbuffer.put(buffern);
            byte[] outData = bytebuffer.array();
            dos.write(outData);
            dos.close();
        } catch (Throwable t) {
            Log.e("My Piano", "Recording save failed");
        }
    }

    // Writes the sample pitched up by taking every 4th input sample. The output is 4 times faster
    // and fills only the first 22050 of the 88200 slots. The remaining slots stay zero because the
    // arrays are freshly allocated.
    public void savehi(String fileName) {
        try {
            OutputStream os = openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            DataOutputStream dos = new DataOutputStream(bos);
            buffern = new short[88200];
            bufferr = new short[88200];
            buffere = new short[88200];
            int p = 0;
            for (int i = 0; i < 88200; i++) {
                if (i%4==0) {
                    buffern[p] = buffer[i];
                    p++;
                }
            }
            // The echo and reverb buffers start as identical copies of the pitched signal. rsave
            // and esave then add their taps on top of these copies.
            System.arraycopy(buffern,0,bufferr,0,88200);
            System.arraycopy(buffern,0,buffere,0,88200);
            for (int i = 0; i < 45; i++) {
                dos.write(header[i]);
            }
            ByteBuffer bytebuffer = ByteBuffer.allocate(176400);
            ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
            shortbuffer.put(buffern);
            byte[] outData = bytebuffer.array();
            dos.write(outData);
            dos.close();
        } catch (Throwable t) {
            Log.e("My Piano", "Recording save failed");
        }
    }

    // Writes the sample pitched down by repeating each input sample 4 times. Only the first 22050
    // input samples are used, stretched across all 88200 output slots.
    public void savelo(String fileName) {
        try {
            OutputStream os = openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            DataOutputStream dos = new DataOutputStream(bos);
            buffern = new short[88200];
            bufferr = new short[88200];
            buffere = new short[88200];
            for (int i = 0; i < 88200; i++) {
                // i/4 maps output 0..3 to input 0, output 4..7 to input 1, and so on.
                buffern[i] = buffer[(i/4)];
            }
            System.arraycopy(buffern,0,bufferr,0,88200);
            System.arraycopy(buffern,0,buffere,0,88200);
            for (int i = 0; i < 45; i++) {
                dos.write(header[i]);
            }
            ByteBuffer bytebuffer = ByteBuffer.allocate(176400);
            ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
            shortbuffer.put(buffern);
            byte[] outData = bytebuffer.array();
            dos.write(outData);
            dos.close();
        } catch (Throwable t) {
            Log.e("My Piano", "Recording save failed");
        }
    }

    // Adds 15 delayed copies of buffern to bufferr to build a reverb tail. Taps fall 2000 samples
    // apart, which is about 45 ms at 44100 Hz, and their gains fall from 0.18 to 0.005. Taps are
    // read from buffern, which never changes here, so each tap is a copy of the dry signal, not of
    // earlier taps.
    public void rsave(String fileName) {
        try {
            OutputStream os = openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            DataOutputStream dos = new DataOutputStream(bos);
            for (int i = 0; i < 88200; i++) {
                if (i + 2000 < 88200) {
                    // The sum is computed as an int, so the range test sees the true value before
                    // it is narrowed to short. For example, 30000 + 0.18*20000 = 33600 fails the
                    // test and is clamped to 32767.
                    if (bufferr[i+2000] + (short) (buffern[i] * 0.18f) <= 32767 && bufferr[i+2000] + (short) (buffern[i] * 0.18f) >= -32768) {
                        bufferr[i+2000] += (short) (buffern[i] * 0.18f);
                    } else {
                        // Out-of-range sums are clamped to the short limit on the same side, not
                        // wrapped around.
                        bufferr[i+2000] = (bufferr[i+2000] + (short) (buffern[i] * 0.18f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 4000 < 88200) {
                    if (bufferr[i+4000] + (short) (buffern[i] * 0.16f) <= 32767 && bufferr[i+4000] + (short) (buffern[i] * 0.16f) >= -32768) {
                        bufferr[i + 4000] += (short) (buffern[i] * 0.16f);
                    } else {
                        bufferr[i + 4000] = (bufferr[i + 4000] + (short) (buffern[i] * 0.16f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 6000 < 88200) {
                    if ( bufferr[i+6000] + (short) (buffern[i] * 0.13f) <= 32767 && bufferr[i+6000] + (short) (buffern[i] * 0.13f) >= -32768) {
                        bufferr[i + 6000] += (short) (buffern[i] * 0.13f);
                    } else {
                        bufferr[i + 6000] = (bufferr[i + 6000] + (short) (buffern[i] * 0.13f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 8000 < 88200) {
                    if (bufferr[i+8000] + (short) (buffern[i] * 0.11f) <= 32767 && bufferr[i+8000] + (short) (buffern[i] * 0.11f) >= -32768) {
                        bufferr[i + 8000] += (short) (buffern[i] * 0.11f);
                    } else {
                        bufferr[i + 8000] = (bufferr[i + 8000] + (short) (buffern[i] * 0.11f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 10000 < 88200) {
                    if (bufferr[i+10000] + (short) (buffern[i] * 0.1f) <= 32767 && bufferr[i+10000] + (short) (buffern[i] * 0.1f) >= -32768) {
                        bufferr[i + 10000] += (short) (buffern[i] * 0.1f);
                    } else {
                        bufferr[i + 10000] = (bufferr[i + 10000] + (short) (buffern[i] * 0.1f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 12000 < 88200) {
                    if (bufferr[i+12000] + (short) (buffern[i] * 0.09f) <= 32767 && bufferr[i+12000] + (short) (buffern[i] * 0.09f) >= -32768) {
                        bufferr[i + 12000] += (short) (buffern[i] * 0.09f);
                    } else {
                        bufferr[i + 12000] = (bufferr[i + 12000] + (short) (buffern[i] * 0.09f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 14000 < 88200) {
                    if (bufferr[i+14000] + (short) (buffern[i] * 0.08f) <= 32767 && bufferr[i+14000] + (short) (buffern[i] * 0.08f) >= -32768) {
                        bufferr[i + 14000] += (short) (buffern[i] * 0.08f);
                    } else {
                        bufferr[i + 14000] = (bufferr[i + 14000] + (short) (buffern[i] * 0.08f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 16000 < 88200) {
                    if (bufferr[i+16000] + (short) (buffern[i] * 0.07f) <= 32767 && bufferr[i+16000] + (short) (buffern[i] * 0.07f) >= -32768) {
                        bufferr[i + 16000] += (short) (buffern[i] * 0.07f);
                    } else {
                        bufferr[i + 16000] = (bufferr[i + 16000] + (short) (buffern[i] * 0.07f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 18000 < 88200) {
                    if (bufferr[i+18000] + (short) (buffern[i] * 0.06f) <= 32767 && bufferr[i+18000] + (short) (buffern[i] * 0.06f) >= -32768) {
                        bufferr[i + 18000] += (short) (buffern[i] * 0.06f);
                    } else {
                        bufferr[i + 18000] = (bufferr[i + 18000] + (short) (buffern[i] * 0.06f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 20000 < 88200) {
                    if (bufferr[i+20000] + (short) (buffern[i] * 0.05f) <= 32767 && bufferr[i+20000] + (short) (buffern[i] * 0.05f) >= -32768) {
                        bufferr[i + 20000] += (short) (buffern[i] * 0.05f);
                    } else {
                        bufferr[i + 20000] = (bufferr[i + 20000] + (short) (buffern[i] * 0.05f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 22000 < 88200) {
                    if (bufferr[i+22000] + (short) (buffern[i] * 0.04f) <= 32767 && bufferr[i+22000] + (short) (buffern[i] * 0.04f) >= -32768) {
                        bufferr[i + 22000] += (short) (buffern[i] * 0.04f);
                    } else {
                        bufferr[i + 22000] = (bufferr[i + 22000] + (short) (buffern[i] * 0.04f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 24000 < 88200) {
                    if (bufferr[i+24000] + (short) (buffern[i] * 0.03f) <= 32767 && bufferr[i+24000] + (short) (buffern[i] * 0.03f) >= -32768) {
                        bufferr[i + 24000] += (short) (buffern[i] * 0.03f);
                    } else {
                        bufferr[i + 24000] = (bufferr[i + 24000] + (short) (buffern[i] * 0.03f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 26000 < 88200) {
                    if (bufferr[i+26000] + (short) (buffern[i] * 0.02f) <= 32767 && bufferr[i+26000] + (short) (buffern[i] * 0.02f) >= -32768) {
                        bufferr[i + 26000] += (short) (buffern[i] * 0.02f);
                    } else {
                        bufferr[i + 26000] = (bufferr[i + 26000] + (short) (buffern[i] * 0.02f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 28000 < 88200) {
                    if (bufferr[i+28000] + (short) (buffern[i] * 0.01f) <= 32767 && bufferr[i+28000] + (short) (buffern[i] * 0.01f) >= -32768) {
                        bufferr[i + 28000] += (short) (buffern[i] * 0.01f);
                    } else {
                        bufferr[i + 28000] = (bufferr[i + 28000] + (short) (buffern[i] * 0.01f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                // This is the last tap, 30000 samples (about 0.68 s) after the source, at half the
                // gain of the previous one.
                if (i + 30000 < 88200) {
                    if (bufferr[i+30000] + (short) (buffern[i] * 0.005f) <= 32767 && bufferr[i+30000] + (short) (buffern[i] * 0.005f) >= -32768) {
                        bufferr[i + 30000] += (short) (buffern[i] * 0.005f);
                    } else {
                        bufferr[i + 30000] = (bufferr[i + 30000] + (short) (buffern[i] * 0.005f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
            }
            for (int i = 0; i < 45; i++) {
                dos.write(header[i]);
            }
            ByteBuffer bytebuffer = ByteBuffer.allocate(176400);
            ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
            shortbuffer.put(bufferr);
            byte[] outData = bytebuffer.array();
            dos.write(outData);
            dos.close();
        } catch (Throwable t) {
            Log.e("My Piano", "Recording rsave failed");
        }
    }

    // Adds three echoes to buffere, at 22050, 44100 and 66150 samples. At 44100 Hz these are 0.5
    // s, 1 s and 1.5 s. Gains are 0.27, 0.1 and 0.03, clamped to the short range like in rsave.
    public void esave(String fileName) {
        try {
            OutputStream os = openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            DataOutputStream dos = new DataOutputStream(bos);
            for (int i = 0; i < 88200; i++) {
                if (i + 22050 < 88200) {
                    if (buffere[i+22050] + (short) (buffern[i] * 0.27f) <= 32767 && buffere[i+22050] + (short) (buffern[i] * 0.27f) >= -32768) {
                        buffere[i+22050] += (short) (buffern[i] * 0.27f);
                    } else {
                        buffere[i+22050] = (buffere[i + 22050] + (short) (buffern[i] * 0.27f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                // Every echo reads the dry buffern, so the echoes do not build on each other.
                if (i + 44100 < 88200) {
                    if (buffere[i+44100] + (short) (buffern[i] * 0.1f) <= 32767 && buffere[i+44100] + (short) (buffern[i] * 0.1f) >= -32768) {
                        buffere[i+44100] += (short) (buffern[i] * 0.1f);
                    } else {
                        buffere[i+44100] = (buffere[i + 44100] + (short) (buffern[i] * 0.1f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 66150 < 88200) {
                    if (buffere[i+66150] + (short) (buffern[i] * 0.03f) <= 32767 && buffere[i+66150] + (short) (buffern[i] * 0.03f) >= -32768) {
                        buffere[i+66150] += (short) (buffern[i] * 0.03f);
                    } else {
                        buffere[i+66150] = (buffere[i + 66150] + (short) (buffern[i] * 0.03f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
            }
            for (int i = 0; i < 45; i++) {
                dos.write(header[i]);
            }
            ByteBuffer bytebuffer = ByteBuffer.allocate(176400);
            ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
            shortbuffer.put(buffere);
            byte[] outData = bytebuffer.array();
            dos.write(outData);
            dos.close();
        } catch (Throwable t) {
            Log.e("My Piano", "Recording esave failed");
        }
    }

    // Reads the whole file as big-endian shorts, including the header bytes, and streams it to a
    // mono 16-bit AudioTrack at 44100 Hz. The array length is half the file size in bytes.
    public void play(String fileName) {
        File file = new File(fileName);
        int musicLength = (int) (file.length() / 2);
        short[] music = new short[musicLength];
        try {
            InputStream is = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            DataInputStream dis = new DataInputStream(bis);
            int i = 0;
            while (dis.available() > 0) {
                music[i] = dis.readShort();
                i++;
            }
            dis.close();
            // musicLength is passed as the buffer size in bytes while the track receives
            // musicLength shorts, so the write may be delivered in more than one internal chunk.
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,44100, AudioFormat.CHANNEL_CONFIGURATION_MONO,  AudioFormat.ENCODING_PCM_16BIT, musicLength, AudioTrack.MODE_STREAM);
            audioTrack.play();
            audioTrack.write(music, 0, musicLength);
        } catch (Throwable t) {
            Log.e("My Piano", "Playback Failed");
        }

    }
}
