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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility",
		"InflateParams" })
public class myPiano extends Activity implements SensorEventListener,
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	private static RadioButton mRadio1;
	public static Dialog dl;
	private boolean SD;
	
	public static int instrument = 0;
	public String path = "";
	public Dialog dl1;
	
	public void Load_Sample() {
		// A dialog that exists but is no longer showing is dropped and rebuilt by recursion. A
		// showing dialog is kept, and its list is refilled in place, which is how the SD checkbox
		// switches source.
		if ( dl == null ) { 
			dl = new Dialog(this, R.style.myDialog) {
				@Override
				public void onStart() {
					super.onStart();

					// The layout is set in onStart, so the dialog's views exist only after show().
					// That is why dl.show() comes before any findViewById on dl below.
					this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					this.requestWindowFeature(Window.FEATURE_NO_TITLE);
					this.setContentView(R.layout.load_dialog);
					// SD is read when the dialog starts, so the checkbox reflects the source
					// chosen last time.
					if ( SD ) ((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).setChecked(true);
					setback(dl, 0);
				}
			};

			dl.show();
		}else if (!dl.isShowing()){
			dl = null;
			Load_Sample();
			return;
		}
		
		// When SD is false, samples come from the app's internal files directory. Otherwise they
		// come from browsing external storage, starting at path.
		if(!SD) {
			final List<String> listitems = new ArrayList<String>();
			final File f = getApplicationContext().getFilesDir();
			File[] files = f.listFiles();

			// Only subdirectories count as saved samples here. Plain files in the files directory
			// are the working copies that a load overwrites.
			for (File file : files)
				if ( file.isDirectory() )
					listitems.add(file.getName());

			Collections.sort(listitems, new Comparator<String>(){
			    @Override
			    public int compare(String s1, String s2) { return s1.compareToIgnoreCase(s2); }
			});
			
			ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.list_item, listitems) {
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = convertView;
					if (view == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = vi.inflate(R.layout.list_item, null);
					}
					((TextView) view).setText(listitems.get(position));
					((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_sample, 0, 0, 0);
					return view;
				}
			};
			// An empty adapter hides the list and shows the empty-state text instead. This check
			// is repeated after each delete.
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_load_empty))
					.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3)
				{
					String root = getApplicationContext().getFilesDir()
							.getAbsolutePath();
					String path = new StringBuilder(root).append("/")
							.append(listitems.get(arg2)).toString();

					File f = new File(path);
					File[] files = f.listFiles();
					
					// Every plain file in the chosen folder is copied to the root of the files
					// directory under the same name, replacing any earlier copy. Subfolders are
					// ignored.
					for (int i = 0; i < files.length; i++) {
						File file = files[i];
						if (!file.isDirectory()) {
								copyfile(f + "/" + file.getName(),
										new StringBuilder(getApplicationContext()
												.getFilesDir().getAbsolutePath()).append("/")
												.append(file.getName()).toString());
						}
					}
					// Both load paths end the same way: select the first radio button, set
					// instrument 10, close the dialog, then start the load task.
					mRadio1.toggle();
					instrument=10;
					dl.dismiss();
					Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
					new load().execute();
				}
			});
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
						dl1= new Dialog(myPiano.this,R.style.myDialog) {
							@Override
							public void onStart() {
								super.onStart();						
								
								this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								this.requestWindowFeature(Window.FEATURE_NO_TITLE);
								this.setContentView(R.layout.box_dialog);
								setback(dl1, 2);
							}
						};
						
						dl1.show();
						((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete " + listitems.get(arg2)+"?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
						((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
										String root = getApplicationContext().getFilesDir().getAbsolutePath();
										// arg2 is the position captured at long-click time. The
										// same index is removed from listitems after the folder's
										// files and the folder itself are deleted.
										String path = new StringBuilder(root).append("/").append(listitems.get(arg2)).toString();
										File f = new File(path);
										File[] files = f.listFiles();
										for (int i = 0; i < files.length; i++) {
											File file = files[i];
											file.delete();
										}
										f.delete();
										listitems.remove(arg2);
										adapter.notifyDataSetChanged();
										dl1.dismiss();
										Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
										list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
										((TextView) dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
							}
						});
						((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								dl1.dismiss();
							}
						});
						return true;
				}
			});
		} else {
			final List<String> listitems = new ArrayList<String>();

			// An empty path means the first SD browse. Browsing then starts at the external
			// storage root, and path keeps its value between openings of the dialog.
			if(path.equals(""))
				path=Environment.getExternalStorageDirectory().getAbsolutePath();
			// "../" is offered only below the storage root, so browsing can never climb above it.
			if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
				listitems.add("../");
			
			File f = new File(path);

			// listFiles returns null when storage is not readable. The resulting exception in the
			// loop is caught below and treated as "no SD card".
			File[] files = f.listFiles();
			try{
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				// Folders whose names end in ".smp" are not navigable. They get no leading "/", so
				// a click loads them as a sample instead of entering them.
				if (file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp"))
					listitems.add("/" + file.getName());
			}
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory() && file.getName().toLowerCase().endsWith(".smp"))
					listitems.add(file.getName());
				if (!file.isDirectory() && (file.getName().toLowerCase().endsWith(".wav")
									    || file.getName().toLowerCase().endsWith(".mp3")
										|| file.getName().toLowerCase().endsWith(".ogg")) )
					listitems.add(file.getName());
			}
			// '.' and '/' sort before letters and digits. So "../" and then "/"-prefixed folders
			// appear above the sample entries whose names start with a letter or digit.
			Collections.sort(listitems, new Comparator<String>(){
			    @Override
			    public int compare(String s1, String s2) { return s1.compareToIgnoreCase(s2); }
			});
			} catch (Exception e){
				// On failure the dialog falls back to internal storage: SD is cleared, the
				// checkbox is unticked, and the list is rebuilt by recursion.
				Show_Toast(getApplicationContext(), "No SD card inserted", Toast.LENGTH_SHORT);
				((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).setChecked(false);
				SD=false;
				Load_Sample();
				return;
			}
			
			ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.list_item, listitems) {
				public View getView(int position, View convertView,
						ViewGroup parent) {
					
					View view = convertView;
					if (view == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = vi.inflate(R.layout.list_item, null);
					}
					((TextView) view).setText(listitems.get(position));
					// The prefixes and extensions here mirror the rules used to fill the list. The
					// prefix decides folder or back icon, and the extension decides the sample
					// icon.
					if (listitems.get(position).startsWith("../"))
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_back, 0, 0, 0);
					if (listitems.get(position).startsWith("/"))
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_folder, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".mp3"))
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_sample, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".wav"))
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_sample, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".ogg"))
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_sample, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".smp"))
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_sample, 0, 0, 0);
					return view;
				}
			};
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_load_empty))
					.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if (listitems.get(arg2).startsWith("../")) {
						// Going up strips the last "/segment". For example, "/storage/x/Samples"
						// becomes "/storage/x".
						path = path.substring(0, path.lastIndexOf("/"));

						listitems.clear();

						if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
							listitems.add("../");

						File f = new File(path);
						
						// Errors while listing a subdirectory are only logged. The list then holds
						// whatever was added before the failure.
						try{
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp"))
									listitems.add("/" + file.getName());
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory() && file.getName().toLowerCase().endsWith(".smp"))
									listitems.add(file.getName());
								if (!file.isDirectory() && (file.getName().toLowerCase().endsWith(".wav")
													    || file.getName().toLowerCase().endsWith(".mp3")
														|| file.getName().toLowerCase().endsWith(".ogg")))
									listitems.add(file.getName());
							}
						} catch (Exception e){
							e.printStackTrace();
						}
						
						Collections.sort(listitems, new Comparator<String>(){
						    @Override
						    public int compare(String s1, String s2) { return s1.compareToIgnoreCase(s2); }
						});

						adapter.notifyDataSetChanged();

					} else if (listitems.get(arg2).startsWith("/")) {
						// Folder entries already start with "/", so they are appended to path
						// without adding a separator.
						path = path
								+ listitems.get(arg2);

						listitems.clear();
						// "../" is added unconditionally here, because entering a folder always
						// places path below the root.
						listitems.add("../");

						File f = new File(path);

						try{
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];

								if (file.isDirectory()&& !file.getName().toLowerCase().endsWith(".smp"))
									listitems.add("/" + file.getName());
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory() && file.getName().toLowerCase().endsWith(".smp"))
									listitems.add(file.getName());
								if (!file.isDirectory() && (file.getName().toLowerCase().endsWith(".wav")
													    || file.getName().toLowerCase().endsWith(".mp3")
														|| file.getName().toLowerCase().endsWith(".ogg")))
									listitems.add(file.getName());
							}
						} catch (Exception e){
							e.printStackTrace();
						}
							
						Collections.sort(listitems, new Comparator<String>(){
						    @Override
						    public int compare(String s1, String s2) { return s1.compareToIgnoreCase(s2); }
						});
						
						adapter.notifyDataSetChanged();
						// The view jumps back to the top of the new directory's listing.
						if (list.getCount() != 0)
							list.setSelectionFromTop(0, 0);
					} else{
								File f;
								f = new File(path+"/"+listitems.get(arg2));
								// Files larger than 262143 bytes (256 × 1024 − 1) are rejected
								// before anything is copied.
								if (f.length()>262143){
									Show_Info(myPiano.this, "Sample too big", false);
									return;
								}else {
									// A ".smp" folder supplies three separate files, sample.wav,
									// rsample.wav and esample.wav. A single audio file is copied
									// under all three names instead.
									if(listitems.get(arg2).toLowerCase().endsWith(".smp")){
										copyfile(path+"/"+listitems.get(arg2)+"/sample.wav", getApplicationContext().getFilesDir()+"/sample.wav");
										copyfile(path+"/"+listitems.get(arg2)+"/rsample.wav", getApplicationContext().getFilesDir()+"/rsample.wav");
										copyfile(path+"/"+listitems.get(arg2)+"/esample.wav", getApplicationContext().getFilesDir()+"/esample.wav");
									}else{
										copyfile(path+"/"+listitems.get(arg2), getApplicationContext().getFilesDir()+"/sample.wav");
										copyfile(path+"/"+listitems.get(arg2), getApplicationContext().getFilesDir()+"/rsample.wav");
										copyfile(path+"/"+listitems.get(arg2), getApplicationContext().getFilesDir()+"/esample.wav");
									}
									mRadio1.toggle();
									instrument=10;
									dl.dismiss();
									Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
									new load().execute();
								}
					}
				}
			});
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
						// On SD, only ".smp" folders and .wav, .mp3 or .ogg files can be deleted.
						// Plain folders and "../" are refused.
						if(listitems.get(arg2).toLowerCase().endsWith(".smp")){
							dl1= new Dialog(myPiano.this,R.style.myDialog) {
								@Override
								public void onStart() {
									super.onStart();						
									
									this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
									this.requestWindowFeature(Window.FEATURE_NO_TITLE);
									this.setContentView(R.layout.box_dialog);
									setback(dl1, 2);
								}
							};
							
							dl1.show();
							((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete " + listitems.get(arg2)+"?");
							((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
							((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
											// The folder's files are deleted first, because
											// File.delete cannot remove a directory that still has
											// entries.
											File f = new File(path+"/"+listitems.get(arg2));
											File[] files = f.listFiles();
											for (int i = 0; i < files.length; i++) {
												File file = files[i];
												file.delete();
											}
											f.delete();
											listitems.remove(arg2);
											adapter.notifyDataSetChanged();
											dl1.dismiss();
											Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
								}
							});
							((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new Button.OnClickListener() {
								@Override
								public void onClick(View v) {
									dl1.dismiss();
								}
							});
						} else if( !listitems.get(arg2).toLowerCase().endsWith(".wav") &&
								   !listitems.get(arg2).toLowerCase().endsWith(".mp3") && !listitems.get(arg2).toLowerCase().endsWith(".ogg") ){
							Show_Info(myPiano.this, "Cannot delete this", false);
						} else {
							dl1= new Dialog(myPiano.this,R.style.myDialog) {
								@Override
								public void onStart() {
									super.onStart();						
									
									this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
									this.requestWindowFeature(Window.FEATURE_NO_TITLE);
									this.setContentView(R.layout.box_dialog);
									setback(dl1, 2);
								}
							};
							
							dl1.show();
							((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete " + listitems.get(arg2)+"?");
							((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
							((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
											File f = new File(path+"/"+listitems.get(arg2));
											f.delete();
											listitems.remove(arg2);
											adapter.notifyDataSetChanged();
											dl1.dismiss();
											Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
								}
							});
							((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new Button.OnClickListener() {
								@Override
								public void onClick(View v) {
									dl1.dismiss();
								}
							});
						}
					return true;
				}
			});	
		}
		
		((Button) dl.findViewById(R.id.dialog_load_cancel)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dl.dismiss();
					}
				});
		((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).setOnClickListener(new CheckBox.OnClickListener() {
					@Override
					public void onClick(View v) {
								// The checkbox is read after the click, and the list is rebuilt
								// while the dialog is still showing. So Load_Sample reuses this
								// dialog rather than creating a new one.
								SD=((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).isChecked();
								Load_Sample();
						}
				});
	}
	
}
