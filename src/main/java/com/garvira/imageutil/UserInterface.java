/*
 * Builds an AWT window where the user picks an input file or folder, an input format filter, an
 * output folder and format, and maximum pixel sizes, then batch-resizes the matching images
 * through ImageResizer. actionPerformed serves all three buttons: the two Browse buttons fill the
 * path fields from a JFileChooser, while Resize Now moves itself off the event thread, collects
 * paths with getFileList, filters them by extension and calls resizeImage on each. A timer thread
 * and the shared processing flag drive the elapsed-time label, and progress and error messages go
 * to the read-only console. Closing the window exits the program through WindowHandler.
 */
package com.garvira.imageutil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

public class UserInterface extends Frame implements ActionListener {

	// Main window and window-related handlers
	private WindowHandler windowHandler=new WindowHandler();

	// Console to record events
	private TextArea console=new TextArea("",60,700,TextArea.SCROLLBARS_VERTICAL_ONLY);

	// Input folder and its related UI components
	private TextField inputFileNameField=new TextField("",50);
	private Button inputBrowseButton=new Button("Browse");
	private Label inputFileNameLabel=new Label("Input Filename :");

	// Footer
	private Label footerLabel=new Label("Designed and Developed by Alex Sample");

	// Output folder and its related UI components
	private TextField outputFileNameField=new TextField("",50);
	private Button outputBrowseButton=new Button("Browse");
	private Label outputFileNameLabel=new Label("Output directory :");

	// Checkboxes
	private Checkbox recursive=new Checkbox("Include sub-directories  ");
	
	// Width and Height restrictions
	private Label maxWidthLabel=new Label("Max width:");
	private Label maxHeightLabel=new Label("Max height:");
	private TextField maxWidthTextField=new TextField("1024",3);
	private TextField maxHeightTextField=new TextField("1024",3);

	// Convert button
	private Button convertButton=new Button("Resize Now");
	
	// Status	
	private Label statusLabel=new Label("  Status:");
	private Label statusValueLabel=new Label("            ");

	private Label timeLabel=new Label("  Time:");
	Label timeValueLabel=new Label("            ");
	/**
	 * Shared between the resize thread and the timer thread. It is set true just before the timer
	 * starts, and the timer keeps looping while it stays true. It is cleared after the loop and
	 * again in the finally block.
	 */
	boolean processing=true;
	
	// Filters
	private Choice inputList=new Choice();
	private Choice outputList=new Choice();
	/**
	 * Both arrays are matched by index to the entries added to inputList and outputList in the
	 * constructor, so getSelectedIndex picks the format string directly. Index 0, "*", pairs with
	 * "All formats" and "Same format". A new choice entry needs an entry at the same position
	 * here.
	 */
	private static final String[] inputFormats={"*","jpg","jpeg","bmp","png"};
	private static final String[] outputFormats={"*","jpg","jpeg","bmp","png"};

