/*
 * Runs the real UserInterface window end to end. It reaches the window's private AWT fields by
 * reflection to fill them, fires the convert and browse buttons with synthetic ActionEvents, then
 * checks the files written and the console text. setUp builds an input folder of solid red images
 * of known sizes, a text file and a nested folder, and sets a 100 by 100 limit. Each test then
 * picks the input, filter and format, and tearDown disposes the window.
 */
package com.garvira.imageutil;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real window: fills its fields, presses its buttons and reads the files written and the console.
 */
public class UserInterfaceTest {

	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	private UserInterface ui;
	private File in;
	private File out;

	@Before
	public void setUp() throws Exception {
		ui=new UserInterface();
		in=tmp.newFolder("in");
		// The output path is two levels below a folder that does not exist yet, so a run must
		// create both levels before writing.
		out=new File(tmp.getRoot(),"new/out");
		image(new File(in,"wide.jpg"),200,100,"jpg");
		image(new File(in,"tall.png"),90,180,"png");
		image(new File(in,"small.bmp"),50,40,"bmp");
		Files.write(new File(in,"notes.txt").toPath(),"not an image".getBytes());
		new File(in,"sub").mkdir();
		// This image sits one level down, so it is resized only when the recursive box is ticked.
		image(new File(in,"sub/deep.jpg"),300,150,"jpg");
		// With a 100 by 100 limit, 200x100 scales to 100x50, 90x180 to 50x100 and 300x150 to
		// 100x50. The 50x40 bitmap already fits and yields no output file.
		text("maxWidthTextField","100");
		text("maxHeightTextField","100");
	}

	@After
	public void tearDown() {
		ui.dispose();
	}

