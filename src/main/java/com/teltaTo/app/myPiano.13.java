package com.teltaTo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility",
		"InflateParams" })
public class myPiano extends Activity implements SensorEventListener,
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	public static Dialog dl;

	private boolean SD = false;

	private boolean set_broadcast = false;

	public Dialog dl1;

	public void Save_MIDI() {
		if (dl == null) {

			dl = new Dialog(this, R.style.myDialog) {
				@Override
				public void onStart() {
					super.onStart();
					getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					// requestWindowFeature runs before setContentView because a window feature can
					// only be requested before content is added.
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.save_dialog);
					// The checkbox is restored from SD on every start, so a rebuild after the SD
					// toggle shows the mode the list was filled for.
					if (SD)
						((CheckBox) dl.findViewById(R.id.dialog_save_sdcard))
								.setChecked(true);
					// setback is called on the outer dialog with 0; the confirmation dialogs below
					// use 2.
					setback(dl, 0);
				}
			};
			dl.show();

			((TextView) dl.findViewById(R.id.dialog_save_title))
					.setText("Save MIDI");

			EditText _inputBox1 = ((EditText) dl
					.findViewById(R.id.dialog_save_filename));
			final Button bOk = ((Button) dl.findViewById(R.id.dialog_save_save));

			_inputBox1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Soft keyboards can call this with a null event, so only a real Enter key
					// press triggers the save; returning false leaves the default editor handling
					// in place.
					if (event != null) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							in.hideSoftInputFromWindow(v
									.getApplicationWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							bOk.performClick();
						}
					}
					return false;
				}
			});
		} else if (!dl.isShowing()) {
			// A dismissed dialog is dropped and rebuilt so the layout, title and editor listener
			// are set up again from a fresh onStart.
			dl = null;
			Save_MIDI();
			return;
		}

		// Without SD, the list only shows .mid files in the app's private files directory, and
		// there are no folders to browse.
		if (!SD) {
			final List<String> listitems = new ArrayList<String>();
			File f = getApplicationContext().getFilesDir();
			// listFiles returns null when the directory cannot be read, and the loop below would
			// then throw.
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (!file.isDirectory()) {
					if (file.getName().toLowerCase().endsWith(".mid")) {
						listitems.add(file.getName());
					}
				}
			}

			// Names are sorted case-insensitively so the order does not depend on letter case.
			Collections.sort(listitems, new Comparator<String>() {
				public int compare(String o1, String o2) {
					return o1.compareToIgnoreCase(o2);
				}
			});

			final ListView _list = ((ListView) dl
					.findViewById(R.id.dialog_save_list));
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.list_item, listitems) {
				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					View view = convertView;
					if (view == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = vi.inflate(R.layout.list_item, null);
					}
					((TextView) view).setText(listitems.get(position));
					((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_track, 0, 0, 0);

					return view;
				}

			};

			// The empty-text view and the list are shown in turn, never both, based on whether the
			// adapter has any items.
			_list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_save_empty))
					.setVisibility(adapter.isEmpty() ? View.VISIBLE
							: View.GONE);

			_list.setAdapter(adapter);

			_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					((EditText) dl.findViewById(R.id.dialog_save_filename))
							.setText(listitems.get(arg2));
				}
			});

			_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int arg2, long arg3) {
					dl1 = new Dialog(myPiano.this, R.style.myDialog) {
						@Override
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
							.setText("Delete " + listitems.get(arg2) + "?");
					((ImageView) dl1.findViewById(R.id.dialog_box_icon))
							.setImageResource(R.drawable.warning);

					((Button) dl1.findViewById(R.id.dialog_box_yes))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									File directory = new File(
											getApplicationContext()
													.getFilesDir()
													.getAbsolutePath()
													+ "/" + listitems.get(arg2));
									// The result of delete is ignored; the item leaves the list
									// and "Deleted" is shown even when the file stays on disk.
									directory.delete();
									// arg2 is the position captured at long-press time, so it
									// indexes listitems as it was when the dialog opened.
									listitems.remove(arg2);
									adapter.notifyDataSetChanged();
									dl1.dismiss();
									Show_Toast(getApplicationContext(), "Deleted",
											0);
									
									_list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
									((TextView) dl.findViewById(R.id.dialog_save_empty))
									.setVisibility(adapter.isEmpty() ? View.VISIBLE
											: View.GONE);
								}
							});

					((Button) dl1.findViewById(R.id.dialog_box_no))
							.setOnClickListener(new View.OnClickListener() {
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
			// An empty path means browsing has not started, so it begins at the external storage
			// root.
			if (path.equals(""))
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath();

			// "../" is offered only below the storage root, so browsing cannot go above it.
			if (!path.equals(Environment.getExternalStorageDirectory()
					.getAbsolutePath()))
				listitems.add("../");

			File f = new File(path);
			File[] files = f.listFiles();
			// files is null when no external storage is readable; the resulting exception is
			// handled as "no SD card", which turns SD off and rebuilds the dialog in
			// private-storage mode.
			try {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];

					// Folders come first with a leading "/" so click handling can tell them apart
					// from file names; folders ending in .smp are left out.
					if (file.isDirectory()
							&& !file.getName().toLowerCase().endsWith(".smp"))
						listitems.add("/" + file.getName());
				}

				for (int i = 0; i < files.length; i++) {
					File file = files[i];

					if (!file.isDirectory()) {
						if (file.getName().toLowerCase().endsWith(".mid")) {
							listitems.add(file.getName());
						}
					}
				}

				// After sorting, "../" and "/" entries are kept only by their prefix, not by their
				// place in the list.
				Collections.sort(listitems, new Comparator<String>() {
					public int compare(String o1, String o2) {
						return o1.compareToIgnoreCase(o2);
					}
				});
			} catch (Exception e1) {
				Show_Toast(getApplicationContext(), "No SD card inserted", 0);
				((CheckBox) dl.findViewById(R.id.dialog_save_sdcard))
						.setChecked(false);
				SD = false;
				Save_MIDI();
				return;
			}

			final ListView _list = (ListView) dl
					.findViewById(R.id.dialog_save_list);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.list_item, listitems) {
				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					View view = convertView;
					if (view == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = vi.inflate(R.layout.list_item, null);
					}
					((TextView) view).setText(listitems.get(position));
					// Each row gets its icon from its prefix or suffix: "../" goes up, "/" is a
					// folder, ".mid" is a track.
					if (listitems.get(position).startsWith("../"))
						((TextView) view)
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.icon_back, 0, 0, 0);
					if (listitems.get(position).startsWith("/"))
						((TextView) view)
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.icon_folder, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".mid"))
						((TextView) view)
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.icon_track, 0, 0, 0);

					return view;
				}

			};
			_list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_save_empty))
					.setVisibility(adapter.isEmpty() ? View.VISIBLE
							: View.GONE);

			_list.setAdapter(adapter);

			_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if (listitems.get(arg2).startsWith("../")) {
						// Going up cuts the path at its last "/"; since "../" only appears below
						// the root, the result is never shorter than the root.
						path = path.substring(0, path.lastIndexOf("/"));
						listitems.clear();
						if (!path.equals(Environment
								.getExternalStorageDirectory().getAbsolutePath()))
							listitems.add("../");
						File f = new File(path);
						try {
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

								if (!file.isDirectory()) {
									if (file.getName().toLowerCase()
											.endsWith(".mid")) {
										listitems.add(file.getName());
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						Collections.sort(listitems, new Comparator<String>() {
							public int compare(String o1, String o2) {
								return o1.compareToIgnoreCase(o2);
							}
						});

						adapter.notifyDataSetChanged();
					} else if (listitems.get(arg2).startsWith("/")) {
						// A folder entry already begins with "/", so appending it gives a valid
						// child path.
						path += listitems.get(arg2);
						listitems.clear();
						// Inside any subfolder "../" is always offered, because the parent path
						// here is the root or deeper.
						listitems.add("../");
						File f = new File(path);
						try {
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

								if (!file.isDirectory()) {
									if (file.getName().toLowerCase()
											.endsWith(".mid")) {
										listitems.add(file.getName());
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						Collections.sort(listitems, new Comparator<String>() {
							public int compare(String o1, String o2) {
								return o1.compareToIgnoreCase(o2);
							}
						});
						adapter.notifyDataSetChanged();
						// Moving back to the top after entering a folder keeps the scroll position
						// of the old listing from showing.
						if (_list.getCount() != 0)
							_list.setSelectionFromTop(0, 0);
					} else
						((EditText) dl.findViewById(R.id.dialog_save_filename))
								.setText(listitems.get(arg2));
				}
			});

			_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int arg2, long arg3) {
					// Only .mid entries can be deleted; folder and "../" rows get an info message.
					if (listitems.get(arg2).toLowerCase().endsWith(".mid")) {
						dl1 = new Dialog(myPiano.this, R.style.myDialog) {
							@Override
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
								.setText("Delete " + listitems.get(arg2) + "?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon))
								.setImageResource(R.drawable.warning);

						((Button) dl1.findViewById(R.id.dialog_box_yes))
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										File directory = new File(path + "/"
												+ listitems.get(arg2));
										directory.delete();
										listitems.remove(arg2);
										adapter.notifyDataSetChanged();
										dl1.dismiss();
										Show_Toast(getApplicationContext(),
												"Deleted", 0);
									}
								});

						((Button) dl1.findViewById(R.id.dialog_box_no))
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dl1.dismiss();
									}
								});
					} else {
						Show_Info(myPiano.this, "Cannot delete this", false);
					}
					return true;
				}
			});
		}

		((Button) dl.findViewById(R.id.dialog_save_cancel))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dl.dismiss();
					}
				});

		((CheckBox) dl.findViewById(R.id.dialog_save_sdcard))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SD = ((CheckBox) dl.findViewById(R.id.dialog_save_sdcard))
								.isChecked();
						Save_MIDI();
					}
				});

		((Button) dl.findViewById(R.id.dialog_save_save))
				.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					public void onClick(View v) {
						String dirname = ((EditText) dl
								.findViewById(R.id.dialog_save_filename))
								.getText().toString();
						// Empty names and names with a path separator are refused; matches("\\W")
						// rejects only a name that is exactly one non-word character.
						if (dirname.length() == 0 || dirname.matches("\\W")
								|| dirname.contains("/")
								|| dirname.contains("\\")) {
							Show_Info(myPiano.this, "Invalid filename", false);
							return;
						} else if (!dirname.toLowerCase().endsWith(".mid")) {
							// The .mid suffix is added when missing, so "song" is saved as
							// "song.mid".
							dirname += ".mid";
						}

						// filename is kept in a field because the overwrite confirmation builds
						// the target path again later from it and from path.
						filename = dirname;
						File directory = new File(
								getApplicationContext().getFilesDir()
										.getAbsolutePath() + "/" + dirname);
						if (SD) {
							directory = new File(path + "/" + dirname);
						}

						File f = new File(getApplicationContext().getFilesDir()
								.getAbsolutePath());
						f.listFiles();
						
						// When the first track time is 0 there is nothing to export, and the save
						// stops before any file is touched.
						if(Track_Time[0]==0){ Show_Info(myPiano.this,"No active track",false); return; }

						if (SD)
							f = new File(path);

						File[] files = f.listFiles();

						boolean overwrite = false;
						// Existing files are compared by name without regard to case, so
						// "Song.MID" is treated as the same file as "song.mid".
						for (int i = 0; i < files.length; i++) {
							File file = files[i];

							if (file.isDirectory() == false)
								if (dirname.toLowerCase().equals(file.getName().toLowerCase())) {
									overwrite = true;
									break;
								}

						}

						// On a clash, writing waits for the user to confirm; otherwise the export
						// happens right away.
						if (overwrite) {
							dl1 = new Dialog(myPiano.this, R.style.myDialog) {
								@Override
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
									.setText("File exists, overwrite?");
							((ImageView) dl1.findViewById(R.id.dialog_box_icon))
									.setImageResource(R.drawable.warning);

							((Button) dl1.findViewById(R.id.dialog_box_yes))
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											File directory = new File(
													getApplicationContext()
															.getFilesDir()
															.getAbsolutePath()
															+ "/"
															+ filename);
											if (SD)
												directory = new File(path + "/"
														+ filename);
											Export_MIDI(directory
													.getAbsolutePath());
											dl1.dismiss();
											dl.dismiss();
											Show_Toast(getApplicationContext(),
													"Saved", 0);
										}
									});

							((Button) dl1.findViewById(R.id.dialog_box_no))
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dl1.dismiss();
										}
									});
						} else {
							Export_MIDI(directory.getAbsolutePath());
							dl.dismiss();
							Show_Toast(getApplicationContext(), "Saved", 0);
						}
					}
				});
	}

	private void Show_Disclaimer() {
		SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// The disclaimer appears until it is accepted; declining closes the activity, so it shows
		// again on the next launch.
		boolean firstTime = mPreferences.getBoolean("firstTime", true);
		if (firstTime) {
			dl1 = new Dialog(this, R.style.myDialog) {
				@Override
				public void onStart() {
					super.onStart();
					getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.box_disclaimer);
				}
			};
			dl1.show();

			((Button) dl1.findViewById(R.id.dialog_box_yes))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SharedPreferences mPreferences = PreferenceManager
									.getDefaultSharedPreferences(getBaseContext());
							SharedPreferences.Editor editor = mPreferences
									.edit();
							editor.putBoolean("firstTime", false);
							// commit writes the flag synchronously before the dialog closes.
							editor.commit();
							dl1.dismiss();
						}
					});

			((Button) dl1.findViewById(R.id.dialog_box_no))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dl1.dismiss();
							finish();
						}
					});
		}
	}

	public static SoundPool mSoundPool;
	private static HashMap<Integer, Integer> mSoundPoolMap;
	private static AudioManager mAudioManager;
	public static Context mContext;

	@SuppressLint("UseSparseArrays")
	public static final void initSounds(Context theContext, int poly) {
		mContext = theContext;
		// poly sets how many streams may play at once; the last argument 0 is the source quality
		// SoundPool expects.
		mSoundPool = new SoundPool(poly, AudioManager.STREAM_MUSIC, 0);

		mSoundPoolMap = new HashMap<>();
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

	}

	public static final void addSound(int Index, int SoundID) {
		try {
			// The map goes from the caller's index to the SoundPool sample id; a failed load is
			// only printed.
			mSoundPoolMap.put(Index,
					mSoundPool.load(mContext, SoundID, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void addSound(int Index, String fileName) {
		try {
			mSoundPoolMap.put(Index,
					mSoundPool.load(mContext.getFilesDir() + "/" + fileName, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final int playSound(int index, float rate, float volumeL,
			float volumeR) {
		try {
			// An index that was never added gives a null from the map, which is caught here, so
			// the method returns 0, the same value SoundPool uses for a failed play.
			return mSoundPool.play(mSoundPoolMap.get(index).intValue(), volumeL,
					volumeR, 1, 0, rate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	public long[] Track_Time;

	public String path = "";
	public String filename = "";

	InetAddress getBroadcastAddress() throws IOException {
		WifiManager wifi = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);

		// use the limited broadcast address instead of the subnet one
		if (set_broadcast) {
			quads[0] = (byte) 0xFF;
			quads[1] = (byte) 0xFF;
			quads[2] = (byte) 0xFF;
			quads[3] = (byte) 0xFF;
		}

		return InetAddress.getByAddress(quads);
	}

	@SuppressLint("FloatMath")
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
