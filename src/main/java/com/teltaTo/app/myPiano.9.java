package com.teltaTo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility", "InflateParams" })
//It handles the piano
public class myPiano extends Activity implements SensorEventListener,View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	//It loads a track file from internal storage or from the SD card
	public void Load_Track() {
		if (dl == null) {
			//Load layout
			dl = new Dialog(this, R.style.myDialog) {
				// The layout is applied in onStart, so its views exist only after show(). Lookups
				// on dl must come after dl.show().
				public void onStart() {
					super.onStart();

					//Set animations
					getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					// This runs after super.onStart() and before setContentView, since a window
					// feature can only be requested before content is set.
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					//Set layout
					setContentView(R.layout.load_dialog);
					//Tick the SD card box if the SD card is selected
					if (SD) {
						((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).setChecked(true);
					}
					setback(dl, 0);
				}
			};
			// The title is set after show() because onStart is what inflates load_dialog.
			dl.show();
			((TextView) dl.findViewById(R.id.dialog_load_title)).setText("Load track");
		} else {
			// A dismissed dialog is dropped and rebuilt through a recursive call, so the listing
			// below always fills a dialog that is showing. When it is still open, the same dialog
			// is reused and only its list and listeners are replaced.
			if (!dl.isShowing()) {
				dl = null;
				Load_Track();
				return;
			}
		}
		//It is set to internal storage
		if (!SD) {
			// List of tracks in internal storage
			final List<String> listitems = new ArrayList<String>();
			//Get reference to internal storage
			File f = getApplicationContext().getFilesDir();
			//Get files in f
			File files[] = f.listFiles();
			//Determine which files are fit to be opened (trk),and it adds them
			//to listitems
			for (File inFile : files) {
				//Filter another files
				if (!inFile.isDirectory() & inFile.getName().toLowerCase().endsWith(
						".trk")) {
					//It add files to listitems
					listitems.add(inFile.getName());
					}
			}
			//Sort listitems alphabetically
			Collections.sort(listitems,new Comparator<String>(){
				@Override
				public int compare(String a, String b) {
					return a.compareToIgnoreCase(b);
				}});
			//Reference list
			final ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.list_item, listitems) {
				//Set up each item
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = convertView;
					//Set layout
					if (view == null) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
						// A recycled convertView is reused. Only a new row is inflated, with no
						// parent, so its layout params come from the row itself.
						view = inflater.inflate(R.layout.list_item, null);
					}
					//Set item text
					((TextView) view).setText(listitems.get(position));
					//Set item icon
					((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
					return view;
				}
			};
			// The list and the empty message are toggled together, so exactly one of them is
			// visible.
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			//On a list item click
			list.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
					//Load track
					try {
						// It initializes the input stream
						InputStream is = openFileInput(listitems.get(arg2));
						// It initializes the object input stream
						ObjectInputStream ois = openTrackStream(is);
						// It reads the track from the object input stream
						Track_Time = (long[]) ois.readObject();
						// The four arrays are read in the order they were written: time, time off,
						// note, volume. A file with another order or type fails the cast and falls
						// to the catch. The earlier fields may already have been replaced when a
						// later read fails.
						Track_TimeOff = (long[]) ois.readObject();
						Track_Note = (float[]) ois.readObject();
						Track_Volume = (float[]) ois.readObject();
						// It closes the input stream
						ois.close();
						//Prepare the play button
						Button_Play.setImageResource(R.drawable.play_icon);
						//Swap views if the recording controls are hidden
						if (RecCnt.getVisibility()==View.GONE) swap(VolumeCnt);
						Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
						dl.dismiss();
					} catch (Exception e) {
						//Track was not created, or is corrupted
						Show_Info(myPiano.this, "Load failed", true);
					}
				}
			});
			list.setOnItemLongClickListener(new OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int arg2, long arg3) {//Delete selected track
					dl1 = new Dialog(myPiano.this, R.style.myDialog) {
						public void onStart() {
							super.onStart();

							//Set animations
							getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							requestWindowFeature(Window.FEATURE_NO_TITLE);
							//Set layout
							setContentView(R.layout.box_dialog);
							setback(dl1, 2);
						}
					};
					dl1.show();
					((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete " + listitems.get(
							arg2) + "?");
					((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(
							R.drawable.warning);
					((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									File directory = new File(getApplicationContext().getFilesDir()
											.getAbsolutePath() + "/" + listitems.get(arg2));
									directory.delete();
									// The removal uses the position captured at long-press time,
									// so it matches the clicked row only while the list has not
									// changed since.
									listitems.remove(arg2);
									adapter.notifyDataSetChanged();
									dl1.dismiss();
									Show_Toast(getApplicationContext(), "Deleted",	Toast.LENGTH_SHORT);
									//Check if we have more files in adapter container
									list.setVisibility(adapter.isEmpty() ? 	View.GONE : View.VISIBLE);
									((TextView) dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
								}
							});
					((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									dl1.dismiss();
								}
							});
					return true;
				}});
		} else {
			// Initialization
			List<String> listitems = new ArrayList<String>();
			//if this is the first time we open the files window we set it to sdcard main path
			if (path.equals("")) path=Environment.getExternalStorageDirectory().getAbsolutePath();
			//If we are not in sdcard main path, we add a directory link to go back
			if (!path.equals(Environment.getExternalStorageDirectory().
					getAbsolutePath())) {
				// Entries are tagged by their text: "../" goes up one level, a leading "/" is a
				// folder, and anything else is a .trk file. The click handler and the icon code
				// both depend on these prefixes.
				listitems.add("../");
			}
			File f = new File(path);
			File[] files = f.listFiles();
			// listFiles returns null when the folder can't be read, for example when no card is
			// mounted. The loop then throws, and the catch switches back to internal storage.
			try {//Add folders not ending with .smp, then .trk files
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					// Folders whose names end in .smp are hidden from browsing. The
					// non-short-circuit & still evaluates both sides, which is harmless here.
					if (file.isDirectory() &! file.getName().toLowerCase().endsWith(
							".smp")) listitems.add("/" + file.getName());}
				for (int i = 0; i < files.length; i++) {	File file = files[i];
					if (!file.isDirectory() & file.getName().toLowerCase().endsWith(
							".trk")) listitems.add(file.getName());}
				Collections.sort(listitems,new Comparator<String>(){
					@Override
					public int compare(String a, String b) {
						return a.compareToIgnoreCase(b);

					}});
			} catch (Exception e) {//If content is not accessible go back to internal storage
				Show_Toast(getApplicationContext(), "No SD card inserted", Toast.LENGTH_SHORT);
				((CheckBox)dl.findViewById(R.id.dialog_load_sdcard)).setChecked(false);SD=false;
				// SD is cleared first, so this call lists internal storage and can't loop back
				// here.
				Load_Track();
				return;
			}
			final ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);
			final  ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.list_item, listitems) {
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = convertView;
					if (view == null) {//Set layout
						LayoutInflater inflater = (LayoutInflater) getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
						view = inflater.inflate(R.layout.list_item, null);
					}
					//Set text of each item
					((TextView) view).setText(listitems.get(position));
					//Set icon for the back link
					if (listitems.get(position).startsWith(
							"../")) ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_back, 0, 0, 0);
					//Set icon for folders
					if (listitems.get(position).startsWith(
							"/")) ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_folder, 0, 0, 0);
					//Set icon for track files
					if (listitems.get(position).toLowerCase().endsWith(
							".trk")) ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_track, 0, 0, 0);
					return view;}};
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			//On click in a item
			list.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
						long arg3) {
					// The parent path is cut at the last "/". The root has no "../" entry, so this
					// never climbs above the external storage directory.
					if (listitems.get(arg2).startsWith("../")) {
						//cut string to last "/"
						path=path.substring(0,path.lastIndexOf("/"));
						listitems.clear();
						//If we are in sdcard root path, dont show a "../" to go back
						if (!path.equals(Environment.getExternalStorageDirectory().
								getAbsolutePath())) listitems.add("../");
						File f = new File(path); get(f);
						Collections.sort(listitems,new Comparator<String>(){
							@Override
							public int compare(String a, String b) {
								return a.compareToIgnoreCase(b);
							}});
						adapter.notifyDataSetChanged();
					} else if (listitems.get(arg2).startsWith(
							"/")) {//Go to selected folder
						//Update current path
						path = path +	listitems.get(arg2);	listitems.clear();
						//add a link to go back
						listitems.add("../");
						File f = new File(path); get(f);
						//set list in alphabetical order
						Collections.sort(listitems,new Comparator<String>(){
							@Override
							public int compare(String a, String b) {
								return a.compareToIgnoreCase(b);
							}});
						adapter.notifyDataSetChanged();
						//set focus on back link
						if (list.getCount() != 0) list.setSelectionFromTop(0, 0);
					} else {//Open the track
						//Get how long the file is
						File f= new File(path + "/" + listitems.get(arg2));
						// Files over 48000 bytes are refused before any stream is opened, so an
						// oversized .trk on the SD card never reaches readObject.
						if (f.length()>48000)
							Show_Info(myPiano.this, "Invalid track file" , false);
						else {
							//Load the track
							try {
								//Open file
								File f1= new File(path + "/" + listitems.get(arg2));
								// It initializes the input stream
								InputStream is = new FileInputStream(f1);
								// It initializes the object input stream
								ObjectInputStream ois = openTrackStream(is);
								// It reads the track from the object input stream
								Track_Time = (long[]) ois.readObject();
								Track_TimeOff = (long[]) ois.readObject();
								Track_Note = (float[]) ois.readObject();
								Track_Volume = (float[]) ois.readObject();

								//Close the stream
								ois.close();
								//Prepare the play button
								Button_Play.setImageResource(R.drawable.play_icon);
								//Swap views if the recording controls are hidden
								if (RecCnt.getVisibility()==View.GONE) swap(VolumeCnt);
								Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
								dl.dismiss();
							} catch (Exception e) {
								//Track was not created, or is corrupted
								Show_Info(myPiano.this, "Load failed", true);
							} 	}
			} }private void get(File dir){
				try {	File[] files = dir.listFiles();
					for(int i = 0; i < files.length; i++) {
					File file = files[i];
					//Add to the list folders not ending with .smp, then .trk files
					if (file.isDirectory() &! file.getName().toLowerCase().endsWith(
							".smp")) listitems.add("/" + file.getName());}
					for (int i = 0; i < files.length; i++) {
						File file = files[i];
						if (!file.isDirectory() & file.getName().toLowerCase().endsWith(
								".trk")) listitems.add(file.getName());}
				} catch (Exception e) {	e.printStackTrace();}
			}});
			//Long press on a list item
			list.setOnItemLongClickListener(new OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {//Delete selected track
					// Only .trk entries can be deleted. Folders and the back link show a notice
					// instead.
					if (listitems.get(arg2).toLowerCase().endsWith(".trk")) {
						dl1 = new Dialog(myPiano.this, R.style.myDialog) {
							public void onStart() {
								super.onStart();

								//Set animations
								getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								requestWindowFeature(Window.FEATURE_NO_TITLE);
								//Set layout
								setContentView(R.layout.box_dialog);
								setback(dl1, 2);
							}
						};
						dl1.show();
						((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete " + listitems.get(
								arg2) + "?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(
								R.drawable.warning);
						((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										File directory = new File(path +"/" + listitems.get(arg2));
										directory.delete();
										listitems.remove(arg2);
										adapter.notifyDataSetChanged();
										dl1.dismiss();
										Show_Toast(getApplicationContext(), "Deleted",	Toast.LENGTH_SHORT);
									}
								});
						((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										dl1.dismiss();
									}
								});
					} else {Show_Info(myPiano.this, "Cannot delete this",false);}
					return true;
				}});
		}

		//Cancel
		((Button) dl.findViewById(R.id.dialog_load_cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {dl.dismiss();}});
		//Read from SDcard or internal storage
		((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The checkbox state is copied into SD before reloading, so the listing matches
				// the box the user sees.
				SD = ((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).isChecked();
				Load_Track();	}
		});
	}


	//Track files only hold long[] and float[] arrays
	private static ObjectInputStream openTrackStream(InputStream is) throws IOException {
		// Deserialization is limited to primitive array classes: "[J" is long[] and "[F" is
		// float[]. Any other class in the stream, including one nested inside, makes readObject
		// throw InvalidClassException before it is built, and both load paths catch that and show
		// "Load failed".
		return new ObjectInputStream(is) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!"[J".equals(name) && !"[F".equals(name)) {
					throw new InvalidClassException(name, "Unexpected class in track file");
				}
				return super.resolveClass(desc);
			}
		};
	}

	// dl is static, so it is shared across instances. Load_Track tests it against null and
	// isShowing to decide whether to rebuild.
	public static Dialog dl;
	public Dialog dl1;

	//paths
	public String path = "";
	//track
	public long[] Track_Time;
	public long[] Track_TimeOff;
	public float[] Track_Note;
	public float[] Track_Volume;
	// SD selects the listing source: true browses external storage starting at path, false lists
	// .trk files in the app's files directory.
	private boolean SD;//storage selector

	private LinearLayout RecCnt;
	private LinearLayout VolumeCnt;

	//buttons
	private ImageView Button_Play;
}
