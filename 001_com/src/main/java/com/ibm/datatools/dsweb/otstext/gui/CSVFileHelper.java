/*
 * Prompts in a text-UI window for a CSV file name and, depending on its TRACE_TYPE, opens an
 * export or a trace writer for it, rejecting a name already used by the other writer and asking
 * before overwriting. The add methods queue tile and grid titles and values in four lists, and
 * hydrateExportAndTraceFiles drains them under the shared static lock. Tile rows go, quoted and
 * comma-separated, to both writers and grid strings to the trace writer alone, with headers only
 * on the first round after a file is opened. After each round the trace writer is closed, to be
 * reopened in append mode by initCVSHelper, and the export writer is closed unless the GUI-thread
 * flag asks to keep it. An empty name entered in the window turns the chosen output off.
 */
package com.ibm.datatools.dsweb.otstext.gui;

import com.googlecode.lanterna.gui.Action;
import com.googlecode.lanterna.gui.Border;
import com.googlecode.lanterna.gui.Component;
import com.googlecode.lanterna.gui.GUIScreen;
import com.googlecode.lanterna.gui.Interactable;
import com.googlecode.lanterna.gui.Window;
import com.googlecode.lanterna.gui.component.EmptySpace;
import com.googlecode.lanterna.gui.component.InteractableComponent;
import com.googlecode.lanterna.gui.component.Label;
import com.googlecode.lanterna.gui.component.Panel;
import com.googlecode.lanterna.gui.component.TextBox;
import com.googlecode.lanterna.gui.dialog.DialogResult;
import com.googlecode.lanterna.gui.listener.ComponentListener;
import com.googlecode.lanterna.input.Key;
import com.ibm.datatools.dsweb.otstext.custom.DialogConfirm;
import com.ibm.datatools.dsweb.otstext.custom.PopMessage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

/**
 * The window holds one labelled 60-column text box; all its behaviour comes from the focus
 * listener on that box and the Enter handling in onKeyPressed.
 */
public class CSVFileHelper extends Window {
    
    /**
     * Buffered writer that remembers being closed: a second close is not passed on, and after a
     * close write(String), append(char) and flush return without touching the underlying writer,
     * so late writes do not throw a closed-stream IOException.
     */
    public class CSVBufferedWriter extends BufferedWriter {
        /**
         * Set only after super.close() returns, so a close that throws leaves the writer counted
         * as open.
         */
        private  boolean _isClosed = false;

        public CSVBufferedWriter(Writer writer) {
            super(writer);
        }
        public void close() throws IOException{
            if (_isClosed==false) {
                super.close();
            }
            this._isClosed =true;
        }
        public void write(String text) throws IOException{
            if (_isClosed==true) {
                return;
            }
            super.write(text);
        }
        public Writer append(char c) throws IOException{
            if (_isClosed==true) {
                return this;
            }
            return super.append(c);
        }
        public void flush() throws IOException{
            if (_isClosed==true) {
                return;
            }
            super.flush();
        }
    }
    
   /**
    * Selects which of the two writers this window opens, turns off and restores the saved name
    * for.
    */
   public enum TRACE_TYPE { EXPORT, TRACE} ;
   
   public  CSVBufferedWriter  getExportFileWriter() {
	       return _exportFileWriter;
   }
   
   /**
    * When true, hydrateExportAndTraceFiles leaves the export writer and file name in place;
    * flushAndCloseExportWriter resets it to false after closing.
    */
   private volatile boolean _closeExportFromGUiThread = false;
   
   public boolean isCloseExportWriterFromGUiThread(){
	   return _closeExportFromGUiThread;
   }
   
   public void setCloseExportWriterFromGUiThread(boolean flag){
	          _closeExportFromGUiThread=flag;
   }
   
   /**
    * Volatile because the GUI listener replaces them while other paths read them; null means that
    * output is off, and each write, flush and close method checks for null first.
    */
   private volatile CSVBufferedWriter _exportFileWriter;
   private volatile CSVBufferedWriter _traceFileWriter;
   /**
    * Pending rows: titles are written only when _printTitles is set, but all four lists are
    * cleared on every drain, so unprinted titles are discarded.
    */
   private  ArrayList<String> _TileTitleList = new ArrayList<String>();
   private  ArrayList<String> _TileValueList = new ArrayList<String>();
   private  ArrayList<String> _GridTitleList = new ArrayList<String>();
   private  ArrayList<String> _GridValueList = new ArrayList<String>();
   /**
    * Set by every successful open of either file and cleared after each hydrate, so a header goes
    * out once per newly opened file.
    */
   private boolean            _printTitles=false;
   TextBox _fileNameTextBox;
   