	public UserInterface() {

		// Window setup
		setTitle("Resize your images - Save harddisk space");
		setSize(800, 600);
		addWindowListener(windowHandler);

		// Position the window.
		setLocation(400,300);
		setLayout(new BorderLayout());

		// Console
		console.append("Welcome to the Image resizing software. You can use this software to cut down the size of your images by changing their formats and sizes. \n1) Select a file or a directory in the Input File box by pressing the 'Browse' button. \n2) Select the type of images you would like to convert from the dropdown next to it. \n3) Select the checkbox to recursively search for image files in the subdirectories. \n4) Select the output directory where the new files will be generated. \n5) Select the format of the generated files from the dropdown next to it. By default, the original format is preserved. \n6) Select the maximum height and width of the images. All images that are bigger than this allowed size will be converted to fit to the width and height specified. \n7) Click on 'Resize Now' to start the process. \nThe status of the task can be tracked by the number of images that are complete. A timer also indicates the time taken by the process. \nNote: Please remember that huge images can take a longer amount of time to be resized.\n\n");
		console.append("\n");
		console.setEditable(false);
		console.setBackground(Color.WHITE);
		// Added with no constraint, so BorderLayout places it in CENTER, where it takes the space
		// left by the control and footer panels.
		add(console);

		// Register the button listeners
		inputBrowseButton.addActionListener(this);
		outputBrowseButton.addActionListener(this);
		convertButton.addActionListener(this);

		// Add the filter choice list.
		inputList.add("All formats");
		inputList.add("JPG only");
		inputList.add("JPEG only");
		inputList.add("BMP only");
		inputList.add("PNG only");

		// Add the file chooser panel and its components
		Panel inputFileChooserPanel=new Panel();
		inputFileChooserPanel.setLayout(new FlowLayout());
		inputFileChooserPanel.add(inputFileNameLabel);
		inputFileChooserPanel.add(inputFileNameField);
		inputFileChooserPanel.add(inputBrowseButton);
		inputFileChooserPanel.add(new Label("       Original"));
		inputFileChooserPanel.add(inputList);

		// Add the output format choice list.
		outputList.add("Same format");
		outputList.add("JPG");
		outputList.add("JPEG");
		outputList.add("BMP");
		outputList.add("PNG");

		// Add the output file chooser panel and its components
		Panel outputFileChooserPanel=new Panel();
		outputFileChooserPanel.setLayout(new FlowLayout());
		outputFileChooserPanel.add(outputFileNameLabel);
		outputFileChooserPanel.add(outputFileNameField);
		outputFileChooserPanel.add(outputBrowseButton);
		outputFileChooserPanel.add(new Label("Convert to"));
		outputFileChooserPanel.add(outputList);
		
		// Size options
		Panel optionsPanel=new Panel();
		optionsPanel.setLayout(new FlowLayout());
		optionsPanel.add(recursive);
		optionsPanel.add(maxWidthLabel);
		optionsPanel.add(maxWidthTextField);
		optionsPanel.add(maxHeightLabel);
		optionsPanel.add(maxHeightTextField);
		optionsPanel.add(convertButton);
		optionsPanel.add(statusLabel);
		optionsPanel.add(statusValueLabel);
		optionsPanel.add(timeLabel);
		optionsPanel.add(timeValueLabel);
		
		// Add the Overall file chooser panel and position them
		Panel controlsPanel=new Panel();
		controlsPanel.setLayout(new BorderLayout());
		controlsPanel.add(inputFileChooserPanel,BorderLayout.NORTH);
		controlsPanel.add(outputFileChooserPanel,BorderLayout.CENTER);
		controlsPanel.add(optionsPanel,BorderLayout.SOUTH);
		add(controlsPanel,BorderLayout.NORTH);

		// Footer panel
		Panel footerPanel=new Panel();
		footerPanel.setLayout(new FlowLayout());
		footerPanel.add(footerLabel);
		add(footerPanel,BorderLayout.SOUTH);

		// Show the main frame.
		show();
	}

	/**
	 * Splits a count of seconds into zero-padded hours, minutes and seconds. For example, 3725
	 * gives hrs 1, min 125/60 = 2 and sec 125%60 = 5, which prints as "01:02:05". Hours above 99
	 * simply print with more digits.
	 */
	public String getTimeFormat(int n) {
		int hrs=n/3600;
		int min=(n%3600)/60;
		int sec=n%3600%60;
		return new StringBuffer(hrs<10?"0":"").append(hrs).append(":").append(min<10?"0":"").append(min).append(":").append(sec<10?"0":"").append(sec).toString();
	}


