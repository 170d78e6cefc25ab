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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility", "InflateParams" })
public class myPiano extends Activity implements SensorEventListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener{
	
	//Dialogs
	public static Dialog dl;
	public Dialog dl1;
	
	//Load option
	public String path="";
	public String filename="";
	private boolean SD=false;
	

	// Builds or refreshes the save dialog, whose list shows existing samples on internal storage
	// or, when SD is set, browses folders under path. It is re-entered from its own handlers to
	// rebuild the list.
	public void Save_Sample(){
		
		// One shared dialog is kept in the static dl. The click handlers are attached only when it
		// is first created, then rebound on every call further down.
		if(dl==null){
			// The layout is set in onStart, so the views below can only be looked up after show()
			// has run it.
			dl=new Dialog(myPiano.this,R.style.myDialog){ public void onStart(){
																			    super.onStart();
		
																			    getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;
																	            requestWindowFeature(Window.FEATURE_NO_TITLE);
																	            setContentView(R.layout.save_dialog);
																	            // Restores the SD checkbox on a rebuilt dialog so it
																	            // matches the storage being listed.
																	            if(SD)((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setChecked(true);
																	            setback(dl,0);
																			}
			};
		dl.show();
		final EditText inputBox1=((EditText)dl.findViewById(R.id.dialog_save_filename));
		final Button bOk=((Button)dl.findViewById(R.id.dialog_save_save));
		inputBox1.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				  public boolean onEditorAction(TextView v,int actionId,KeyEvent event){
					  // Soft keyboards may send a null event, so only a real Enter key acts here.
					  // Pressing it hides the keyboard and runs the same path as tapping Save.
					  if(event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
						  InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						  in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					  	  
						  bOk.performClick();
					  }
				  	  // Returning false lets the EditText's default action handling still run.
				  	  return false;
				    }
		 });
		
		}else if(!dl.isShowing()){
				dl=null;
				Save_Sample();
				return;
				}
	
	// Internal mode lists every subfolder of the app files dir as a sample, without checking for
	// the .smp suffix.
	if(SD==false){
		final List<String> listitems=new ArrayList<String>();
		File f=getApplicationContext().getFilesDir();
		File[] files = f.listFiles();
		
		for(int i=0;i<files.length;i++){
			File file = files[i];
			if(file.isDirectory()){
				listitems.add(file.getName());
			}
		}
		
		// Sorts ignoring case, so "bass" and "Bass2" sit together.
		Collections.sort(listitems,new Comparator<String>(){
				      public int compare(String s1,String s2){
				        return s1.compareToIgnoreCase(s2);
				      }
				    });
    	
		final ListView list=((ListView)dl.findViewById(R.id.dialog_save_list));
		
		final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.list_item,listitems){
													@Override
													public View getView(int position,View convertView,ViewGroup parent){
														View view=convertView;
														if(view==null){  
															LayoutInflater vi=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
															view=vi.inflate(R.layout.list_item,null);
														}
											    
														((TextView)view).setText(listitems.get(position));
														((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sample,0,0,0);
										    
														return view;
												    }
				};
		
		// When nothing is listed, the list is hidden and the empty message is shown instead. This
		// is repeated after each delete.
		list.setVisibility(adapter.isEmpty()?View.GONE:View.VISIBLE);
		((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty()?View.VISIBLE:View.GONE);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					    public void onItemClick(AdapterView<?> arg0,View arg1,int arg2,long arg3){
					    	((EditText)dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(arg2));
					    }
		});
		
		// A long press asks before deleting. Returning true keeps it from also firing as a normal
		// click.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
								                         public boolean onItemLongClick(AdapterView<?> arg0,View arg1,final int arg2,long arg3){
								                        	 dl1=new Dialog(myPiano.this,R.style.myDialog){ public void onStart(){
																    														super.onStart();
																														
																														getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;
																														requestWindowFeature(Window.FEATURE_NO_TITLE);
																														setContentView(R.layout.box_dialog);
																														
																														setback(dl1,2);
																												}
								                        	 };
								                        	 dl1.show();
								                        	 ((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(arg2)+"?");
								                        	 ((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
								                        	 ((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener(){
								                        	 																				public void onClick(View v){
								                        	 																					// Deletes the folder's direct children and then the
								                        	 																					// folder itself; File.delete only removes an empty
								                        	 																					// directory.
								                        	 																					File d=new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+listitems.get(arg2));
								                        	 																					File[] children=d.listFiles();
								                        	 																					
								                        	 																					for(int i=0;i<children.length;i++){
								                        	 																						File child=children[i];
								                        	 																						child.delete();
								                        	 																					}
								                        	 																					d.delete();
								                        	 																					// The row is removed by position whether or not the
								                        	 																					// deletes succeeded.
								                        	 																					listitems.remove(arg2);
								                        	 																					adapter.notifyDataSetChanged();
								                        	 																					dl1.dismiss();
								                        	 																					Show_Toast(getApplicationContext(),"Deleted",0);
								                        	 																					list.setVisibility(adapter.isEmpty()?View.GONE:View.VISIBLE);
								                        	 																					((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty()?View.VISIBLE:View.GONE);
								                        	 																				}
								                        	 																			});
								                        	 ((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener(){
								                        	 																			public void onClick(View v){
								                        	 																				dl1.dismiss();
								                        	 																			}
								                        	 																		});
								                        	 
								                        	 return true;
								                         }
		});
		
		}else{
		// SD mode browses folders starting from path. Plain folders get a leading "/", the ".."
		// entry is "../", and sample folders use their bare name. These prefixes decide both the
		// icon and what a tap does.
		final List<String> listitems=new ArrayList<String>();
		
		// An empty path means first use, so browsing starts at the external storage root.
		if(path.equals("")) path=Environment.getExternalStorageDirectory().getAbsolutePath();
		
		// "../" is offered only below the root, so browsing never climbs above external storage.
		if(!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) listitems.add("../");
		File f=new File(path);
		File[] files=f.listFiles();
		// listFiles returns null when the folder can't be read, for example with no card. The loop
		// then throws, and the catch below falls back to internal mode.
		try{
		
		//plain folders are listed with a leading "/"
		for(int i=0;i<files.length;i++){
									File file = files[i];
									
									if(file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp")){
										listitems.add("/"+file.getName());
									}
		}
		
		//sample folders
		for(int i=0;i<files.length;i++){
									File file = files[i];
									
									if(file.isDirectory() && file.getName().toLowerCase().endsWith(".smp")){
										listitems.add(file.getName());
									}
		}
		// Under case-insensitive order, '.' (0x2E) sorts before '/' (0x2F), and both come before
		// digits and letters. So typically "../" comes first, then "/folders", then samples.
		Collections.sort(listitems,new Comparator<String>(){
									      public int compare(String s1,String s2){
									        return s1.compareToIgnoreCase(s2);
									      }
									});
		}catch(Exception ee){
			Show_Toast(getApplicationContext(),"No SD card inserted",0);
			((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setChecked(false);
			// Clears SD, unticks the box and rebuilds the dialog as the internal list.
			SD=false;
			Save_Sample();
			return;
			}
		final ListView list=((ListView)dl.findViewById(R.id.dialog_save_list));
		
		final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.list_item,listitems){
										    @Override
										    public View getView(int position,View convertView,ViewGroup parent){
												    View view=convertView;
												    if(view==null){  
												     LayoutInflater vi=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
												     view=vi.inflate(R.layout.list_item,null);
												    }
										    
												    ((TextView)view).setText(listitems.get(position));
												    // Later checks override earlier ones, so a name
												    // matching more than one rule takes the last icon.
												    if(listitems.get(position).startsWith("../")) ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back,0,0,0);
										    	if(listitems.get(position).startsWith("/")) ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder,0,0,0);
										    	if(listitems.get(position).toLowerCase().endsWith(".smp")) ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sample,0,0,0);
										    
												    return view;
										    }
		};
		
		list.setVisibility(adapter.isEmpty()?View.GONE:View.VISIBLE);
		((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty()?View.VISIBLE:View.GONE);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				                         public void onItemClick(AdapterView<?> arg0,View arg1,int arg2,long arg3){
				                        	 // Each navigation refills the same list object, so
				                        	 // the adapter and the click handlers keep working on
				                        	 // it.
				                        	 if(listitems.get(arg2).startsWith("../")){ //go back
				                        		 // Drops the last path segment; "/a/b/c" becomes
				                        		 // "/a/b". The root check below then decides whether
				                        		 // "../" stays.
				                        		 path=path.substring(0,path.lastIndexOf("/"));
				                        		 listitems.clear();
				                        		 if(!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) listitems.add("../");
				                        		 File f=new File(path);
				                        		 try{
											        File[]files=f.listFiles();
												        for(int i=0;i<files.length;i++){
															        File file=files[i];
															        if(file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp")){
																	        listitems.add("/"+file.getName());
															        }
												        }
												        for(int i=0;i<files.length;i++){
															        File file=files[i];
															        if(file.isDirectory() && file.getName().toLowerCase().endsWith(".smp")){
																	        listitems.add(file.getName());
															        }
												        }
										}catch(Exception e){
												e.printStackTrace();
												}
				                        		 
				                        		 Collections.sort(listitems,new Comparator<String>(){
							      						        					public int compare(String s1,String s2){
							        												return s1.compareToIgnoreCase(s2);
							      														}
				                        		 });
				                        		 
				                        		 adapter.notifyDataSetChanged();
				                        	 }else if(listitems.get(arg2).startsWith("/")){ //go into folder
				                        		 // The entry already begins with "/", so appending it
				                        		 // gives a valid child path; "/a" plus "/b" gives
				                        		 // "/a/b".
				                        		 path+=listitems.get(arg2);
				                        		 listitems.clear();
				                        		 // Any folder entered this way is below the root, so
				                        		 // "../" is always added here.
				                        		 listitems.add("../");
				                        		 File f=new File(path);
				                        		 try{
				                        			 	File[] files=f.listFiles();
				                        			 	for(int i=0;i<files.length;i++){
				                        			 					File file=files[i];
				                        			 					if(file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp")){
				                        			 						listitems.add("/"+file.getName());
				                        			 					}
				                        			 	}
				                        			 	for(int i=0;i<files.length;i++){
				                        			 					File file=files[i];
				                        			 					if(file.isDirectory() && file.getName().toLowerCase().endsWith(".smp")){
				                        			 						listitems.add(file.getName());
				                        			 					}
				                        			 	}
				                        		 }catch(Exception e){
				                        			 e.printStackTrace();
				                        		 }
				                        		 
				                        		 Collections.sort(listitems,new Comparator<String>(){
				                        		      					public int compare(String s1,String s2){
				                        		        										return s1.compareToIgnoreCase(s2);
				                        		      														}
				                        		 });
				                        		 
				                        		 adapter.notifyDataSetChanged();
				                        		 // Scrolls back to the top after entering a folder,
				                        		 // so the new listing isn't shown at the old scroll
				                        		 // offset.
				                        		 if(list.getCount()!=0) list.setSelectionFromTop(0,0);
				                        	 }else{
				                        		 ((EditText)dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(arg2));
				                        	 }
				                         	}
		});
		
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
								                         public boolean onItemLongClick(AdapterView<?> arg0,View arg1,final int arg2,long arg3){
								                        	 // Only sample folders can be deleted; "../" and
								                        	 // plain folders are refused.
								                        	 if(listitems.get(arg2).toLowerCase().endsWith(".smp")){
								                        		 
								                        		 dl1=new Dialog(myPiano.this,R.style.myDialog){ public void onStart(){
																		 														super.onStart();
					    	 																											
					   																												getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;
					   																												requestWindowFeature(Window.FEATURE_NO_TITLE);
					   	 																											setContentView(R.layout.box_dialog);
					    	 																											
					   																												setback(dl1,2);
																															}
								                        		 };
																 
								                        		 dl1.show();
																 
								                        		 ((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(arg2)+"?");
								                        		 ((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
								                        		 ((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener(){
								                        			 														  public void onClick(View v){
								                        			 															  // The path is built from the current browse folder,
								                        			 															  // so it targets the folder that is shown.
								                        			 															  File d=new File(path+"/"+listitems.get(arg2));
								                        			 															  File[] children=d.listFiles();
								                        			 															  for(int i=0;i<children.length;i++){
								                        			 																												 File child=children[i];
								                        			 																												 child.delete();
								                        			 															  }
								                        			 															  d.delete();
								                        			 															  listitems.remove(arg2);
								                        			 															  adapter.notifyDataSetChanged();
								                        			 															  dl1.dismiss();
								                        			 															  Show_Toast(getApplicationContext(),"Deleted",0);
								                        			 														  }
								                        		 });
								                        		 ((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener(){
								                        			 														public void onClick(View v){
								                        			 															dl1.dismiss();
								                        			 														}
								                        		 });
								                        	 }else Show_Info(myPiano.this,"Cannot delete this",false);
								                        	 return true;
								                         }
		});
	}
	
	//Cancel button
	((Button)dl.findViewById(R.id.dialog_save_cancel)).setOnClickListener(new View.OnClickListener(){
									 public void onClick(View v){
								       dl.dismiss();
								      }
	});
	
	((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setOnClickListener(new View.OnClickListener(){
																									 public void onClick(View v){
																										 // Toggling the box switches storage mode and
																										 // rebuilds the whole list.
																										 SD=((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).isChecked();
																										 Save_Sample(); //update list
																										}
	});
	
	//Save button
	((Button)dl.findViewById(R.id.dialog_save_save)).setOnClickListener(new View.OnClickListener(){
						                        				 public void onClick(View v){
						                        					 String dirname=((EditText)dl.findViewById(R.id.dialog_save_filename)).getText().toString();
						                        					 // Rejects an empty name, a name that is one single
						                        					 // non-word character, and any name containing a
						                        					 // slash or backslash. For example, "#" and "a/b" are
						                        					 // refused, but "my song" passes.
						                        					 if(dirname.length()==0 || dirname.matches("\\W") || dirname.contains("/") || dirname.contains("\\")){
						                        						 Show_Info(myPiano.this,"Invalid filename",false);
						                        					 }else{
						                        						 
						                        						 // Adds the suffix without changing case; "song"
						                        						 // becomes "song.smp", and "Song.SMP" is kept as is.
						                        						 if(!dirname.toLowerCase().endsWith(".smp")) dirname=dirname+".smp";
					                        					         
						                        						 // Stored in a field because dirname is reassigned,
						                        						 // so the overwrite handler below can't capture it.
						                        						 filename=dirname;
						                        						 File directory=new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+dirname);
						                        						
						                        						 // In SD mode the sample goes into the folder being
						                        						 // browsed, not the app files dir.
						                        						 if(SD) directory=new File(path+"/"+dirname);
						                        						 
						                        						 File f=new File(getApplicationContext().getFilesDir().getAbsolutePath());
						                        						 File[] files=f.listFiles();
						                        						 // Saving needs at least one .wav file directly in
						                        						 // the app files dir; subfolders are not searched.
						                        						 boolean Nofiles=true;
						                        						 for(int i=0;i<files.length;i++){
						                        							 						File file=files[i];
						                        							 						if(!file.isDirectory() && file.getName().toLowerCase().endsWith(".wav")){
						                        							 							Nofiles=false;
						                        							 							break;
						                        							 						}
						                        						 }
						                        						 if(Nofiles){
						                        							 Show_Info(myPiano.this,"No sample recorded yet",false);
						                        							 return;
						                        						 }
						                        						 
						                        						 // The duplicate check uses the target location,
						                        						 // internal or the browsed SD folder.
						                        						 if(SD) f=new File(path);
						                        						 files=f.listFiles();
						                        						 for(int i=0;i<files.length;i++){
							                        							 						File file=files[i];
							                        							 						// Names match ignoring case, so "Song.smp" counts as
							                        							 						// existing when "song.smp" is there.
							                        							 						if(file.isDirectory() && dirname.toLowerCase().equals(file.getName().toLowerCase())){
							                        							 							// On a match the save moves into the confirm dialog,
							                        							 							// and the return below leaves the rest to the Yes
							                        							 							// button.
							                        							 							dl1=new Dialog(myPiano.this,R.style.myDialog){ public void onStart(){
							                        							 																													super.onStart();
								             																																		 
																							  																						getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;
																							  																						requestWindowFeature(Window.FEATURE_NO_TITLE);
																							  																						setContentView(R.layout.box_dialog);
								             																																		 
																							  																						setback(dl1,2);
							                        							 																											}
							                        							 							};
							                        							 							
							                        							 							dl1.show();
							                        							 							
							                        							 							((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Sample exists, overwrite?");
							                        							 							((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
							                        							 							((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener(){
							                        							 																								  public void onClick(View v){
							                        							 																									  File directory=new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+filename);
							                        							 																									  if(SD) directory=new File(path+"/"+filename);
							                        							 																									  // On overwrite, existing files stay in place. Only
							                        							 																									  // .wav files with the same names are replaced by the
							                        							 																									  // copy.
							                        							 																									  directory.mkdirs();
							                        								 		
							                        							 																									  File f=new File(getApplicationContext().getFilesDir().getAbsolutePath());
							                        							 																									  File[] files=f.listFiles();
							                        							 																									  for(int i=0;i<files.length;i++){
							                        							 																										  						File file=files[i];
							                        							 																										  						if(!file.isDirectory() && file.getName().toLowerCase().endsWith(".wav")){
							                        							 																										  							copyfile(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+file.getName(),directory.getAbsolutePath()+"/"+file.getName());
							                        							 																										  						}
							                        							 																									  }
							                        							 																									  dl1.dismiss();
							                        							 																									  // Closes both the confirm dialog and the save dialog
							                        							 																									  // once the copy is done.
							                        							 																									  dl.dismiss();
							                        							 																									  Show_Toast(getApplicationContext(),"Saved",0);
							                        							 																									  return;
							                        							 																								  }
							                        							 																							  });
							                        							 							((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener(){
																							  																					public void onClick(View v){
																							  																						dl1.dismiss();
																							  																					}
							                        							 																					});
							                        							 							return;
							                        							 						}
																		 }
						                        						
						                        						 // mkdirs also creates missing parents. Its result is
						                        						 // not checked before copying.
						                        						 directory.mkdirs();
																																
						                        						 File f1=new File(getApplicationContext().getFilesDir().getAbsolutePath());
						                        						 files=f1.listFiles();
						                        						 // Copies every top-level .wav file from the app
						                        						 // files dir into the new sample folder, keeping the
						                        						 // same file names.
						                        						 for(int i=0;i<files.length;i++){
						                        							 File file=files[i];
						                        							 if(!file.isDirectory() && file.getName().toLowerCase().endsWith(".wav")){
						                        								 copyfile(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+file.getName(),directory.getAbsolutePath()+"/"+file.getName());
						                        							 }
						                        						 }
																																
						                        						 dl.dismiss();
						                        						 Show_Toast(getApplicationContext(),"Saved",0);
						                        					 }
						                        				 }
		});
	}

}