   /**
    * Absolute names from getFileNameWithPath, compared as plain strings to stop export and trace
    * from using the same file.
    */
   private volatile String    _exportFileName;
   private volatile String    _traceFileName;
   /**
    * Static, so shared by every helper; the shown code only ever clears it, which keeps
    * isElapsedTimeGreaterThanCollectionTime returning false.
    */
   private static ElapsedTimeCounter _elapsedtimeCounter;
   private TRACE_TYPE _traceType ;
   /**
    * Last name the user entered for each type, restored into the box when the window is shown or
    * when an open is rejected.
    */
   private String             _savedExportTextBoxName;
   private String             _savedTraceTextBoxName;
   
   /**
    * Static and shared by all instances; the listener's open and turn-off steps and the drain and
    * close methods hold it so writers are not swapped mid-write.
    */
   public static Object lock = new Object();
   
   public  void setTraceType(TRACE_TYPE traceType) {
       _traceType = traceType;
   }
   
   
   public String getExportFileName() {
       return _exportFileName;
   }
   
   public String getTraceFileName() {
       return _traceFileName;
   }
   
   /**
    * The add methods append without locking and keep existing entries, so several calls before a
    * drain accumulate into the same row.
    */
   public void addTitlesToTileTitleList(ArrayList<String> listToAdd) {
       _TileTitleList.addAll(listToAdd);
   }
   public void addValuesToTileValueList(ArrayList<String> listToAdd) {
       _TileValueList.addAll(listToAdd);
   }
   public void addTitlesToGridTitleList(ArrayList<String> listToAdd) {
       _GridTitleList.addAll(listToAdd);
   }
   public void addValuesToGridValueList(ArrayList<String> listToAdd) {
       _GridValueList.addAll(listToAdd);
   }
  
   
   public CSVFileHelper(String title, TRACE_TYPE traceType){
        super(title);  
        _traceType = traceType;

        // Two vertical columns side by side, the label on the left and the box on the right, each
        // padded with an empty space above and below so they line up.
        Panel fileNamePanel = new Panel(new Border.Invisible(), Panel.Orientation.HORISONTAL);

        Panel labelArea = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
        Panel fileNameInputArea = new Panel(new Border.Invisible(), Panel.Orientation.VERTICAL);
        labelArea.addComponent(new EmptySpace());
        fileNameInputArea.addComponent(new EmptySpace());
        Label fileNameLabel = new Label("Enter CSV FileName(with path):");
        labelArea.addComponent(fileNameLabel);
        _fileNameTextBox = new TextBox("", 60);
        fileNameInputArea.addComponent(_fileNameTextBox);
        labelArea.addComponent(new EmptySpace());
        fileNameInputArea.addComponent(new EmptySpace());

        fileNamePanel.addComponent(labelArea);
        fileNamePanel.addComponent(fileNameInputArea);

        addComponent(fileNamePanel);

        // Focus callbacks drive the whole dialog: losing focus captures and clears the box text,
        // and regaining it acts on what was captured.
        class FileNameInputListener implements ComponentListener {
            /**
             * Counts the initial focus event; while it is zero a focus loss is ignored, and the
             * next focus gain only increments it and closes the window.
             */
            short callBackEntry;
            /**
             * Text captured at the last focus loss; it stays set between entries, so it is null
             * only before the first capture.
             */
            String fileName=null;

            @Override
            public void onComponentInvalidated(Component component) {
            }

            @Override
            public void onComponentLostFocus(InteractableComponent interactableComponent) {

                if (callBackEntry == 0)
                    return;
                // The captured text becomes the saved name for the current type and the box is
                // emptied; a rejected open later puts the saved name back.
                fileName = _fileNameTextBox.getText();
                if (fileName != null ) {
                	if (_traceType == TRACE_TYPE.EXPORT ) {
                		_savedExportTextBoxName = fileName;
                	}
                	else if (_traceType == TRACE_TYPE.TRACE ) {
                		_savedTraceTextBoxName = fileName;
                	}
                   _fileNameTextBox.setText("");
                }
                    
            }

            @Override
            public void onComponentReceivedFocus(InteractableComponent interactableComponent) {
                // An empty entry after the first focus turns the current output off: its writer is
                // closed and both writer and file name are cleared, and for TRACE the shared
                // elapsed counter as well.
                if (callBackEntry != 0 && (fileName == null || fileName.length() == 0)) {
                   String msg = null;
                   synchronized(lock) {
                       if (_traceType.equals(TRACE_TYPE.EXPORT)) {
                          msg ="Export Turned Off...";
                          closeExportFileWriter();
                         _exportFileName = null;
                         _exportFileWriter=null;
                          TxtMain.logOrPrintMsg("Export Turned Off..");
                       }
                       if (_traceType.equals(TRACE_TYPE.TRACE)) {
                           msg = "Trace Turned Off...";
                           closeTraceFileWriter();
                         _traceFileName= null;
                         _traceFileWriter=null;
                         _elapsedtimeCounter=null;
                           TxtMain.logOrPrintMsg("Trace Turned Off..");
                       }
                   }
                   
                   PopMessage.showMessage("Info", msg);
                   close();
                 
                }
                else if (fileName !=null){            	
                     int ret = 0;
                     synchronized(lock) {
                    	 fileName=replaceSlashesAsPerPlatform(fileName);
                         ret=openCSVFileWriter(getOwner(), fileName);
                     }
                     if (ret == -1) {
                         PopMessage.showMessage("Error", "Export and Trace Files cannot be same...");
                         setSavedTextBoxValue();
                     }
                     if (ret == -2) {
                         setSavedTextBoxValue();
                     }
                     close();
                }
                else {
                   callBackEntry+=1;
                   close();
                }
            }
        }

        FileNameInputListener fileNameTBListener = new FileNameInputListener();
        _fileNameTextBox.addComponentListener(fileNameTBListener);

        setFocus(_fileNameTextBox);
        // The box took the focus when it was added, so its first focus is counted here.
        _fileNameTextBox.onEnterFocus(Interactable.FocusChangeDirection.DOWN);

        // Escape on either panel only calls close(), without opening or turning off a file.
        Action cancelAction = new Action() {
            public void doAction() {
                close();
            }
        };

        fileNamePanel.addShortcut(Key.Kind.Escape, cancelAction);
        fileNameInputArea.addShortcut(Key.Kind.Escape, cancelAction);
    }

   
   /**
    * Drains one round of pending rows. The trace writer is closed afterwards, so initCVSHelper
    * must reopen it before the next round, and the export writer is closed and its name cleared
    * unless the GUI-thread flag is set.
    */
   public void hydrateExportAndTraceFiles() {
	   synchronized(lock) {
	   writeTileGenericToCSVFile();
	   writeGridGenericToCSVFileForTrace();
	   _printTitles=false;
	      closeTraceFileWriter();
	      if (!this.isCloseExportWriterFromGUiThread()){
	         closeExportFileWriter();
		     _exportFileName=null;
	      }
	   }
   }

   
   /**
    * Grid entries are written as given, with no quotes, commas or newlines added, and only to the
    * trace writer.
    */
   private void writeGridGenericToCSVFileForTrace() {
       synchronized (lock) {
           int sz = _GridTitleList.size();
           if (_printTitles == true) {
               for (int i = 0; i < sz; ++i) {
                   writeToTraceFile( _GridTitleList.get(i));
               }
           }
           _GridTitleList.clear();
           sz = _GridValueList.size();
           for (int i = 0; i < sz; ++i) {
               writeToTraceFile(_GridValueList.get(i));
           }
           _GridValueList.clear();
           flushTraceWriter();
       }
   }
 