	@Test(timeout=30000)
	public void resizesTheTopLevelOfAFolder() throws Exception {
		// A zero-byte file with an image extension must be passed over without an ERROR line and
		// without producing output.
		Files.write(new File(in,"empty.jpg").toPath(),new byte[0]);
		final TextArea area=(TextArea)get("console");
		final ActionEvent press=press(in);
		// Pressed on the event thread, the button hands the work on and returns before it begins
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// The check runs right after actionPerformed returns on the event thread, while
				// this test holds the console's lock.
				synchronized(area) {
					ui.actionPerformed(press);
					assertFalse(area.getText().contains("Analyzing"));
				}
			}
		});
		String console;
		// Polls every 100 ms until the end marker or an error appears. The 30 second timeout stops
		// the test if neither ever shows.
		do {
			Thread.sleep(100);
			console=area.getText();
		} while(!console.contains("=====") && !console.contains("ERROR"));
		assertFalse(console.contains("ERROR"));
		// Uses the Linux per-process descriptor list to require that no file in the input folder
		// is still open after the run.
		for(File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(fd.getCanonicalPath().startsWith(in.getCanonicalPath()));
		}
		assertEquals(Arrays.asList("NEW_tall.png","NEW_wide.jpg"),outputNames());
		assertImage("NEW_wide.jpg",100,50,"jpeg");
		assertImage("NEW_tall.png",50,100,"png");
		assertTrue(console.contains("Total number of files found in the directory : 5"));
		assertTrue(console.contains("Skipping file : "+new File(in,"notes.txt").getAbsolutePath()));
		assertTrue(console.contains("Done with all the images."));
		assertEquals("5/5",((Label)get("statusValueLabel")).getText());
	}

	@Test
	public void includesSubDirectoriesWhenChecked() throws Exception {
		((Checkbox)get("recursive")).setState(true);
		resize(in);
		assertEquals(Arrays.asList("NEW_deep.jpg","NEW_tall.png","NEW_wide.jpg"),outputNames());
		assertImage("NEW_deep.jpg",100,50,"jpeg");
		assertEquals("5/5",((Label)get("statusValueLabel")).getText());
	}

	@Test
	public void resizesOnlyASingleInputFile() throws Exception {
		resize(new File(in,"tall.png"));
		assertEquals(Arrays.asList("NEW_tall.png"),outputNames());
	}

	@Test
	public void originalFilterSkipsOtherTypes() throws Exception {
		((Choice)get("inputList")).select("PNG only");
		String console=resize(in);
		assertEquals(Arrays.asList("NEW_tall.png"),outputNames());
		assertTrue(console.contains("Skipping file : "+new File(in,"wide.jpg").getAbsolutePath()));
	}

	@Test
	public void convertsToTheChosenFormat() throws Exception {
		((Choice)get("outputList")).select("BMP");
		resize(in);
		assertEquals(Arrays.asList("NEW_tall.bmp","NEW_wide.bmp"),outputNames());
		assertImage("NEW_wide.bmp",100,50,"bmp");
	}

	@Test
	public void reportsWrongInputAndWritesNothing() throws Exception {
		text("maxWidthTextField"," ");
		// A blank width and a non-numeric width must produce two different messages.
		assertTrue(resize(in).endsWith("ERROR : Please make sure you fill all the required fields to proceed. Please refer to the instructions above for more details. \n\n"));
		text("maxWidthTextField","wide");
		assertTrue(resize(in).endsWith("ERROR: Please make sure the path names are correct and the pixel size is specified in numbers. \n\n"));
		text("maxWidthTextField","100");
		// The console is cleared so that the message checked below comes only from the
		// missing-path run.
		text("console","");
		assertTrue(resize(new File(in,"missing")).endsWith("ERROR: Please make sure the path names are correct and the pixel size is specified in numbers. \n\n"));
		assertEquals(Arrays.asList(),outputNames());
		// After any error the button must be usable again.
		assertTrue(((Button)get("convertButton")).isEnabled());
	}

	@Test(timeout=30000)
	public void inputBrowsePutsTheChosenPath() throws Exception {
		final File chosen=new File(in,"wide.jpg");
		// The chooser dialog blocks this press, so a helper thread polls for a showing JDialog. It
		// takes its first content component as the JFileChooser and approves the file on the event
		// thread.
		new Thread() {
			public void run() {
				try {
					while(true) {
						for(Window w : Window.getWindows()) {
							if(w instanceof JDialog && w.isShowing()) {
								final JFileChooser chooser=(JFileChooser)((JDialog)w).getContentPane().getComponent(0);
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										chooser.setSelectedFile(chosen);
										chooser.approveSelection();
									}
								});
								return;
							}
						}
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
				}
			}
		}.start();
		ui.actionPerformed(new ActionEvent(get("inputBrowseButton"),ActionEvent.ACTION_PERFORMED,"Browse"));
		// The assertion follows the press directly, so the press must return only after the
		// chooser closes.
		assertEquals(chosen.getAbsolutePath(),((TextComponent)get("inputFileNameField")).getText());
	}

	@Test
	public void formatsElapsedTime() {
		// 3725 seconds is 1 h, 2 min, 5 s; 45296 is 43200 + 2040 + 56, which gives 12:34:56.
		assertEquals("01:02:05",ui.getTimeFormat(3725));
		assertEquals("12:34:56",ui.getTimeFormat(45296));
	}

	private String resize(File input) throws Exception {
		// The console is read as soon as actionPerformed returns on the test thread, with no
		// waiting.
		ui.actionPerformed(press(input));
		return ((TextArea)get("console")).getText();
	}

	private ActionEvent press(File input) throws Exception {
		text("inputFileNameField",input.getAbsolutePath());
		text("outputFileNameField",out.getAbsolutePath());
		return new ActionEvent(get("convertButton"),ActionEvent.ACTION_PERFORMED,"Resize Now");
	}

	private java.util.List<String> outputNames() {
		// A missing output folder counts as an empty result, not an error.
		String[] names=out.exists()?out.list():new String[0];
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	private void assertImage(String name,int width,int height,String format) throws Exception {
		File f=new File(out,name);
		BufferedImage image=ImageIO.read(f);
		assertEquals(width,image.getWidth());
		assertEquals(height,image.getHeight());
		// A red centre pixel shows the content survived scaling and conversion.
		assertTrue(new Color(image.getRGB(width/2,height/2)).getRed()>200);
		ImageInputStream stream=ImageIO.createImageInputStream(f);
		// The format is taken from the file's bytes rather than its extension. ImageIO names JPEG
		// "jpeg".
		assertEquals(format,ImageIO.getImageReaders(stream).next().getFormatName().toLowerCase());
		stream.close();
	}

	private void text(String field,String value) throws Exception {
		((TextComponent)get(field)).setText(value);
	}

	private Object get(String name) throws Exception {
		// Throws NoSuchFieldException if a field in UserInterface is renamed.
		Field field=UserInterface.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(ui);
	}

	private static void image(File file,int width,int height,String format) throws Exception {
		BufferedImage image=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
		Graphics2D g=image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0,0,width,height);
		g.dispose();
		ImageIO.write(image,format,file);
	}
}
