import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Encodes raw images as PNGs.
 */

public final class PngEncoder
{
	/**
	 * Encoder state is static and shared, so calls to makeImage must not overlap.
	 */
	public static int pos;
	public static int chunkStart;
	public static int bufferLength;
	public static int crcTable[] = new int[256];

	public static byte[] buffer;

	/**
	 * PNG signature, then an IHDR chunk of length 13: width and height (patched per image), bit
	 * depth 8, colour type 3 (palette), and zero compression, filter and interlace.
	 */
	public static byte pngHeader[] =
	{
		(byte)137,  80,  78,  71,  13,  10,  26,  10,
		         0,   0,   0,  13,  73,  72,  68,  82,
		         0,   0,   0,   0,   0,   0,   0,   0,
		         8,   3,   0,   0,   0
	};

	/**
	 * Empty IEND chunk with its fixed CRC.
	 */
	public static byte iendChunk[] =
	{
		0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
	};

	/**
	 * Creates an image with the exact specifications given.
	 * 
	 * @param width    image width
	 * @param height   image height
	 * @param numColors   number of colours to put in palette.
	 * @param pixels   array of indices into the palette.  Must hold width*height bytes for the image.
	 * @param palette  palette colours.  Must hold numColors*3 bytes, in order R, G, B, R, G, B...
	 * @param transparentIndex  index of the palette colour that should be transparent, or -1 for no transparency.
	 * @param flipMode  orientation of the image.
	 * @param imageIndex  index of the image in pixels[], counted in images of width*height bytes
	 * @param colorOffset  index of the first palette colour used to make the image
	 * @return the Image created from the encoded PNG bytes.
	 */