   /**
    * Each title and value is wrapped in double quotes and joined with commas, and a non-empty row
    * ends with a newline: values 1, 2, 3 give "1","2","3" plus a newline, while an empty list
    * writes nothing. Everything goes through writeToCSVFile, so both open writers get the same
    * rows.
    */
   private void writeTileGenericToCSVFile() {
       synchronized (lock) {
           int sz = _TileTitleList.size(); 
           String title=null;
           if (_printTitles == true) {
        	   for (int i = 0; i < sz; ++i) {
        		   title = _TileTitleList.get(i);
        		   writeToCSVFile("\"" + title +"\"");
        		   if (i+1 < sz)  writeToCSVFile(","); // Comma separated values 
        	   }
        	   if (sz > 0) {
                   writeToCSVFile('\n'); // New line
               }
           }
           
           _TileTitleList.clear();
           sz = _TileValueList.size();
           for (int i = 0; i < sz; ++i) {
               writeToCSVFile("\""+ _TileValueList.get(i)+"\"");
               if (i+1 < sz) { // Comma separated values 
        		   writeToCSVFile(",");
        	   }
           }
           _TileValueList.clear();
           if(sz > 0) {
               writeToCSVFile('\n'); // New line
           }
           // Only the export writer is flushed here; the trace writer is flushed after the grid
           // rows.
           flushExportWriter();
       }
   }