	public void actionPerformed(ActionEvent actionEvent) {
		Component source=(Component)actionEvent.getSource();
		if(source.equals(convertButton)) {
			// On the event dispatch thread, this starts a new thread that calls actionPerformed
			// again with the same event and then returns at once. In that thread isDispatchThread
			// is false, so the resize runs there while the window keeps repainting the status and
			// time labels.
			if(EventQueue.isDispatchThread()) {
				// Resize on a thread of its own, so that the window stays live and shows the progress
				new Thread() {
					public void run() {
						actionPerformed(actionEvent);
					}
				}.start();
				return;
			}
			ImageResizer resizer=new ImageResizer();
			try {
				// Blocks a second run from starting while this one is in progress. The finally
				// block re-enables the button on every exit path.
				convertButton.setEnabled(false);
				long timeStart=System.currentTimeMillis();
				String inputFileName=inputFileNameField.getText();
				String outputDir=outputFileNameField.getText();
				// Validate the fields
				if(inputFileName.trim().equals("") || outputDir.trim().equals("") || maxHeightTextField.getText().trim().equals("") || maxWidthTextField.getText().trim().equals("")) {
					console.append("ERROR : Please make sure you fill all the required fields to proceed. Please refer to the instructions above for more details. \n\n");
					convertButton.setEnabled(true);
					return;
				}
				// Create the output directory.
				File d=new File(outputDir);
				if(!d.exists()) {
					// mkdirs also creates any missing parent folders of the output path.
					d.mkdirs();
				}
				// Only the emptiness check trims the text, so text such as " 1024" or "1024px"
				// makes parseInt throw NumberFormatException. That exception reaches the outer
				// catch before the timer has started.
				int maxHeight=Integer.parseInt(maxHeightTextField.getText());
				int maxWidth=Integer.parseInt(maxWidthTextField.getText());

				processing=true;
				// Timer thread that updates the elapsed time label every second while processing
				Thread th=new Thread() {
					// The counter is incremented before each sleep, so the first update, one
					// second in, shows "00:00:01". Because the loop is a do-while, there is at
					// least one tick, and after processing goes false the current sleep still
					// finishes and one last update is made.
					int seconds=0;
					public void run() {
						try {
							do {
								seconds++;
								Thread.sleep(1000);
								timeValueLabel.setText(getTimeFormat(seconds));
							}while(processing);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
	
				th.start();
				console.append("Analyzing the input.. Please wait..\n");
				statusValueLabel.setText("...");
				File input=new File(inputFileName);
				boolean isRecursive=recursive.getState();
				ArrayList fileList=getFileList(input,isRecursive);

				int totalNumberOfFiles=fileList.size();
				// When the input is a single file, the list holds just that path, so the count
				// message is only shown for folders.
				if(input.isDirectory()) {
					console.append(new StringBuffer("Total number of files found in the directory : ").append(totalNumberOfFiles).append("\n").toString());
				}

				// Get the input filters
				int inputFormatSelected=inputList.getSelectedIndex();
				int outputFormatSelected=outputList.getSelectedIndex();
				String inputFormat=inputFormats[inputFormatSelected];
				
				statusValueLabel.setText(new StringBuffer("0/").append(totalNumberOfFiles).toString());

				for(int k=0;k<totalNumberOfFiles;k++) {
					String f=(String)fileList.get(k);
					if(inputFormat.equals("*")) {
						// The file name is lowercased before the suffix test, so "PHOTO.JPG"
						// matches.
						if(f.toLowerCase().endsWith("jpg") || f.toLowerCase().endsWith("jpeg") || f.toLowerCase().endsWith("bmp") || f.toLowerCase().endsWith("png")) {
							// Passing "*" makes resizeImage keep the source extension. resizeImage
							// writes an output file only when the image is wider or taller than
							// the limits, yet the "Done" line is logged either way.
							resizer.resizeImage(f,outputDir,outputFormats[outputFormatSelected],maxHeight,maxWidth);
							console.append(new StringBuffer("Done processing image : ").append(f).append("\n").toString());
						}
						else {
							console.append(new StringBuffer("Skipping file : ").append(f).append("\n").toString());
						}
					}
					else {
						// The match is on the literal suffix, so choosing "jpg" does not select
						// ".jpeg" files, and the reverse is also true.
						if(f.toLowerCase().endsWith(inputFormat)) {
							resizer.resizeImage(f,outputDir,outputFormats[outputFormatSelected],maxHeight,maxWidth);
							console.append(new StringBuffer("Done processing image : ").append(f).append("\n").toString());
						}
						else{
							console.append(new StringBuffer("Skipping file : ").append(f).append("\n").toString());
						}
					}
					// The count includes skipped files, so after the third of ten entries it reads
					// "3/10" whatever was resized.
					statusValueLabel.setText(new StringBuffer(String.valueOf(k+1)).append("/").append(totalNumberOfFiles).toString());
				}
				processing=false;
				console.append("Done with all the images.\n");
				long timeEnd=System.currentTimeMillis();
				// Integer division truncates to whole seconds: 2999 ms is reported as 2.
				int timeTaken=(int)((timeEnd-timeStart)/1000);
				console.append(new StringBuffer("Total time taken : ").append(getTimeFormat(timeTaken)).append(" sec\n\n").toString());
				console.append("You can choose a different folder to start over or close this window to exit. Thank you for trying this application.\n");
				console.append("=======================================================================================\n\n");
			}
			catch (Exception e) {
				e.printStackTrace();
				console.append("ERROR: Please make sure the path names are correct and the pixel size is specified in numbers. \n\n");			
			}
			finally {
				// This runs after the early validation return too. Clearing processing there ends
				// the timer loop whenever the timer was started.
				convertButton.setEnabled(true);
				processing=false;
			}
		}

		else {
			JFileChooser fileChooser = new JFileChooser ();
			// Define the chooser component properties
			if(source.equals(inputBrowseButton)) {
				// The input may be a single image or a folder. The output, below, must be a
				// folder.
				fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				if(!inputFileNameField.getText().trim().equals("")){
					fileChooser.setCurrentDirectory(new File(inputFileNameField.getText().trim()));
				}			
			} 
			else if(source.equals(outputBrowseButton)) {
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if(!outputFileNameField.getText().trim().equals("")){
					fileChooser.setCurrentDirectory(new File(outputFileNameField.getText().trim()));
				}			
			}

			// Display the file chooser dialog.
			int returnVal = fileChooser.showOpenDialog(source);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				if(source.equals(inputBrowseButton)) {
					inputFileNameField.setText(fileChooser.getSelectedFile().getAbsolutePath());
				}
				else if(source.equals(outputBrowseButton)) {
					outputFileNameField.setText(fileChooser.getSelectedFile().getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Gets the absolute paths of the files in the directory passed. If the file passed is not a directory, returns the path of that file.
	 * The sub-directories are scanned recursively if the isRecursive flag is set.
	 * @param dir
	 * @param isRecursive
	 * @return list of absolute file paths
	 */
	public ArrayList getFileList(File dir,boolean isRecursive) {
		ArrayList returnList=new ArrayList();
		// Anything that is not a plain file is listed as a folder.
		if(!dir.isFile()) {
			File[] fileList=dir.listFiles();
			for(int j=0;j<fileList.length;j++) {
				// Without recursion, only the plain files directly inside the folder are kept, and
				// subfolders are dropped. With recursion, every entry is passed back into this
				// method: a file returns a one-element list and a folder expands to its contents.
				// The order follows listFiles.
				if(!isRecursive) {
					File f=fileList[j];
					if(f.isFile())
						returnList.add(f.getAbsolutePath());
				}
				else {
					returnList.addAll(getFileList(fileList[j],isRecursive));
				}
			}
		}
		else {
			returnList.add(dir.getAbsolutePath());
		}
		return returnList;
	}

	public static void main(String[] args) {
		// The constructor shows the frame itself, so creating it is enough to start the program.
		new UserInterface();
	}
}
