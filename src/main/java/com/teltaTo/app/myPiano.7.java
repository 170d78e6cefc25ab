package com.teltaTo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility", "InflateParams" })
public class myPiano extends Activity implements SensorEventListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	// One static dialog is shared by every popup here. Opening a new one replaces the reference,
	// and all handlers dismiss whatever dl points to at that moment.
	public static Dialog dl;
	public static int instrument=0;
	public static int dback=1;
	// This table is indexed from 1 to 73, in step with Note_Backup, when converting notes to and
	// from MIDI.
	public static byte[] MIDI;
	public static float[] Note_Backup;
	
	private LinearLayout RecCnt;
	private LinearLayout VolumeCnt;
	private ImageView Button_Play;

	/* recording a track with times and delays */
	public long Track_Time[]; /* position in time (ms) for each note */
	// The track arrays are read and written assuming 1000 slots.
	public long Track_TimeOff[]; /* 0:on / 1:off for each note at specific time */
	public float Track_Note[]; /* note tune */
	public float Track_Volume[]; /* note velocity */
	public boolean recording_track=false;
	public boolean playing_track=false;
	private byte buf[];
	private byte header1[];
	private byte header2[];
	private byte footer[];
	private boolean set_instrument; /* will MIDI include instrument flag */
	private int delta_ms;

	/* copy a file */
	public static final void copyfile(String srFile, String dtFile) {
		try {
			File f1 = new File(srFile);
			File f2 = new File(dtFile);
			InputStream in = new FileInputStream(f1);
			OutputStream out = new FileOutputStream(f2);
			byte[] buf = new byte[1024 * 4];
			int len;
			// read returns -1 at end of file, so the loop ends there. A read of 0 bytes would also
			// end it.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (FileNotFoundException ex) {
			Log.e("My Piano", "Error.", ex);
		} catch (IOException e) {
			Log.e("My Piano", "Error.", e);
		}
	}

	/* set the dialog background according to dback and the given variant */
	public static void setback(Window dl_, int which) {	
		// `which` picks the variant suffix of the gradient resource, and dback picks the gradient.
		// Value 8 uses the same pattern in every variant. Other values leave the background
		// unchanged.
		switch(which) {
		case 0 :
			switch(dback) {
			case 1 : 
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_1);
				break;
			case 2:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_2);
				break;
			case 3:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_3);
				break;
			case 4:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_4);
				break;
			case 5:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_5);
				break;
			case 6:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_6);
				break;
			case 7:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_7);
				break;
			case 8:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_pattern);
				break;
			}
		break;
		case 1 :
			switch(dback) {
			case 1 : 
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_1_);
				break;
			case 2:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_2_);
				break;
			case 3:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_3_);
				break;
			case 4:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_4_);
				break;
			case 5:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_5_);
				break;
			case 6:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_6_);
				break;
			case 7:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_7_);
				break;
			case 8:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_pattern);
				break;
			}
		break;
		case 2 :
			switch(dback) {
			case 1 : 
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_1__);
				break;
			case 2:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_2__);
				break;
			case 3:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_3__);
				break;
			case 4:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_4__);
				break;
			case 5:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_5__);
				break;
			case 6:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_6__);
				break;
			case 7:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_7__);
				break;
			case 8:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_pattern);
				break;
			}
		break;
		case 3 :
			switch(dback) {
			case 1 : 
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_1___);
				break;
			case 2:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_2___);
				break;
			case 3:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_3___);
				break;
			case 4:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_4___);
				break;
			case 5:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_5___);
				break;
			case 6:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_6___);
				break;
			case 7:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_7___);
				break;
			case 8:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_pattern);
				break;
			}
		break;
		}		
	}
	
	/* import a track from a midi file (sequence of delta-time followed by command) */
	public void Import_MIDI(String midifile_path) {
		int Division,Tempo,wheret;
		int lastTrackEnd=0,Tracks=0;
		int Track_start[]=new int[16];
		int Track_end[]=new int[16];
		String Track_name[]=new String[16];
		int track;

		/* show the track selection dialog */
		if (dl == null) {
			dl=new Dialog(this,R.style.myDialog) {
				@Override
			    public void onStart () {
			        super.onStart();
			        // The layout and background are set in onStart, so they apply each time the
			        // dialog is shown.
			        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			        requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.tracks_dialog);
					setback(dl,0);
				}};		
				dl.show();
		} else {
			if (!dl.isShowing()) {
				/* dialog is no longer showing: recreate it */
				dl=null;
				Import_MIDI(midifile_path);
				return;
			}
		}

		/* try to read the whole file at once */
		final List<String> listitems = new ArrayList<String>();
		try {
			FileInputStream fis=new FileInputStream(midifile_path);
			File f=new File(midifile_path);
			// The whole file is kept in buf because the item click handler below parses the chosen
			// track from it later.
			buf=new byte[(int)f.length()];
			fis.read(buf);
			fis.close();
			String midi_file=new String(buf);
			/* pre-analyze the MIDI file*/
			if (buf.length < 14) {
				throw new IOException();
			}
			// Division is the ticks-per-quarter-note field at header bytes 12 and 13, with the top
			// bit masked off. For example, 0x01 0xE0 gives 480.
			Division=((((buf[12]) & 0xFF) << 8) + ((buf[13]) & 0xFF)) & 0x7FFF;
			if (Division == 0) {
				throw new IOException();
			}
			/* default 120 bpm - 500000 mpqn */
			wheret=midi_file.indexOf(new String(new byte[] {(byte)-1,(byte)81,(byte)3}));
			if (wheret == -1) {
				Tempo=500000;
			} else if (wheret + 5 >= buf.length) {
				throw new IOException();
			} else {
				Tempo=((buf[wheret+3] & 0xFF) << 16) + ((buf[wheret+4] & 0xFF) << 8) + (buf[wheret+5] & 0xFF);				
			}
			wheret=0;
			// Tempo / Division is integer division, done before the float division. With 500000
			// and 480 that gives 1041, then 1.041 ms, rounded to 1 ms per tick. Slow tempos or
			// coarse divisions can round this to 0.
			delta_ms=Math.round(Tempo / Division / 1000.0f);
			do {
				// The search starts at wheret+1, so the first pass starts from offset 1. Tracks is
				// incremented before it is used, so track starts fill from index 1. Each hit
				// closes the previous track three bytes before the new "MTrk".
				wheret=midi_file.indexOf("MTrk",wheret+1);
				Tracks=Tracks+1;
				if (Tracks == 0 && wheret == -1) {
					throw new IOException();
				}
				Track_start[Tracks]=wheret;
				Track_end[Tracks-1]=wheret-3; /* exception for first track ! */
			} while (Tracks <= 14 && wheret!=-1);
			lastTrackEnd=midi_file.length();
			// The final track is taken to run to the end of the file.
			Track_end[Tracks-1]=lastTrackEnd;
			/* get the name of each track */
			for (track = 1;track <Tracks; track++) {
				// The track name meta event is FF 03. The byte at +2 is the name length, and the
				// text starts at +3.
				wheret=midi_file.substring(Track_start[track],Track_end[track]).indexOf(new String(new byte[] {(byte)-1,(byte)3}));
				if (wheret == -1) {
					Track_name[track]="Track "+track;
				} else {
					Track_name[track]=midi_file.substring(Track_start[track],Track_end[track]).substring(wheret+3,wheret+3+midi_file.substring(Track_start[track],Track_end[track]).charAt(wheret+2));
				}
				listitems.add(Track_name[track]);
			}
			
		} catch (Exception e1) {
			/* close dialog and show toast */
			dl.dismiss();
			Show_Toast(myPiano.this,"Load failed",Toast.LENGTH_SHORT);
		}
		final ListView list = (ListView) dl.findViewById(R.id.dialog_tracks_list);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.list_item,listitems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
			    View view = convertView;
			    if (view == null) {
			        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        view = vi.inflate(R.layout.list_item, null);
			    }
			    ((TextView)view).setText(listitems.get(position));
			    ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
			    return view;
			}
		};
		// The list and the empty-message view are toggled opposite each other, based on whether
		// any track names were found.
		list.setVisibility(adapter.isEmpty()?View.GONE:View.VISIBLE);
		((TextView)dl.findViewById(R.id.dialog_tracks_empty)).setVisibility(adapter.isEmpty()?View.VISIBLE:View.GONE);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				boolean empty_track=true;
				int midi_note;
		    	int eventCounter=0,Delta_Time,midi_volume;	
		    	// T_Time starts at 1, so even an event with zero delta gets a nonzero time and is
		    	// not read as the end of the track.
		    	long T_Time=1;
		    	float MidiNote=0.0f;
		    	// Every slot is cleared first because a zero time marks the end of the track when
		    	// exporting.
		    	for (int t=0; t < 1000; t++) {
		    		Track_Time[t]=0;
		    		Track_TimeOff[t]=0;
		    		Track_Note[t]=0.0f;
		    		Track_Volume[t]=0.0f;
		    	}
		    	int track=pos+1;
		    	/* each event reads two bytes before and two bytes after its position */
		    	int loop_end=Math.min(Track_end[track], buf.length-2);
		    	for (int midi_loop=Math.max(Track_start[track], 2); midi_loop < loop_end; midi_loop++) {
		    		// A high nibble of 9 is a note-on status byte. The delta time is read from the
		    		// one or two bytes just before it, and the note and velocity from the two
		    		// bytes after.
		    		if (((int)buf[midi_loop] & 0xFF)>>4==9) {
		    			/* this track includes notes */
		    			empty_track=false;
		    			/* if the delta-time is encoded in 2 bytes. */
		    			if (((int)buf[midi_loop-2] & 0xFF) > 127) {
		    				Delta_Time=((((int)buf[midi_loop-2] & 0xFF) & 0x7F )<< 8) + ((int)buf[midi_loop-1] & 0xFF);
		    			} else {
		    				Delta_Time=(int)buf[midi_loop-1] & 0xFF;
		    			}
		    			midi_note=(int)buf[midi_loop+1] & 0xFF;
		    			midi_volume=(int)buf[midi_loop+2] & 0xFF;
		    			// Ticks are converted to ms with delta_ms. For example, 96 ticks at 1 ms
		    			// per tick adds 96 ms.
		    			T_Time=T_Time+(delta_ms * Delta_Time);
		    			Track_Time[eventCounter]=T_Time;
		    			Track_TimeOff[eventCounter]=0;		    			
		    			/* map the MIDI note to the stored note value */
		    			for (int t=1; t < 74 ; t++) {
		    				if (midi_note == MIDI[t]) {
		    					MidiNote=Note_Backup[t];
		    					break;
		    				}
		    			}	    			
		    			Track_Note[eventCounter]=MidiNote;
		    			// Velocity is scaled to the range 0 to 1. For example, 64 becomes about
		    			// 0.504.
		    			Track_Volume[eventCounter]=(float) midi_volume/(float)127;
		    			if (midi_volume == 0) {
		    				/* just in case velocity=0, it will force note-off */
		    				Track_TimeOff[eventCounter]=1;
		    			}
			    		eventCounter++;
		    		}
		    		// A high nibble of 8 is a note-off. It is stored with volume 0 and the off
		    		// flag set.
		    		if (((int)buf[midi_loop] & 0xFF)>>4==8) {    			
		    			/* if the delta-time is encoded in 2 bytes. */
		    			if (((int)buf[midi_loop-2] & 0xFF) > 127) {
		    				Delta_Time=((((int)buf[midi_loop-2] & 0xFF) & 0x7F )<< 8) + ((int)buf[midi_loop-1] & 0xFF);
		    			} else {
		    				Delta_Time=(int)buf[midi_loop-1] & 0xFF;
		    			}		    			
		    			midi_note=(int)buf[midi_loop+1] & 0xFF;		    			
		    			T_Time=T_Time+(delta_ms * Delta_Time);
		    			Track_Time[eventCounter]=T_Time;
		    			Track_TimeOff[eventCounter]=1;			    					    			
		    			/* map the MIDI note to the stored note value */
		    			for (int t=1; t < 74 ; t++) {
		    				if (midi_note == MIDI[t]) {
		    					MidiNote=Note_Backup[t];
		    					break;
		    				}
		    			}	    			
		    			Track_Note[eventCounter]=MidiNote;
		    			Track_Volume[eventCounter]=0.0f;		    			
			    		eventCounter++;
		    		}
		    		// The scan stops early so the event count never reaches the 1000-slot arrays.
		    		if (eventCounter >= 998) {
		    			/* stay within the 1000-event track arrays */
		    			break;
		    		}
		    	}
		    	// A track with no note-on keeps the dialog open so another track can be picked.
		    	if (empty_track) {
		    		Show_Toast(myPiano.this.getApplicationContext(),"This is empty track",Toast.LENGTH_SHORT);
		    	} else {
					/* track loaded, close the dialog */
					dl.dismiss();
		    		/* reset the play button icon */
		    		if (!recording_track && !playing_track) {
		    			Button_Play.setImageResource(R.drawable.play_icon);
		    		}
		    		/* switch controls if the recording controls are hidden */
		    		if (RecCnt.getVisibility() == View.GONE) {
		    			swap(VolumeCnt);
		    		}
					Show_Toast(myPiano.this.getApplicationContext(),"Loaded as track",Toast.LENGTH_SHORT);
				}
		    }
		});
		((Button)dl.findViewById(R.id.dialog_tracks_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* after button pressed, just close the dialog */
				dl.dismiss();
			}
		});
	}

	public void Export_MIDI(String midifile_path) {
		try {
			// The size starts at 28 and grows by 4 per event, one byte each for delta, status,
			// note and velocity. For example, 10 events give 68.
			int delta,file_size=28;
			for (int t=0; t < 1000; t++) {
				if (Track_Time[t] == 0) {
					break;
				} else {
					file_size=file_size+4;
				}
			}
			FileOutputStream fos=new FileOutputStream(midifile_path);
			fos.write(header1);
			// OutputStream.write(int) keeps only the low 8 bits of its argument, so each of these
			// writes emits a single byte.
			fos.write(file_size >> 4);
			fos.write(file_size);
			fos.write(header2);
			// Without the instrument flag, program 0 is written. With it, the instrument index
			// selects a program byte, and an index outside 0 to 11 writes nothing.
			if (!set_instrument) {
				fos.write((byte)0);
			} else {
				switch(instrument) {
				case 0 : fos.write((byte)0);
					break;
				case 1 : fos.write((byte)3);
					break;
				case 2 : fos.write((byte)4);
					break;
				case 3 : fos.write((byte)6);
					break;
				case 4 : fos.write((byte)16);
					break;
				case 5 : fos.write((byte)81);
					break;
				case 6 : fos.write((byte)38);
					break;
				case 7 : fos.write((byte)11);
					break;
				case 8 : fos.write((byte)45);
					break;
				case 9 : fos.write((byte)64);
					break;
				case 10 : fos.write((byte)91);
					break;
				case 11 : fos.write((byte)25);
					break;
				}
			}
			/* write down each note in the track */
			for (int t=0; t < 1000; t++) {
				if (Track_Time[t] == 0) {
					/* a zero time marks the end of the track */
					break;
				}
				delta=0;
				if (t > 0) {
					/* delta time in steps of 30 ms */
					delta=Math.round((Track_Time[t]-Track_Time[t-1])/(float)30);
				}
				// Out-of-order times would give a negative delta, so they are clamped to 0.
				if (delta < 0) {
					delta=0;
				}
				if (delta > 127) {
					/* keep the delta within a single byte */
					delta=127;
				}
				/* delta time */
				fos.write(delta);
				/* event (note-off,note-on) */
				if (Track_TimeOff[t] == 0) {
					/* note-on */
					fos.write(0x90);
				} else {
					/* note-off */
					fos.write(0x80);
				}
				/* note tune */
				for (int t2=1; t2 < 74; t2++) {
					/* map the exact note to midi clean note */
					if (Track_Note[t] == Note_Backup[t2]) {
						fos.write(MIDI[t2]);
					}
				}				
				/* note velocity */				
				fos.write((int)(127*Track_Volume[t]));
			}
			fos.write(footer);
			fos.flush();
			fos.close();
		} catch (Exception e1) {
			Show_Toast(this,"Save failed",Toast.LENGTH_SHORT);
		}
	}
	
	/* ask which kind of item to load (sample, track or MIDI) */
	public void Load() {
		// A new dialog is always created here. Import_MIDI's isShowing check depends on this
		// shared reference.
		dl=new Dialog(this,R.style.myDialog) {
			@Override
		    public void onStart () {
		        super.onStart();
		        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		        requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.select_dialog);
				setback(dl,2);
			}};
		dl.show();
		((TextView)dl.findViewById(R.id.dialog_select_title)).setText("Load item");
		((Button)dl.findViewById(R.id.dialog_select_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
			}
		});
		((Button)dl.findViewById(R.id.dialog_select_button1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
				Load_Sample();
			}
		});
		((Button)dl.findViewById(R.id.dialog_select_button2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
				Load_Track();
			}
		});
		((Button)dl.findViewById(R.id.dialog_select_button3)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
				Load_MIDI();
			}
		});	
	}
	
	/* ask which kind of item to save (sample, track or MIDI) */
	public void Save() {
		dl=new Dialog(this,R.style.myDialog) {
			@Override
		    public void onStart () {
		        super.onStart();
		        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		        requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.select_dialog);
				setback(dl,2);
			}};
		dl.show();
		((TextView)dl.findViewById(R.id.dialog_select_title)).setText("Save item");
		((Button)dl.findViewById(R.id.dialog_select_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
			}
		});
		((Button)dl.findViewById(R.id.dialog_select_button1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
				Save_Sample();
			}
		});
		((Button)dl.findViewById(R.id.dialog_select_button2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
				Save_Track();
			}
		});
		((Button)dl.findViewById(R.id.dialog_select_button3)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
				Save_MIDI();
			}
		});
    }
}