   /**
    * Collapses every run of backslashes and every run of forward slashes into one platform
    * separator. On a system with / as separator a\\b//c becomes a/b/c; with a backslash separator
    * C:/tmp//out.csv becomes C:\tmp\out.csv.
    */
   private String replaceSlashesAsPerPlatform(String fileName) {
	   String repPat ="/";
	   if (File.separator.equals("\\")) {
		   // Four source characters give a replacement string of two backslashes, which replaceAll
		   // reads as one literal backslash.
		   repPat="\\\\";
	   }
	   fileName = fileName.replaceAll("[\\\\]+",repPat);
	   fileName = fileName.replaceAll("/+",repPat);	   
       return fileName;
   }
   
   /**
    * Returns -2 only when the file exists and the user answers CANCEL to the overwrite prompt; a
    * missing file or any other answer gives 0.
    */
   private int  checkIfFileExists(String fileName) {
	   //Check if file exists, Overwrite?
	   File f = new File(fileName);
	   if (f.exists()){		  
		     DialogResult dialogResult =  DialogConfirm.showConfirm(getOwner(), "Warning - File: "+fileName+"\n"+"exists Overwrite ?"); 
		     if (dialogResult == DialogResult.CANCEL)
		    	 return -2;
	   }
	   return 0;
   }
   
   /**
    * False while no counter exists; otherwise true once the time since its last reset reaches the
    * collection interval, e.g. 5000 ms elapsed against a 5000 ms interval returns true and logs
    * both numbers.
    */
   private boolean isElapsedTimeGreaterThanCollectionTime() {
       if (_elapsedtimeCounter ==null) {
   	           return false;
      }
       
       long elapsedTime = _elapsedtimeCounter.time();
       if ( elapsedTime >= TxtMain.getCollectionIntervalMs() ) {	
   	      TxtMain.logOrPrintMsg("CSVFileHelper: Elapsed Time /CollectionIntervalMs " + elapsedTime +"/"+ TxtMain.getCollectionIntervalMs());
    	  return true;
       }
       return false;
   }
   
   /**
    * Reopens the trace file in append mode when a trace name is set, so later rounds add to the
    * same file instead of truncating it; an IOException is only logged and the writer field is
    * left unset.
    */
   public void initCVSHelper() {
	   synchronized (lock) {
		   // Reopen the trace file in append mode
		   if (_traceFileName!=null) {
			   try {
				   FileWriter fWriter =  new FileWriter(_traceFileName,true);
				   _traceFileWriter = new CSVBufferedWriter(fWriter);						    
			   } 
			   catch (IOException e) {
				   TxtMain.logOrPrintMsg("IO Exception in CSVFileHelper(initCVSHelper) Trace File: "+_traceFileName);
			   } 
		   }
	   }
   }
   