	public static Image makeImage(int width, int height, int numColors, byte pixels[], byte palette[], int transparentIndex, int flipMode, int imageIndex, int colorOffset)
	{
		// shift buffer ahead to account for offset of image
		int imageStart = width * height * imageIndex;

		// swap width and height as necessary
		if (flipMode %2 == 1)
		{
			// Odd flip modes transpose the image, so the output width is the source height; the
			// pixel count, and so imageStart, is unchanged.
			int temp = width;
			width = height;
			height = temp;
		}

		// calculate size of buffer necessary
		bufferLength = 3 * numColors + (width+1) * height + 80;

		// The 80 fixed bytes are signature, IHDR and its CRC (33), PLTE framing (12), IDAT framing
		// with zlib and stored-block bytes (23), and IEND (12). tRNS adds 12 framing bytes plus
		// transparentIndex+1 alpha entries.
		if (transparentIndex > -1)
		{
			bufferLength += 13 + transparentIndex;
		}

		// make buffer
		buffer = new byte[bufferLength];

		int i;

		// fill in PNG header
		for (i = 0; i < pngHeader.length; ++i)
		{
			buffer[i] = pngHeader[i];
		}

		// fill in width and height properties
		buffer[19] = (byte)width;
		// Only the low byte of each 32-bit size field is set, so width and height must be below
		// 256.
		buffer[23] = (byte)height;

		// set pointer to position after header
		pos = 29;
	
		// fill in CRC checksum of header
		writeInt32(crc32(buffer, 12, 17));

		// fill in PLTE chunk
		writeInt32(3 * numColors);
		// chunkStart marks the chunk type, because a chunk CRC covers type and data but not the
		// length.
		chunkStart = pos;

		// magic number for PLTE chunk
		writeInt32(0x504c5445L);

		for (i = 0; i < 3 * numColors; ++i)
		{
			// Entries are taken from colorOffset onward, so palette must hold
			// (colorOffset+numColors)*3 bytes.
			buffer[pos++] = palette[i + colorOffset*3];
		}

		writeInt32(crc32(buffer, chunkStart, pos - chunkStart));

		// fill in tRNS chunk if necessary
		if (transparentIndex > -1)
		{
			// Alpha entries for indices 0..transparentIndex are all opaque (0xff) except the last,
			// which is fully transparent; indices past it stay opaque by PNG default.
			writeInt32(transparentIndex + 1);
		chunkStart = pos;

			// magical chunk number
			writeInt32(0x74524e53L);

			for (i = 0; i < transparentIndex; ++i)
			{
				buffer[pos++] = -1;
			}

			buffer[pos++] = 0;

			writeInt32(crc32(buffer, chunkStart, pos - chunkStart));
		}

		// fill in IDAT chunk

		// calculate size of chunk
		int idatLength = (width+1) * height;

		// fill in chunk size
		writeInt32(idatLength + 11);
		// The 11 extra bytes in the length are 2 zlib header bytes, 5 stored-block header bytes
		// and 4 Adler-32 bytes.
		chunkStart = pos;

		// magic numbers for IDAT chunk and ZLIB stream
		writeInt32(0x49444154L);
		// zlib header for deflate with a 32K window; 0x78da is 30938, which is divisible by 31 as
		// the header check requires.
		buffer[pos++] = (byte)0x78;
		buffer[pos++] = (byte)0xda;

		// zlib stored block header
		buffer[pos++] = 1;
		// A single final stored block with LEN little-endian, so idatLength must not exceed 65535.
		buffer[pos++] = (byte)(idatLength & 0xff);
		buffer[pos++] = (byte)((idatLength >>> 8) & 0xff);
		// NLEN is the one's complement of LEN; pos-2 is the matching LEN byte each time.
		buffer[pos] = (byte)~buffer[pos-2];
		++pos;
		buffer[pos] = (byte)~buffer[pos-2];
		++pos;

		// start of the uncompressed data covered by the Adler-32 checksum
		int dataStart = pos;

		// write image pixels
		int orgRow;
		int row;
		int col;
		int indexPos;

		// Each row starts with filter byte 0 (none), hence width+1 bytes per row. flipMode must be
		// 0 to 7. In odd modes an output row is a source column, stepped by height (the source
		// width). Example: a 3-wide, 2-high source in mode 1 gives width 2, height 3, orgRow 3,
		// and row 0 reads pixels 3 then 0.
		switch (flipMode)
		{
			case 0:
				// horizontal, no flip

				orgRow = imageStart;

				for (row = 0; row < height; ++row)
				{
					buffer[pos++] = 0;

					indexPos = orgRow;
							
					for (col = 0; col < width; ++col)
					{
						buffer[pos++] = pixels[indexPos++];
					}

					orgRow += width;
				}

				break;

			case 1:
				// vertical, no flip

				orgRow = imageStart + (width-1) * height;

				for (row = 0; row < height; ++row)
				{
					buffer[pos++] = 0;

					indexPos = orgRow + row;
							
					for (col = 0; col < width; ++col)
					{
						buffer[pos++] = pixels[indexPos];
						indexPos -= height;
					}
				}

				break;

			case 2:
				// horizontal, flip 180

				orgRow = imageStart + width * height;

				for (row = 0; row < height; ++row)
				{
					buffer[pos++] = 0;

					indexPos = orgRow - 1;
							
					for (col = 0; col < width; ++col)
					{
						buffer[pos++] = pixels[indexPos--];
					}

					orgRow -= width;
				}

				break;

			case 3:
				// vertical, flip 180

				orgRow = imageStart + height - 1;

				for (row = 0; row < height; ++row)
				{
					buffer[pos++] = 0;

					indexPos = orgRow - row;
							
					for (col = 0; col < width; ++col)
					{
						buffer[pos++] = pixels[indexPos];
						indexPos += height;
					}
				}

				break;

			case 4:
				// horizontal, flip horizontal

				orgRow = imageStart;

				for (row = 0; row < height; ++row)
				{
					buffer[pos++] = 0;

					indexPos = orgRow + width - 1;
							
					for (col = 0; col < width; ++col)
					{
						buffer[pos++] = pixels[indexPos--];
					}

					orgRow += width;
				}
				
				break;

			case 5:
				// vertical, flip vertical

				orgRow = imageStart + width*height - 1;

				for (row = 0; row < height; ++row)
				{
					buffer[pos++] = 0;

					indexPos = orgRow - row;
							
					for (col = 0; col < width; ++col)
					{
						buffer[pos++] = pixels[indexPos];
						indexPos -= height;
					}
				}

				break;

			case 6:
				// horizontal, flip vertical

				orgRow = imageStart + (height-1) * width;

				for (row = 0; row < height; ++row)
				{
					buffer[pos++] = 0;

					indexPos = orgRow;
							
					for (col = 0; col < width; ++col)
					{
						buffer[pos++] = pixels[indexPos++];
					}

					orgRow -= width;
				}

				break;

			case 7:
				// vertical, flip horizontal

				orgRow = imageStart;

				for (row = 0; row < height; ++row)
				{
					buffer[pos++] = 0;

					indexPos = orgRow + row;
							
					for (col = 0; col < width; ++col)
					{
						buffer[pos++] = pixels[indexPos];
						indexPos += height;
					}
				}

				break;
		}
	
		// calculate checksum variables
		int s1, s2, n;

		s1 = 1;
		s2 = 0;

		// calculate checksum
		for (n = 0; n < idatLength; ++n)
		{
			// Reducing after every byte keeps s1 and s2 below 65521, so the int sums cannot
			// overflow.
			s1 += 0xff & buffer[n + dataStart];
			s2 += s1;
			s1 %= 65521;
			s2 %= 65521;
		}

		// fill in zlib Adler-32 checksum
		writeInt32(s2 << 16 | s1);

		// write CRC
		writeInt32(crc32(buffer, chunkStart, pos - chunkStart));

		// write IEND chunk
		for (i = 0; i < iendChunk.length; ++i)
		{
			buffer[pos++] = iendChunk[i];
		}

		// Releasing buffer keeps the encoded bytes from staying alive in the static field.
		Image retImage = Image.createImage(buffer, 0, pos);
		buffer = null;
		return retImage;
	}

