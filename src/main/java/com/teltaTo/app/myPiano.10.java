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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility", "InflateParams" })
public class myPiano extends Activity implements SensorEventListener,
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	public static Dialog dl;
	public Dialog dl1;
	public String path = "";
	private boolean SD;

	public void Load_MIDI() {
		// One dialog instance is kept in a static field and reused while it is showing, so the
		// checkbox handler can call this method again to refill the same dialog with the other
		// source.
		if (dl == null) {
			dl = new Dialog(this, R.style.myDialog) {
				public void onStart() {
					super.onStart();
					// The dialog's content view is set here, so each show() rebuilds the layout
					// and the views looked up below exist only after show() has run.
					this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.load_dialog);
					if (SD)
						((CheckBox) dl.findViewById(R.id.dialog_load_sdcard))
								.setChecked(true);
					setback(dl, 0);
				}
			};
			dl.show();
			((TextView) dl.findViewById(R.id.dialog_load_title))
					.setText("Load MIDI");
		} else if (!dl.isShowing()) {
			dl = null;
			Load_MIDI();
			return;
		}
		// Without SD, only the app's private files directory is listed, flat and with no folder
		// navigation.
		if (!SD) {
			final List<String> listitems = new ArrayList<String>();
			File c = getApplicationContext().getFilesDir();
			for (File f : c.listFiles()) {
				if (!f.isDirectory() && f.getName().toLowerCase()
						.endsWith(".mid")) {
					listitems.add(f.getName());
				}
			}
			// Sorting ignores case, so "B.mid" and "a.mid" list as a.mid then B.mid.
			Collections.sort(listitems, new Comparator<String>() {
				public int compare(String str1, String str2) {
					return str1.compareToIgnoreCase(str2);
				}
			});
			final ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);
			@SuppressWarnings("rawtypes")
			final ArrayAdapter adapter = new ArrayAdapter<String>(this,
					R.layout.list_item, listitems) {
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					View row = convertView;
					if (row == null) {
						LayoutInflater lf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = lf.inflate(R.layout.list_item, null);
					}
					((TextView) convertView).setText(listitems.get(position));
					((TextView) convertView)
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.icon_track, 0, 0, 0);
					return convertView;
				}
			};
			// The list and the "empty" label are toggled together so exactly one of them is
			// visible.
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			(dl.findViewById(R.id.dialog_load_empty))
					.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> myAdapter, View myView,
						int position, long mylng) {
					dl.dismiss();
					// The dialog is dismissed before the import starts, so the picker never stays
					// open over the loaded file.
					Import_MIDI(getApplicationContext().getFilesDir()
							.getAbsolutePath()
							+ "/" + listitems.get(position));
				}
			});
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> myAdapter,
						View myView, int position, long mylng) {
					// The confirmation dialog is stored in a field so its own button handlers can
					// dismiss it.
					dl1 = new Dialog(myPiano.this, R.style.myDialog) {
						public void onStart() {
							super.onStart();
							getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							requestWindowFeature(Window.FEATURE_NO_TITLE);
							setContentView(R.layout.box_dialog);
							setback(dl1, 2);
						}
					};
					dl1.show();
					((TextView) dl1.findViewById(R.id.dialog_box_text))
							.setText("Delete " + listitems.get(position) + "?");
					((ImageView) dl1.findViewById(R.id.dialog_box_icon))
							.setImageResource(R.drawable.warning);
					(dl1.findViewById(R.id.dialog_box_yes))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									File file = new File(getApplicationContext()
											.getFilesDir().getAbsolutePath()
											+ "/" + listitems.get(position));
									// The entry is removed by position right after the file is
									// deleted, which keeps listitems and the adapter in step.
									file.delete();
									listitems.remove(position);
									adapter.notifyDataSetChanged();
									dl1.dismiss();
									Show_Toast(getApplicationContext(),
											"Deleted", Toast.LENGTH_SHORT);
									list.setVisibility(adapter.isEmpty() ? View.GONE
											: View.VISIBLE);
									(dl.findViewById(R.id.dialog_load_empty))
											.setVisibility(adapter.isEmpty() ? View.VISIBLE
													: View.GONE);
								}
							});
					(dl1.findViewById(R.id.dialog_box_no))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dl1.dismiss();
								}
							});
					return true;
				}
			});
		} else {
			// Entries: "../" goes up, "/name" is a folder, anything else is a MIDI file
			final List<String> listitems = new ArrayList<String>();
			if (path.equals(""))
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			if (!path.equals(Environment.getExternalStorageDirectory()
					.getAbsolutePath()))
				listitems.add("../");
			// listFiles returns null when the folder cannot be read, for example with no card
			// mounted. Reading files.length then throws, and the catch falls back to internal
			// storage.
			File f = new File(path);
			File[] files = f.listFiles();
			try {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					// Folders ending in ".smp" are never offered for browsing.
					if (file.isDirectory()
							&& !file.getName().toLowerCase().endsWith(".smp"))
						listitems.add("/" + file.getName());
				}
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (!file.isDirectory()
							&& file.getName().toLowerCase()
									.endsWith(".mid")) {
						listitems.add(file.getName());
					}
				}
				// Sorting ignores case. '.' and '/' sort below letters and digits, so "../" and
				// folder entries come before files whose names start with a letter or digit.
				Collections.sort(listitems, new Comparator<String>() {
					public int compare(String str1, String str2) {
						return str1.compareToIgnoreCase(str2);
					}
				});
			} catch (Exception e) {
				Show_Toast(getApplicationContext(), "No SD card inserted",
						Toast.LENGTH_SHORT);
				((CheckBox) dl.findViewById(R.id.dialog_load_sdcard))
						.setChecked(false);
				SD = false;
				// SD is cleared before the recursive call, so the retry takes the internal branch
				// and cannot loop back here.
				Load_MIDI();
				return;
			}
			final ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);
			@SuppressWarnings("rawtypes")
			final ArrayAdapter adapter = new ArrayAdapter<String>(this,
					R.layout.list_item, listitems) {
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					View row = convertView;
					if (row == null) {
						LayoutInflater lf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = lf.inflate(R.layout.list_item, null);
					}
					((TextView) convertView).setText(listitems.get(position));
					// The icon follows the entry's prefix or suffix: "../" shows back, a leading
					// "/" shows a folder, ".mid" shows a track.
					if (listitems.get(position).startsWith("../"))
						((TextView) convertView)
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.icon_back, 0, 0, 0);
					if (listitems.get(position).startsWith("/"))
						((TextView) convertView)
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.icon_folder, 0, 0, 0);
					if (listitems.get(position).toLowerCase()
							.endsWith(".mid"))
						((TextView) convertView)
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.icon_track, 0, 0, 0);
					return convertView;
				}
			};
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			(dl.findViewById(R.id.dialog_load_empty))
					.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> myAdapter, View myView,
						int position, long mylng) {
					if (listitems.get(position).startsWith("../")) {
						// Going up drops the last path segment. For example "/storage/x/songs"
						// becomes "/storage/x".
						path = path.substring(0, path.lastIndexOf("/"));
						listitems.clear();
						if (!path.equals(Environment.getExternalStorageDirectory()
								.getAbsolutePath()))
							listitems.add("../");
						try {
							File f = new File(path);
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory()
										&& !file.getName().toLowerCase()
												.endsWith(".smp"))
									listitems.add("/" + file.getName());
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (!file.isDirectory()
										&& file.getName().toLowerCase()
												.endsWith(".mid"))
									listitems.add(file.getName());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Collections.sort(listitems,
								new Comparator<String>() {
									public int compare(String str1,
											String str2) {
										return str1.compareToIgnoreCase(str2);
									}
								});
						adapter.notifyDataSetChanged();
					} else if (listitems.get(position).startsWith("/")) {
						// Folder entries already start with "/", so appending the entry gives a
						// valid child path, for example "/storage/x" plus "/songs".
						path += listitems.get(position);
						listitems.clear();
						// Inside a subfolder "../" is always offered, because the root check is
						// only needed when going up.
						listitems.add("../");
						try {
							File f = new File(path);
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory()
										&& !file.getName().toLowerCase()
												.endsWith(".smp"))
									listitems.add("/" + file.getName());
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (!file.isDirectory()
										&& file.getName().toLowerCase()
												.endsWith(".mid"))
									listitems.add(file.getName());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Collections.sort(listitems,
								new Comparator<String>() {
									public int compare(String str1,
											String str2) {
										return str1.compareToIgnoreCase(str2);
									}
								});
						adapter.notifyDataSetChanged();
						// After entering a folder the list scrolls back to the first entry. The
						// count check skips this when the list is empty.
						if (list.getCount() != 0)
							list.setSelectionFromTop(0, 0);
					} else {
						File file = new File(path + "/"
								+ listitems.get(position));
						// Files longer than 128 * 1024 - 2 = 131070 bytes are refused with a
						// message, and the dialog stays open.
						if (file.length() > 128 * 1024 - 2)
							Show_Info(myPiano.this, "MIDI too big", false);
						else {
							dl.dismiss();
							Import_MIDI(path + "/" + listitems.get(position));
						}
					}
				}
			});
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> myAdapter,
						View myView, int position, long mylng) {
					// Only ".mid" entries can be deleted. Folders and "../" get a message instead.
					if (listitems.get(position).toLowerCase()
							.endsWith(".mid")) {
						dl1 = new Dialog(myPiano.this, R.style.myDialog) {
							public void onStart() {
								super.onStart();
								getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								requestWindowFeature(Window.FEATURE_NO_TITLE);
								setContentView(R.layout.box_dialog);
								setback(dl1, 2);
							}
						};
						dl1.show();
						((TextView) dl1.findViewById(R.id.dialog_box_text))
								.setText("Delete "
										+ listitems.get(position) + "?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon))
								.setImageResource(R.drawable.warning);
						(dl1.findViewById(R.id.dialog_box_yes))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// The file path is rebuilt from the current path at click
										// time, which is the folder the entry was listed from.
										File file = new File(path + "/"
												+ listitems.get(position));
										file.delete();
										listitems.remove(position);
										adapter.notifyDataSetChanged();
										dl1.dismiss();
										Show_Toast(getApplicationContext(),
												"Deleted", Toast.LENGTH_SHORT);
									}
								});
						(dl1.findViewById(R.id.dialog_box_no))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										dl1.dismiss();
									}
								});
					} else
						Show_Info(myPiano.this, "Cannot delete this", false);
					return true;
				}
			});
		}
		(dl.findViewById(R.id.dialog_load_cancel))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dl.dismiss();
					}
				});
		(dl.findViewById(R.id.dialog_load_sdcard))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The checkbox state becomes the source, and the same dialog is refilled
						// by calling Load_MIDI again.
						SD = ((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).isChecked();
						Load_MIDI();
					}
				});
	}
}