   /**
    * Returns an absolute name. A name without a directory part gets the current directory
    * prefixed, e.g. out.csv becomes <cwd>/./out.csv with / as separator, because new File(".")
    * keeps the dot; otherwise File.getAbsolutePath resolves it.
    */
   private String getFileNameWithPath(String fName) {
       File f = new File(fName);
       // The last path component is found in the original string; an empty prefix before it means
       // no directory was given.
       int index = fName.lastIndexOf(f.getName()); 
       if (fName.substring(0, index).equals("")) {
    	   String path = new File(".").getAbsolutePath();
    	   return path + File.separator + fName;
       }
       return f.getAbsolutePath();
   }
   /**
    * Returns -1 when the name equals the other type's file, -2 when the user declines to
    * overwrite, and 0 otherwise, including after an IOException, which is reported by a pop-up.
    * The current writer of this type is closed and cleared before any check, so a rejected name
    * leaves that output off.
    */
   private int openCSVFileWriter(GUIScreen owner, String fileName){
         try {
        	fileName=getFileNameWithPath(fileName);
        	if (_traceType == TRACE_TYPE.EXPORT) {
        	   closeExportFileWriter();
        	   _exportFileName=null;
        	   _exportFileWriter=null;
        	   if (_traceFileName!=null && fileName.equals(_traceFileName))
        		   return  -1;
        	   
        	   // CHECK IF FILE EXISTS	
        	   if (checkIfFileExists(fileName) == -2)
        		      return -2;
        	   
 			   // FileWriter without append mode truncates an existing file; the name is stored
 			   // only after the open succeeds.
 			   FileWriter fWriter =  new FileWriter(fileName);
 			  _exportFileName = fileName;
 			  _exportFileWriter = new CSVBufferedWriter(fWriter);
        	}
            else if (_traceType == TRACE_TYPE.TRACE) {
         	   closeTraceFileWriter();
         	   _traceFileName = null;
         	   _traceFileWriter = null;
         	   if (_exportFileName!=null && fileName.equals(_exportFileName))
         		   return -1;
         	   
         	        	// CHECK IF FILE EXISTS
         	   		   if (checkIfFileExists(fileName) == -2)
         	   			   return -2;

                        FileWriter fWriter =  new FileWriter(fileName);
	 			        _traceFileName = fileName;
	 			        _traceFileWriter = new CSVBufferedWriter(fWriter);
             }
        	// Any successful open, of either type, makes the next drain write headers.
        	_printTitles=true;
 		    TxtMain.logOrPrintMsg("CSVFileHelper(openCSVFileWriter) opened fileName: "+ fileName + " traceType: "+_traceType );
         } catch (IOException e) {
   	               TxtMain.logOrPrintMsg("IO Exception in CSVFileHelper(openCSVFileWriter) fileName: "+ fileName + " traceType: "+_traceType);
                   PopMessage.showMessage("Error", "Unable to open File check fileName/directory permissions...");
         }    
         return 0;
    }
   
     
      /**
       * Flush and close helpers do nothing while the writer is null and only log an IOException,
       * so callers never see a failure.
       */
      public void flushExportWriter(){
    	  if (_exportFileWriter!=null) {
     	         try {
     		            _exportFileWriter.flush();
     	         }catch (IOException e) {
     		            TxtMain.logOrPrintMsg("IO Exception in CSVFileHelper(Export flushCSVWriter)");                                    
     		            TxtMain.logOrPrintStack(e);
     	         }
    	  }
      }

      public void flushTraceWriter() {
    	  if (_traceFileWriter!=null) {
  	          try {
  		          _traceFileWriter.flush();
  	           } catch (IOException e) {
		            TxtMain.logOrPrintMsg("IO Exception in CSVFileHelper(Trace flushCSVWriter)");                                    
		            TxtMain.logOrPrintStack(e);
	           }   
    	  }
      }
      
     public void  closeCSVWriter(){
         closeExportFileWriter();
         closeTraceFileWriter();
     }
     
     /**
      * The field is nulled only when close succeeds.
      */
     private void closeTraceFileWriter() {
    	 if (_traceFileWriter!=null) {
	         try {
		              _traceFileWriter.close();
		              _traceFileWriter =null;
		              TxtMain.logOrPrintMsg("CSVFileHelper(closeCSVWriter/Trace) success...");                          
	          } catch (IOException e) {
		              TxtMain.logOrPrintMsg("IO Exception in CSVFileHelper(closeCSVWriter/Trace)");                                    
		              TxtMain.logOrPrintStack(e);
         }
      } 
     }
     
     /**
      * Closes the export writer and clears its name under the lock, then resets the GUI-thread
      * flag so later drains close the export writer themselves again.
      */
     public void flushAndCloseExportWriter() {
    	 synchronized (lock) {
     	      closeExportFileWriter();
     	      _exportFileName=null;
     	      setCloseExportWriterFromGUiThread(false);
         }
     }
     
     private void closeExportFileWriter() {
    	 if (_exportFileWriter!=null) {
	         try {
		              _exportFileWriter.close();
		              _exportFileWriter =null;
		              TxtMain.logOrPrintMsg("CSVFileHelper(closeCSVWriter/Export) success...");
	         } catch (IOException e) {
		              TxtMain.logOrPrintMsg("IO Exception in CSVFileHelper(closeCSVWriter/Export)");                                    
		              TxtMain.logOrPrintStack(e);
	         }
    	 }
    } 
	 
