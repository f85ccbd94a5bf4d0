import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Builds a palette image in memory as CRC-protected chunks and hands it to Image.createImage. The
 * state is kept in static fields, so two calls must not overlap.
 */
public final class ImageDecoder{

	public static int[] crcTable = new int[256];
	public static int writePos;
	public static int chunkStart;
	public static int bufferLength;
	public static byte[] buffer;
	public static byte[] headerBytes = {
		(byte)137,80,78,71,13,10,26,10,0,0,0,13,73,72,68,82,0,0,0,0,0,0,0,0,8,3,0,0,0
	};
	public static byte[] trailerBytes = {
		0,0,0,0,73,69,78,68,(byte)174,66,(byte)96,(byte)130
	};

	// static constructor
	static{
		// Table for the standard CRC-32 with reflected polynomial 0xedb88320.
		for(int n=0;n<256;n++){
			int c = n;
			for(int k = 8; --k >= 0; )
				if((c & 1) != 0){ c = 0xedb88320 ^ (c >>> 1); }
				else{ c >>>= 1; }
			crcTable[n] = c;
		}
	}
	
	// constructor
	public ImageDecoder(){
	}
	public static Image decodeFrame(
		int width,
		int height,
		int numPalettes,
		byte[] sourceTopBytes,
		byte[] sourcePalettes,
		int transparentIndex,
		int orientation,
		int sourceStartPos,
		int paletteIndex
		){
		int index = 0;
		// Offset of frame sourceStartPos in sourceTopBytes. It is computed before the swap, which
		// leaves the product unchanged.
		int w = width * height * sourceStartPos;
		int h;
		int b;
		int a;

		// Odd orientations are rotated by a quarter turn, so the output width and height trade
		// places.
		if((orientation % 2)==1){
			h = width;
			width = height;
			height = h;
		}
		
		// initialize
		bufferLength = 80;
		bufferLength += numPalettes * 3;

		// pixel data
		bufferLength += (width+1) * height;

		if(transparentIndex > -1){
			// transparent field
			bufferLength += 13 + transparentIndex;
		}
		buffer = new byte[bufferLength];

		// copy header
		for(int n=0;n<headerBytes.length;n++){
			buffer[n] = headerBytes[n];
		}
		// width (only the low byte is written)
		buffer[19] = ((byte)(width));

		// height (only the low byte is written)
		buffer[23] = ((byte)(height));

		// header CRC, then palette
		writePos = 29;
		writeInt(crc32(buffer,12,17));
		writeInt(numPalettes * 3);

		// Each CRC covers the four bytes written at chunkStart plus the chunk data.
		chunkStart = writePos;
		writeInt(1347179589);

		// data 
		for(int n=0;n<numPalettes * 3;n++){
			// The palette entries used start at entry paletteIndex, three bytes each.
			buffer[writePos++] = sourcePalettes[n + paletteIndex * 3];
		}
		writeInt(crc32(buffer,chunkStart,writePos-chunkStart));

		// transparent field
		if(transparentIndex>-1){
			// write transparent
			writeInt(transparentIndex + 1);

			chunkStart = writePos;
			writeInt(1951551059);
			// write color index that is transparent
			for(int n=0;n<transparentIndex;n++){
				buffer[writePos++] = (byte)255;
			}

			buffer[writePos++] = 0;
			writeInt(crc32(buffer,chunkStart,writePos-chunkStart));
		}

		// image data chunk length
		h = (width+1)*height;
		// 11 = two zlib header bytes, one block header, four length bytes and the four-byte
		// Adler-32.
		writeInt(h + 11);

		chunkStart = writePos;
		writeInt(1229209940);

		buffer[writePos++] = 0x78;
		buffer[writePos++] = ((byte)0xda);
		// An uncompressed final deflate block. Its 16-bit length means h must stay at or below
		// 65535.
		buffer[writePos++] = 1;

		// write data size
		buffer[writePos++] = ((byte)(h & 255));
		buffer[writePos++] = ((byte)((h >>> 8) & 255));

		// one's complement of the data size
		buffer[writePos]= ((byte)(~buffer[writePos-2])); 
		writePos++;

		buffer[writePos]= ((byte)(~buffer[writePos-2]));
		writePos++;
		index = writePos;

		// pixel rows, each led by filter byte 0; unknown orientations write no rows
		if(orientation >= 0 && orientation <= 7){
			for(a=0;a<height;a++){
				buffer[writePos++] = 0;
				for(b=0;b<width;b++){
					switch(orientation){
						case 0:{
							buffer[writePos++] = sourceTopBytes[w+a*width+b];
							break;
						}
						case 1:{
							buffer[writePos++] = sourceTopBytes[w+(width - 1) * height + a - b * height];
							break;
						}
						case 2:{
							buffer[writePos++] = sourceTopBytes[w+(height - a) * width - 1 - b];
							break;
						}
						case 3:{
							buffer[writePos++] = sourceTopBytes[w+height - 1 - a + b * height];
							break;
						}
						case 4:{
							buffer[writePos++] = sourceTopBytes[w+(a + 1) * width - 1 - b];
							break;
						}
						case 5:{
							buffer[writePos++] = sourceTopBytes[w+(width - 1) * height + height - a - 1 - b * height];
							break;
						}
						case 6:{
							buffer[writePos++] = sourceTopBytes[w+(height - a - 1) * width + b];
							break;
						}
						case 7:{
							buffer[writePos++] = sourceTopBytes[w+b * height + a];
							break;
						}
					}
				}
			}
		}
		
		int adler1 = 1;
		int adler2 = 0;
		int sum;
		// Adler-32 over the filter bytes and pixels, modulo 65521.
		for(int i=0;i<h;i++){
			sum = adler1 + (buffer[index+i] & 0xff);
			adler1 = sum % 65521;
			adler2 = (adler2 + sum) % 65521;
		}
		writeInt((adler2 << 16)+adler1);
		writeInt(crc32(buffer,chunkStart,writePos-chunkStart));
		
		// output trailer
		for(int n=0;n<trailerBytes.length;n++){
			buffer[writePos++] = trailerBytes[n];
		}
		Image image = Image.createImage(buffer,0,writePos);
		buffer = null;
		return image;
	}
	
	// write int to buffer (big-endian style)
	private static void writeInt(long value){
		buffer[writePos++] = ((byte)(value >>> 24 & 0xff));
		buffer[writePos++] = ((byte)(value >>> 16 & 0xff));
		buffer[writePos++] = ((byte)(value >>> 8 & 0xff));
		buffer[writePos++] = ((byte)(value & 0xff));
	}
	
	// generate CRC32 value
	private static long crc32(byte[] sourceBytes,int start,int length){
		int crc = -1;
		for(;--length >= 0;){
			crc = crcTable[(crc ^ sourceBytes[start++]) & 0xff] ^ (crc >>> 8);
		}
		// Widened to long so the 32-bit CRC stays unsigned; writeInt writes its low 32 bits.
		return (~crc) & 0xffffffffL;
	}
	
	// read bytes of resource file
	public static byte[] readBytes(String name){
		try{
			// The stream is read twice, once to count bytes and again to fill an array of that
			// size.
			InputStream inStr = name.getClass().getResourceAsStream(name);
			int length = 0;
			while(inStr.read()!=-1){
				length++;
			}
			inStr.close();
	  		inStr = name.getClass().getResourceAsStream(name);
	  		byte[]data = new byte[length];
	  		// A stream may hand over fewer bytes per read than asked, so read until the array is full.
	  		new DataInputStream(inStr).readFully(data);
	  		inStr.close();
			return data;
		}
		catch(IOException e){
			return null;
		}
	}
}
