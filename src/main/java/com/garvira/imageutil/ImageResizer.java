package com.garvira.imageutil;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Shrinks an image to fit inside a maximum width and height, keeping its aspect ratio, and writes
 * the result to a new file.
 */
public class ImageResizer {

	public ImageResizer() {
	}

	public void resizeImage(String imagePathName, String outputDir,String outputFormat,int maxHeight,int maxWidth) { 

		try {
			// Open the file as a stream and close it again; fails if the file cannot be read
			FileInputStream imageStream = new FileInputStream(imagePathName);
			imageStream.close();
			// ImageIO.read returns null when no installed reader accepts the file, so that case is
			// turned into an exception below.
			BufferedImage image=ImageIO.read(new File(imagePathName));
			if(image==null) {
				throw new IOException("No image could be read from the file");
			}

			// Get the width and height of the stored image
			int oldHeight = image.getHeight();
			int oldWidth = image.getWidth();

			// Images already within both limits are skipped, and no output file is written for
			// them.
			if(oldHeight>maxHeight || oldWidth>maxWidth) {
				// If the images needs to be resized
				float widthOver=(float)(oldWidth-maxWidth)/maxWidth;
				float heightOver=(float)(oldHeight-maxHeight)/maxHeight;
				int newWidth=0;
				int newHeight=0;
				// The side that overshoots its limit by the larger fraction sets the scale. For
				// 3000x1500 into 1024x1024, widthOver is about 1.93 and heightOver about 0.46, so
				// the width becomes 1024 and the height 1500/3000*1024 = 512.
				if(widthOver>heightOver) {
					newWidth=maxWidth;
					newHeight=(int)((float)oldHeight/oldWidth*newWidth);
				}
				else {
					newHeight=maxHeight;
					newWidth=(int)((float)oldWidth/oldHeight*newHeight);
				}

				// Resize the image.
				Image newImage = image.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);

				// Create a new Buffered Image Object. Put the resized graphics in the Buffered Image.
				try {
					BufferedImage bufferedImage=createBufferedImage(newImage,newWidth,newHeight);
					// Write the image to the output file
					try {
						// Output file name: "NEW_" followed by the original name, with the extension changed if a format was chosen
						String newFileName=new StringBuffer("NEW_").append(new File(imagePathName).getName()).toString();
						if(!outputFormat.equals("*")) {
							newFileName=new StringBuffer(newFileName.substring(0,newFileName.lastIndexOf("."))).append(".").append(outputFormat).toString();
						}
						else {
							// With "*", the source extension is used as the ImageIO format name.
							outputFormat=newFileName.substring(newFileName.lastIndexOf(".")+1);
						}
						File fileNew=new File(outputDir,newFileName);
						ImageIO.write(bufferedImage, outputFormat.toLowerCase(), fileNew);
					}
					catch (IOException ioe) {
						System.out.println(new StringBuffer("IOExcepotion caught: ").append(ioe.toString()).toString());
					}
				}
				catch (Exception buffError) {
					System.out.println(new StringBuffer("IOExcepotion BufferedImage: ").append(buffError.toString()).toString());
				}
			}
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			System.out.println(new StringBuffer("IOException reading: ").append(imagePathName).append("\n").append(ioe.toString()).toString());
		}

	}

	/**
	 * Creates a buffered image object
	 * @param image
	 */
	public BufferedImage createBufferedImage(Image image,int newWidth,int newHeight) {
		// Create a new Buffered Image Object.
		BufferedImage bufferedImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);

		// Create a graphics context.
		Graphics2D g2 = bufferedImage.createGraphics();

		// Draw the scaled image onto it.
		g2.drawImage(image, 0, 0, null);
		// TYPE_INT_RGB has no alpha channel, so transparent areas of the source are not kept.
		return bufferedImage;
	}

	public static void main(String[] args) {
		ImageResizer resizer=new ImageResizer();	
		resizer.resizeImage("C:\\temp\\Sale\\SRV_0002.JPG","C:\\temp\\Sale","gif",1024,1024);
	}
}
