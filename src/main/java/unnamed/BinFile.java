package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import phone.Midlet;

/**
 * Packed sprite data, read through Midlet.openResource. Each table is stored as a width tag byte
 * (1 = byte, 2 = short, 3 = int; frames info also 4 = packed int) followed by a short count and
 * the values; a table of lists has a short count, then per list a short length and the values.
 * Order: partsX, partsY, partsW, partsH (image rectangles of the parts), framesPointBaseX,
 * framesPointBaseY (base point per frame), framesInfo (per frame: part, transform, dx, dy for
 * each part, or one packed int a part), animationsInfo (per animation: frame numbers),
 * animationsTimeFrameIntervalList (per animation: ms a frame).
 */
public final class BinFile
{
	public byte		partsXType;
	public Object	partsX;
	public byte		partsYType;
	public Object	partsY;
	public byte		partsWType;
	public Object	partsW;
	public byte		partsHType;
	public Object	partsH;
	public byte		framesPointBaseXType;
	public Object	framesPointBaseX;
	public byte		framesPointBaseYType;
	public Object	framesPointBaseY;
	public byte		framesInfoType;
	public Object	framesInfo;
	public byte		animationsInfoType;
	public Object	animationsInfo;
	public byte		animationsTimeFrameIntervalType;
	public Object	animationsTimeFrameIntervalList;

	public BinFile(final String name)
	{
		try
		{
			// Fields are read in this fixed order, each table led by its own tag byte; a bad tag,
			// short data or any other failure becomes one RuntimeException naming the resource.
			final DataInputStream in = new DataInputStream(Midlet.openResource(name));
			this.partsX = BinFile.readTable(in, this.partsXType = in.readByte());
			this.partsY = BinFile.readTable(in, this.partsYType = in.readByte());
			this.partsW = BinFile.readTable(in, this.partsWType = in.readByte());
			this.partsH = BinFile.readTable(in, this.partsHType = in.readByte());
			this.framesPointBaseX = BinFile.readTable(in, this.framesPointBaseXType = in.readByte());
			this.framesPointBaseY = BinFile.readTable(in, this.framesPointBaseYType = in.readByte());
			// framesInfo and animationsInfo are tables of lists; their tag sets the width of every
			// value in every list.
			this.framesInfo = BinFile.readLists(in, this.framesInfoType = in.readByte());
			this.animationsInfo = BinFile.readLists(in, this.animationsInfoType = in.readByte());
			this.animationsTimeFrameIntervalList = BinFile.readTable(in, this.animationsTimeFrameIntervalType = in.readByte());
			in.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException("BinFile: can't read " + name + " " + e);
		}
	}

	private static Object readTable(final DataInputStream in, final byte type) throws IOException
	{
		// The count is a signed short: a stored value above 32767 reads as negative, the array
		// allocation throws, and the constructor reports the resource as unreadable.
		final int count = in.readShort();
		if (type == 1)
		{
			final byte[] values = new byte[count];
			for (int i = 0; i < count; i++)
			{
				values[i] = in.readByte();
			}
			return values;
		}
		else if (type == 2)
		{
			final short[] values = new short[count];
			for (int i = 0; i < count; i++)
			{
				values[i] = in.readShort();
			}
			return values;
		}
		else if (type == 3 || type == 4)
		{
			final int[] values = new int[count];
			for (int i = 0; i < count; i++)
			{
				values[i] = in.readInt();
			}
			return values;
		}
		throw new IOException("width tag " + type);
	}

	private static Object readLists(final DataInputStream in, final byte type) throws IOException
	{
		final int count = in.readShort();
		if (type == 1)
		{
			final byte[][] lists = new byte[count][];
			for (int i = 0; i < count; i++)
			{
				// Each list has only a length and values, no tag of its own, so it reuses the
				// outer tag.
				lists[i] = (byte[]) BinFile.readTable(in, type);
			}
			return lists;
		}
		else if (type == 2)
		{
			final short[][] lists = new short[count][];
			for (int i = 0; i < count; i++)
			{
				lists[i] = (short[]) BinFile.readTable(in, type);
			}
			return lists;
		}
		else if (type == 3 || type == 4)
		{
			final int[][] lists = new int[count][];
			for (int i = 0; i < count; i++)
			{
				lists[i] = (int[]) BinFile.readTable(in, type);
			}
			return lists;
		}
		throw new IOException("width tag " + type);
	}
}