	/*
	 * Writes a 32-bit big-endian integer at the current position
	 * in buffer, and increments the pointer.
	 */
	
	private static void writeInt32(long value)
	{
		// Masking after the unsigned shift lets a negative int widened to long, such as the Adler
		// sum, still yield its low 32 bits.
		buffer[pos++] = (byte)((value >>> 24) & 0xff);
		buffer[pos++] = (byte)((value >>> 16) & 0xff);
		buffer[pos++] = (byte)((value >>> 8)  & 0xff);
		buffer[pos++] = (byte)(value & 0xff);
	}


	/**
	 * Calculates CRC32 checksum for range of bytes.  Used to
	 * generate PNG files.
	 * @param bytes   array of bytes
	 * @param offset  start pos of range to checksum
	 * @param length  number of bytes to use in checksum
	 * @return 32-bit checksum, represented as a long.
	 */

	private static long crc32(byte bytes[], int offset, int length)
	{
		int crcValue = 0xFFFFFFFF;

		for (; --length >= 0;)
		{
			// Table-driven reflected CRC-32 as PNG uses; & 0xFF drops the byte's sign extension.
			// An empty range returns 0.
			crcValue = crcTable[(crcValue^bytes[offset++]) & 0xFF] ^ (crcValue >>> 8);
		}

		// Masking to 32 bits keeps the result non-negative as a long.
		return (crcValue^0xFFFFFFFF) & 0xFFFFFFFFL;
	}

	/**
	 * Reads in a resource, such as an image file or text file.
	 * @param resourcePath  path of file to read.
	 * @return a byte array with all data from the file, or null if reading fails
	 */

	public static byte[] readResource(String resourcePath)
	{
		try
		{
			// Lookup goes through String's class, so a path without a leading '/' resolves
			// relative to java/lang.
			InputStream is = resourcePath.getClass().getResourceAsStream(resourcePath);

			// determine size
			int size = 0;

			// The size is found by reading the stream byte by byte, then the resource is opened
			// again for the real read.
			while (is.read() != -1)
			{
				++size;
			}
			is.close();

			is = resourcePath.getClass().getResourceAsStream(resourcePath);

			// read in file
			byte input[] = new byte[size];
			// One read may return only part of a stream; readFully keeps reading to the end.
			new DataInputStream(is).readFully(input);
			is.close();
			return input;

		}
		catch (IOException e)
		{}

		return null;
	}

	// static initializer to set up CRC table

	static
	{
		// Builds the table for the reflected polynomial 0xEDB88320 once, before any crc32 call.
		for (int i = 0; i < 256; ++i)
		{
			int value = i;

			for (int j = 8; --j >= 0;)
			{
				if ((value&1) != 0)
				{
					value = (value>>>1) ^ 0xEDB88320;
				}
				else
				{
					value >>>= 1;
				}
			}

			crcTable[i] = value;
		}
	}
}