    /**
     * Sends the same text to whichever of the two writers are open; with both off nothing is
     * written.
     */
    public void writeToCSVFile(String text) {
         writeToExportFile(text);
         writeToTraceFile(text);
    }
    
    public void writeToTraceFile(String text) {
    	if (_traceFileWriter!=null) {
	        try {
		              _traceFileWriter.write(text);
	         } catch (IOException e) {
		                TxtMain.logOrPrintMsg("IO Exception in Trace To CSVFileHelper(writeToCSVFile)");                                    
		                TxtMain.logOrPrintStack(e);
	        }
    	}
    }
    
    public void writeToExportFile(String text) {
    	if (_exportFileWriter!=null) {
	         try {
		              _exportFileWriter.write(text);
	         } catch (IOException e) {
		               TxtMain.logOrPrintMsg("IO Exception in Export To CSVFileHelper(writeToCSVFile)");                                    
		               TxtMain.logOrPrintStack(e);
	         }
    	}
   }
    
    
    /**
     * Char overloads go through append(char), which CSVBufferedWriter also guards after close.
     */
    public void writeToCSVFile(char c) {
         writeToExportFile(c);
         writeToTraceFile(c);
    }
    
    public void writeToTraceFile(char c) {
    	if (_traceFileWriter!=null) {
	         try {
		            _traceFileWriter.append(c);
	         } catch (IOException e) {
		               TxtMain.logOrPrintMsg("IO Exception in Trace To CSVFileHelper(writeToCSVFile)");                                    
		               TxtMain.logOrPrintStack(e);
	         }   
    	}
  }
    
    public void writeToExportFile(char c) {
    	if (_exportFileWriter!=null) {
	         try {
		            _exportFileWriter.append(c);
	         } catch (IOException e) {
		            TxtMain.logOrPrintMsg("IO Exception in Export To CSVFileHelper(writeToCSVFile)");                                    
		            TxtMain.logOrPrintStack(e);
	         }      
    	}
  }

    /**
     * A class that tracks elapsed time for timed events.
     */
public static class ElapsedTimeCounter
   {
	  // The system time at the start of the timed interval.
      long start;      
      
      /**
       * Class constructor.  Also resets itself.
       */
      private ElapsedTimeCounter()
      {
         reset();
      }
      
      /**
       * reset the tracker's counter attributes.
       *
       * @return this, so that calls like <code>var.reset().time()</code> can be chained
       */
      public ElapsedTimeCounter reset()
      {
         this.start = System.currentTimeMillis();

         return this;
      }
      
      /**
       * returns the number of ms since the last reset.
       */
      public long time()
      {
          // Wall-clock milliseconds, so a system clock change between reset and time() shifts the
          // result.
          long end = System.currentTimeMillis();
          return end - this.start;
      }
   }
    
    
    /**
     * The box is the window's only interactable, so Enter cannot move the focus away and back:
     * leave and re-enter it here, which lets the listener act on the entered name.
     */
    @Override
    public void onKeyPressed(Key key) {
        if (key.getKind() == Key.Kind.Enter) {
            _fileNameTextBox.onLeaveFocus(Interactable.FocusChangeDirection.DOWN);
            _fileNameTextBox.onEnterFocus(Interactable.FocusChangeDirection.DOWN);
            return;
        }
        // Every other key goes to the Window's default handling.
        super.onKeyPressed(key);
    }

    /**
     * Each time the window appears, the box shows the last name entered for this helper's type, or
     * stays empty.
     */
    @Override
	protected void onVisible() {
    	setSavedTextBoxValue();
		super.onVisible();
	}
    
    /**
     * Does nothing while the box is not yet created or the type is unset.
     */
    private void setSavedTextBoxValue() {
        if (_traceType == TRACE_TYPE.EXPORT && _fileNameTextBox!=null) {
        	if (_savedExportTextBoxName!=null)
               _fileNameTextBox.setText(_savedExportTextBoxName);
        	else 
        		_fileNameTextBox.setText("");
        }
        else if (_traceType == TRACE_TYPE.TRACE && _fileNameTextBox!=null) {
        		if (_savedTraceTextBoxName!=null)
                    _fileNameTextBox.setText(_savedTraceTextBoxName);
        		else 
        			_fileNameTextBox.setText("");
        }
	}
    
 
}
