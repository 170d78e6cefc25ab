package com.teltaTo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility", "InflateParams" })
public class myPiano extends Activity implements SensorEventListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	/*<--- Save --->*/
	public static Dialog dl;
	public Dialog dl1;

	/*<--- Popups --->*/
	public String path="";							// Active path
	public String filename="";						// Filename
	private boolean SD;								// Recording save ext/int
	public long[] Track_Time;
	public long[] Track_TimeOff;
	public float[] Track_Note;
	public float[] Track_Volume;
	public void Save_Track(){
		/* Initialize dialog */
		if (dl==null){
			/* Dialog style */
			dl= new Dialog(this,R.style.myDialog){
				@Override
				public void onStart(){
					super.onStart();
					getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					// The checkbox is restored from SD each time the dialog starts, since the
					// layout is set again in onStart.
					setContentView(R.layout.save_dialog);if (SD)((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setChecked(true);
					setback(dl,0);
				}
			};
			dl.show();
			/* Title */
			((TextView)dl.findViewById(R.id.dialog_save_title)).setText("Save track");
			/* Filename */
			final EditText inputBox1 = (EditText)dl.findViewById(R.id.dialog_save_filename);
			/* Buttons */
			final Button bOk=(Button)dl.findViewById(R.id.dialog_save_save);
			inputBox1.setOnEditorActionListener(new OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
					// Only an Enter key event triggers saving; editor actions with no key event
					// are passed on because false is returned.
					if((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						bOk.performClick();
					}
					return false;
				}
			});
		}else if(!dl.isShowing()){
			// A dialog that was dismissed is thrown away and rebuilt, so its onStart runs again
			// and the layout, checkbox state and listeners are set up fresh.
			dl=null;
			Save_Track();
			return;
		}
		/* File list */
		if (!SD){
			/* List of files */
			final List<String> listitems = new ArrayList<String>();
			File f=getApplicationContext().getFilesDir();
			File[] files=f.listFiles(); //Get all the file from selected directory 
			for (int i=0; i < files.length; i++){
				File file = files[i];
				if (!file.isDirectory())
					if(file.getName().toLowerCase().endsWith(".trk"))listitems.add(file.getName()); //Add only files which ends with .trk
			}
			/* Alphabetical sorting */
			Collections.sort(listitems, new Comparator<String>(){
				@Override
				public int compare(String s1, String s2) {
					return s1.compareToIgnoreCase(s2);
				}
			});
			/* List adapter */
			final ListView list = (ListView)dl.findViewById(R.id.dialog_save_list);
			final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.list_item, listitems){
				public View getView(int position, View convertView, ViewGroup parent){ //Set Icons
					View view = convertView;
					if (view == null){
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = inflater.inflate(R.layout.list_item, null);
					}
					((TextView) view).setText(listitems.get(position));
					((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
					return view;
				}
			};
			/* Get adapter */
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			/* Item click */
			list.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
					((EditText)dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(arg2));
				}
			});
			/* Item long click */
			list.setOnItemLongClickListener(new OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					dl1=new Dialog(myPiano.this,R.style.myDialog){
						@Override
						public void onStart(){
							super.onStart();
							getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							requestWindowFeature(Window.FEATURE_NO_TITLE);
							setContentView(R.layout.box_dialog);
							setback(dl1,2);
						}
					};
					dl1.show();
					((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(arg2)+"?");
					((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
					((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0){ //Deleting selected track
							// Internal entries may be folders, so their contents are deleted
							// first; File.delete fails on a folder that is not empty.
							File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+listitems.get(arg2));
							File[] files=directory.listFiles();//Contents, if the entry is a directory
							if (files!=null){
								for (int i=0; i < files.length; i++){//Delete all contained files
									File file = files[i];
									file.delete();
								}
							}
							directory.delete();//Delete the entry itself
							// The entry is removed by position, which stays valid because the list
							// is only changed in this dialog.
							listitems.remove(arg2);
							adapter.notifyDataSetChanged();
							dl1.dismiss();
							Show_Toast(getApplicationContext(),"Deleted",Toast.LENGTH_SHORT);
							// Visibility is recomputed so the empty-list text appears once the
							// last track is deleted.
							list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
							((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
						}
					});
					((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0){
							dl1.dismiss();//Cancel delete
						}
					});
					return true;
				}
			});
		}else{
			/* List of files */
			final List<String> listitems = new ArrayList<String>();
			// An empty path means no folder was chosen yet, so browsing starts at the external
			// storage root.
			if (path.equals(""))path=Environment.getExternalStorageDirectory().getAbsolutePath();
			// At the storage root no "../" entry is added, so the user cannot browse above it.
			if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
				listitems.add("../");
			}
			File f = new File(path);
			File[] files=f.listFiles(); //Get all the file from selected directory 
			try{
				// Folders ending in .smp are left out of the list.
				for (int i=0; i < files.length; i++){ //Add only directories without .smp extension
					File file = files[i];
					if (file.isDirectory())
					if(!file.getName().toLowerCase().endsWith(".smp")){
						// Folders carry a leading "/" so the click handler can tell them from
						// track files and append the name straight to path.
						listitems.add("/"+file.getName());
					}
				}
				for (int i=0; i < files.length; i++){ //Add only files which ends with .trk
					File file = files[i];
					if (!file.isDirectory())
						if(file.getName().toLowerCase().endsWith(".trk")) listitems.add(file.getName());
				}
				/* Alphabetical sorting */
				Collections.sort(listitems, new Comparator<String>(){
				    @Override
					public int compare(String s1, String s2){
				        return s1.compareToIgnoreCase(s2);
				    }
				});
			}catch(Exception e1){ //When no directory selected and SD card not inserted, set SD option back to internal
				Show_Toast(getApplicationContext(),"No SD card inserted",Toast.LENGTH_SHORT);
				((CheckBox)dl.findViewById(R.id.dialog_save_sdcard)).setChecked(false);
				SD=false;
				Save_Track();
				return;
			}
			/* List adapter */
			final ListView list = (ListView)dl.findViewById(R.id.dialog_save_list);
			final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.list_item, listitems){
				public View getView(int position, View convertView, ViewGroup parent){
					View view = convertView;
					if (view == null){
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = inflater.inflate(R.layout.list_item, null);
					}
					((TextView) view).setText(listitems.get(position));
					//Set different Icons
					if (listitems.get(position).startsWith("../"))((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
					if (listitems.get(position).startsWith("/"))((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0, 0, 0);
					if(listitems.get(position).toLowerCase().endsWith(".trk"))((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
					return view;
				}
			};
			/* Get adapter */
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			/* Item click */
			list.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
					if (listitems.get(arg2).startsWith("../")){ //Click on Back Directory
						// Going back cuts path at its last "/", e.g. "/storage/emulated/0/Music"
						// becomes "/storage/emulated/0".
						path=path.substring(0, path.lastIndexOf("/"));//Go back
						listitems.clear();
						if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
							listitems.add("../");
						}
						File f = new File(path);
						try{
							File[] files=f.listFiles();
							for (int i=0; i < files.length; i++){
								File file = files[i];
								if (file.isDirectory())
								if(!file.getName().toLowerCase().endsWith(".smp")) {listitems.add("/"+file.getName());}
							}
							for (int i=0; i < files.length; i++){
								File file = files[i];
								if (!file.isDirectory())
									if(file.getName().toLowerCase().endsWith(".trk")) listitems.add(file.getName());
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						Collections.sort(listitems, new Comparator<String>(){
						    @Override
							public int compare(String s1, String s2) {
						        return s1.compareToIgnoreCase(s2);
						    }
						});
						adapter.notifyDataSetChanged();
					}else if (listitems.get(arg2).startsWith("/")){ //Click on directories
						path+=listitems.get(arg2);
						listitems.clear();
						// "../" is always added after entering a folder, since any folder reached
						// by clicking lies below the root.
						listitems.add("../");
						File f=new File(path);
						try{
							File[] files=f.listFiles();
							for (int i=0; i < files.length; i++){
								File file = files[i];
								if (file.isDirectory())
								if(!file.getName().toLowerCase().endsWith(".smp")){
									listitems.add("/"+file.getName());
								}
							}
							for (int i=0; i < files.length; i++){
								File file = files[i];
								if (!file.isDirectory())
									if(file.getName().toLowerCase().endsWith(".trk")) listitems.add(file.getName());
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						Collections.sort(listitems, new Comparator<String>(){
						    @Override
							public int compare(String s1, String s2) {
						        return s1.compareToIgnoreCase(s2);
						    }
						});
						adapter.notifyDataSetChanged();
						// The list scrolls back to the top so a new folder is not shown at the old
						// scroll position.
						if (list.getCount()!=0)list.setSelectionFromTop(0, 0);
					}
					else{ //Click on file
						((EditText)dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(arg2));
					}
				}
			});
			list.setOnItemLongClickListener(new OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
					// Only .trk files can be deleted here; folders and "../" show a notice
					// instead.
					if(listitems.get(arg2).toLowerCase().endsWith(".trk")){
						dl1=new Dialog(myPiano.this,R.style.myDialog){
							@Override
							public void onStart(){
								super.onStart();
								getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								requestWindowFeature(Window.FEATURE_NO_TITLE);
								setContentView(R.layout.box_dialog);
								setback(dl1,2);
							}
						};
						dl1.show();
						((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(arg2)+"?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
						((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View arg0){
								//Deleting selected track
								File directory = new File(path+"/"+listitems.get(arg2));
								directory.delete();//Delete track file
								listitems.remove(arg2);
								adapter.notifyDataSetChanged();
								dl1.dismiss();
								Show_Toast(getApplicationContext(),"Deleted",Toast.LENGTH_SHORT);
							}
						});
						((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View arg0){
								dl1.dismiss();
							}
						});
					}else{
						Show_Info(myPiano.this,"Cannot delete this",false);
					}
					return true;
				}
			});
		}
		/* Cancel save */
		((Button)dl.findViewById(R.id.dialog_save_cancel)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				dl.dismiss();
			}
		});
		/* SDcard/internal */
		((CheckBox)dl.findViewById(R.id.dialog_save_sdcard)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				// Toggling storage rebuilds the file list for the new location by calling
				// Save_Track again.
				SD=((CheckBox)dl.findViewById(R.id.dialog_save_sdcard)).isChecked();
				Save_Track();
			}
		});
		/* Save */
		((Button)dl.findViewById(R.id.dialog_save_save)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				String dirname=((EditText)dl.findViewById(R.id.dialog_save_filename)).getText().toString();
				// matches("\\W") tests the whole string, so only a single non-word character is
				// refused; slashes and backslashes are refused separately so the name cannot leave
				// the chosen folder.
				if (dirname.length()==0||dirname.matches("\\W")||dirname.contains("/")||dirname.contains("\\")){
					Show_Info(myPiano.this,"Invalid filename",false);
					return;
				}else if(!dirname.toLowerCase().endsWith(".trk"))dirname+=".trk";
				filename=dirname;
				File directory=new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+dirname);
				if (SD)directory=new File(path+"/"+dirname);
				File f=new File(getApplicationContext().getFilesDir().getAbsolutePath());
				File[] files=f.listFiles();
				// A zero first timestamp is taken to mean nothing was recorded, so no file is
				// written and "No active track" is shown instead.
				if (Track_Time[0]!=0){
					if (SD)f=new File(path);
					files=f.listFiles();
					// The name match ignores case, so "Song.trk" and "song.TRK" count as the same
					// track and ask before overwriting.
					for (int i=0; i < files.length; i++){
						File file = files[i];
						if (!file.isDirectory())
							if(dirname.toLowerCase().equals(file.getName().toLowerCase())){
								dl1=new Dialog(myPiano.this,R.style.myDialog){
									@Override
									public void onStart(){
										super.onStart();
										getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
										requestWindowFeature(Window.FEATURE_NO_TITLE);
										setContentView(R.layout.box_dialog);
										setback(dl1,2);
									}
								};
								dl1.show();
								((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Track exists, overwrite?");
								((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
								((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View arg0){
										// The overwrite path rebuilds the target from the filename
										// field and the current SD choice when Yes is tapped, not
										// from the local directory computed earlier.
										File directory=new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+filename);
										if (SD)directory=new File(path+"/"+filename);
										try{
											OutputStream os = new FileOutputStream(directory);
											// The four arrays are written in this fixed order:
											// times, off times, notes, volumes. Whatever reads the
											// file must read them back in the same order.
											ObjectOutputStream oos = new ObjectOutputStream(os);
											oos.writeObject(Track_Time);
											oos.writeObject(Track_TimeOff);
											oos.writeObject(Track_Note);
											oos.writeObject(Track_Volume);
											oos.close();
											dl1.dismiss();
											dl.dismiss();
											Show_Toast(getApplicationContext(),"Saved",Toast.LENGTH_SHORT);
										}catch(Exception e1){
											Show_Info(myPiano.this,"Save failed", true);
										}
									}
								});
								((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View arg0){
										dl1.dismiss();
									}
								});
								// Returning here leaves the write to the overwrite dialog; without
								// it the file would be written at once below as well.
								return;
							}
					}
					try{
						OutputStream os = new FileOutputStream(directory);
						ObjectOutputStream oos = new ObjectOutputStream(os); 
						oos.writeObject(Track_Time);
						oos.writeObject(Track_TimeOff);
						oos.writeObject(Track_Note);
						oos.writeObject(Track_Volume);
						oos.close();
						dl.dismiss();
						Show_Toast(getApplicationContext(),"Saved",Toast.LENGTH_SHORT);
					}catch(Exception e){
						Show_Info(myPiano.this,"Save failed", true);
					}
				}else{
					Show_Info(myPiano.this,"No active track", false);
				}
			}
		});
	}
}
